package com.obrevik.babystory.db;

import static org.junit.Assert.*;

import com.obrevik.babystory.model.MediaEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric provides the application context that DBPlayList is built on.
 */
@RunWith(RobolectricTestRunner.class)
public class DBPlayListTest {

	@Test
	public void keepsRemovesAndCountsFavorites() {
		DBPlayList db = new DBPlayList(RuntimeEnvironment.getApplication());
		// Playlist 1 already exists on a fresh database, with a fixed title and no entries.
		assertEquals("我的收藏", db.getPlayList(1).title);
		assertEquals(0, db.getPlayList(1).total);

		db.addtoPlayList(1, Arrays.asList(media(101, "小红帽"), media(102, "白雪公主")));
		// A second add appends rather than replacing: the total goes from 2 to 3 and the new story
		// comes last.
		db.addtoPlayList(1, Arrays.asList(media(108, "小星星")));
		assertEquals(3, db.getPlayList(1).total);
		List<MediaEntity> kept = db.getPlayListDetail(1);
		assertEquals(3, kept.size());
		MediaEntity first = kept.get(0);
		assertEquals(101, first.id);
		assertEquals("小红帽", first.title);
		// Every stored field must come back unchanged, not only the id and title.
		assertEquals("mp3", first.format);
		assertEquals(12400, first.size);
		assertEquals(185, first.duration);
		assertEquals("http://media.example/media/s101.mp3", first.url);
		assertEquals("小星星", kept.get(2).title);
		// A list that was never added to gives an empty list, not null.
		assertTrue(db.getPlayListDetail(2).isEmpty());

		assertTrue(db.removeFromList(1, new int[] { 101, 108 }));
		assertEquals(1, db.getPlayList(1).total);
		kept = db.getPlayListDetail(1);
		assertEquals(1, kept.size());
		assertEquals(102, kept.get(0).id);
		db.close();
	}

	@Test
	public void removingFromOneListKeepsTheOthersAndUrlsAreRefreshed() {
		DBPlayList db = new DBPlayList(RuntimeEnvironment.getApplication());
		MediaEntity story = media(101, "小红帽");
		story.author = "佚名";
		db.addtoPlayList(1, Arrays.asList(story));
		db.addtoPlayList(2, Arrays.asList(story));
		// The same story sits in two lists, so removing it from list 1 must leave list 2
		// untouched.
		assertTrue(db.removeFromList(1, new int[] { 101 }));
		assertTrue(db.getPlayListDetail(1).isEmpty());
		assertEquals(1, db.getPlayList(2).total);
		assertEquals(101, db.getPlayListDetail(2).get(0).id);

		// refreshUrl finds the entry by title and author, not by id, and only its url changes.
		assertTrue(db.refreshUrl("小红帽", "佚名", "http://media.example/media/101.mp3"));
		assertEquals("http://media.example/media/101.mp3", db.getPlayListDetail(2).get(0).url);
		assertEquals("小红帽", db.getPlayListDetail(2).get(0).title);
		db.close();
	}

	private static MediaEntity media(int id, String title) {
		MediaEntity media = new MediaEntity();
		media.id = id;
		media.title = title;
		media.format = "mp3";
		media.size = 12400;
		media.duration = 185;
		media.url = "http://media.example/media/s" + id + ".mp3";
		return media;
	}
}
