/*
 * Mutable description of one media file (id, title, format, size, author, album, duration, url and
 * speed) that can be Java-serialized or sent through an Android Parcel. The parcel form carries
 * every field except speed, so an entity rebuilt by CREATOR keeps the constructor's -1 speed.
 */
package com.obrevik.babystory.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class MediaEntity implements Serializable, Parcelable {
	public static final Parcelable.Creator<MediaEntity> CREATOR = new Parcelable.Creator<MediaEntity>() {

		@Override
		public MediaEntity[] newArray(int size) {
			return new MediaEntity[size];
		}

		@Override
		public MediaEntity createFromParcel(Parcel source) {
			// Reads in writeToParcel's order: id, title, format, size, author, album, duration,
			// url. The two methods must change together.
			MediaEntity mediaEntity = new MediaEntity();
			mediaEntity.id = source.readInt();

			mediaEntity.title = source.readString();
			mediaEntity.format = source.readString();
			mediaEntity.size = source.readInt();

			mediaEntity.author = source.readString();
			mediaEntity.album = source.readString();
			mediaEntity.duration = source.readInt();

			mediaEntity.url = source.readString();

			return mediaEntity;
		}
	};

	public String album;
	public String author;
	// 总时长
	public int duration;
	// 文件格式
	public String format;
	// 文件唯一识别ID
	public int id;
	// 文件大小
	public int size;
	// 播放速度
	public int speed;
	// 文件名称
	public String title;
	// 地址路径
	public String url;

	public MediaEntity() {
		album = "";
		author = "";
		duration = 0;
		format = "";
		id = 0;
		size = 0;
		speed = -1;
		title = "";
		url = "";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);

		dest.writeString(title);
		dest.writeString(format);
		dest.writeInt(size);

		dest.writeString(author);
		dest.writeString(album);
		dest.writeInt(duration);

		dest.writeString(url);
	}
}
