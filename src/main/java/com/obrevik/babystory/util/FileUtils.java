package com.obrevik.babystory.util;

import java.io.File;
import java.io.IOException;

public class FileUtils {

	public static boolean isFileExist(String path) {
		return path != null && new File(path).exists();
	}

	/**
	 * The last path part of a url: the name under which a media file is cached.
	 */
	public static String getFileName(String url) {
		if (url == null)
			return "";
		int end = url.indexOf('?');
		if (end < 0)
			end = url.length();
		return url.substring(url.lastIndexOf('/', end - 1) + 1, end);
	}

	public static boolean createDir(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	/**
	 * Deletes everything under dir, the folder itself stays.
	 */
	public static void clearFiles(String dir) throws IOException {
		File[] files = new File(dir).listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory())
				clearFiles(file.getPath());
			if (!file.delete())
				throw new IOException("无法删除 " + file.getPath());
		}
	}
}
