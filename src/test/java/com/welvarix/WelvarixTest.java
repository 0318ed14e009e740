package com.welvarix;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Build;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WelvarixTest {
	@Test
	public void loaderExtractsLibraryFromApk() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getCacheDir(), "app.apk");
		// This body cannot load as a library, so the call is expected to return false while the
		// extracted copy stays under libso.
		byte[] body = "not an ELF library".getBytes();
		String abi = Build.CPU_ABI, shortAbi = abi.split("-")[0];
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
			// One entry under the full ABI folder and one under the part before its first dash
			// (armeabi-v7a gives armeabi), so both folder forms are covered.
			zip.putNextEntry(new ZipEntry("lib/" + abi + "/" + System.mapLibraryName("tsdkone")));
			zip.write(body);
			zip.putNextEntry(new ZipEntry("lib/" + shortAbi + "/" + System.mapLibraryName("tsdktwo")));
			zip.write(body);
		}
		// Points the application at the test zip as its apk.
		app.getApplicationInfo().sourceDir = apk.getPath();
		for (String name : new String[] { "tsdkone", "tsdktwo" }) {
			assertFalse(com.welvarix.a.b.e.a(app, name));
			File lib = new File(app.getFilesDir(), "libso/" + System.mapLibraryName(name));
			assertArrayEquals(body, Files.readAllBytes(lib.toPath()));
			assertTrue(lib.canExecute());
		}
		// no entry for the library: nothing extracted
		assertFalse(com.welvarix.a.b.e.a(app, "tsdkmissing"));
		assertFalse(new File(app.getFilesDir(), "libso/" + System.mapLibraryName("tsdkmissing")).exists());
	}

	@Test
	public void regionAddressesAndHex() {
		// The setting made by a(1) is static, so finally resets it and later tests don't see it.
		try {
			com.welvarix.a.a.a.a(0);
			assertEquals("https://bds.snssdk.com", com.welvarix.a.a.a.a());
			assertEquals("https://sdfp.snssdk.com", com.welvarix.a.a.a.b());
			com.welvarix.a.a.a.a(1);
			assertEquals("", com.welvarix.a.a.a.a());
			assertEquals("", com.welvarix.a.a.a.b());
		} finally {
			com.welvarix.a.a.a.a(255);
		}
		// Each byte gives two lowercase hex digits, with negative bytes read as unsigned: -1 gives
		// ff and -128 gives 80.
		assertEquals("000fab7fff80", com.welvarix.a.b.a.a(new byte[] { 0, 15, (byte) 0xab, 127, -1, -128 }));
		assertNull(com.welvarix.a.b.a.a(null));
	}
}
