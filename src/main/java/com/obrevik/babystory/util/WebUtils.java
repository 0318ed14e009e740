package com.obrevik.babystory.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class WebUtils {
	/**
	 * Both are in milliseconds: 30 seconds.
	 */
	public static final int CONNECTION_TIMEOUT = 30000;
	public static final int SO_TIMEOUT = 30000;

	/**
	 * The connection to the url once it answers with 2xx, or null.
	 */
	private static HttpURLConnection open(String url) {
		try {
			HttpURLConnection cn = (HttpURLConnection) new URL(url).openConnection();
			cn.setConnectTimeout(CONNECTION_TIMEOUT);
			cn.setReadTimeout(SO_TIMEOUT);
			// Any status from 200 to 299 passes: 204 does, 304 does not.
			if (cn.getResponseCode() / 100 == 2)
				return cn;
			// The connection is released for every status that is not 2xx.
			cn.disconnect();
		} catch (IOException e) {
			Utility.printStackTrace(e);
		}
		return null;
	}

	/**
	 * The body of the url, or null when it fails.
	 */
	public static byte[] Download(String url) {
		HttpURLConnection cn = open(url);
		if (cn == null)
			return null;
		try {
			InputStream is = cn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = is.read(buf)) != -1)
				os.write(buf, 0, len);
			is.close();
			// A Content-Length of -1 means unknown, and then any size is accepted. A mismatch
			// means the body was cut short.
			if (cn.getContentLength() >= 0 && os.size() != cn.getContentLength())
				return null;
			return os.toByteArray();
		} catch (IOException e) {
			Utility.printStackTrace(e);
			return null;
		} finally {
			cn.disconnect();
		}
	}

	/**
	 * Saves the body of the url as saveAs; no file is left when it fails.
	 */
	public static boolean Download(String url, String saveAs) {
		// The whole body is read into memory first, so nothing reaches the disk when the download
		// fails.
		byte[] data = Download(url);
		if (data == null)
			return false;
		File file = new File(saveAs);
		File tmp = new File(saveAs + ".tmp");
		file.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(tmp)) {
			os.write(data);
		} catch (IOException e) {
			Utility.printStackTrace(e);
			tmp.delete();
			return false;
		}
		return tmp.renameTo(file);
	}

	/**
	 * The response headers of the url, or null when it does not answer with 2xx.
	 */
	public static Map<String, List<String>> requestHeaders(String url) {
		HttpURLConnection cn = open(url);
		if (cn == null)
			return null;
		// The headers are read before disconnect.
		Map<String, List<String>> headers = cn.getHeaderFields();
		cn.disconnect();
		return headers;
	}

	/**
	 * The Content-Length of the url, -1 when it fails.
	 */
	public static long requestContentLength(String url) {
		HttpURLConnection cn = open(url);
		if (cn == null)
			return -1;
		// This is -1 when the header is missing, the same value as a failure.
		long length = cn.getContentLengthLong();
		cn.disconnect();
		return length;
	}
}
