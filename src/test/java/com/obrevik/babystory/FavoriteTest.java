package com.obrevik.babystory;

import static org.junit.Assert.*;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.music.PlayerEngine;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	@After
	public void stop() {
		TestSupport.stopServices();
	}

	@Test
	public void heartAddsAndRemovesFavorite() {
		TestSupport.useServer();
		TabPlaying tab = Robolectric.buildActivity(TabPlaying.class).setup().get();
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		// The hot list loads in the background and row 0 is the refresh header, so a count above 1
		// means at least one story row is there.
		TestSupport.waitUntil(() -> list.getCount() > 1);
		// Position 1 is the first story under the header, which the test expects to be 101.
		View heart = list.getAdapter().getView(1, null, list).findViewById(R.id.btnLove);
		StoryApplication app = StoryApplication.getInstance();

		heart.performClick();
		assertTrue(app.isFavorite(101));
		assertEquals("添加收藏 小红帽成功", ShadowToast.getTextOfLatestToast());
		// A second tap on the same heart turns the favorite off again.
		heart.performClick();
		assertFalse(app.isFavorite(101));
	}

	@Test
	public void listsFavoritesAndPlaysTappedOne() {
		TestSupport.useServer();
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
		tabs.JumpToActivity(2);
		ActivityController<TabFavorite> controller = Robolectric.buildActivity(TabFavorite.class).setup();
		View nothing = controller.get().findViewById(R.id.labNothing);
		ListView list = (ListView) controller.get().findViewById(R.id.listView1);
		// With no favorites, the empty label shows in place of the list, and onKeyDown leaves
		// volume keys unhandled.
		assertEquals(View.VISIBLE, nothing.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));

		StoryApplication app = StoryApplication.getInstance();
		app.addFavorite(story(101, "小红帽"));
		app.addFavorite(story(102, "白雪公主"));
		// Pausing and resuming makes the tab load again the favorites that were added while it was
		// open.
		controller.pause().resume();
		assertEquals(View.GONE, nothing.getVisibility());
		assertEquals(2, list.getCount());
		// This list has no header row, so position 1 is the second favorite added.
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("白雪公主", ((TextView) row.findViewById(R.id.labTitle)).getText().toString());

		// The tap switches to tab 0 and plays the whole favorites list from the tapped row, so the
		// playlist has 2 stories with index 1 selected.
		list.performItemClick(row, 1, 1);
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		assertEquals(StoryApplication.CATEGORY_FAVORITE, app.getPlayingCategory());
		PlayerEngine engine = app.getPlayerEngineInterface();
		TestSupport.waitUntil(engine::isPlaying);
		assertEquals(1, engine.getPlaylist().getSelectedIndex());
		assertEquals(2, engine.getPlaylist().size());
	}

	private static MediaEntity story(int id, String title) {
		MediaEntity media = new MediaEntity();
		media.id = id;
		media.title = title;
		media.url = "http://media.example/media/" + id + ".mp3";
		return media;
	}
}
