package com.obrevik.babystory;

/**
 * Receives the url of an image and its local file.
 */
public interface OnImageDownloadedListener {
	public void OnImageDownloaded(String url, String localFile, boolean shown);
}
