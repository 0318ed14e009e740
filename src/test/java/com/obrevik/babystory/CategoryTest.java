package com.obrevik.babystory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import storyserver.StoryServer;

@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
	/**
	 * The expected order of the top categories; tests sort by it, so the server's order does not
	 * matter.
	 */
	static final List<String> ROOT = List.of("热门故事", "童话故事", "儿歌", "睡前故事");

	/** The titles a list or grid shows, row by row. */
	static List<String> titles(AdapterView<?> view) {
		List<String> titles = new ArrayList<>();
		Adapter adapter = view.getAdapter();
		// Each row is built fresh, with no recycled view, so it shows the current data.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++)
			titles.add(text(adapter.getView(i, null, view), R.id.labTitle));
		return titles;
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static void tap(AdapterView<?> view, String title) {
		int i = titles(view).indexOf(title);
		assertTrue(title, i >= 0);
		// Position and id are both i.
		view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
	}

	static boolean exitDialogShown() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The exit dialog is known only by its message text.
		return dialog != null && dialog.isShowing() && "确定退出吗?".equals(shadowOf(dialog).getMessage().toString());
	}

	@After
	public void tearDown() {
		// Services started by one test must not run on into the next.
		TestSupport.stopServices();
	}

	@Test
	public void topCategoriesArriveAndAreCached() {
		TestSupport.useServer();
		AdapterView<?> grid = Robolectric.buildActivity(TabCategory.class).setup().get().findViewById(R.id.gridView1);
		TestSupport.waitUntil(() -> titles(grid).size() == 4);
		assertEquals(ROOT, titles(grid).stream().sorted((a, b) -> ROOT.indexOf(a) - ROOT.indexOf(b)).toList());
		// The app keeps the top level it received under 0.
		assertEquals(4, StoryApplication.getInstance().getCategorys(0).size());

		// no server now: a second TabCategory shows the cached ones at once
		PreferenceManager.getDefaultSharedPreferences(StoryApplication.getInstance()).edit()
				.putString("HttpServerHost", "127.0.0.1:1/babyServer").commit();
		// Port 1 does not answer, and the check below does not wait. Four titles therefore prove
		// the cache shows them at once.
		Activity second = Robolectric.buildActivity(TabCategory.class).setup().get();
		assertEquals(4, titles(second.findViewById(R.id.gridView1)).size());
	}

	@Test
	public void serverErrorIsShown() {
		String host = TestSupport.useServer();
		PreferenceManager.getDefaultSharedPreferences(StoryApplication.getInstance()).edit()
				.putString("HttpServerHost", host + "/nowhere").commit(); // answers 404
		// Any request to this path fails, which must end in the error toast.
		Robolectric.buildActivity(TabCategory.class).setup();
		TestSupport.waitUntil(() -> "服务器错误，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void cachedListsAreCheckedWithTheServer() throws Exception {
		TestSupport.useServer();
		TabCategory first = Robolectric.buildActivity(TabCategory.class).setup().get();
		TestSupport.waitUntil(() -> titles(first.findViewById(R.id.gridView1)).size() == 4);
		tap(first.findViewById(R.id.gridView1), "睡前故事");
		TestSupport.waitUntil(() -> titles(first.findViewById(R.id.listView1)).size() == 4);

		// nothing changed: the cached lists show, the quiet checks keep them and show no wait dialog
		ShadowDialog.reset();
		TabCategory second = Robolectric.buildActivity(TabCategory.class).setup().get();
		assertEquals(4, titles(second.findViewById(R.id.gridView1)).size());
		// The root check must finish before the tap, so a refresh cannot replace the grid midway.
		TestSupport.waitUntil(() -> second.asyncTaskRequest.getStatus() == AsyncTask.Status.FINISHED);
		tap(second.findViewById(R.id.gridView1), "睡前故事");
		// The cached list shows before its check has run.
		assertEquals(4, titles(second.findViewById(R.id.listView1)).size());
		TestSupport.waitUntil(() -> second.asyncTaskRequestMedias.getStatus() == AsyncTask.Status.FINISHED);
		assertEquals(4, titles(second.findViewById(R.id.listView1)).size());
		assertNull(ShadowDialog.getLatestDialog());

		// the server renames 儿歌 and adds 小星星 to 睡前故事, with new versions
		Path data = Files.createTempFile("storydata", ".json");
		// Each replace must match the stub file's text exactly, spacing included. Otherwise the
		// data stays the same and the waits below never succeed.
		Files.writeString(data, Files.readString(Path.of("stubs/server/storydata.json"))
				.replace("\"RootVersion\": 3", "\"RootVersion\": 4").replace("\"儿歌\"", "\"儿歌童谣\"")
				.replace("\"Version\": 6, \"Stories\": [111, 112, 113, 114]", "\"Version\": 7, \"Stories\": [111, 112, 113, 114, 108]"));
		System.setProperty("story.data", data.toString());
		// Port 0 takes a free port. story.data is cleared once the server has started, so later
		// servers use the stub file.
		StoryServer newer = StoryServer.start(0);
		System.clearProperty("story.data");
		PreferenceManager.getDefaultSharedPreferences(StoryApplication.getInstance()).edit()
				.putString("HttpServerHost", "127.0.0.1:" + newer.getPort() + "/babyServer").commit();
		try {
			TabCategory third = Robolectric.buildActivity(TabCategory.class).setup().get();
			AdapterView<?> grid = third.findViewById(R.id.gridView1), list = third.findViewById(R.id.listView1);
			TestSupport.waitUntil(() -> titles(grid).contains("儿歌童谣"));
			tap(grid, "睡前故事");
			// The cached four show first; the fifth story appears once the check sees the new
			// version.
			assertEquals(4, titles(list).size());
			TestSupport.waitUntil(() -> titles(list).size() == 5);
			assertEquals("小星星", titles(list).get(4));
		} finally {
			newer.stop();
		}
	}

	@Test
	public void categoriesOpenListPlayAndWalkBack() {
		TestSupport.useServer();
		// MainTabs is on tab 1, so the check at the end proves that playing switched it to 0.
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
		tabs.JumpToActivity(1);
		Activity activity = Robolectric.buildActivity(TabCategory.class).setup().get();
		AdapterView<?> grid = activity.findViewById(R.id.gridView1), list = activity.findViewById(R.id.listView1);
		View back = activity.findViewById(R.id.btnBack);
		TestSupport.waitUntil(() -> titles(grid).size() == 4);

		tap(grid, "童话故事");
		// 童话故事 has subcategories, so the grid is replaced by them instead of opening a list.
		TestSupport.waitUntil(() -> titles(grid).size() == 2);
		assertTrue(titles(grid).containsAll(List.of("格林童话", "安徒生童话")));
		tap(grid, "格林童话");
		TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && titles(list).size() == 4);
		assertEquals(List.of("小红帽", "白雪公主", "青蛙王子", "灰姑娘"), titles(list));
		assertEquals("格林童话", text(activity.getWindow().getDecorView(), R.id.labTitle));

		back.performClick();
		TestSupport.waitUntil(() -> grid.getVisibility() == View.VISIBLE && titles(grid).size() == 2);
		assertEquals("童话故事", text(activity.getWindow().getDecorView(), R.id.labTitle));
		back.performClick();
		TestSupport.waitUntil(() -> titles(grid).size() == 4);
		assertEquals("故事分类", text(activity.getWindow().getDecorView(), R.id.labTitle));
		// Back has so far walked up two levels without asking. Only back at the top asks to leave.
		assertTrue(!exitDialogShown());
		back.performClick();
		assertTrue(exitDialogShown());

		// a leaf at the top lists its stories; choosing one plays the list from it on the playing tab
		tap(grid, "儿歌");
		// 儿歌 has no subcategories, so it opens the story list directly from the top level.
		TestSupport.waitUntil(() -> list.getVisibility() == View.VISIBLE && titles(list).size() == 3);
		tap(list, "两只老虎");
		assertEquals("两只老虎", StoryApplication.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack().title);
		assertEquals(3, StoryApplication.getInstance().getPlayerEngineInterface().getPlaylist().size());
		// Choosing a story switched MainTabs to the playing tab.
		assertEquals(0, tabs.getTabHost().getCurrentTab());
	}

	@Test
	public void backOnATabAsksToLeave() {
		TestSupport.useServer();
		for (Class<? extends Activity> tab : List.of(TabPlaying.class, TabSetting.class, TabFavorite.class)) {
			Activity activity = Robolectric.buildActivity(tab).setup().get();
			// TabPlaying loads the hot list and plays it: let that finish first
			AdapterView<?> list = activity.findViewById(R.id.listView1);
			// Only TabPlaying must wait; the other tabs go straight on.
			TestSupport.waitUntil(() -> tab != TabPlaying.class || list.getAdapter() != null && list.getAdapter().getCount() > 1);
			// Cleared so that the check sees only this tab's dialog.
			ShadowAlertDialog.reset();
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(tab.getSimpleName(), exitDialogShown());
		}
	}
}
