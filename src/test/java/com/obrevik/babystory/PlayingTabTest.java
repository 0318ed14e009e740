package com.obrevik.babystory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obrevik.babystory.music.PlayerEngine;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayingTabTest {

	@After
	public void stop() {
		TestSupport.stopServices();
	}

	@Test
	public void playsHotListAndButtonFollowsEngine() {
		TestSupport.useServer();
		TabPlaying tab = Robolectric.buildActivity(TabPlaying.class).setup().get();
		PlayerEngine engine = StoryApplication.getInstance().getPlayerEngineInterface();
		TestSupport.waitUntil(engine::isPlaying);

		ListView list = (ListView) tab.findViewById(R.id.listView1);
		assertEquals(6, list.getCount()); // refresh header + 5 hot stories
		TextView first = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.labTitle);
		assertEquals("小红帽", first.getText().toString());
		assertEquals(5, engine.getPlaylist().size());
		assertEquals("小红帽", engine.getPlaylist().getSelectedTrack().title);

		Button button = tab.btnPlayAndPause;
		// While playing, the button shows the pause image with no tag. Paused, it shows play with
		// tag true.
		assertButton(button, R.drawable.btn_pause, null);
		idle(2);
		button.performClick();
		// The position is read right after pausing and must not move during the 3 s that follow.
		int at = engine.getCurrSeconds();
		idle(3);
		assertFalse(engine.isPlaying());
		assertEquals(at, engine.getCurrSeconds());
		assertButton(button, R.drawable.btn_play, true);
		button.performClick();
		TestSupport.waitUntil(engine::isPlaying);
		idle(2);
		// Resuming goes on from the paused spot, so after 2 s it is past it.
		assertTrue(engine.getCurrSeconds() > at);
		assertButton(button, R.drawable.btn_pause, null);
		// The tab leaves volume keys to the system.
		assertFalse(tab.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static void assertButton(Button button, int background, Object tag) {
		assertEquals(background, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals(tag, button.getTag());
		assertTrue(button.isEnabled());
	}
}
