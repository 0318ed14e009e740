/*
 * Loads a native library by name, first through the system loader and, on a link error, by copying
 * the matching entry out of the app's own package archive into a private directory and loading
 * that copy by absolute path. Names that load are recorded in a static list that is checked and
 * updated under the class lock, so later calls for the same name return true without loading
 * again. The fallback path resolves the target file, deletes any old copy, extracts the entry,
 * then loads it.
 */
package com.welvarix.a.b;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class e
{
    /**
     * Names already loaded; read and written only inside the synchronized block of the public
     * loader.
     */
    private static List<String> a = new ArrayList<>();

    /**
     * Returns a "libso" directory under the app's files dir, or null when the context or its files
     * dir is null; when the directory does not yet exist its path is passed to b.a.
     */
    private static File a(Context context)
    {
        File libDir = null;
        if ((context != null) && (context.getFilesDir() != null))
        {
            libDir = new File(context.getFilesDir(), "libso");
            if (!libDir.exists()) {
                b.a(libDir.getAbsolutePath());
            }
        }
        return libDir;
    }

    // Copies the library from the APK into targetFile; returns an error message or null on success
    private static String a(Context context, String libName, File targetFile)
    {
        ZipFile zipFile = null;
        InputStream input = null;
        FileOutputStream output = null;
        try
        {
            ApplicationInfo appInfo = context.getApplicationInfo();
            zipFile = new ZipFile(new File(appInfo.sourceDir), ZipFile.OPEN_READ);
            // Entry paths follow the archive layout lib/<ABI>/<mapped name>, where
            // System.mapLibraryName turns "foo" into "libfoo.so" on Android.
            String entryPath = "lib/" + Build.CPU_ABI + "/" + System.mapLibraryName(libName);
            ZipEntry entry = zipFile.getEntry(entryPath);
            if (entry == null)
            {
                // The fallback drops the ABI text from its first dash on, so "armeabi-v7a" becomes
                // "armeabi"; an ABI with no dash, or a dash at index 0, is used whole.
                int dashIndex = Build.CPU_ABI.indexOf('-');
                String fallbackPath = "lib/" + Build.CPU_ABI.substring(0, dashIndex > 0 ? dashIndex : Build.CPU_ABI.length()) + "/" + System.mapLibraryName(libName);
                entry = zipFile.getEntry(fallbackPath);
                if (entry == null)
                {
                    return "Library entry not found:" + fallbackPath;
                }
            }
            targetFile.createNewFile();
            input = zipFile.getInputStream(entry);
            output = new FileOutputStream(targetFile);
            // Copies in 16 KB chunks until read reports end of stream.
            byte[] buffer = new byte[16384];
            while (true)
            {
                int read = input.read(buffer);
                if (read <= 0) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            b.a(targetFile.getAbsolutePath(), 493);
            return null;
        }
        catch (Throwable throwable)
        {
            // Any failure, including an Error, comes back as its toString text, so a non-null
            // result means failure and no exception reaches the caller.
            return throwable.toString();
        }
        finally
        {
            // All three resources go to b.a here, on both success and error returns, even when
            // they are still null.
            b.a(output);
            b.a(input);
            b.a(zipFile);
        }
    }

    /**
     * Returns true when the name is already recorded or loads now, and false when both paths fail;
     * holding the class lock for the whole check-load-record sequence keeps concurrent callers
     * from loading the same name twice.
     */
    public static boolean a(Context context, String libName)
    {
        synchronized (e.class)
        {
            if (a.contains(libName)) {
                return true;
            }
            try
            {
                System.loadLibrary(libName);
                a.add(libName);
                return true;
            }
            catch (UnsatisfiedLinkError linkError)
            {
                // Fall back to extracting the library from the APK
                File libFile = b(context, libName);
                // A null file means no private directory could be resolved, so no extraction is
                // tried.
                if (libFile != null)
                {
                    // Any earlier copy is deleted so the extraction writes a fresh file.
                    if (libFile.exists()) {
                        libFile.delete();
                    }
                    // A null result from the copy step means success; an error message skips
                    // loading and ends in false.
                    if (a(context, libName, libFile) == null) {
                        try
                        {
                            System.load(libFile.getAbsolutePath());
                            a.add(libName);
                            return true;
                        }
                        catch (Throwable ignored)
                        {
                        }
                    }
                }
            }
            catch (Throwable ignored)
            {
            }
        }
        // Reached when both paths fail or when loadLibrary throws anything other than
        // UnsatisfiedLinkError.
        return false;
    }

    /**
     * Builds the target file from the mapped library name inside the directory from a(context), or
     * returns null when that directory is null.
     */
    private static File b(Context context, String libName)
    {
        File libDir = null;
        String fileName = System.mapLibraryName(libName);
        libDir = a(context);
        if (libDir != null) {
            return new File(libDir, fileName);
        }
        return null;
    }
}
