package com.obrevik.babystory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.obrevik.babystory.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@After
	public void tearDown() {
		TestSupport.stopServices();
	}

	@Test
	public void welcomeOpensMainTabsAfterSplash() {
		Activity welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// At 1000 ms the splash is still showing. By 1600 ms MainTabs has been started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertNull(shadowOf(welcome).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(MainTabs.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void radioBarAndJumpSwitchTabs() {
		MainTabs tabs = Robolectric.buildActivity(MainTabs.class).setup().get();
		RadioGroup radio = (RadioGroup) tabs.findViewById(R.id.main_radio);
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		// Both the radio bar and JumpToActivity switch the tab host. Jumping also checks the
		// matching radio button.
		tabs.findViewById(R.id.radio_favorite).performClick();
		assertEquals("TabFavorite", tabs.getTabHost().getCurrentTabTag());
		tabs.JumpToActivity(3);
		assertEquals("TabSetting", tabs.getTabHost().getCurrentTabTag());
		assertEquals(R.id.radio_setting, radio.getCheckedRadioButtonId());
		tabs.JumpToActivity(1);
		assertEquals("TabCategory", tabs.getTabHost().getCurrentTabTag());
		assertEquals(R.id.radio_category, radio.getCheckedRadioButtonId());
	}

	@Test
	public void promoAndServerMenuOpenWebBrower() {
		TestSupport.useServer();
		Robolectric.buildActivity(MainTabs.class).setup();
		TabPlaying playing = Robolectric.buildActivity(TabPlaying.class).setup().get();
		LinearLayout banner = (LinearLayout) playing.findViewById(R.id.linearBanner);
		// The banner and the menu list both load in the background, so wait for both.
		TestSupport.waitUntil(() -> banner.getChildCount() > 0 && Utility.getMenuList(playing).length() > 0);
		Gallery gallery = (Gallery) banner.getChildAt(0);
		gallery.getAdapter().getView(1, null, gallery).performClick();
		Intent promo = shadowOf(playing).getNextStartedActivity();
		assertEquals(WebBrower.class.getName(), promo.getComponent().getClassName());
		assertEquals("新故事上线", promo.getStringExtra("Title"));
		// Promo pages open with InZoom set to true.
		assertTrue(promo.getBooleanExtra("InZoom", false));
		WebBrower web = Robolectric.buildActivity(WebBrower.class, promo).setup().get();
		assertEquals("http://story.storyhost.example/promo/2.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
		assertEquals("新故事上线", ((TextView) web.findViewById(R.id.labTitle)).getText().toString());

		TabSetting setting = Robolectric.buildActivity(TabSetting.class).setup().get();
		ViewGroup menu = (ViewGroup) setting.findViewById(R.id.LinearLayoutMenu);
		// Child 0 is the header label. Child 1 is a row whose first child is the first menu item.
		assertEquals("更多精彩", ((TextView) menu.getChildAt(0)).getText().toString());
		((ViewGroup) menu.getChildAt(1)).getChildAt(0).performClick();
		Intent item = shadowOf(setting).getNextStartedActivity();
		assertEquals(WebBrower.class.getName(), item.getComponent().getClassName());
		web = Robolectric.buildActivity(WebBrower.class, item).setup().get();
		assertEquals("http://story.storyhost.example/menu/yuer.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void clearCacheEmptiesAppDir() throws Exception {
		TestSupport.useServer();
		File sub = new File(Utility.APP_DIR, "pic");
		sub.mkdirs();
		// One file in a subfolder and one at the top, so clearing must recurse.
		new FileOutputStream(new File(sub, "a.png")).close();
		new FileOutputStream(Utility.APP_DIR + "101.mp3").close();
		TabSetting setting = Robolectric.buildActivity(TabSetting.class).setup().get();
		setting.findViewById(R.id.pnlClearCache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Run the work posted by the confirm button before checking the folder.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, new File(Utility.APP_DIR).list().length);
		assertEquals("离线文件已清空", ShadowToast.getTextOfLatestToast());
	}
}
