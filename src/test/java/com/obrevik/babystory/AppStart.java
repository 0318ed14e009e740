package com.obrevik.babystory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start of the app on this machine: `mvn -B test -Dtest=AppStart [-Dstory.server=HOST:PORT]`.
 * It does the host's part (launcher, TabHost, services) and prints what each screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() {
		// useServer returns the host the app now talks to.
		System.out.println("Story server: " + TestSupport.useServer());
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		show("Welcome", welcome);
		// Runs Welcome's delayed work, which starts MainTabs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// MainTabs is built from the intent that Welcome started.
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class, shadowOf(welcome).getNextStartedActivity()).setup().get();
		System.out.println("MainTabs: current tab " + tabs.getTabHost().getCurrentTabTag());

		// Each tab activity is built here directly, doing the host's part of the TabHost.
		TabPlaying playing = Robolectric.buildActivity(TabPlaying.class).setup().get();
		ListView hot = (ListView) playing.findViewById(R.id.listView1);
		// The hot list needs more than one row before its content counts as loaded.
		TestSupport.waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() > 1
				&& StoryApplication.getInstance().getPlayerEngineInterface().isPlaying());
		// Lets the posted UI updates run before the screen is printed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		show("TabPlaying", playing);
		System.out.println("Playing: " + StoryApplication.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack().title);

		tabs.JumpToActivity(1);
		TabCategory category = Robolectric.buildActivity(TabCategory.class).setup().get();
		AdapterView<?> grid = (AdapterView<?>) category.findViewById(R.id.gridView1);
		TestSupport.waitUntil(() -> grid.getAdapter() != null);
		show("TabCategory", category);

		tabs.JumpToActivity(2);
		show("TabFavorite", Robolectric.buildActivity(TabFavorite.class).setup().get());
		tabs.JumpToActivity(3);
		show("TabSetting", Robolectric.buildActivity(TabSetting.class).setup().get());
		// Stops the started services so they do not run into the next test.
		TestSupport.stopServices();
	}

	private static void show(String screen, Activity activity) {
		System.out.println("==== " + screen + " ====");
		StringBuilder out = new StringBuilder();
		texts(activity.getWindow().getDecorView(), out);
		System.out.print(out);
	}

	/** The visible texts of a view tree, list rows included. */
	private static void texts(View view, StringBuilder out) {
		// Hidden views are skipped together with all their children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append("  ").append(((TextView) view).getText()).append('\n');
		// Rows come from the adapter, so rows that are not laid out are printed too.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			AdapterView<?> list = (AdapterView<?>) view;
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				StringBuilder row = new StringBuilder();
				texts(list.getAdapter().getView(i, null, list), row);
				// Joins a row's texts on one line: "  a\n  b\n" becomes "  -  a | b".
				out.append("  -").append(row.toString().replace("\n  ", " | ").replace("\n", "")).append('\n');
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts(((ViewGroup) view).getChildAt(i), out);
		}
	}
}
