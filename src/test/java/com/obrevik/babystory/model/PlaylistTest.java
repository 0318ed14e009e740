package com.obrevik.babystory.model;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** The rules the player's next/prev/skip rest on. */
public class PlaylistTest {

	/**
	 * Builds a playlist of size tracks with ids 100, 101, and so on. Only the id is set.
	 */
	private static Playlist list(int size) {
		List<MediaEntity> medias = new ArrayList<MediaEntity>();
		for (int i = 0; i < size; i++) {
			MediaEntity media = new MediaEntity();
			media.id = 100 + i;
			medias.add(media);
		}
		return new Playlist(medias);
	}

	@Test
	public void selectNextPrevAndRemove() {
		Playlist empty = list(0);
		// An empty playlist keeps the selection at -1, and next or prev leaves it there.
		assertEquals(-1, empty.getSelectedIndex());
		assertNull(empty.getSelectedTrack());
		empty.selectNext();
		empty.selectPrev();
		assertEquals(-1, empty.getSelectedIndex());

		Playlist p = list(3);
		assertEquals(100, p.getSelectedTrack().id); // the first by default
		p.select(3); // out of range: ignored
		p.select(-1);
		assertEquals(0, p.getSelectedIndex());
		p.selectPrev(); // wraps to the last
		assertEquals(2, p.getSelectedIndex());
		p.selectNext(); // past the end without loop: the engine reports "last"
		assertEquals(3, p.getSelectedIndex());
		p.select(2);
		p.setLoopPlay(true);
		p.selectNext();
		assertEquals(0, p.getSelectedIndex());

		p.setRandomPlay(true);
		// Random mode never selects the current track again while there are several. Fifty rounds
		// make a repeat likely to show.
		for (int i = 0; i < 50; i++) {
			int before = p.getSelectedIndex();
			p.selectNext();
			assertNotEquals(before, p.getSelectedIndex());
			assertTrue(p.getSelectedIndex() >= 0 && p.getSelectedIndex() < 3);
		}
		// With a single track, random next keeps that track selected.
		Playlist one = list(1);
		one.setRandomPlay(true);
		one.selectNext();
		assertEquals(100, one.getSelectedTrack().id);

		p = list(4);
		p.select(2);
		p.remove(0); // before the selection: the same story stays selected
		assertEquals(102, p.getSelectedTrack().id);
		// After the first remove the list is 101, 102, 103 with 102 at index 1, so index 2 is 103.
		p.remove(2); // after it
		assertEquals(102, p.getSelectedTrack().id);
		p.remove(5); // out of range: ignored
		assertEquals(2, p.size());

		p.selectOrAdd(p.getTrack(0)); // already there: selected, not added
		assertEquals(101, p.getSelectedTrack().id);
		assertEquals(2, p.size());
		MediaEntity added = new MediaEntity();
		added.id = 200;
		// A track not yet in the list is appended and becomes the selection.
		p.selectOrAdd(added);
		assertEquals(3, p.size());
		assertSame(added, p.getSelectedTrack());
	}
}
