/*
 * SQLite helper that owns the BabyStory.db schema, PlayList headers and their PlayListDetail media
 * rows, and seeds default playlists when the database is created.
 */
package com.obrevik.babystory.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrevik.babystory.R;
import com.obrevik.babystory.util.LogUtil;

public class DBFactory extends SQLiteOpenHelper {
	
	private static final String DataBase_Name="BabyStory.db";
	private String[] playLists = null;	

	public DBFactory(Context context) {
		// Schema version 13; raising it runs onUpgrade, which drops both tables and recreates
		// them, discarding all stored playlists.
		super(context, DataBase_Name, null, 13);
		// Titles are read here because onCreate runs later, on the first open of a missing
		// database, and needs them.
		playLists = context.getResources().getStringArray(R.array.DefaultPlayLists);
	}
    
	public void close() {
		super.close();
	}
	
    @Override
    public void onCreate(SQLiteDatabase db) {
	
    	db.execSQL("CREATE TABLE PlayList (_id INTEGER PRIMARY KEY AUTOINCREMENT, title NVARCHAR(128), total INTEGER)");
    	db.execSQL("CREATE TABLE PlayListDetail (_id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER, playlist_id INTEGER, title NVARCHAR(128), format NVARCHAR(32), size INTEGER, author NVARCHAR(128), album NVARCHAR(128), duration INTEGER, url NVARCHAR(512), local NVARCHAR(512))");
    	
    	if (playLists != null) {
    		db.beginTransaction();
    		for(String title : playLists) {
    			// Each default playlist starts empty, with total 0.
    			db.execSQL("insert into PlayList(title, total) values(?,0)", new String[] {title});
    		}
    	}
    	db.setTransactionSuccessful();
    	db.endTransaction();
    	
		LogUtil.d("QN", "onDBCreate ver:"+db.getVersion());
    }
    
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	db.execSQL("DROP TABLE IF EXISTS PlayList");
    	db.execSQL("DROP TABLE IF EXISTS PlayListDetail");
		onCreate(db);
	}

	/**
	 * DBPlayList also writes through the handle this returns.
	 */
	public SQLiteDatabase openDB() {
		return this.getReadableDatabase();
	}
}
