/*
 * Runs the story player screen. It lists the current playlist under a clickable header row and
 * mirrors the shared PlayerEngine in the play/pause button, seek bar and time labels. It fetches
 * server data on background tasks. On create it reuses the engine's playlist if one exists;
 * otherwise it builds one from the application's stored medias or favorites, and falls back to a
 * server request for hot medias. The engine reports back through mPlayerEngineListener, which is
 * registered in onResume and cleared in onPause. Ad and menu requests start at creation, and the
 * ad response fills a Gallery banner through ImageAdapter.
 */
package com.obrevik.babystory;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obrevik.babystory.control.RequestPacket;
import com.obrevik.babystory.control.ResponseHandler;
import com.obrevik.babystory.control.ResponsePacket;
import com.obrevik.babystory.control.ServerException;
import com.obrevik.babystory.control.TransServer;
import com.obrevik.babystory.model.ADEntity;
import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.model.Playlist;
import com.obrevik.babystory.model.ResponseError;
import com.obrevik.babystory.music.PlayerEngine;
import com.obrevik.babystory.music.PlayerEngineListener;
import com.obrevik.babystory.util.FileUtils;
import com.obrevik.babystory.util.LogUtil;
import com.obrevik.babystory.util.StringUtils;
import com.obrevik.babystory.util.Utility;
import com.pp.sdk.WindPPUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The activity is its own click listener, so every button wired in initView goes through the
 * single switch in onClick.
 */
public class TabPlaying extends Activity implements View.OnClickListener {
	private StoryApplication		app;
	/**
	 * Static, so the count outlives any one instance of this screen; each tap on a list row adds
	 * one.
	 */
	private static int clickcount = 0;				//AD variable
	private Playlist				mPlaylist;

	private Button					btnBack;
	/**
	 * The button's tag doubles as state: true while it shows the play icon, null while it shows
	 * the pause icon. onTrackProgress reads the tag to switch to the pause icon once progress
	 * arrives.
	 */
	public Button					btnPlayAndPause;
	private ImageView					imageLoading;
	private Button					btnPrev;
	private Button					btnNext;
	private ListView				listview;
	private Button					btnSleep;
	private TextView				labTitle, labPlayedTime, labDurable;
	private SeekBar					skbProgress;
	private ProgressBar				proWaitBuffer;
	private long					exitTime = 0L;
	/**
	 * Filled by AsyncTaskGetAD and handed to ImageAdapter by reference, so both see the same
	 * entries.
	 */
	public List<ADEntity> listADEntity = new ArrayList<ADEntity>();

	/**
	 * Clears any running animation first so repeated calls restart the spinner instead of
	 * stacking, then shows it with a constant-speed rotation. Callers hide it again with
	 * clearAnimation followed by GONE.
	 */
	private void showLoading() {
		imageLoading.clearAnimation();
		imageLoading.setVisibility(View.VISIBLE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.rotate_blue_0);
		animation.setInterpolator(new LinearInterpolator());
		imageLoading.setAnimation(animation);
		animation.setFillAfter(true);
	}

	@Override
	public void onClick(View v) {
		// Prev, next and play/pause only command the shared engine; the listener callbacks then
		// update this screen's labels and button.
		switch (v.getId()) {
		case R.id.btnNext:
			getPlayerEngine().next();
			break;
		case R.id.btnPrev:
			getPlayerEngine().prev();
			break;
		case R.id.btnPlayAndPause:
			System.out.println("^^^^^^^^^^^^^^^getPlayerEngine().isPlaying():"
					+ getPlayerEngine().isPlaying());
			// Toggles from the engine's own state rather than the button tag. The icon change is
			// left to onTrackStart or onTrackPause.
			if (getPlayerEngine().isPlaying()) {
				System.out.println("^^^^^^^^^^^^^^^pause");
				getPlayerEngine().pause();
			} else {
				System.out.println("^^^^^^^^^^^^^^^play");
				getPlayerEngine().play();

			}
			break;
		case R.id.btnSleep:
			SleepDialog dialog = new SleepDialog(this);
			dialog.show();
			break;
		case R.id.btnBack:
			// Back shows the WindPPUtil dialog instead of finishing, and onKeyDown sends the
			// hardware back key here too.
			WindPPUtil.dialog(this, R.drawable.ic_launcher);
			break;
		case R.id.btnBird:
			Intent intent = new Intent(TabPlaying.this, AppsUnion.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.tabplaying);
		// Must run before anything below, because getAD's result, bindData and loadPlaylist all
		// use the views and header panels set in initView.
		initView();
		// Publishes this instance through a static field so other code can reach the screen.
		AppConstants.tabPlaying = this;
		this.app = StoryApplication.getInstance();
		List<MediaEntity> medias = null;
		// Starts the ad request early; its onPostExecute adds the banner later on the UI thread.
		getAD();
		LogUtil.d("xt-debug", "tabplay-onCreate");
		// If the engine already holds a playlist nothing is loaded here, and doOnResume binds the
		// engine's tracks to the list.
		if (getPlayerEngine() != null && getPlayerEngine().getPlaylist() != null) {
			LogUtil.d("xt-debug", "tabplay-onCreate.getPlayerEngine="
					+ getPlayerEngine());
			LogUtil.d("xt-debug", "tabplay-onCreate.getPlayerEngine="
					+ getPlayerEngine());
		} else {
			// Getting current playing category to make playlist.
			playingCategory = this.app.getPlayingCategory();
			LogUtil.d("xt-debug", " this.app.getPlayingCategory()="
					+ playingCategory);
			// A category of -2 selects the favorites; any other id is looked up in the stored
			// medias. For example, category 3 gives getMedias(3) and -2 gives getFavorites().
			if (playingCategory != -2)
				medias = this.app.getMedias(playingCategory);
			else
				medias = this.app.getFavorites();

			// A missing or empty list falls back to the server's hot medias, which arrive
			// asynchronously in AsyncTaskRequest.onPostExecute.
			if (medias == null || medias.size() <= 0) {
				// Making playlist with hot medias.
				LogUtil.d("xt-debug", "requestHotMedias>>>>>>>>>>>>>>>>>>>");
				requestHotMedias();
			} else {
				// Binding first gives the list an adapter, so the refreshListView call inside
				// loadPlaylist can mark the last played row. Passing false means playback starts
				// only if auto-play is on.
				bindData(medias);
				loadPlaylist(medias, false);
			}
		}

		labTitle.setText(this.app.getPlayingCategoryName());
		this.checkMenu();
	}

	@Override
	protected void onResume() {
		// The work lives in the public doOnResume, which makes the super.onResume() call itself,
		// so the lifecycle call still happens.
		doOnResume();
	}
	
	public void doOnResume(){
		super.onResume();
		
		LogUtil.d("xt-debug", "tabplay-onResume^^^^^^^^^^^^^^^^^^^^");
		if (getPlayerEngine() != null) {

			// Update play/pause button (UI).
			if (getPlayerEngine().isPlaying() == false) {
				btnPlayAndPause.setBackgroundResource(R.drawable.btn_play);
				btnPlayAndPause.setTag(true);
			} else {
				btnPlayAndPause.setBackgroundResource(R.drawable.btn_pause);
				btnPlayAndPause.setTag(null);
			}
			LogUtil.d("xt-debug", "btn_pause1");
			// bindData play list.
			if (getPlayerEngine().getPlaylist() != null) {
				// With no adapter yet a new one is built. Otherwise the existing one is reused and
				// reloaded only when the engine's track list is a different object (a reference
				// comparison), and then the current row is marked and scrolled to.
				if (this.listview.getAdapter() == null) {
					this.bindData(getPlayerEngine().getPlaylist()
							.getAllTracks());
				} else {
					// The cast works because initView adds a header view, so the ListView wraps
					// the MediaAdapter in a HeaderViewListAdapter.
					MediaAdapter ma = (MediaAdapter) ((HeaderViewListAdapter) listview
							.getAdapter()).getWrappedAdapter();
					if (ma.getAllItem() != getPlayerEngine().getPlaylist()
							.getAllTracks()) {
						ma.reload(getPlayerEngine().getPlaylist()
								.getAllTracks());
					}
					ma.setCurrentPosition(getPlayerEngine().getPlaylist()
							.getSelectedIndex());
					ma.notifyDataSetChanged();
					this.refreshListView(getPlayerEngine().getPlaylist()
							.getSelectedIndex());
				}
			} else {
				// An empty list still gives the ListView an adapter, so the header row stays
				// usable for a retry tap.
				this.bindData(new ArrayList<MediaEntity>());
			}

		}
		LogUtil.d("xt-debug", "tabplay-onResume^^^^^^^^^^^^^^^^^^^^ 11");

		// Controls are enabled and the spinner hidden only when the playlist has at least one
		// track.
		if (getPlayerEngine().getPlaylist() != null && getPlayerEngine().getPlaylist().size() > 0) {
			btnPrev.setEnabled(true);
			btnNext.setEnabled(true);
			btnPlayAndPause.setEnabled(true);
			imageLoading.clearAnimation();
			imageLoading.setVisibility(View.GONE);
		}

		// Update duration bar.
		if (getPlayerEngine().getPlaylist() != null) {
			// Restores the bar from the selected track. For example, a 300-second track played for
			// 75 seconds sets max 300 and progress 75, with both labels formatted by
			// secondsToString.
			MediaEntity currTrack = getPlayerEngine().getPlaylist()
					.getSelectedTrack();
			if (currTrack != null) {
				labDurable.setText(StringUtils
						.secondsToString(currTrack.duration));
				skbProgress.setMax(currTrack.duration);
				labPlayedTime.setText(StringUtils.secondsToString(getPlayerEngine()
						.getCurrSeconds()));
				skbProgress.setProgress(getPlayerEngine().getCurrSeconds());
				LogUtil.d("xt-debug",
						"getPlayerEngine().getCurrSeconds():"
								+ getPlayerEngine().getCurrSeconds());
			}
		}

		// Setting the playing listener.
		System.out
				.println("^^^^^^^^^^^^^^^^^^StoryApplication.getInstance().setPlayerEngineListener( this.mPlayerEngineListener);");
		// From here on the engine's callbacks update this screen, until onPause removes the
		// listener.
		StoryApplication.getInstance().setPlayerEngineListener(
				this.mPlayerEngineListener);

		// Update title.
		labTitle.setText(this.app.getPlayingCategoryName());
		try {
			LogUtil.d("xt-debug",
					"tabplay-onResume^^^^^^^^^^^^^^^^^^^^ :"
							+ this.app.getIsFromCategory());
			// The flag marks arrival from the category screen. Display progress is reset through
			// onTrackStop, and the flag is cleared so this runs once per switch. The spinner stays
			// until onTrackStart hides it, and the duration label shows app.getDuration().
			if (this.app.getIsFromCategory()) {
				this.mPlayerEngineListener.onTrackStop();
				this.app.setIsFromCategory(false);
				this.showLoading();
				labPlayedTime.setVisibility(View.VISIBLE);
				labDurable.setText(StringUtils.secondsToString(this.app
						.getDuration()));
			}
		} catch (Exception ex) {
			// Any exception in this block is only printed, so the rest of the resume is not
			// aborted.
			ex.printStackTrace();
		}
	}

	/**
	 * When [back] be clicked.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Consumes the back key by reusing the btnBack branch of onClick; other keys go to the
			// default handling.
			onClick(btnBack);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause() {
		// Unbind playing listener.
		super.onPause();

		LogUtil.i("APP", "PlayerActivity.onPause");
		// Removing the listener stops engine callbacks from touching this screen's views while it
		// is not in front.
		StoryApplication.getInstance().setPlayerEngineListener(null);
	}

	private PlayerEngine getPlayerEngine() {
		// The engine is read from the application on every call instead of being cached, so all
		// callers see whichever engine the application currently holds.
		return StoryApplication.getInstance().getPlayerEngineInterface();
	}

	/**
	 * Category id read from the application in onCreate; -2 means favorites.
	 */
	private int playingCategory = 0;

	/**
	 * Listener of player engine.
	 */
	private PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {
		// Resets the labels and seek bar to the new track's metadata duration and shows the
		// spinner. It disables play/pause until onTrackStart or an error callback enables it
		// again.
		@Override
		public void onTrackChanged(MediaEntity mediaEntity) {
			LogUtil.i("@@@@@mPlayerEngineListener.onTrackChanged");
			// Update duration, progress.
			labPlayedTime.setText(StringUtils.secondsToString(0));
			labDurable.setText(StringUtils.secondsToString(mediaEntity.duration));
			skbProgress.setMax(mediaEntity.duration);
			skbProgress.setProgress(0);
			skbProgress.setSecondaryProgress(0);
			showLoading();
			labPlayedTime.setVisibility(View.VISIBLE);
			btnPlayAndPause.setEnabled(false);

			// Update play/pause button.
			if (getPlayerEngine() != null) {
				if (getPlayerEngine().isPlaying() == false) {
					btnPlayAndPause.setBackgroundResource(R.drawable.btn_play);
					btnPlayAndPause.setTag(true);
				} else {
					btnPlayAndPause.setBackgroundResource(R.drawable.btn_pause);
					btnPlayAndPause.setTag(null);
					LogUtil.d("xt-debug", "btn_pause2");
				}
			}

			// bindData current track item with the list.
			int newPos = getPlayerEngine().getPlaylist().getSelectedIndex();
			refreshListView(newPos);
		}

		// Playback has begun, so the controls are restored. The selected index is stored as the
		// last played track, and loadPlaylist later reselects it.
		@Override
		public boolean onTrackStart() {
			LogUtil.i("@@@@@mPlayerEngineListener.onTrackStart");
			btnPlayAndPause.setBackgroundResource(R.drawable.btn_pause);
			btnPlayAndPause.setTag(null);
			proWaitBuffer.setVisibility(View.GONE);
			imageLoading.clearAnimation();
			imageLoading.setVisibility(View.GONE);
			labPlayedTime.setVisibility(View.VISIBLE);
			btnPlayAndPause.setEnabled(true);

			if (getPlayerEngine().getPlaylist() != null) {
				// Update last playing track.
				int newPos = getPlayerEngine().getPlaylist().getSelectedIndex();
				TabPlaying.this.app.setLastPlaying(newPos);
			}

			return true;
		}

		// Zeroes the labels and the seek bar, including its max, so no stale track length shows;
		// the buttons stay enabled.
		@Override
		public void onTrackStop() {
			labPlayedTime.setText(StringUtils.secondsToString(0));
			labDurable.setText(StringUtils.secondsToString(0));
			skbProgress.setMax(0);
			skbProgress.setProgress(0);
			skbProgress.setSecondaryProgress(0);
			proWaitBuffer.setVisibility(View.GONE);
			imageLoading.clearAnimation();
			imageLoading.setVisibility(View.GONE);
			labPlayedTime.setVisibility(View.VISIBLE);
			btnPlayAndPause.setEnabled(true);
		}

		@Override
		public void onTrackProgress(int secondsPlayed, int duration) {
			LogUtil.i("@@@@@mPlayerEngineListener.onTrackProgress");
			// A non-null tag means the button still shows play. The first progress event switches
			// it to pause and hides the spinner.
			if (btnPlayAndPause.getTag() != null) {
				btnPlayAndPause.setBackgroundResource(R.drawable.btn_pause);
				btnPlayAndPause.setTag(null);
				imageLoading.clearAnimation();
				imageLoading.setVisibility(View.GONE);
			}
			// During the first seconds (0 to 2), the duration reported by the engine replaces the
			// metadata value set in onTrackChanged. Later events leave the max alone.
			if (secondsPlayed <= 2) {
				labDurable.setText(StringUtils.secondsToString(duration));
				skbProgress.setMax(duration);
			}
			labPlayedTime.setText(StringUtils.secondsToString(secondsPlayed));
			// While the user drags the thumb, progress events only update the label, so the thumb
			// is not pulled away mid-drag.
			if (!trackingTouch) {
				skbProgress.setProgress(secondsPlayed);
			}
		}

		@Override
		public void onTrackPause() {
			LogUtil.i("@@@@@mPlayerEngineListener.onTrackPause");
			btnPlayAndPause.setBackgroundResource(R.drawable.btn_play);
			btnPlayAndPause.setTag(true);
		}

		@Override
		public void onTrackBuffering(int percent) {
			// Buffered share scaled to the bar's max in seconds. For example, 40 percent of a
			// 300-second track gives a secondary progress of 120.
			int secondaryProgress = (int) ((percent / 100F) * skbProgress
					.getMax());
			skbProgress.setSecondaryProgress(secondaryProgress);
		}

		@Override
		public void onTrackStreamError(int messageId) {
			// Returns the controls to an idle play state and shows the engine's message by string
			// resource id.
			proWaitBuffer.setVisibility(View.GONE);
			imageLoading.clearAnimation();
			imageLoading.setVisibility(View.GONE);
			labPlayedTime.setVisibility(View.VISIBLE);
			btnPlayAndPause.setEnabled(true);
			btnPlayAndPause.setBackgroundResource(R.drawable.btn_play);
			btnPlayAndPause.setTag(true);
			Toast.makeText(TabPlaying.this, getString(messageId),
					Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * Always installs a fresh adapter that keeps a reference to the given list (no copy), with the
	 * engine's selected index marked as current.
	 */
	private void bindData(List<MediaEntity> mediaList) {
		if (mediaList != null)
			System.out.println("TabPlaying..............binddata:"
					+ mediaList.size());
		else
			System.out.println("TabPlaying..............binddata:00");

		MediaAdapter mediaAdapter = new MediaAdapter(mediaList);

		// Defaults to the first row when the engine or its playlist is absent.
		int currTrackPos = 0;
		if (getPlayerEngine() != null && getPlayerEngine().getPlaylist() != null)
			currTrackPos = getPlayerEngine().getPlaylist().getSelectedIndex();
		mediaAdapter.setCurrentPosition(currTrackPos);
		listview.setAdapter(mediaAdapter);

		// Scrolls only when the index is within the adapter and outside the visible range, so a
		// visible current row does not make the list jump.
		if (currTrackPos >= 0 && currTrackPos < mediaAdapter.getCount()
				&& (currTrackPos > listview.getLastVisiblePosition() || currTrackPos < listview.getFirstVisiblePosition())) {
			listview.setSelection(mediaAdapter.currentPosition);
		}

		// A count above 1 means the header plus at least one track, so the header's minimum height
		// is dropped.
		if (listview.getCount() > 1) {
			this.pnlItem_head.setMinimumHeight(0);
		}

		pnlItem_refresh.setVisibility(View.VISIBLE);

		System.out.println("TabPlaying..............binddata:end");
	}

	private void initView() {
		labTitle = (TextView) findViewById(R.id.labTitle);

		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		btnBack.setVisibility(View.GONE);

		ImageView btnBird=(ImageView) findViewById(R.id.btnBird);
		// The bird image plays a frame animation from R.anim.birdmove, which must hold an
		// AnimationDrawable for the cast to succeed.
		btnBird.setImageResource(R.anim.birdmove);
		AnimationDrawable anim=(AnimationDrawable)btnBird.getDrawable();
		anim.start();
		
		listview = (ListView) findViewById(R.id.listView1);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions include the header views, so the header count is subtracted to get
				// the track index. For example, with one header, tapping row 3 skips to track 2.
				getPlayerEngine().skipTo(position - listview.getHeaderViewsCount());	//AD variable
				clickcount++;
				WindPPUtil.ProcessAd(TabPlaying.this);
			}
		});
		labPlayedTime = (TextView) findViewById(R.id.labPlayedTime);
		labDurable = (TextView) findViewById(R.id.labDurable);
		skbProgress = (SeekBar) findViewById(R.id.SeekBar01);
		skbProgress.setOnSeekBarChangeListener(onSeekBarChangeListener);

		btnSleep = (Button) findViewById(R.id.btnSleep);
		btnSleep.setOnClickListener(this);
		btnPlayAndPause = (Button) findViewById(R.id.btnPlayAndPause);
		btnPlayAndPause.setOnClickListener(this);
		btnPlayAndPause.setEnabled(false);

		btnNext = (Button) findViewById(R.id.btnNext);
		btnNext.setOnClickListener(this);
		btnNext.setEnabled(false);

		btnPrev = (Button) findViewById(R.id.btnPrev);
		btnPrev.setOnClickListener(this);
		btnPrev.setEnabled(false);
		proWaitBuffer = (ProgressBar) findViewById(R.id.proWaitBuffer);
		proWaitBuffer.setVisibility(View.GONE);
		imageLoading = (ImageView) findViewById(R.id.imageLoading);
		imageLoading.clearAnimation();
		imageLoading.setVisibility(View.GONE);

		// Refresh header of the list.
		refresh_header = getLayoutInflater().inflate(R.layout.refresh_header, null);
		progress_refresh = (ProgressBar) refresh_header.findViewById(android.R.attr.theme);
		pnlItem_refresh = (LinearLayout) refresh_header.findViewById(R.id.pnlItem_refresh);
		pnlItem_head = (LinearLayout) refresh_header.findViewById(R.id.pnlItem_head);
		loading_msg_refresh = (TextView) refresh_header.findViewById(R.id.loading_msg_refresh);

		// Added as a non-selectable header before any adapter is set, which is what makes later
		// getAdapter() calls return a HeaderViewListAdapter.
		listview.addHeaderView(refresh_header, 0, false);
		// Tapping the header re-requests the hot medias, which serves as the retry after a failed
		// or empty load.
		refresh_header.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestHotMedias();
			}
		});

		//广告
		this.linearBanner = (LinearLayout) findViewById(R.id.linearBanner);
		// The banner stays hidden until AsyncTaskGetAD has parsed ads and added a Gallery to it.
		this.linearBanner.setVisibility(View.GONE);

	}

	private void loadPlaylist(List<MediaEntity> mediaList, boolean isNew) {
		if (mediaList != null)
			LogUtil.i("APP", "PlayerActivity.loadPlaylist..................................."
							+ mediaList.size());
		else
			LogUtil.i("APP", "PlayerActivity.loadPlaylist...................................00");

		// Builds a new Playlist and selects the remembered index only when it is below the size.
		// For example, a last index of 5 with 3 tracks leaves the playlist's default selection and
		// skips the list refresh.
		Playlist playlist = new Playlist(mediaList);
		int lastPlaying = this.app.getLastPlaying();
		Utility.println("LastPlaying:" + lastPlaying);
		if (lastPlaying < playlist.size()) {
			// Set selected track of playlist.
			playlist.select(lastPlaying);
			refreshListView(lastPlaying);
		}

		mPlaylist = playlist;

		// The playlist was created just above, so it never equals the engine's current one, and it
		// is opened on every call.
		if (mPlaylist != getPlayerEngine().getPlaylist()) {
			getPlayerEngine().openPlaylist(mPlaylist);
			// Server-loaded lists (isNew) always start playing; lists restored from storage play
			// only when the auto-play setting is on.
			if (isNew || Utility.getAutoPlay(this)) {
				getPlayerEngine().play();
			}
		}

		// Once a playlist is open, the controls are enabled and the loading indicators are hidden.
		btnPrev.setEnabled(true);
		btnNext.setEnabled(true);
		btnPlayAndPause.setEnabled(true);
		imageLoading.clearAnimation();
		imageLoading.setVisibility(View.GONE);

		pnlItem_refresh.setVisibility(View.GONE);
		this.pnlItem_head.setMinimumHeight(0);
	}

	private void requestHotMedias() {
		// A running request is cancelled so only the latest one delivers a result, which matters
		// when the header is tapped repeatedly.
		if (asyncTaskRequest != null
				&& asyncTaskRequest.getStatus().equals(AsyncTask.Status.RUNNING)) {
			asyncTaskRequest.cancel(true);
		}
		asyncTaskRequest = new AsyncTaskRequest();

		// The header expands to a minimum height of 52 with a loading message and spinner until
		// onPostExecute collapses it.
		pnlItem_refresh.setVisibility(View.VISIBLE);
		loading_msg_refresh.setText(getString(R.string.alert_loading));
		this.pnlItem_head.setMinimumHeight(52);
		progress_refresh.setVisibility(View.VISIBLE);

		RequestPacket packet = new RequestPacket();
		packet.action = "GetStorysWithNewVersion";
		packet.addArgument(1);
		packet.addArgument(0);
		asyncTaskRequest.execute(packet);
	}

	/**
	 * Marks newPos as current, redraws the rows and scrolls to it when it is off screen. If no
	 * adapter is set, only the header is collapsed.
	 */
	private void refreshListView(int newPos) {
		HeaderViewListAdapter hvla = (HeaderViewListAdapter) listview
				.getAdapter();
		if (hvla != null) {
			MediaAdapter mediaAdapter = (MediaAdapter) hvla.getWrappedAdapter();
			if (mediaAdapter != null) {
				mediaAdapter.setCurrentPosition(newPos);
				mediaAdapter.notifyDataSetChanged();
				if (newPos >= 0 && newPos < mediaAdapter.getCount() && (newPos > listview.getLastVisiblePosition() || newPos < listview.getFirstVisiblePosition())) {
					listview.setSelection(newPos);
				}
			}
		}
		pnlItem_refresh.setVisibility(View.GONE);
		this.pnlItem_head.setMinimumHeight(0);
	}

	private void reportResult(MediaEntity item, boolean success) {
		// Only http URLs are reported. The packet carries the URL followed by "1" on failure or
		// "0" on success, and the result is ignored by AsyncTaskReport.
		if (item != null && item.url != null
				&& item.url.startsWith("http://")) {
			RequestPacket packet = new RequestPacket();
			packet.action="Report";
			packet.addArgument(item.url);
			if (!success) {
				packet.addArgument("1");
				new AsyncTaskReport().execute(packet);
			} else {
				packet.addArgument("0");
				new AsyncTaskReport().execute(packet);
			}
		}
	}

	/**
	 * True between the start and end of a thumb drag; onTrackProgress reads it to leave the bar
	 * alone during the drag.
	 */
	private boolean trackingTouch = false;

	// Media adapter

	/**
	 * Item list adapter.
	 * 
	 */
	protected class MediaAdapter extends BaseAdapter {
		private List<MediaEntity> list;
		private LayoutInflater inflater = getLayoutInflater();
		BitmapDrawable iconLove = null;
		BitmapDrawable iconUnlove = null;
		/**
		 * Adapter index drawn as the playing row, with a visible music icon and the highlight
		 * title color.
		 */
		private int currentPosition = 0;

		/**
		 * One listener shared by every love button; each button's tag holds the MediaEntity it
		 * toggles, set in getView.
		 */
		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.btnLove: {
					MediaEntity item = (MediaEntity) v.getTag();
					// Toggles favorite status by id. Adding a favorite also runs the ad hook and
					// shows a toast with the item's title.
					if (TabPlaying.this.app.isFavorite(item.id)) {
						// Removing favorite
						TabPlaying.this.app.removeFavorite(item.id);
						v.setBackgroundResource(R.drawable.btn_love_0);
					} else {
						//广告
						WindPPUtil.ProcessAd(TabPlaying.this);
						// Saving favorite
						TabPlaying.this.app.addFavorite(item);
						v.setBackgroundResource(R.drawable.btn_love_1);
						Utility.showToast(TabPlaying.this, "添加收藏 " + item.title + "成功", Toast.LENGTH_SHORT);
					}
				}
				}
			}
		};

		public MediaAdapter(List<MediaEntity> list) {
			this.list = list;
		}

		public void addItem(MediaEntity item) {
			list.add(item);
		}

		public void clear() {
			list.clear();
		}

		public List<MediaEntity> getAllItem() {
			return this.list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public int getCurrentPosition() {
			return currentPosition;
		}

		@Override
		public Object getItem(int position) {
			Object item = null;
			// Returns null past the end instead of throwing.
			if (position < list.size()) {
				item = list.get(position);
			}
			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call rebinds every field, because a recycled row may last have shown another
			// track.
			MediaEntity media = list.get(position);
			PlayingViewHolder holder = null;

			// Inflation and findViewById run only for new rows; recycled rows reuse the holder
			// stored in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_playing, null);
				holder = new PlayingViewHolder();
				holder.pnlLayout = (LinearLayout) convertView.findViewById(R.id.pnlLayout);
				holder.labTitle = (TextView) convertView.findViewById(R.id.labTitle);
				holder.imgMusic = (ImageView) convertView.findViewById(R.id.imgMusic);
				holder.labDurable = (TextView) convertView.findViewById(R.id.labdurable);
				holder.btnLove = (Button) convertView.findViewById(R.id.btnLove);
				holder.btnLove.setOnClickListener(onClickListener);
				convertView.setTag(holder);
			} else {
				holder = (PlayingViewHolder) convertView.getTag();
			}

			holder.btnLove.setTag(media);
			if (!TabPlaying.this.app.isFavorite(media.id)) {
				holder.btnLove.setBackgroundResource(R.drawable.btn_love_0);
			} else {
				holder.btnLove.setBackgroundResource(R.drawable.btn_love_1);
			}

			holder.labTitle.setText(media.title);
			String duration = StringUtils.secondsToString(media.duration);
			System.out.println("^^^^:paramInt" + position + ",currentPosition="
					+ this.currentPosition);
			holder.labDurable.setText(duration);

			if (currentPosition != position) {
				holder.imgMusic.setVisibility(View.GONE);
				holder.labTitle.setTextColor(TabPlaying.this.getResources()
						.getColor(R.color.list_item_title_general));
			} else {
				holder.imgMusic.setVisibility(View.VISIBLE);
				holder.labTitle.setTextColor(TabPlaying.this.getResources()
						.getColor(R.color.list_item_title_light));
			}

			// The duration text is highlighted when the track's file already exists under APP_DIR
			// (named after the URL's file name) or when the row is the current one.
			if (FileUtils.isFileExist(Utility.APP_DIR
					+ FileUtils.getFileName(media.url)) || currentPosition == position) {
				holder.labDurable.setTextColor(TabPlaying.this.getResources().getColor(R.color.list_item_durable_light));
			} else {
				holder.labDurable.setTextColor(TabPlaying.this.getResources().getColor(R.color.list_item_durable_general));
			}

			return convertView;
		}

		/**
		 * Swaps the list reference without notifying, so callers such as doOnResume must call
		 * notifyDataSetChanged afterwards.
		 */
		public void reload(List<MediaEntity> list) {
			this.list = list;
		}

		public void removeItem(int position) {
			list.remove(position);
		}

		public void setCurrentPosition(int position) {
			this.currentPosition = position;
		}

		/**
		 * Using for store item's view.
		 */
		private class PlayingViewHolder {
			LinearLayout pnlLayout;
			TextView labTitle;
			ImageView imgMusic;

			TextView labDurable;
			Button btnLove;
		}
	}
	/**
	 * Header views inflated in initView. pnlItem_head's minimum height switches between 52 while
	 * loading or prompting and 0 once tracks are shown.
	 */
	private View refresh_header;
	private LinearLayout pnlItem_head;
	private TextView loading_msg_refresh;
	private ProgressBar progress_refresh;
	private LinearLayout pnlItem_refresh;
	private LinearLayout linearBanner;

	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			trackingTouch = true;
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// When streaming through the proxy from a non-local source, the target is clamped just
			// below the buffered point. For example, with 120 seconds buffered, a drag to 200
			// seeks to 119.
			int newPosition = seekBar.getProgress();
			if (getPlayerEngine().useProxy()) {
				if (!getPlayerEngine().isPlayingLocal()) {
					if (newPosition >= seekBar.getSecondaryProgress()) {
						newPosition = seekBar.getSecondaryProgress() - 1;
					}
				}
			}
			getPlayerEngine().seekTo(newPosition);
			// Cleared only after the seek, so progress events resume moving the thumb from the new
			// position.
			trackingTouch = false;
		}
	};

	/**
	 * Kept so requestHotMedias can cancel a running request before starting another.
	 */
	AsyncTaskRequest asyncTaskRequest = null;
	AsyncTaskGetMenu taskAsyncTaskGetMenu = null;
	AsyncTaskGetAD taskAsyncTaskGetAD = null;

	private void checkMenu() {
		RequestPacket packet = new RequestPacket();
		packet.action = "GetMenu";
		taskAsyncTaskGetMenu = new AsyncTaskGetMenu();
		// The Object varargs must be in the order packet, activity, Boolean, because
		// doInBackground casts them by position.
		taskAsyncTaskGetMenu.execute(packet, this, true);
	}

	private void getAD() {
		RequestPacket packet = new RequestPacket();
		packet.action = "GetAD";
		taskAsyncTaskGetAD = new AsyncTaskGetAD();
		taskAsyncTaskGetAD.execute(packet, this, true);
	}

	/**
	 * Request to server for hot medias and load these medias to play list.
	 * 
	 */
	class AsyncTaskRequest extends AsyncTask<RequestPacket, Void, ResponsePacket> {
		/**
		 * The packet is returned right after request(...) returns, so its fields hold whatever the
		 * handler set by then: an Error on failure, otherwise the response body.
		 */
		@Override
		protected ResponsePacket doInBackground(RequestPacket... params) {
			RequestPacket packet = params[0];
			final ResponsePacket responsePacket = new ResponsePacket();

			new TransServer(StoryApplication.getInstance().getHttpServerHost()).request(packet, new ResponseHandler() {

				@Override
				public void onError(Object source, RequestPacket request, Exception error) {
					responsePacket.Error = new ResponseError();
					// An exact class match, so only ServerException itself maps to the server
					// error message; any other exception is reported as a network error.
					if (error.getClass().equals(ServerException.class)) {
						responsePacket.Error.Code = R.string.error_ServerErr;
						responsePacket.Error.Message = getString(R.string.error_ServerErr);
					} else {
						responsePacket.Error.Message = getString(R.string.error_NetWorkErr);
						responsePacket.Error.Code = R.string.error_NetWorkErr;
					}
				}

				@Override
				public void onReceive(Object source, RequestPacket request, String text) {
					// A null result from parseJson means the body is not an error reply, and only
					// then is the text kept as the response.
					responsePacket.Error = ResponseError.parseJson(text);
					if (responsePacket.Error == null) {
						responsePacket.ResponseHTML = text;
					}
				}
			});
			return responsePacket;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utility.println("AsyncTaskRequest Canceled");
		}

		@Override
		protected void onPostExecute(ResponsePacket result) {
			pnlItem_refresh.setVisibility(View.GONE);
			TabPlaying.this.pnlItem_head.setMinimumHeight(0);
			if (result.Error != null) {
				// A count of 1 or less means only the header row, so the header stays open as a
				// retry prompt at height 52.
				if (TabPlaying.this.listview.getCount() <= 1) {
					progress_refresh.setVisibility(View.GONE);
					pnlItem_refresh.setVisibility(View.VISIBLE);
					loading_msg_refresh.setText(R.string.alert_refresh);
					TabPlaying.this.pnlItem_head.setMinimumHeight(52);
				}
				Utility.showToast(TabPlaying.this, result.Error.Message, Toast.LENGTH_LONG);
			} else {
				String text = result.ResponseHTML;
				try {
					JSONParser parser = new JSONParser();
					JSONObject o = (JSONObject) parser.parse(text);
					JSONArray items = (JSONArray) o.get("Items");
					// The raw item array is cached under category -1, matching the playing
					// category set below, before the items are parsed.
					app.saveMedias(-1, items.toJSONString());
					List<MediaEntity> medias = new ArrayList<MediaEntity>();
					for (int i = 0; i < items.size(); i++) {
						o = (JSONObject) items.get(i);
						MediaEntity item = new MediaEntity();
						// Numeric fields go through toString and parseInt, so values sent as
						// numbers or as numeric strings both parse.
						item.id = Integer.parseInt(o.get("Id").toString());
						item.title = (String) o.get("Title");
						LogUtil.d("add Title..................:" + item.title);
						item.format = (String) o.get("Format");
						item.size = Integer.parseInt(o.get("Size").toString());
						item.duration = Integer.parseInt(o.get("Duration").toString());
						item.url = (String) o.get("Url");
						medias.add(item);
					}

					// The loaded list becomes category -1, keeps the on-screen title as its name
					// and restarts from the first track.
					app.setPlayingCategory(-1);
					app.setPlayingCategoryName(labTitle.getText().toString());
					app.setLastPlaying(0);
					bindData(medias);
					// Only a non-empty result opens a playlist; otherwise a toast says there is
					// nothing to play.
					if (medias.size() > 0) {
						loadPlaylist(medias, true);
					}
					else{
						Utility.showToast(TabPlaying.this, "没有可播放的内容", Toast.LENGTH_LONG);
					}
				} catch (ParseException e) {
					Utility.printStackTrace(e);
					Utility.showToast(TabPlaying.this, R.string.error_parsejson_fail, Toast.LENGTH_LONG);
				}
			}
		}
	}

	/**
	 * Sends a report request and discards both outcomes, so nothing reaches the UI.
	 */
	class AsyncTaskReport extends AsyncTask<RequestPacket, Void, Void> {

		@Override
		protected Void doInBackground(RequestPacket... params) {
			RequestPacket packet = params[0];
			new TransServer(StoryApplication.getInstance().getHttpServerHost()).request(packet, new ResponseHandler() {

				@Override
				public void onError(Object source, RequestPacket request, Exception error) {}

				@Override
				public void onReceive(Object source, RequestPacket request, String text) {}
			});
			return null;

		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utility.println("AsyncTaskRequest Canceled");
		}

		@Override
		protected void onPostExecute(Void result) {}
	}

	/**
	 * Supplies the banner Gallery's ad images; it shares listADEntity with the activity by
	 * reference.
	 */
	public class ImageAdapter extends BaseAdapter {

		private List<ADEntity> list;

		private LayoutInflater inflater = null;
		/**
		 * A message with what 0 triggers a redraw on this handler's thread; exceptions from
		 * handling are swallowed.
		 */
		private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					switch (msg.what) {
					case 0:
						ImageAdapter.this.notifyDataSetChanged();
						break;
					}
					super.handleMessage(msg);
				}
				catch (Exception e) {
				}
			}
		};

		public ImageAdapter(List<ADEntity> list) {
			inflater = getLayoutInflater();
			this.list = list;
		}

		public void addItem(ADEntity item) {
			this.list.add(item);
		}

		public void clear() {
			this.list.clear();
		}

		public List<ADEntity> getAllItem() {
			return this.list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ADEntity ae = this.list.get(position);
			ViewHolder holder = null;

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.image_item, null);
				holder = new ViewHolder();
				holder.gallery_image = ((AutoImageView) convertView.findViewById(R.id.gallery_image_iv));
				// Each new row gets a download listener that redraws the gallery when an image
				// arrives but was not shown, so the row can bind it.
				if (holder.gallery_image.getOnImageDownloadedListener() == null) {
					holder.gallery_image.setOnImageDownloadedListener(new OnImageDownloadedListener() {
						@Override
						public void OnImageDownloaded(String url, String filePath, boolean shown) {
							if (shown == false) {
								ImageAdapter.this.notifyDataSetChanged();
							}
						}
					});
				}

				// Gallery children need Gallery.LayoutParams.
				convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Only http picture URLs are downloaded; any other value shows the bundled category
			// icon.
			if (ae.Pic != null && ae.Pic.startsWith("http://")) {
				holder.gallery_image.setUrl(ae.Pic);
				holder.gallery_image.autoDownload();
			} else
				holder.gallery_image.setImageResource(R.drawable.icon_category1);

			holder.gallery_image.setScaleType(ImageView.ScaleType.FIT_XY);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (ae.Tag.equals("vote")) {

					}
					// A tap opens WebBrower with the ad's URL, zoom flag and title as extras.
					Intent intent = new Intent(TabPlaying.this, WebBrower.class);
					intent.putExtra("url", ae.Url);
					intent.putExtra("InZoom", ae.InZoom);
					intent.putExtra("Title", ae.Title);
					startActivity(intent);
				}
			});
			return convertView;
		}

		public void reload(List<ADEntity> list) {
			this.list = list;
		}

		public void removeItem(int position) {
			this.list.remove(position);
		}

		private class ViewHolder {
			AutoImageView gallery_image;
		}
	}

	/**
	 * Fetches the ad list. The activity passed as the second parameter supplies the error strings.
	 */
	public class AsyncTaskGetAD extends AsyncTask<Object, Void, ResponsePacket> {
		private Activity context;
		private Boolean inBackground = false;

		public AsyncTaskGetAD() {
		}

		@Override
		protected ResponsePacket doInBackground(Object... params) {
			RequestPacket packet = (RequestPacket) params[0];
			context = (Activity) params[1];
			inBackground = (Boolean) params[2];
			final ResponsePacket responsePacket = new ResponsePacket();
			TransServer ts = new TransServer(StoryApplication.getInstance().getHttpServerHost());
			ts.request(packet, new ResponseHandler() {
				@Override
				public void onError(Object source, RequestPacket request, Exception error) {
					responsePacket.Error = new ResponseError();
					if (error.getClass().equals(ServerException.class)) {
						responsePacket.Error.Code = R.string.error_ServerErr;
						responsePacket.Error.Message = context.getString(R.string.error_ServerErr);
					} else {
						responsePacket.Error.Code = R.string.error_NetWorkErr;
						responsePacket.Error.Message = context.getString(R.string.error_NetWorkErr);
					}
				}

				@Override
				public void onReceive(Object source, RequestPacket request, String text) {
					responsePacket.Error = ResponseError.parseJson(text);
					if (responsePacket.Error == null) {
						responsePacket.ResponseHTML = text;
					}
				}
			});
			return responsePacket;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utility.println("AsyncTaskRequest Canceled");
		}

		@Override
		protected void onPostExecute(ResponsePacket result) {
			// On success the raw body is saved through setADList before parsing. Each array object
			// becomes an ADEntity, with InZoom parsed from its string form.
			if (result.Error == null) {
				Utility.setADList(TabPlaying.this, result.ResponseHTML);
				try {
					JSONArray array = (JSONArray) new JSONParser().parse(result.ResponseHTML);
					for (int i = 0; i < array.size(); i++) {
						JSONObject o = (JSONObject) array.get(i);
						ADEntity ae = new ADEntity();
						ae.Pic = (String) o.get("Pic");
						ae.Url = (String) o.get("Url");
						ae.Title = (String) o.get("Title");
						ae.InZoom = Boolean.parseBoolean(o.get("InZoom").toString());
						ae.Tag = (String) o.get("Tag");
						listADEntity.add(ae);
					}
					// A new Gallery is built over the shared ad list, added to the banner, and
					// then the banner is shown.
					Gallery gallery = new Gallery(TabPlaying.this);
					gallery.setAdapter(new ImageAdapter(listADEntity));
					linearBanner.addView(gallery);
					linearBanner.setVisibility(View.VISIBLE);
				} catch (ParseException e) {
					Utility.printStackTrace(e);
				}
			}
		}

	}

	/**
	 * Fetches the menu in the background and stores the response body through Utility.setMenuList.
	 */
	public class AsyncTaskGetMenu extends AsyncTask<Object, Void, ResponsePacket> {
		private Activity context;
		private Boolean inBackground = false;

		public AsyncTaskGetMenu() {
		}

		@Override
		protected ResponsePacket doInBackground(Object... params) {
			RequestPacket packet = (RequestPacket) params[0];
			context = (Activity) params[1];
			inBackground = (Boolean) params[2];
			final ResponsePacket responsePacket = new ResponsePacket();
			TransServer ts = new TransServer(StoryApplication.getInstance().getHttpServerHost());
			ts.request(packet, new ResponseHandler() {
				@Override
				public void onError(Object source, RequestPacket request, Exception error) {
					responsePacket.Error = new ResponseError();
					if (error.getClass().equals(ServerException.class)) {
						responsePacket.Error.Code = R.string.error_ServerErr;
						responsePacket.Error.Message = context.getString(R.string.error_ServerErr);
					} else {
						responsePacket.Error.Message = context.getString(R.string.error_NetWorkErr);
						responsePacket.Error.Code = R.string.error_NetWorkErr;
					}
				}

				@Override
				public void onReceive(Object source, RequestPacket request, String text) {
					responsePacket.Error = ResponseError.parseJson(text);
					if (responsePacket.Error == null) {
						responsePacket.ResponseHTML = text;
					}
				}
			});
			return responsePacket;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			Utility.println("AsyncTaskRequest Canceled");
		}

		@Override
		protected void onPostExecute(ResponsePacket result) {
			// On error only the wait dialog is dismissed, so any menu list stored earlier stays as
			// it was.
			if (result.Error != null) {
				Utility.cancelWaitDialog();
			} else {
				String html = result.ResponseHTML;
				if (html.equals("")) {
					Utility.setMenuList(TabPlaying.this, "");
				} else {
					Utility.setMenuList(TabPlaying.this, html);
				}
			}
		}

	}
}
