package com.pp.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.banner.BannerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WindPPUtilTest {
	/**
	 * The permissions Init requests, in the order it requests them; the assertion compares the
	 * arrays in order.
	 */
	private static final String[] PERMS = { Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Today as a yyyyMMdd integer, the same form as the gate field t.
	 */
	private final int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
	private Activity host;

	/**
	 * Sets a private static field of WindPPUtil. The state is static, so each test has to reset
	 * it.
	 */
	private static void set(String name, Object value) throws Exception {
		Field field = WindPPUtil.class.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	@Before
	public void setUp() throws Exception {
		reset();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * setUp calls this too, so every test starts from the same static state whatever ran before.
	 */
	@After
	public void reset() throws Exception {
		for (String flag : new String[] { "isInit", "isBannerInit" })
			set(flag, false);
		for (String flag : new String[] { "show_chaping", "show_banner", "isbannerAutoshow", "isbannerTop", "isbannerFull" })
			set(flag, true);
		set("lastShowTime", 0L);
		set("iad", null);
		set("rlMain0", null);
		set("t", 30160807);
		WindPPUtil.pkgname = "";
		WindPPUtil._activity = null;
	}

	/**
	 * Counts content children whose first child is a BannerView, that is, banners added to the
	 * host.
	 */
	private int banners() {
		int n = 0;
		ViewGroup content = host.findViewById(android.R.id.content);
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			if (child instanceof ViewGroup && ((ViewGroup) child).getChildCount() > 0
					&& ((ViewGroup) child).getChildAt(0) instanceof BannerView)
				n++;
		}
		return n;
	}

	private int shows() {
		// Runs pending main-thread work, then counts interstitial shows by their log lines under
		// the DaTingUtil tag.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return ShadowLog.getLogsForTag("DaTingUtil").size();
	}

	@Test
	public void splashHandsOverToBanner() {
		WindPPUtil.Init(host, "app", "banner", "cha", "splash", today);
		// Given a splash id, Init starts SplashActivity instead of showing ads at once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
		// without the permissions the splash ends after its delay, with no banner
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(splash.isFinishing());
		assertEquals(0, banners());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
		// With the permissions granted, skipping ends the splash and leaves exactly one banner on
		// the host.
		splash.findViewById(com.pp.sdk.u.R.id.skip_view).performClick();
		assertTrue(splash.isFinishing());
		assertEquals(1, banners());
	}

	@Test
	public void dateGate() throws Exception {
		set("t", today);
		// A t that is today or earlier lets ads show. Init with a later date closes the gate, and
		// then no splash, interstitial or banner appears.
		assertTrue(WindPPUtil.canShow());
		set("t", 20160101);
		assertTrue(WindPPUtil.canShow());
		WindPPUtil.Init(host, "app", "banner", "cha", "splash", 30160807);
		assertFalse(WindPPUtil.canShow());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(host).getNextStartedActivity());
		WindPPUtil.ProcessAd(host);
		assertEquals(0, shows());
		assertEquals(0, banners());
	}

	@Test
	public void initWithoutSplashAsksPermissionsThenShowsBannerAndInterstitial() {
		WindPPUtil.Init(host, "app", "banner", "cha", "", today);
		// Without a splash id, Init requests all three permissions on the host and adds no banner
		// yet.
		assertArrayEquals(PERMS, shadowOf(host).getLastRequestedPermission().requestedPermissions);
		assertEquals(0, banners());
		// A banner is added once the result arrives, even with one permission denied (-1).
		WindPPUtil.onRequestPermissionsResult(0x400, PERMS, new int[] { -1, 0, 0 }, host);
		assertEquals(1, banners());
		WindPPUtil.ProcessAd(host);
		assertEquals(1, shows());
	}

	@Test
	public void processAdShowsAtMostOnceInTwoMinutes() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		WindPPUtil.Init(host, "app", "banner", "", "", today);
		WindPPUtil.ProcessAd(host); // no interstitial id: nothing to show
		assertEquals(0, shows());
		set("qid_cha", "cha");
		WindPPUtil.ProcessAd(host); // loads the interstitial first
		assertEquals(0, shows());
		WindPPUtil.ProcessAd(host);
		assertEquals(1, shows());
		// A second show within two minutes is suppressed.
		WindPPUtil.ProcessAd(host);
		assertEquals(1, shows());
		set("lastShowTime", System.currentTimeMillis() - 121000);
		WindPPUtil.ProcessAd(host);
		assertEquals(2, shows());
		// A false first argument turns interstitials off even when the time window allows a show.
		WindPPUtil.showOnOf(false, true, true);
		set("lastShowTime", 0L);
		WindPPUtil.ProcessAd(host);
		assertEquals(2, shows());
	}

	@Test
	public void showAppOpensMarket() {
		// showApp works with the gate closed and no ad ids.
		WindPPUtil.Init(host, "app", "", "", "", 30160807);
		WindPPUtil.showApp("com.example.game");
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("market://details?id=com.example.game", intent.getDataString());
	}

	@Test
	public void pkgTypeFromPackageName() {
		WindPPUtil._activity = host;
		// With pkgname empty, getPkgType fills it from the activity. The host's package gives 0.
		assertEquals(0, WindPPUtil.getPkgType());
		assertEquals(host.getPackageName(), WindPPUtil.pkgname);
		WindPPUtil.pkgname = "com.mizhong.story";
		assertEquals(1, WindPPUtil.getPkgType());
		WindPPUtil.pkgname = "com.songbei.story";
		assertEquals(2, WindPPUtil.getPkgType());
	}
}
