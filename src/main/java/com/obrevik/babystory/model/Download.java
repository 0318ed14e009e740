/*
 * Mutable record of one download: title, url, saveAs path, total and downloaded byte counts, and a
 * status code. It can travel as Java-serialized data or through an Android Parcel, where
 * writeToParcel and CREATOR rebuild it field by field.
 */
package com.obrevik.babystory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Download implements Serializable, Parcelable {
	/**
	 * Codes kept in the status field; a new Download starts at 0, the waiting code.
	 */
	public static int STATUS_WAIT = 0;
	public static final int STATUS_DOWNLOADING = 1;
	public static final int STATUS_COMPLETED = 2;
	public static final int STATUS_CANCELED = 3;

	public static final Parcelable.Creator<Download> CREATOR = new Parcelable.Creator<Download>() {

		@Override
		public Download[] newArray(int size) {
			return new Download[size];
		}

		@Override
		public Download createFromParcel(Parcel source) {
			// Reads in the order writeToParcel writes: three strings, then totalBytes,
			// downloadBytes and status. Changing one side alone misaligns every later field.
			Download download = new Download();
			download.title = source.readString();
			download.url = source.readString();
			download.saveAs = source.readString();
			download.totalBytes = source.readInt();
			download.downloadBytes = source.readInt();
			download.status = source.readInt();
			return download;
		}
	};
	public int downloadBytes;
	public String saveAs;
	public int status;
	public String title;
	public int totalBytes;
	public String url;

	public Download() {
		downloadBytes = 0;
		saveAs = null;
		status = 0;
		title = null;
		totalBytes = 0;
		url = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
		dest.writeString(url);
		dest.writeString(saveAs);
		dest.writeInt(totalBytes);
		dest.writeInt(downloadBytes);
		dest.writeInt(status);
	}
}
