package com.welvarix.a.b;

import java.io.Closeable;
import java.io.File;
import java.util.zip.ZipFile;

public class b
{
    // Makes the folder at path
    public static boolean a(String path)
    {
        return new File(path).mkdirs();
    }

    // Gives the file the permission bits of mode (e.g. 493 = 0755)
    public static void a(String path, int mode)
    {
        File file = new File(path);
        file.setReadable((mode & 0004) != 0, false);
        file.setReadable((mode & 0400) != 0, true);
        file.setWritable((mode & 0002) != 0, false);
        file.setWritable((mode & 0200) != 0, true);
        file.setExecutable((mode & 0001) != 0, false);
        file.setExecutable((mode & 0100) != 0, true);
    }

    public static void a(Closeable closeable)
    {
        if (closeable != null)
        {
            try
            {
                closeable.close();
            }
            catch (Throwable ignored)
            {
            }
        }
    }

    public static void a(ZipFile zipFile)
    {
        if (zipFile != null)
        {
            try
            {
                zipFile.close();
            }
            catch (Throwable ignored)
            {
            }
        }
    }
}
