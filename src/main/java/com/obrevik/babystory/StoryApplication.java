/*
 * Application singleton that holds app-wide state: favorites kept in DBPlayList playlist 1,
 * category and media lists cached as raw JSON strings in the "Category" and "Media" preference
 * files, and assorted settings in the default SharedPreferences. It also hands out a PlayerEngine
 * facade, the inner IntentPlayerEngine. The facade forwards calls to the service-side engine once
 * one is registered through setConcretePlayerEngine; before that, some calls start PlayerService
 * with an action string instead. The current playlist and listener live here, so they outlive the
 * service engine and can be handed to it later. getInstance returns null until onCreate has run.
 */
package com.obrevik.babystory;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import com.obrevik.babystory.db.DBPlayList;
import com.obrevik.babystory.model.CategoryEntity;
import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.model.Playlist;
import com.obrevik.babystory.music.PlayerEngine;
import com.obrevik.babystory.music.PlayerEngineListener;
import com.obrevik.babystory.music.StreamProxy;
import com.obrevik.babystory.util.LogUtil;
import com.obrevik.babystory.util.Utility;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class StoryApplication extends Application {

	public final static int CATEGORY_HOT = -1;
	public final static int CATEGORY_FAVORITE = -2;
	public final static int PROXY_PORT = 8169;
	public final static String APP_DIR =Utility.APP_DIR;
	/**
	 * Hour window read by isFastigiumRange, begin inclusive and end exclusive; these statics are
	 * not final, so other code can change them at runtime.
	 */
	public static int FastigiumRangeBegin= 19;
	public static int FastigiumRangeEnd = 22;
	public static int FreeDownloadOnDay=20;

	/**
	 * Assigned at the end of onCreate; getInstance returns null before that.
	 */
	private static StoryApplication instance = null;

	public static StoryApplication getInstance() {
		return instance;
	}

	private int duration = 0;
	/**
	 * Guards the favorites field and every DBPlayList access to playlist 1; Java monitors are
	 * re-entrant, so isFavorite can call getFavorites while holding it.
	 */
	private Object favoriteLocker = new Object();
	/**
	 * Replaced with a fresh database read on each getFavorites call rather than kept as a
	 * long-lived cache.
	 */
	private List<MediaEntity> favorites = null;
	/**
	 * Set through setConcretePlayerEngine; while null, the facade returns defaults or starts
	 * PlayerService instead.
	 */
	private PlayerEngine mServicePlayerEngine;
	/**
	 * Created lazily by getPlayerEngineInterface and reused afterwards, so all callers share one
	 * facade.
	 */
	private PlayerEngine mIntentPlayerEngine;
	private boolean isFromCategory = false;
	/**
	 * Last playlist passed to the facade's openPlaylist; playlistCheck pushes it to the service
	 * engine when that engine has none.
	 */
	private Playlist mPlaylist;
	private PlayerEngineListener mPlayerEngineListener;
	private MainTabs mainTabs = null;
	private Welcome welcome = null;

	/**
	 * Writes the media to playlist 1 and updates the in-memory list under the lock; the "Favorite"
	 * analytics event is sent after the lock is released.
	 */
	public void addFavorite(MediaEntity media) {
		synchronized (favoriteLocker) {
			List<MediaEntity> list = new ArrayList<MediaEntity>();
			list.add(media);
			DBPlayList playList = new DBPlayList(this);
			playList.addtoPlayList(1, list);
			playList.close();
			getFavorites().add(media);
		}
		MobclickAgent.onEvent(this, "Favorite");
	}

	/**
	 * Deletes from the database first, then from the freshly loaded list.
	 */
	public void removeFavorite(int mediaId) {
		synchronized (favoriteLocker) {
			int[] mediaIds = { mediaId };
			DBPlayList playList = new DBPlayList(this);
			playList.removeFromList(1, mediaIds);
			playList.close();
			List<MediaEntity> list = getFavorites();
			// Walks backwards, so removing an entry does not shift entries not yet visited; every
			// entry with that id is removed, duplicates included.
			for (int index = list.size() - 1; index >= 0; index--) {
				MediaEntity media = list.get(index);
				if (media.id == mediaId) {
					list.remove(index);
				}
			}
		}
	}

	/**
	 * Each call opens a DBPlayList, reads playlist 1 and closes it. The list returned is the
	 * shared field itself, so add and remove calls change what the caller holds.
	 */
	public List<MediaEntity> getFavorites() {
		synchronized (favoriteLocker) {
			DBPlayList playList = new DBPlayList(this);
			favorites = playList.getPlayListDetail(1);
			playList.close();
			return favorites;
		}
	}

	/**
	 * Reloads from the database, then scans linearly, so each check costs one query plus O(n).
	 */
	public boolean isFavorite(int id) {
		synchronized (favoriteLocker) {
			List<MediaEntity> mediaList = getFavorites();
			for (int index = 0; index < mediaList.size(); index++) {
				if (mediaList.get(index).id == id) {
					return true;
				}
			}
			return false;
		}
	}

	/**
	 * Key has the form "CategoryVersion:<parentId>", matching setCategoryVersion; returns 0 when
	 * nothing was stored.
	 */
	public int getCategoryVersion(int parentId) {
		SharedPreferences sp = getSharedPreferences("Category",
				Application.MODE_PRIVATE);
		return sp.getInt("CategoryVersion" + ":" + parentId, 0);
	}

	/**
	 * Returns null when no string is stored or it is empty, otherwise a list. A malformed JSON
	 * string is logged and yields an empty list. Only ParseException is caught, so a missing field
	 * or a non-numeric value throws out of this method.
	 */
	public List<CategoryEntity> getCategorys(int parentId) {
		List<CategoryEntity> categorys = null;
		SharedPreferences sp = getSharedPreferences("Category",
				Application.MODE_PRIVATE);
		String categorysString = sp.getString("CategorysInParent:" + parentId, null);
		if (categorysString != null && categorysString.length() > 0) {
			categorys = new ArrayList<CategoryEntity>();
			JSONParser parser = new JSONParser();
			JSONArray array;
			try {
				array = (JSONArray) parser.parse(categorysString);
				for (int index = 0; index < array.size(); index++) {
					JSONObject object = (JSONObject) array.get(index);
					CategoryEntity entity = new CategoryEntity();
					// Numbers go through toString before parsing, so both JSON numbers (which
					// json-simple reads as Long) and numeric strings work; for example, "Id":3
					// gives id 3.
					entity.id = Integer.parseInt(object.get("Id").toString());
					entity.title = (String) object.get("Title");
					entity.total = Integer.parseInt(object.get("Total")
							.toString());
					entity.hasChild = Boolean.parseBoolean(object
							.get("HasChild").toString());
					entity.IconUrl = (String) object.get("IconUrl");
					entity.version = Integer.parseInt(object.get("Version")
							.toString());
					categorys.add(entity);
				}
			} catch (ParseException e) {
				Utility.printStackTrace(e);
			}
		}
		return categorys;
	}

	public String getImei() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A fixed placeholder string replaces a null device id, so callers never receive null.
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "stone";
		}
		return imei;
	}

	/**
	 * Key is "DownloadCount_" plus today's date in yyyyMMdd form. A new day reads a new key, so
	 * the count starts again at 0.
	 */
	public int getDownloadCount() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
		return sp.getInt("DownloadCount_"+format.format(new Date()), 0);
	}

	public int getDuration() {
		return duration;
	}

	public String getHttpServerHost() {
		// A stored "HttpServerHost" preference overrides this resource default.
		String defaultHost=this.getApplicationContext().getString(R.string.HttpServerHost);
		LogUtil.i("url:"+defaultHost);
		return PreferenceManager.getDefaultSharedPreferences(this).getString(
				"HttpServerHost", defaultHost);
	}

	public boolean getIsFromCategory() {
		return isFromCategory;
	}

	public int getLastPlaying() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// Key spelling must stay identical to the one in setLastPlaying.
		return sp.getInt("PlayinPosition", 0);
	}

	public MainTabs getMainTabs() {
		return mainTabs;
	}

	public String getMediaServerHost() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		return sp.getString("MediaServerHost", "media.example");
	}

	/**
	 * Mirrors getCategorys: null when nothing is stored, an empty list on a parse error, and one
	 * MediaEntity per array element otherwise.
	 */
	public List<MediaEntity> getMedias(int categoryId) {
		LogUtil.i("        sa.getMedias."+categoryId);
		List<MediaEntity> medias = null;
		SharedPreferences sp = getSharedPreferences("Media",
				Application.MODE_PRIVATE);
		String mediasString = sp.getString("MediasInCategory:" + categoryId, null);
		if (mediasString != null && mediasString.length() > 0) {
			medias = new ArrayList<MediaEntity>();
			JSONParser parser = new JSONParser();
			JSONArray array;
			try {
				array = (JSONArray) parser.parse(mediasString);
				for (int index = 0; index < array.size(); index++) {
					JSONObject object = (JSONObject) array.get(index);
					MediaEntity entity = new MediaEntity();
					entity.id = Integer.parseInt(object.get("Id").toString());
					entity.title = (String) object.get("Title");
					entity.format = (String) object.get("Format");
					entity.size = Integer.parseInt(object.get("Size")
							.toString());
					entity.duration = Integer.parseInt(object.get("Duration")
							.toString());
					entity.url = (String) object.get("Url");
					medias.add(entity);
				}
			} catch (ParseException e) {
				Utility.printStackTrace(e);
			}
		}
		return medias;
	}

	public PlayerEngine getPlayerEngineInterface() {
		// Every caller gets this same instance, so the playlist and listener it stores are shared.
		if (mIntentPlayerEngine == null)
			mIntentPlayerEngine = new IntentPlayerEngine();
		return mIntentPlayerEngine;
	}

	public PlayerEngineListener getPlayerEngineListener() {
		return mPlayerEngineListener;
	}

	public int getPlayingCategory() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		return sp.getInt("PlayingCategory", 0);
	}

	public String getPlayingCategoryName() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		return sp.getString("PlayingCategoryName", "儿歌故事");
	}

	public Playlist getPlaylist() {
		return mPlaylist;
	}

	public String getVersion() {
		PackageManager pm = this.getPackageManager(); // 获得PackageManager对象
		String version = "0.0.0";
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (NameNotFoundException e) {
			Utility.printStackTrace(e);
		}
		return version;
	}

	public int getVersionCode() {
		PackageManager pm = this.getPackageManager(); // 获得PackageManager对象
		// Used only when the package lookup fails; otherwise the installed versionCode is
		// returned.
		int versionCode = 1000;
		try {
			PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
			versionCode = pi.versionCode;
		} catch (NameNotFoundException e) {
			Utility.printStackTrace(e);
		}
		return versionCode;
	}

	public Welcome getWelcome() {
		return welcome;
	}

	public boolean isDebug() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		return sp.getBoolean("Debug", false);
	}

	// 是否在播放最高峰的时间内
	public boolean isFastigiumRange() {
		Calendar ca = Calendar.getInstance();
		int hour = ca.get(Calendar.HOUR_OF_DAY);
		// With the defaults 19 and 22, hours 19, 20 and 21 match, while 22:00 onward does not; if
		// begin is not below end, nothing matches.
		if (hour >= FastigiumRangeBegin && hour < FastigiumRangeEnd) {
			return true;
		}
		return false;
	}

	public void onCreate() {
		super.onCreate();
		System.out.println("=======================================\napp is created11.");
		Utility.println("=======================================\napp is created2.");
		try {
			String dir = "";
			System.out.println("dir=." + dir);
		} catch (Exception ex) {
			Utility.println("created app root dir error: ," + ex.getMessage());
			ex.printStackTrace();
		}
		// Copies the persisted "Debug" flag into Utility before instance is published.
		Utility.debug = isDebug();
		instance = this;
	}

	/**
	 * Stores the raw string unparsed; getCategorys parses it on each read, and commit writes
	 * synchronously.
	 */
	public void saveCategorys(int parentId, String categorysString) {
		SharedPreferences sp = getSharedPreferences("Category",
				Application.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("CategorysInParent:" + parentId, categorysString);
		editor.commit();
	}

	/**
	 * Same pattern as saveCategorys, under the "Media" file and "MediasInCategory:<categoryId>"
	 * key that getMedias reads.
	 */
	public void saveMedias(int categoryId, String mediasString) {
		SharedPreferences sp = getSharedPreferences("Media",
				Application.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putString("MediasInCategory:" + categoryId, mediasString);
		editor.commit();
	}

	public void setCategoryVersion(int parentId, int version) {
		SharedPreferences sp = getSharedPreferences("Category",
				Application.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("CategoryVersion" + ":" + parentId, version);
		editor.commit();
	}

	public void setConcretePlayerEngine(PlayerEngine engine) {
		mServicePlayerEngine = engine;
	}

	public void setDebug(boolean debug) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sp.edit();
		editor.putBoolean("Debug", debug);
		editor.commit();
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setIsFromCategory(boolean isFromCategory) {
		this.isFromCategory = isFromCategory;
	}

	public void setLastPlaying(int playingPosition) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sp.edit();
		editor.putInt("PlayinPosition", playingPosition);
		editor.commit();
	}

	public void setMainTabs(MainTabs mainTabs) {
		this.mainTabs = mainTabs;
	}

	public void setMediaServerHost(String host) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sp.edit();
		editor.putString("MediaServerHost", host);
		editor.commit();
	}

	public void setPlayerEngineListener(PlayerEngineListener listener) {
		// Goes through the facade, which stores the listener and may start PlayerService to bind
		// it.
		getPlayerEngineInterface().setListener(listener);
	}

	public void setPlayingCategory(int categoryId) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sp.edit();
		editor.putInt("PlayingCategory", categoryId);
		editor.commit();
	}

	public void setPlayingCategoryName(String name) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sp.edit();
		editor.putString("PlayingCategoryName", name);
		editor.commit();
	}

	public void setWelcome(Welcome welcome) {
		this.welcome = welcome;
	}

	public void updateDownloadCount() {
		// Reads and writes the same date-based key as getDownloadCount, so each call on a given
		// day adds one, for example 2 becomes 3.
		int downloadCount = getDownloadCount();
		downloadCount++;
		Utility.println("updateDownloadCount:"+downloadCount);
		SimpleDateFormat format=new SimpleDateFormat("yyyyMMdd");
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		Editor editor = sp.edit();
		editor.putInt("DownloadCount_"+format.format(new Date()), downloadCount);
		editor.commit();
	}

	public boolean useProxy() {
		// Proxy use follows the offline setting kept by Utility.
		return Utility.getEnableOffLine(this);
	}

	/**
	 * Facade handed out by getPlayerEngineInterface. Queries fall back to 0, null or false while
	 * no service engine is registered. next, play, prev and stop fall back to starting
	 * PlayerService with an action name, while pause, seekTo, skipTo and setProxyServer are
	 * dropped.
	 */
	private class IntentPlayerEngine implements PlayerEngine {

		private void playlistCheck() {
			// Pushes the stored playlist only when the service engine has none, so a playlist it
			// already holds is never replaced.
			if (mServicePlayerEngine != null
					&& mServicePlayerEngine.getPlaylist() == null
					&& mPlaylist != null) {
				mServicePlayerEngine.openPlaylist(mPlaylist);
			}
		}

		/**
		 * Sends an Intent to PlayerService with the given action; if the service is already
		 * running, Android delivers the intent to the existing instance.
		 */
		private void startAction(String action) {
			Intent intent = new Intent(StoryApplication.this,
					PlayerService.class);
			intent.setAction(action);
			startService(intent);
		}

		public int getCurrSeconds() {
			if (mServicePlayerEngine != null)
				return mServicePlayerEngine.getCurrSeconds();
			return 0;
		}

		public Playlist getPlaylist() {
			return mPlaylist;
		}

		public int getProxyPort() {
			if (mServicePlayerEngine != null) {
				return mServicePlayerEngine.getProxyPort();
			}
			return 0;
		}

		public StreamProxy getProxyServer() {
			if (mServicePlayerEngine != null) {
				return mServicePlayerEngine.getProxyServer();
			}
			return null;
		}

		public boolean isPlaying() {
			if (mServicePlayerEngine == null)
				return false;
			return mServicePlayerEngine.isPlaying();
		}

		public boolean isPlayingLocal() {
			if (mServicePlayerEngine != null) {
				return mServicePlayerEngine.isPlayingLocal();
			}
			return false;
		}

		public void next() {
			if (mServicePlayerEngine != null) {
				// The playlist check runs before delegating, so a newly registered service engine
				// gets the stored playlist before it is told to advance.
				playlistCheck();
				mServicePlayerEngine.next();
			} else
				startAction("next");
		}

		public void openPlaylist(Playlist list) {
			// Kept even when no engine exists, so playlistCheck can hand it over once one is
			// registered.
			mPlaylist = list;
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.openPlaylist(list);
			}
		}

		public void pause() {
			if (mServicePlayerEngine != null)
				mServicePlayerEngine.pause();
		}

		public void play() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.play();
			} else
				startAction("play");
		}

		public void prev() {
			if (mServicePlayerEngine != null) {
				playlistCheck();
				mServicePlayerEngine.prev();
			} else
				startAction("prev");
		}

		public void seekTo(int seconds) {
			if (mServicePlayerEngine != null)
				mServicePlayerEngine.seekTo(seconds);
		}

		public void setListener(PlayerEngineListener listener) {
			// Stores the listener, then asks the service to bind it whenever an engine exists or
			// the listener is non-null; clearing the listener while no engine exists sends
			// nothing.
			mPlayerEngineListener = listener;
			if (mServicePlayerEngine != null || mPlayerEngineListener != null)
				startAction("bind_listener");
		}

		public void setProxyServer(StreamProxy proxy) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.setProxyServer(proxy);
			}
		}

		public void skipTo(int index) {
			if (mServicePlayerEngine != null) {
				mServicePlayerEngine.skipTo(index);
			}
		}

		public void stop() {
			// Unlike pause, stop still reaches PlayerService through an intent when no engine is
			// registered.
			if (mServicePlayerEngine != null)
				mServicePlayerEngine.stop();
			else
				startAction("stop");
		}

		public boolean useProxy() {
			if (mServicePlayerEngine != null) {
				return mServicePlayerEngine.useProxy();
			}
			return false;
		}
	}
}
