package com.obrevik.babystory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppsUnionTest {

	@Test
	public void appsArriveAndATapOpensTheApp() {
		TestSupport.useServer();
		Activity apps = Robolectric.buildActivity(AppsUnion.class).setup().get();
		AdapterView<?> list = apps.findViewById(R.id.listView1);
		// Waits for all three apps to arrive.
		TestSupport.waitUntil(() -> CategoryTest.titles(list).size() == 3);
		assertEquals(List.of("宝宝识字", "宝宝算术", "宝宝画画"), CategoryTest.titles(list));
		// A recycled row from position 0 must be rewritten with position 2's texts.
		View recycled = list.getAdapter().getView(0, null, list);
		assertEquals("宝宝画画", CategoryTest.text(list.getAdapter().getView(2, recycled, list), R.id.labTitle));

		CategoryTest.tap(list, "宝宝算术");
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// A tap opens the app's page with ACTION_VIEW.
		assertEquals("http://story.storyhost.example/apps/suanshu.html", view.getDataString());

		apps.findViewById(R.id.btnBack).performClick();
		// Back finishes this activity.
		assertTrue(apps.isFinishing());
	}
}
