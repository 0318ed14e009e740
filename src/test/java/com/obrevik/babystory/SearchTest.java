package com.obrevik.babystory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.music.PlayerEngine;
import com.obrevik.babystory.util.SogouParser;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import storyserver.StoryServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@After
	public void tearDown() {
		TestSupport.stopServices();
	}

	@Test
	public void keywordBoxOpensSearchThatListsTheServersMatches() {
		TestSupport.useServer();
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
		tabs.JumpToActivity(1);
		Activity category = Robolectric.buildActivity(TabCategory.class).setup().get();
		// Wait until all 4 categories are in, so the tab's first load is done before searching.
		TestSupport.waitUntil(() -> CategoryTest.titles(category.findViewById(R.id.gridView1)).size() == 4);
		EditText keyword = category.findViewById(R.id.txtKeyword);
		category.findViewById(R.id.btnSearch).performClick();
		// An empty keyword only sets an error on the box and starts no activity.
		assertEquals("请输入关键字", String.valueOf(keyword.getError()));
		assertNull(shadowOf(category).getNextStartedActivity());

		keyword.setText("公主");
		category.findViewById(R.id.btnSearch).performClick();
		Intent intent = shadowOf(category).getNextStartedActivity();
		assertEquals(TabSearch.class.getName(), intent.getComponent().getClassName());
		// The keyword travels as the "Keyword" extra. storyServerDownStillListsTheSearchSitesSongs
		// builds its intent with the same name.
		assertEquals("公主", intent.getStringExtra("Keyword"));

		Activity search = Robolectric.buildActivity(TabSearch.class, intent).setup().get();
		AdapterView<?> list = search.findViewById(R.id.listView1);
		TestSupport.waitUntil(() -> CategoryTest.titles(list).size() == 1);
		assertEquals(List.of("白雪公主"), CategoryTest.titles(list));
		// The title shows the keyword in quotes.
		assertEquals("搜索\"公主\"", CategoryTest.text(search.getWindow().getDecorView(), R.id.labTitle));

		// searching again from TabSearch's own box
		EditText again = search.findViewById(R.id.txtKeyword);
		// An empty box gives the same error in TabSearch.
		again.setText("");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入关键字", String.valueOf(again.getError()));
		again.setText("星星");
		search.findViewById(R.id.btnSearch).performClick();
		// The new results replace the old ones; 白雪公主 is no longer listed.
		TestSupport.waitUntil(() -> CategoryTest.titles(list).size() == 2);
		assertEquals(List.of("小星星", "星星的梦"), CategoryTest.titles(list));

		// a found story plays at once, on the playing tab
		CategoryTest.tap(list, "星星的梦");
		// Choosing a result finishes TabSearch and moves MainTabs to tab 0.
		assertTrue(search.isFinishing());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		PlayerEngine engine = StoryApplication.getInstance().getPlayerEngineInterface();
		TestSupport.waitUntil(engine::isPlaying);
		assertEquals("星星的梦", engine.getPlaylist().getSelectedTrack().title);
	}

	@Test
	public void keywordOnlyTheWebHoldsListsAndPlaysTheSearchSitesSongs() {
		TestSupport.useServer();
		StoryServer site = StoryServer.start(80); // mp3.sogou.com, by the hosts file in surefire's argLine
		try {
			MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
			tabs.JumpToActivity(1);
			Activity category = Robolectric.buildActivity(TabCategory.class).setup().get();
			TestSupport.waitUntil(() -> CategoryTest.titles(category.findViewById(R.id.gridView1)).size() == 4);
			// in neither the story server nor the search site
			((EditText) category.findViewById(R.id.txtKeyword)).setText("恐龙");
			category.findViewById(R.id.btnSearch).performClick();
			Activity search = Robolectric.buildActivity(TabSearch.class, shadowOf(category).getNextStartedActivity())
					.setup().get();
			AdapterView<?> list = search.findViewById(R.id.listView1);
			TestSupport.waitUntil(() -> list.getAdapter() != null);
			// A search with no matches anywhere still sets an adapter, leaves it empty and shows a
			// toast.
			assertEquals(0, list.getAdapter().getCount());
			assertEquals("没有找到相关的故事", ShadowToast.getTextOfLatestToast());

			((EditText) search.findViewById(R.id.txtKeyword)).setText("小兔子");
			search.findViewById(R.id.btnSearch).performClick();
			TestSupport.waitUntil(() -> CategoryTest.titles(list).size() == 2);
			assertEquals(List.of("小兔子乖乖", "小兔子拔萝卜"), CategoryTest.titles(list));
			MediaEntity first = (MediaEntity) list.getAdapter().getItem(0);
			// The site's columns are parsed into the entity, for example size 524288 and speed 3.
			assertEquals(List.of("儿童合唱团", "经典儿歌", "http://mp3.sogou.com/down.so?id=201", 524288, "mp3", 3),
					List.of(first.author, first.album, first.url, first.size, first.format, first.speed));

			// a song whose download page has no link is gone
			String gone = "播放失败，该媒体来源于搜索引擎，可能已经过时失效";
			CategoryTest.tap(list, "小兔子拔萝卜");
			TestSupport.waitUntil(() -> gone.equals(ShadowToast.getTextOfLatestToast()));
			// A failed pick leaves TabSearch open, so another song can be tried.
			assertFalse(search.isFinishing());

			CategoryTest.tap(list, "小兔子乖乖");
			TestSupport.waitUntil(search::isFinishing);
			assertEquals(0, tabs.getTabHost().getCurrentTab());
			PlayerEngine engine = StoryApplication.getInstance().getPlayerEngineInterface();
			TestSupport.waitUntil(engine::isPlaying);
			// The track plays from the media link found on the download page, not from the listing
			// URL asserted above.
			assertEquals("http://mp3.sogou.com/media/201.mp3", engine.getPlaylist().getSelectedTrack().url);
		} finally {
			site.stop();
		}
	}

	@Test
	public void storyServerDownStillListsTheSearchSitesSongs() {
		TestSupport.useServer();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("HttpServerHost", "127.0.0.1:1/babyServer").commit(); // nothing listens there
		StoryServer site = StoryServer.start(80);
		try {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), TabSearch.class).putExtra("Keyword", "小兔子");
			Activity search = Robolectric.buildActivity(TabSearch.class, intent).setup().get();
			AdapterView<?> list = search.findViewById(R.id.listView1);
			// Wait for either an adapter or a toast, so a failed story server request ends in a
			// failed assertion instead of a timeout.
			TestSupport.waitUntil(() -> list.getAdapter() != null || ShadowToast.getTextOfLatestToast() != null);
			assertEquals(List.of("小兔子乖乖", "小兔子拔萝卜"), CategoryTest.titles(list));
		} finally {
			site.stop();
		}
	}

	@Test
	public void webSearchSizeOfUnknownIsZero() {
		String page = "<html><body><table id=\"songlist\"><tr><td  class=\"cbbox\"></td><td>数鸭子</td>"
				+ "<td></td><td></td><td></td><td></td><td></td><td></td><td>未知</td></tr></table></body></html>";
		// A size cell reading 未知 gives size 0.
		assertEquals(0, new SogouParser().parseHTML(page).get(0).size);
	}
}
