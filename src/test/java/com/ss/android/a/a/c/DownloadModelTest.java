package com.ss.android.a.a.c;

import static org.junit.Assert.*;

import com.ss.android.socialbase.downloader.g.c;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadModelTest {
	/**
	 * Builds an e from a c. An error code of 0 passes no error object.
	 */
	private static e model(long id, int status, long cur, long total, String url, int error) {
		e m = new e();
		m.a(new c(id, status, cur, total, url,
				error == 0 ? null : new com.ss.android.socialbase.downloader.e.a(error, "failed"), true));
		return m;
	}

	@Test
	public void filledFromDownloadInfo() {
		e m = model(7, 3, 40, 100, "http://x/a.apk", 1005);
		assertEquals(7, m.a);
		assertEquals(3, m.b);
		assertEquals(40, m.d);
		assertEquals(100, m.c);
		assertEquals("http://x/a.apk", m.e);
		assertEquals(1005, m.f);
		assertTrue(m.g);
		assertEquals(0, model(7, 3, 40, 100, "u", 0).f);
		e empty = new e();
		// a(null) must leave a at -1.
		empty.a(null);
		assertEquals(-1, empty.a);
	}

	@Test
	public void equalWhenIdStatusTotalAndUrlMatch() {
		e m = model(7, 3, 40, 100, "http://x/a.apk", 0);
		// Same id, status, total and url; only 40 versus 90 and the error code differ, so both
		// must compare and hash equal.
		e same = model(7, 3, 90, 100, "http://x/a.apk", 2);
		assertEquals(m, same);
		assertEquals(m.hashCode(), same.hashCode());
		assertNotEquals(m, model(8, 3, 40, 100, "http://x/a.apk", 0));
		assertNotEquals(m, model(7, 4, 40, 100, "http://x/a.apk", 0));
		assertNotEquals(m, model(7, 3, 40, 101, "http://x/a.apk", 0));
		assertNotEquals(m, model(7, 3, 40, 100, "http://x/b.apk", 0));
		assertNotEquals(m, model(7, 3, 40, 100, null, 0));
		// An empty url and a null url must compare equal.
		assertEquals(model(7, 3, 40, 100, "", 0), model(7, 3, 40, 100, null, 0));
		assertNotEquals(m, "http://x/a.apk");
	}
}
