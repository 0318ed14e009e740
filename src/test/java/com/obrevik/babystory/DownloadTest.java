package com.obrevik.babystory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.babystory.model.Download;
import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.music.PlayerEngine;
import com.obrevik.babystory.util.Utility;

import java.io.File;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private StoryApplication app;
	private TabFavorite fav;

	@Before
	public void setUp() {
		TestSupport.useServer();
		app = StoryApplication.getInstance();
		// outside the peak hours whatever the clock says
		StoryApplication.FastigiumRangeBegin = 0;
		StoryApplication.FastigiumRangeEnd = 0;
	}

	@After
	public void tearDown() {
		TestSupport.stopServices();
		// Utility.APP_DIR stays the same for all tests of a JVM: leave no story behind
		new File(Utility.APP_DIR + "101.mp3").delete();
		// Restored to 19 and 22 for the tests that follow.
		new File(Utility.APP_DIR + "108.mp3").delete();
		StoryApplication.FastigiumRangeBegin = 19;
		StoryApplication.FastigiumRangeEnd = 22;
	}

	private void favorite(int id, String url) {
		MediaEntity m = new MediaEntity();
		m.id = id;
		// The title is checked against the playing track at the end.
		m.title = "s" + id;
		m.url = url;
		app.addFavorite(m);
	}

	/** Row i of TabFavorite's list as the adapter draws it now. */
	private View row(int i, int button) {
		// The row is drawn again on each call, so it shows the download's current state.
		ListView list = (ListView) fav.findViewById(R.id.listView1);
		return list.getAdapter().getView(i, null, list).findViewById(button);
	}

	private boolean shows(int i, int button) {
		return row(i, button).getVisibility() == View.VISIBLE;
	}

	private String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void downloadSavesWholeStoryAndCountsIt() {
		favorite(108, "http://media.example/media/108.mp3");
		int count = app.getDownloadCount();
		Robolectric.buildActivity(MainTabs.class).setup();
		fav = Robolectric.buildActivity(TabFavorite.class).setup().get();
		// the progress that TabFavorite's handler gets: bytes, total
		int[] progress = new int[2];
		Handler spy = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message m) {
				// The last progress message wins, so after completion these hold the final slice.
				if (m.arg1 == 4) {
					progress[0] = ((Download) m.obj).downloadBytes;
					progress[1] = ((Download) m.obj).totalBytes;
				}
			}
		};
		DownloadService.addListener(spy);
		row(0, R.id.btnDownload).performClick();
		// The count goes up by one when the download completes.
		TestSupport.waitUntil(() -> app.getDownloadCount() == count + 1);
		DownloadService.removeListener(spy);
		// The whole file is 2400 bytes, and the last progress reached the full total.
		assertEquals(2400, new File(Utility.APP_DIR + "108.mp3").length());
		assertTrue(shows(0, R.id.btnDone));
		assertFalse(shows(0, R.id.btnDownload));
		assertEquals(2400, progress[0]);
		assertEquals(2400, progress[1]);

		// the playing tab's and the category's rows show it as local, and it plays from the SD card
		int local = app.getResources().getColor(R.color.list_item_durable_light);
		ListView hot = Robolectric.buildActivity(TabPlaying.class).setup().get().findViewById(R.id.listView1);
		// Six rows, header included.
		TestSupport.waitUntil(() -> hot.getCount() == 6);
		assertEquals(local, durableColor(hot, 3)); // 小星星, under the header
		assertNotEquals(local, durableColor(hot, 2));
		TabCategory category = Robolectric.buildActivity(TabCategory.class).setup().get();
		ListView songs = category.findViewById(R.id.listView1);
		TestSupport.waitUntil(() -> CategoryTest.titles(category.findViewById(R.id.gridView1)).size() == 4);
		CategoryTest.tap(category.findViewById(R.id.gridView1), "儿歌");
		TestSupport.waitUntil(() -> CategoryTest.titles(songs).size() == 3);
		assertEquals(local, durableColor(songs, 0));
		assertNotEquals(local, durableColor(songs, 1));
		((ListView) fav.findViewById(R.id.listView1)).performItemClick(null, 0, 0);
		PlayerEngine engine = app.getPlayerEngineInterface();
		TestSupport.waitUntil(engine::isPlaying);
		assertTrue(engine.isPlayingLocal());
		assertEquals("s108", engine.getPlaylist().getSelectedTrack().title);
	}

	private static int durableColor(ListView list, int i) {
		return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.labdurable)).getCurrentTextColor();
	}

	@Test
	public void cancelAndFailureLeaveNoFile() throws Exception {
		// a server that takes the connection and never answers: the download stays running
		ServerSocket stuck = new ServerSocket(0);
		favorite(102, "http://127.0.0.1:" + stuck.getLocalPort() + "/s102.mp3");
		favorite(103, "http://127.0.0.1:" + stuck.getLocalPort() + "/s103.mp3");
		fav = Robolectric.buildActivity(TabFavorite.class).setup().get();
		row(0, R.id.btnDownload).performClick();
		File tmp = new File(Utility.APP_DIR + "102.mp3.tmp");
		// The tmp file exists once the worker has started on 102.
		TestSupport.waitUntil(() -> tmp.exists() && shows(0, R.id.btnCancel));
		row(0, R.id.btnCancel).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定取消下载吗？", dialogText());
		// The cancel takes effect only after it is confirmed.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.waitUntil(() -> shows(0, R.id.btnDownload));
		// 103 waits behind 102; with the server gone it fails (message 8)
		row(1, R.id.btnDownload).performClick();
		// 103 is running against the stuck socket by now.
		TestSupport.waitUntil(() -> shows(1, R.id.btnCancel));
		// Closing the socket makes the pending request fail, which deletes 103's tmp file.
		stuck.close();
		TestSupport.waitUntil(() -> !tmp.exists() && shows(1, R.id.btnDownload));
		assertFalse(new File(Utility.APP_DIR + "102.mp3").exists());
		assertFalse(new File(Utility.APP_DIR + "103.mp3").exists());
		assertFalse(new File(Utility.APP_DIR + "103.mp3.tmp").exists());
		// Nothing completed, so nothing was counted.
		assertEquals(0, app.getDownloadCount());
	}

	@Test
	public void peakHoursAndDailyLimitStopDownloads() throws Exception {
		favorite(108, "http://media.example/media/108.mp3");
		ServerSocket stuck = new ServerSocket(0);
		favorite(109, "http://127.0.0.1:" + stuck.getLocalPort() + "/s109.mp3");
		fav = Robolectric.buildActivity(TabFavorite.class).setup().get();
		int limit = StoryApplication.FreeDownloadOnDay;

		// An end of 24 makes every hour peak; the dialog shows the range.
		StoryApplication.FastigiumRangeEnd = 24;
		row(0, R.id.btnDownload).performClick();
		assertEquals("每天0点到24点是使用高峰期，暂停下载，请在其他时间下载。", dialogText());
		StoryApplication.FastigiumRangeEnd = 0;

		setCount(limit);
		row(0, R.id.btnDownload).performClick();
		assertEquals("每天最多只能下载" + limit + "个故事，请明天再来下载。", dialogText());
		// At the limit, no service is started.
		assertNull(shadowOf(app).getNextStartedService());

		// one left: the first completion uses it up and cancels the waiting download
		setCount(limit - 1);
		ShadowAlertDialog.reset();
		row(0, R.id.btnDownload).performClick();
		row(1, R.id.btnDownload).performClick();
		// 108's completion uses up the last free download. The limit check then cancels 109, so
		// its row shows Download again.
		TestSupport.waitUntil(() -> app.getDownloadCount() == limit && shows(1, R.id.btnDownload));
		assertTrue(shows(0, R.id.btnDone));
		assertEquals("每天最多只能下载" + limit + "个故事，请明天再来下载。", dialogText());
		// Frees the port held for 109.
		stuck.close();
	}

	private void setCount(int n) {
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putInt("DownloadCount_" + new SimpleDateFormat("yyyyMMdd").format(new Date()), n).commit();
	}
}
