package com.obrevik.babystory;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.Toast;

import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.model.Playlist;
import com.obrevik.babystory.music.PlayerEngine;
import com.obrevik.babystory.music.PlayerEngineListener;
import com.obrevik.babystory.music.StreamProxy;
import com.obrevik.babystory.util.FileUtils;
import com.obrevik.babystory.util.Utility;

import java.io.IOException;

public class PlayerService extends Service {
	private StoryApplication app;
	private MediaPlayerEngine mPlayerEngine;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = StoryApplication.getInstance();
		mPlayerEngine = new MediaPlayerEngine();
		mPlayerEngine.setListener(app.getPlayerEngineListener());
		app.setConcretePlayerEngine(mPlayerEngine);
	}

	@Override
	public void onDestroy() {
		app.setConcretePlayerEngine(null);
		mPlayerEngine.release();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		// Take the application's playlist when the engine has none yet.
		if (mPlayerEngine.getPlaylist() == null && app.getPlaylist() != null) {
			mPlayerEngine.openPlaylist(app.getPlaylist());
		}
		if ("play".equals(action)) {
			mPlayerEngine.play();
		} else if ("next".equals(action)) {
			mPlayerEngine.next();
		} else if ("prev".equals(action)) {
			mPlayerEngine.prev();
		} else if ("stop".equals(action)) {
			mPlayerEngine.stop();
		} else if ("bind_listener".equals(action)) {
			mPlayerEngine.setListener(app.getPlayerEngineListener());
		} else if ("start_proxy".equals(action)) {
			if (!Utility.getSDCanWrite()) {
				Utility.showToast(this, R.string.error_SDCardInvalidWhenStartProxy, Toast.LENGTH_LONG);
			} else if (mPlayerEngine.startProxy()) {
				Utility.showToast(this, R.string.alert_proxy_server_started, Toast.LENGTH_SHORT);
			} else {
				Utility.showToast(this, R.string.error_HttpProxy_StartErr, Toast.LENGTH_LONG);
			}
		} else if ("stop_proxy".equals(action)) {
			mPlayerEngine.stopProxy();
			Utility.showToast(this, R.string.alert_proxy_server_stoped, Toast.LENGTH_SHORT);
		}
		return START_STICKY;
	}

	/**
	 * The MediaPlayer based engine. Runs on the main thread; the progress
	 * reporter is the Runnable it posts to itself each second while playing.
	 */
	private class MediaPlayerEngine implements PlayerEngine, Runnable,
			MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
			MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
		private MediaPlayer mPlayer = new MediaPlayer();
		private Handler mHandler = new Handler(Looper.getMainLooper());
		private PowerManager.WakeLock mWakeLock;
		private PlayerEngineListener mListener;
		private Playlist mPlaylist;
		private StreamProxy mProxy;
		private boolean mPreparing = false;
		private boolean mPrepared = false;
		private boolean mLocal = false;

		public MediaPlayerEngine() {
			mPlayer.setOnPreparedListener(this);
			mPlayer.setOnCompletionListener(this);
			mPlayer.setOnErrorListener(this);
			mPlayer.setOnBufferingUpdateListener(this);
			PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "BabyStory:player");
			mWakeLock.setReferenceCounted(false);
		}

		public int getCurrSeconds() {
			return mPrepared ? mPlayer.getCurrentPosition() / 1000 : 0;
		}

		public Playlist getPlaylist() {
			return mPlaylist;
		}

		public int getProxyPort() {
			return mProxy == null ? 0 : mProxy.getPort();
		}

		public StreamProxy getProxyServer() {
			return mProxy;
		}

		public boolean isPlaying() {
			return mPrepared && mPlayer.isPlaying();
		}

		public boolean isPlayingLocal() {
			return mLocal;
		}

		public void next() {
			if (mPlaylist == null || mPlaylist.isEmpty())
				return;
			mPlaylist.setRandomPlay(Utility.getRandPlayMode(PlayerService.this));
			mPlaylist.setLoopPlay(Utility.getLoopPlayMode(PlayerService.this));
			mPlaylist.selectNext();
			if (mPlaylist.getSelectedIndex() >= mPlaylist.size()) {
				mPlaylist.select(mPlaylist.size() - 1);
				error(R.string.error_play_tolast);
			} else {
				playTrack();
			}
		}

		public void openPlaylist(Playlist list) {
			reset();
			mPlaylist = list;
		}

		public void pause() {
			if (!isPlaying())
				return;
			mPlayer.pause();
			halt();
			if (mListener != null)
				mListener.onTrackPause();
		}

		public void play() {
			if (mPlaylist == null || mPlaylist.isEmpty() || mPreparing || isPlaying())
				return;
			if (mPrepared) {
				// Resume the paused track.
				start();
				if (mListener != null)
					mListener.onTrackStart();
			} else {
				playTrack();
			}
		}

		public void prev() {
			if (mPlaylist == null || mPlaylist.isEmpty())
				return;
			mPlaylist.selectPrev();
			playTrack();
		}

		public void seekTo(int seconds) {
			if (mPrepared)
				mPlayer.seekTo(seconds * 1000);
		}

		public void setListener(PlayerEngineListener listener) {
			mListener = listener;
		}

		public void setProxyServer(StreamProxy proxy) {
			mProxy = proxy;
		}

		public void skipTo(int index) {
			if (mPlaylist == null || mPlaylist.isEmpty())
				return;
			mPlaylist.select(index);
			playTrack();
		}

		public void stop() {
			reset();
			if (mListener != null)
				mListener.onTrackStop();
		}

		public boolean useProxy() {
			return app.useProxy();
		}

		public boolean startProxy() {
			if (mProxy != null)
				return true;
			StreamProxy proxy = new StreamProxy(StoryApplication.PROXY_PORT);
			try {
				proxy.start();
			} catch (IOException e) {
				Utility.printStackTrace(e);
				return false;
			}
			mProxy = proxy;
			return true;
		}

		public void stopProxy() {
			if (mProxy != null) {
				mProxy.stop();
				mProxy = null;
			}
		}

		private void playTrack() {
			MediaEntity track = mPlaylist.getSelectedTrack();
			reset();
			if (mListener != null)
				mListener.onTrackChanged(track);
			String path = Utility.APP_DIR + FileUtils.getFileName(track.url);
			mLocal = FileUtils.isFileExist(path);
			if (!mLocal) {
				path = track.url;
				if (path.toLowerCase().indexOf("http://media.example") >= 0)
					path = path.replace("media.example", app.getMediaServerHost());
				if (useProxy() && startProxy())
					path = mProxy.getProxyUrl(path);
			}
			try {
				mPlayer.setDataSource(path);
				mPreparing = true;
				mPlayer.prepareAsync();
			} catch (IOException e) {
				Utility.printStackTrace(e);
				error(R.string.error_play_fail);
			}
		}

		private void start() {
			mPlayer.start();
			if (Utility.getWakeLock(PlayerService.this))
				mWakeLock.acquire();
			mHandler.removeCallbacks(this);
			mHandler.postDelayed(this, 1000);
		}

		// Stops the progress reports and lets the device sleep.
		private void halt() {
			mHandler.removeCallbacks(this);
			mWakeLock.release();
		}

		private void reset() {
			halt();
			mPlayer.reset();
			mPreparing = false;
			mPrepared = false;
		}

		private void error(int messageId) {
			reset();
			if (mListener != null)
				mListener.onTrackStreamError(messageId);
		}

		private void release() {
			halt();
			mPlayer.release();
			stopProxy();
		}

		public void run() {
			if (mListener != null)
				mListener.onTrackProgress(getCurrSeconds(), mPlayer.getDuration() / 1000);
			mHandler.postDelayed(this, 1000);
		}

		public void onPrepared(MediaPlayer mp) {
			mPreparing = false;
			mPrepared = true;
			start();
			if (mListener != null)
				mListener.onTrackStart();
		}

		public void onCompletion(MediaPlayer mp) {
			next();
		}

		public boolean onError(MediaPlayer mp, int what, int extra) {
			error(R.string.error_play_fail);
			return true;
		}

		public void onBufferingUpdate(MediaPlayer mp, int percent) {
			if (mListener != null)
				mListener.onTrackBuffering(percent);
		}
	}
}
