package com.obrevik.babystory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
		TestSupport.waitUntil(() -> CategoryTest.titles(category.findViewById(R.id.gridView1)).size() == 4);
		EditText keyword = category.findViewById(R.id.txtKeyword);
		category.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入关键字", String.valueOf(keyword.getError()));
		assertNull(shadowOf(category).getNextStartedActivity());

		keyword.setText("公主");
		category.findViewById(R.id.btnSearch).performClick();
		Intent intent = shadowOf(category).getNextStartedActivity();
		assertEquals(TabSearch.class.getName(), intent.getComponent().getClassName());
		assertEquals("公主", intent.getStringExtra("Keyword"));

		Activity search = Robolectric.buildActivity(TabSearch.class, intent).setup().get();
		AdapterView<?> list = search.findViewById(R.id.listView1);
		TestSupport.waitUntil(() -> CategoryTest.titles(list).size() == 1);
		assertEquals(List.of("白雪公主"), CategoryTest.titles(list));
		assertEquals("搜索\"公主\"", CategoryTest.text(search.getWindow().getDecorView(), R.id.labTitle));

		// searching again from TabSearch's own box
		EditText again = search.findViewById(R.id.txtKeyword);
		again.setText("");
		search.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入关键字", String.valueOf(again.getError()));
		again.setText("星星");
		search.findViewById(R.id.btnSearch).performClick();
		TestSupport.waitUntil(() -> CategoryTest.titles(list).size() == 2);
		assertEquals(List.of("小星星", "星星的梦"), CategoryTest.titles(list));

		// a found story plays at once, on the playing tab
		CategoryTest.tap(list, "星星的梦");
		assertTrue(search.isFinishing());
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		PlayerEngine engine = StoryApplication.getInstance().getPlayerEngineInterface();
		TestSupport.waitUntil(engine::isPlaying);
		assertEquals("星星的梦", engine.getPlaylist().getSelectedTrack().title);
	}

	@Test
	public void webSearchPagesAreParsed() {
		SogouParser parser = new SogouParser();
		String row = "<tr><td  class=\"cbbox\"><input type=\"checkbox\"/></td><td><a href=\"#\">%s</a></td>"
				+ "<td>&nbsp;%s</td><td>童谣&nbsp;</td><td></td><td></td>"
				+ "<td><a onclick=\"window.open('/down?id=%s','_blank')\">下载</a></td><td></td>"
				+ "<td>%s</td><td> mp3 </td><td><span class=\"spdbar%s\"></span></td></tr>\n";
		String page = "<html><body><table id=\"songlist\">\n" + String.format(row, "小兔子乖乖", "儿歌", "1", "2.5M", "3")
				+ String.format(row, "数鸭子", "童声", "2", "?", "7") + "</table></body></html>";
		List<MediaEntity> found = parser.parseHTML(page);
		assertEquals(2, found.size());
		MediaEntity first = found.get(0), second = found.get(1);
		assertEquals(List.of("小兔子乖乖", "儿歌", "童谣", "http://mp3.sogou.com/down?id=1", 2621440, "mp3", 3),
				List.of(first.title, first.author, first.album, first.url, first.size, first.format, first.speed));
		assertEquals(List.of("数鸭子", "http://mp3.sogou.com/down?id=2", 0, 7),
				List.of(second.title, second.url, second.size, second.speed));
		assertNull(parser.parseHTML("<html><body>没有结果</body></html>"));

		assertEquals("http://cdn.example/a.mp3",
				parser.parseMP3Url("<html><div class=\"dl\"><a href=\"http://cdn.example/a.mp3\">下载</a></div></html>"));
		assertNull(parser.parseMP3Url("<html><div class=\"dl\">无</div></html>"));
	}
}
