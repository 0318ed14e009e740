/*
 * Reads and edits stored playlists: PlayList rows hold a title and an item count, and
 * PlayListDetail rows hold media linked by playlist_id to PlayList._id. Each method opens the
 * database, does its work and calls close(), so no handle is kept between calls. addtoPlayList and
 * removeFromList recount total inside their transaction, and createPlayList sets it to the item
 * count. SQL errors are swallowed and surface only as a false or -1 result, or not at all for
 * addtoPlayList.
 */
package com.obrevik.babystory.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import com.obrevik.babystory.model.CategoryEntity;
import com.obrevik.babystory.model.MediaEntity;

import java.util.ArrayList;
import java.util.List;

public class DBPlayList extends DBFactory
{
	private static final String TB_PLAYLIST = "PlayList";
	private static final String TB_PLAYLIST_DETAIL = "PlayListDetail";

	public DBPlayList(Context context) {
		super(context);
	}
	
	public List<CategoryEntity> getPlayLists() {
		List<CategoryEntity> playlists = new ArrayList<CategoryEntity>();
		SQLiteDatabase db = openDB();
		Cursor cursor = db.rawQuery("select _id,title,total from PlayList", null);
		
		while(cursor !=null && cursor.moveToNext()) {
			CategoryEntity cateEnt = new CategoryEntity();
			cateEnt.id = cursor.getInt(0);
			cateEnt.title = cursor.getString(1);
			cateEnt.total = cursor.getInt(2);
			playlists.add(cateEnt);
		}
		cursor.close();
		close();
		return playlists;
	}
	
	/**
	 * If no row has that id the returned entity keeps its default field values and is not null.
	 */
	public CategoryEntity getPlayList(int playlistID) {
		CategoryEntity playlist = new CategoryEntity();
		SQLiteDatabase db = openDB();
		Cursor cursor = db.rawQuery("select _id,title,total from PlayList where _id="+playlistID, null);
		if (cursor != null && cursor.moveToNext()) {
			playlist.id = cursor.getInt(0);
			playlist.title = cursor.getString(1);
			playlist.total = cursor.getInt(2);
		}
		
		cursor.close();
		close();
		return playlist;
	}
	
	public List<MediaEntity> getPlayListDetail(int playlistID) {
		List<MediaEntity> medias = new ArrayList<MediaEntity>();
		SQLiteDatabase db = openDB();
		
		// Only stored media fields are read back; the local column is not selected.
		Cursor cursor = db.rawQuery("select id,title,format,size,author,album,duration,url from "+TB_PLAYLIST_DETAIL+" where playlist_id=?", new String[] {String.valueOf(playlistID)});
		while (cursor != null && cursor.moveToNext()) {
			MediaEntity myMedia = new MediaEntity();
			myMedia.id = cursor.getInt(0);
			myMedia.title = cursor.getString(1);
			myMedia.format = cursor.getString(2);
			myMedia.size = cursor.getInt(3);
			myMedia.author = cursor.getString(4);
			myMedia.album = cursor.getString(5);
			myMedia.duration = cursor.getInt(6);
			myMedia.url = cursor.getString(7);
			medias.add(myMedia);
		}
		
		cursor.close();
		close();
		return medias;
	}
	
	/**
	 * Inserts the header first, then the items in one transaction; if that transaction fails, the
	 * header is deleted again and -1 returned. E.g. three items give a header with total 3 and, if
	 * its rowId is 5, three detail rows with playlist_id 5.
	 */
	public long createPlayList(String title, ArrayList<MediaEntity> items) {
		
		ContentValues values = new ContentValues();
  
        values.put("title", title);
        values.put("total", items.size());

        long rowId = -1;
        
        SQLiteDatabase db = openDB();
        try {
	        // insert returns -1 on failure, which skips the item phase below.
	        rowId = db.insert(TB_PLAYLIST, null, values);
        
        } catch(SQLiteException e) {
        	
        } catch(SQLException e) {
        } finally {
        	close();
        }
        
        System.out.println("createPlayList:rowId="+rowId);
        
        if (rowId > 0) {
        	db = openDB();
        	SQLiteStatement stmt = db.compileStatement("insert into PlayListDetail(playlist_id, title,format,size,author,album,duration,url,local,id) values("+rowId+",?,?,?,?,?,?,?,?,?)");
        	db.beginTransaction();
        	boolean saved = false;
        	try {
        		for(MediaEntity item : items) {
        			stmt.bindString(1, item.title);
        			stmt.bindString(2, item.format);
        			stmt.bindLong(3, item.size);
        			stmt.bindString(4, item.author);
        			stmt.bindString(5, item.album);
        			stmt.bindLong(6, item.duration);
        			stmt.bindString(7, item.url);
        			// The local column is always written empty here.
        			stmt.bindString(8, "");
        			stmt.bindLong(9, item.id);
        			stmt.executeInsert();
        		}
        		db.setTransactionSuccessful();
        		saved = true;
        	} catch(SQLiteException e) {
        	} catch(SQLException e) {
        	} finally {
        		stmt.close();
        		db.endTransaction();
        		close();
        	}
        	// Removing the header keeps a PlayList row from existing without its items.
        	if (!saved) {
        		deletePlayList((int) rowId);
        		rowId = -1;
        	}
        }
        
        return rowId;
	}
	
	/**
	 * Creates an empty playlist and returns its row id, or -1 if the insert fails.
	 */
	public long createPlayList(String title) {
		ContentValues values = new ContentValues();
  
        values.put("title", title);
        values.put("total", 0);

        long rowId = -1;
        
        SQLiteDatabase db = openDB();
        try {
	        rowId = db.insert(TB_PLAYLIST, null, values);
        
        } catch(SQLiteException e) {
        	
        } catch(SQLException e) {
        } finally {
        	close();
        }
        
        return rowId;
	}
	
	public void addtoPlayList(int playlistID, List<MediaEntity> medias) {
		addtoPlayList(playlistID, medias, false);
	}
	
	public void savePlayList(int playlistID, List<MediaEntity> medias) {
		addtoPlayList(playlistID, medias, true);
	}
	
	/**
	 * With clear set, the old items are deleted first, so savePlayList replaces the contents and
	 * addtoPlayList appends; e.g. a list of 4 items given 2 more ends with total 6 when appending
	 * and 2 when saving.
	 */
	public void addtoPlayList(int playlistID, List<MediaEntity> medias, boolean clear) {
		SQLiteDatabase db = openDB();
    	SQLiteStatement stmt = db.compileStatement("insert into "+TB_PLAYLIST_DETAIL+"(playlist_id, title,format,size,author,album,duration,url,local,id) values("+playlistID+",?,?,?,?,?,?,?,?,?)");
    	db.beginTransaction();
    	// The delete, the inserts and the recount share one transaction, so a failure in any of
    	// them leaves the playlist unchanged.
    	try {
    		if (clear) {
    			db.execSQL("delete from PlayListDetail where playlist_id=?", new String[] {String.valueOf(playlistID)});
    		}
    		
    		for(MediaEntity item : medias) {
    			stmt.bindString(1, item.title);
    			stmt.bindString(2, item.format);
    			stmt.bindLong(3, item.size);
    			stmt.bindString(4, item.author);
    			stmt.bindString(5, item.album);
    			stmt.bindLong(6, item.duration);
    			stmt.bindString(7, item.url);
    			stmt.bindString(8, "");
    			stmt.bindLong(9, item.id);
    			stmt.executeInsert();
    		}
    		
    		// total is recounted from the rows, not incremented, so it stays exact after a clear
    		// or repeated inserts.
    		db.execSQL("update PlayList set total=(select count(*) from PlayListDetail where playlist_id=?) where _id=?", new String[] {String.valueOf(playlistID),String.valueOf(playlistID)});
    		
    		db.setTransactionSuccessful();
    	} catch(SQLiteException e) {
    	} catch(SQLException e) {
    	} finally {
    		stmt.close();
    		db.endTransaction();
    		close();
    	}
	}
	
	/**
	 * Returns true only when both deletes ran; an id with no rows still counts as success.
	 */
	public boolean deletePlayList(int playlistID) {
		boolean blResult = false;
		SQLiteDatabase db = openDB();
		db.beginTransaction();
		try {
			db.execSQL("delete from PlayListDetail where playlist_id="+playlistID);
			db.execSQL("delete from PlayList where _id="+playlistID);
			db.setTransactionSuccessful();
			blResult = true;
		} catch(SQLiteException e) {
		} catch(SQLException e) {
		} finally {
			db.endTransaction();
			close();
		}
		
		return blResult;
	}
	
	/**
	 * Returns true even if no playlist has that id, since matching no row is not an error.
	 */
	public boolean rename(int playlistID, String newName) {
		boolean blResult = false;
		SQLiteDatabase db = openDB();
		try {
			db.execSQL("update PlayList set title=? where _id="+playlistID, new String[] {newName});
			blResult = true;
		} catch(SQLiteException e) {
		} catch(SQLException e) {
		} finally {
			close();
		}
		
		return blResult;
	}
	
	/**
	 * Deletes every detail row of the playlist whose media id is listed, then recounts; e.g. a
	 * list of 5 with ids 3 and 9 removed, where only 3 is present once, ends with total 4.
	 */
	public boolean removeFromList(int playlistID, int[] mediaids) {
		boolean blResult = false;
		SQLiteDatabase db = openDB();
    	SQLiteStatement stmt = db.compileStatement("delete from PlayListDetail where id=? and playlist_id="+playlistID);
    	db.beginTransaction();
    	try {
    		for(int mediaID : mediaids) {
    			stmt.bindLong(1, mediaID);
    			stmt.execute();
    		}
    		
    		db.execSQL("update PlayList set total=(select count(*) from PlayListDetail where playlist_id=?) where _id=?", new String[] {String.valueOf(playlistID),String.valueOf(playlistID)});
    		db.setTransactionSuccessful();
    		blResult = true;
    	} catch(SQLiteException e) {
    	} catch(SQLException e) {
    	} finally {
    		stmt.close();
    		db.endTransaction();
    		close();
    	}
    	
    	return blResult;
	}

	/**
	 * Updates the url on every detail row matching title and author in all playlists, since
	 * playlist_id is not part of the match.
	 */
	public boolean refreshUrl(String title, String author, String url) {
		SQLiteDatabase db = openDB();

		boolean blResult = false;
		try {
			db.execSQL("update PlayListDetail set url=? where title=? and author=?", new String[] {url, title, author});
			blResult = true;
		} catch(SQLiteException e) {
		} catch(SQLException e) {
		} finally {
			close();
		}
		
		return blResult;
	}
}
