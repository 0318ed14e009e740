package com.obrevik.babystory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import storyserver.StoryServer;

/**
 * Does the host's part for tests and AppStart: the story server, the services that the app
 * starts, and waiting for work on background threads.
 */
public class TestSupport {
	/**
	 * Each source lasts 30 s unless a test sets its own media info provider.
	 */
	public static final int MEDIA_MILLIS = 30000;
	private static StoryServer server;
	private static Application servicesApp;
	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

	/**
	 * Points the app at the story server (-Dstory.server=HOST:PORT, else the stand-in on a free
	 * port), lets ShadowMediaPlayer play any source and mounts the SD card. Returns HOST:PORT.
	 */
	public static String useServer() {
		String host = System.getProperty("story.server");
		if (host == null) {
			// One server is kept per JVM and reused across tests. Port 0 picks a free port.
			if (server == null)
				server = StoryServer.start(0);
			host = "127.0.0.1:" + server.getPort();
		}
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("HttpServerHost", host + "/babyServer").putString("MediaServerHost", host).commit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(MEDIA_MILLIS, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return host;
	}

	/** Creates, starts and stops the services that the app asked for, as the host would. */
	@SuppressWarnings("unchecked")
	public static void runServices() {
		Application app = RuntimeEnvironment.getApplication();
		// Each test gets a new Application, so controllers from an earlier one must not be reused.
		if (app != servicesApp) {
			services.clear();
			servicesApp = app;
		}
		ShadowApplication shadow = shadowOf(app);
		Intent intent;
		while ((intent = shadow.getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> controller = services.get(name);
			try {
				// A service started again gets another startCommand on the same instance instead
				// of a new one.
				if (controller == null) {
					controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
					services.put(name, controller);
				}
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			controller.withIntent(intent).startCommand(0, 1);
		}
		while ((intent = shadow.getNextStoppedService()) != null) {
			// A stop for a service that was never created here is ignored.
			ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
			if (controller != null)
				controller.destroy();
		}
	}

	/** Stops every service this test started (frees the proxy port). */
	public static void stopServices() {
		for (ServiceController<? extends Service> controller : services.values())
			controller.destroy();
		// runServices already dropped the services the app stopped itself, so none is destroyed
		// twice.
		services.clear();
	}

	/** Runs the main looper and the services until the condition holds (AsyncTasks run on real threads). */
	public static void waitUntil(BooleanSupplier condition) {
		// Allow 30 s of wall time. Going past it fails the test with "timed out".
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			// Idle first, so results posted from background threads reach the UI before the check.
			shadowOf(Looper.getMainLooper()).idle();
			// Services asked for during idle are started here. Without this, a service the app
			// starts never runs.
			runServices();
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				// A short real sleep lets the AsyncTask threads move on, since idle only drains
				// the main looper.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
