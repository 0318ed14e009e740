package com.obrevik.babystory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrevik.babystory.model.CategoryEntity;
import com.obrevik.babystory.music.PlayerEngine;
import com.obrevik.babystory.util.FileUtils;
import com.obrevik.babystory.util.StringUtils;
import com.obrevik.babystory.util.Utility;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The player, driven through TabCategory, TabPlaying, TabSetting and SleepDialog. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	private String host;
	private DataSource source; // what the player was last given
	/**
	 * This is the length ShadowMediaPlayer reports for each source. A test may change it before
	 * the player asks for it.
	 */
	private int millis = TestSupport.MEDIA_MILLIS;

	@Before
	public void setUp() throws IOException {
		host = TestSupport.useServer();
		// Every source the player is given is recorded here, so plays() can tell which story is
		// playing and not just that one is.
		ShadowMediaPlayer.setMediaInfoProvider(s -> {
			source = s;
			return new MediaInfo(millis, 0);
		});
		// Start with no cached files, so each story streams unless a test writes its file first.
		FileUtils.clearFiles(Utility.APP_DIR);
	}

	@After
	public void tearDown() throws IOException {
		TestSupport.stopServices();
		FileUtils.clearFiles(Utility.APP_DIR);
	}

	private static PlayerEngine engine() {
		return StoryApplication.getInstance().getPlayerEngineInterface();
	}

	private String media(int id) {
		return "http://" + host + "/media/" + id + ".mp3";
	}

	private boolean plays(String path) {
		// isPlaying alone can't tell which story is playing, so the last source must match too.
		return engine().isPlaying() && DataSource.toDataSource(path).equals(source);
	}

	private static String text(TabPlaying tab, int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	private static String string(int id) {
		return StoryApplication.getInstance().getString(id);
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** TabPlaying with the hot list (101, 105, 108, 111, 113) playing its first story. */
	private TabPlaying hotList(String path) {
		TabPlaying tab = Robolectric.buildActivity(TabPlaying.class).setup().get();
		TestSupport.waitUntil(() -> plays(path));
		return tab;
	}

	@Test
	public void storyChosenInCategoryPlaysAndReportsProgress() {
		Robolectric.buildActivity(MainTabs.class).setup();
		TabCategory category = Robolectric.buildActivity(TabCategory.class).setup().get();
		AbsListView grid = (AbsListView) category.findViewById(R.id.gridView1);
		// The grid fills in the background. Wait for both the adapter and all 4 categories before
		// scanning the titles.
		TestSupport.waitUntil(() -> grid.getAdapter() != null && grid.getCount() == 4);
		for (int i = 0; i < 4; i++) // the server's categories come shuffled
			if (((CategoryEntity) grid.getItemAtPosition(i)).title.equals("儿歌"))
				grid.performItemClick(null, i, i);
		AbsListView list = (AbsListView) category.findViewById(R.id.listView1);
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getCount() == 3);
		list.performItemClick(null, 1, 1); // 两只老虎

		TabPlaying tab = Robolectric.buildActivity(TabPlaying.class).setup().get();
		TestSupport.waitUntil(() -> plays(media(109)));
		// Run 3 s of looper time so the progress updates fire. At least 2 whole seconds must have
		// been reported.
		idle(3);
		SeekBar bar = (SeekBar) tab.findViewById(R.id.SeekBar01);
		assertTrue(bar.getProgress() >= 2);
		assertEquals(StringUtils.secondsToString(bar.getProgress()), text(tab, R.id.labPlayedTime));
		// The 30000 ms media length shows as 0:30.
		assertEquals("0:30", text(tab, R.id.labDurable));
		// The title label shows the category name, not the story.
		assertEquals("儿歌", text(tab, R.id.labTitle));
	}

	@Test
	public void buttonsAndListSwitchStories() {
		TabPlaying tab = hotList(media(101));
		tab.findViewById(R.id.btnNext).performClick();
		TestSupport.waitUntil(() -> plays(media(105)));
		tab.findViewById(R.id.btnPrev).performClick();
		TestSupport.waitUntil(() -> plays(media(101)));
		tab.findViewById(R.id.btnPrev).performClick(); // wraps to the last
		TestSupport.waitUntil(() -> plays(media(113)));
		AbsListView list = (AbsListView) tab.findViewById(R.id.listView1);
		list.performItemClick(null, 1 + 3, 3); // row 3 under the header
		TestSupport.waitUntil(() -> plays(media(111)));
	}

	@Test
	public void failingSourceReportsError() {
		// Setting 101 as a data source throws, so the first story fails before it plays. Story 105
		// starts, then errors 3000 ms in.
		ShadowMediaPlayer.addException(DataSource.toDataSource(media(101)), new IOException("gone"));
		MediaInfo broken = new MediaInfo(millis, 0);
		broken.scheduleErrorAtOffset(3000, 1, 0);
		ShadowMediaPlayer.setMediaInfoProvider(s -> {
			source = s;
			return s.equals(DataSource.toDataSource(media(105))) ? broken : new MediaInfo(millis, 0);
		});
		String fail = string(R.string.error_play_fail);

		TabPlaying tab = Robolectric.buildActivity(TabPlaying.class).setup().get();
		TestSupport.waitUntil(() -> fail.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(engine().isPlaying());
		// After a failure the play button can still be used.
		assertTrue(tab.btnPlayAndPause.isEnabled());

		// an error while playing
		ShadowToast.reset();
		tab.findViewById(R.id.btnNext).performClick();
		TestSupport.waitUntil(() -> plays(media(105)));
		idle(4);
		// idle(4) passes the error scheduled 3000 ms into 105.
		assertEquals(fail, ShadowToast.getTextOfLatestToast());
		assertFalse(engine().isPlaying());

		// next past the last story, without loop play
		((AbsListView) tab.findViewById(R.id.listView1)).performItemClick(null, 5, 4);
		// Position 5 is header plus index 4, the last story (113).
		TestSupport.waitUntil(() -> plays(media(113)));
		tab.findViewById(R.id.btnNext).performClick();
		idle(1);
		assertEquals(string(R.string.error_play_tolast), ShadowToast.getTextOfLatestToast());
		assertFalse(engine().isPlaying());
		// Next on the last story, without loop play, stops playback and keeps index 4 selected.
		assertEquals(4, engine().getPlaylist().getSelectedIndex());
	}

	@Test
	public void cachedFilePlaysLocally() throws IOException {
		String cached = Utility.APP_DIR + "101.mp3";
		new File(Utility.APP_DIR).mkdirs();
		// Three bytes are enough, since the duration comes from the media info provider. The
		// engine picks the file by its name.
		Files.write(new File(cached).toPath(), new byte[] { 1, 2, 3 });
		TabPlaying tab = hotList(cached);
		assertTrue(engine().isPlayingLocal());
		tab.findViewById(R.id.btnNext).performClick();
		TestSupport.waitUntil(() -> plays(media(105)));
		// Only 101 is cached, so moving on to 105 streams again.
		assertFalse(engine().isPlayingLocal());
	}

	@Test
	public void offlineProxyServesAndSavesFile() throws IOException {
		TabSetting setting = Robolectric.buildActivity(TabSetting.class).setup().get();
		// Ticking the box starts the proxy service. waitUntil runs the started services, and that
		// is what brings the toast.
		setting.findViewById(R.id.chkOffLine).performClick();
		String started = string(R.string.alert_proxy_server_started);
		TestSupport.waitUntil(() -> started.equals(ShadowToast.getTextOfLatestToast()));

		// With the proxy on, the player is handed the proxy address with the encoded media URL as
		// its query, not the media URL itself.
		String proxied = "http://127.0.0.1:" + StoryApplication.PROXY_PORT + "/?url="
				+ android.net.Uri.encode(media(101));
		hotList(proxied);
		byte[] served = read(media(101));
		// The server returns 12400 bytes for story 101.
		assertEquals(12400, served.length);
		assertArrayEquals(served, read(proxied)); // as the player reads it
		File saved = new File(Utility.APP_DIR + "101.mp3");
		// The copy is saved as the proxy serves it, so wait for the file to appear.
		TestSupport.waitUntil(saved::exists);
		assertArrayEquals(served, Files.readAllBytes(saved.toPath()));

		// 我的收藏 shows the cached story as downloaded
		StoryApplication.getInstance().addFavorite(engine().getPlaylist().getSelectedTrack());
		ListView favorites = Robolectric.buildActivity(TabFavorite.class).setup().get().findViewById(R.id.listView1);
		// The downloaded mark shows because APP_DIR now holds 101.mp3.
		assertEquals(View.VISIBLE, favorites.getAdapter().getView(0, null, favorites).findViewById(R.id.btnDone).getVisibility());
	}

	private static byte[] read(String url) throws IOException {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	@Test
	public void sleepTimerStopsPlayback() {
		// A one-hour story, so within 16 minutes only the timer can stop playback.
		millis = 3600 * 1000;
		TabPlaying tab = hotList(media(101));
		tab.findViewById(R.id.btnSleep).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.rdo15).performClick();
		assertFalse(dialog.isShowing());
		// At 13 of 15 minutes it still plays. Another 3 minutes, 16 in all, passes the 15-minute
		// mark.
		idle(13 * 60);
		assertTrue(engine().isPlaying());
		idle(3 * 60);
		assertFalse(engine().isPlaying());
		// Stopping by the timer resets the played time.
		assertEquals("0:00", text(tab, R.id.labPlayedTime));

		// rdo0 turns the timer off
		tab.btnPlayAndPause.performClick();
		TestSupport.waitUntil(() -> plays(media(101)));
		tab.findViewById(R.id.btnSleep).performClick();
		// Set a 15-minute timer and then cancel it with rdo0. Playback must last past 16 minutes.
		ShadowDialog.getLatestDialog().findViewById(R.id.rdo15).performClick();
		tab.findViewById(R.id.btnSleep).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.rdo0).performClick();
		idle(16 * 60);
		assertTrue(engine().isPlaying());
	}
}
