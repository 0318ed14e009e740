package com.obrevik.babystory.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.obrevik.babystory.AsyncImageLoader;
import com.obrevik.babystory.R;
import com.obrevik.babystory.TestSupport;
import com.obrevik.babystory.model.MediaEntity;
import com.obrevik.babystory.model.ResponseError;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void stringUtils() {
		// Minutes are not padded but seconds are: 185 s gives 3:05 and 600 s gives 10:00.
		assertEquals("0:00", StringUtils.secondsToString(0));
		assertEquals("3:05", StringUtils.secondsToString(185));
		assertEquals("10:00", StringUtils.secondsToString(600));
		// Below 1024 the raw count is shown with Byte(s). From 1024 on it uses binary units with
		// two decimals: 1536 / 1024 = 1.50KB.
		assertEquals("1023Byte(s)", StringUtils.formatFileSize(1023));
		assertEquals("1.00KB", StringUtils.formatFileSize(1024));
		assertEquals("1.50KB", StringUtils.formatFileSize(1536));
		assertEquals("1.00MB", StringUtils.formatFileSize(1048576));
		// Integer.MAX_VALUE is 2^31 - 1 bytes, just under 2 GiB, which rounds to 2.00GB.
		assertEquals("2.00GB", StringUtils.formatFileSize(Integer.MAX_VALUE));
		// A placeholder with no matching argument stays as written: {2} with only two arguments.
		assertEquals("a和b, a{2}", StringUtils.format("{0}和{1}, {0}{2}", new Object[] { "a", "b" }));
		// Tags are stripped, &nbsp; becomes a space, and the outer whitespace is trimmed.
		assertEquals("小 红帽", StringUtils.innerText(" <b class=\"x\">小&nbsp;红</b><i>帽</i> "));
		assertEquals("1,2,3", StringUtils.join(",", new Integer[] { 1, 2, 3 }));
		assertEquals("a", StringUtils.join(",", new String[] { "a" }));
		// A null array joins to the empty string, not null.
		assertEquals("", StringUtils.join(",", (String[]) null));
	}

	@Test
	public void regexUtil() {
		// int allows a leading minus but no decimal point.
		assertTrue(RegexUtil.isMatch("int", "-12"));
		assertFalse(RegexUtil.isMatch("int", "1.2"));
		assertTrue(RegexUtil.isMatch("email", "li.ming-1@mail.example.com"));
		assertFalse(RegexUtil.isMatch("email", "li@example"));
		assertTrue(RegexUtil.isMatch("url", "http://media.example/media/s101.mp3?x=1"));
		assertFalse(RegexUtil.isMatch("url", "ftp://example.com/a"));
		// date accepts single-digit months and days with slashes; mixed separators fail.
		assertTrue(RegexUtil.isMatch("date", "2013/1/05"));
		assertFalse(RegexUtil.isMatch("date", "2013-01/05"));
		assertFalse(RegexUtil.isMatch("phone", "123"));
		// ip4 requires four non-empty octets, each from 0 to 255.
		assertTrue(RegexUtil.isMatch("ip4", "203.0.249.208"));
		assertTrue(RegexUtil.isMatch("ip4", "255.0.19.7"));
		assertFalse(RegexUtil.isMatch("ip4", "203..249.208"));
		assertFalse(RegexUtil.isMatch("ip4", "256.0.1.2"));
	}

	@Test
	public void responseErrorParse() {
		// Only an object with a nonzero Code is an error. Code 0, a missing Code, an array, plain
		// text and null all give null.
		ResponseError error = ResponseError.parseJson("{\"Code\":3,\"Message\":\"unknown category\"}");
		assertEquals(Integer.valueOf(3), error.Code);
		assertEquals("unknown category", error.Message);
		assertNull(ResponseError.parseJson("{\"Version\":5,\"Code\":0,\"Message\":\"\",\"Items\":[]}"));
		assertNull(ResponseError.parseJson("[{\"Id\":102,\"Title\":\"白雪公主\"}]"));
		assertNull(ResponseError.parseJson("{\"Version\":3,\"Items\":[]}"));
		assertNull(ResponseError.parseJson("Error Code 500, Message: down"));
		assertNull(ResponseError.parseJson(null));
	}

	@Test
	public void baiduParser() {
		BaiduParser parser = new BaiduParser();
		String row = "<tr><td class=\"first\">1</td><td class=\"second\"><a href=\"/s/1\">小红帽 </a></td>"
				+ "<td class=\"third\"><a>佚名</a>&nbsp;</td><td class=\"fourth\">童话&nbsp;</td>"
				+ "<td class=\"down\"><a href=\"/d\">下载</a></td><td class=\"seventh\">2.5M</td><td class=\"eighth\">mp3</td>"
				+ "<td class=\"ninth\"><div class=\"bar-link-speed speed_5\">3</div></td></tr>\n"
				+ "<tr><td class=\"first\">2</td><td class=\"second\">丑小鸭</td><td class=\"seventh\">未知</td></tr>";
		// Only rows of the table-song-list table are read; the plain table after it is ignored.
		List<MediaEntity> found = parser.parseHTML("<html><body><table class=\"table-song-list\">" + row
				+ "</table><table><tr><td class=\"first\">9</td></tr></table></body></html>");
		assertEquals(2, found.size());
		MediaEntity first = found.get(0);
		assertEquals(1, first.id);
		// Trailing spaces and &nbsp; are trimmed from title, author and album.
		assertEquals("小红帽", first.title);
		assertEquals("佚名", first.author);
		assertEquals("童话", first.album);
		// 2.5M is read as 2.5 × 1024 × 1024 = 2621440 bytes. An unreadable size such as 未知 gives
		// 0.
		assertEquals(2621440, first.size);
		assertEquals("mp3", first.format);
		assertEquals(3, first.speed);
		assertEquals("丑小鸭", found.get(1).title);
		assertEquals(0, found.get(1).size);
		// A page without the song table gives null, not an empty list.
		assertNull(parser.parseHTML("<html><body>没有结果</body></html>"));

		// The encode url loses its last segment and the decode part is appended. The file name is
		// percent-encoded and the query string is kept as is.
		assertEquals("http://zhangmenshiting.example/data/music/abc/%D0%A1%BA%EC%C3%B1.mp3?xcode=a_b-1",
				parser.parseMP3Url("<?xml version=\"1.0\" encoding=\"gbk\"?><result><count>1</count><url>"
						+ "<encode><![CDATA[http://zhangmenshiting.example/data/music/abc/old]]></encode>"
						+ "<decode><![CDATA[小红帽.mp3?xcode=a_b-1]]></decode></url></result>"));
		// A count of 0 and input that is not XML both give null.
		assertNull(parser.parseMP3Url("<result><count>0</count></result>"));
		assertNull(parser.parseMP3Url("not xml"));
	}

	@Test
	public void webSearchRowLeadsToItsDownloadPage() {
		String page = "<html><body><table id=\"songlist\"><tr><td  class=\"cbbox\"></td><td>数鸭子</td><td></td>"
				+ "<td></td><td></td><td></td><td><a onclick=\"window.open('/down.so?id=7'\">下载</a></td></tr></table>";
		SogouParser parser = new SogouParser();
		MediaEntity row = parser.parseHTML(page).get(0);
		// The path is taken from the onclick window.open call and put after the site root.
		assertEquals("http://mp3.sogou.com/down.so?id=7", parser.getMP3RequestUrl(row));
	}

	@Test
	public void waitDialogShowsEachMessageInItsActivity() {
		Activity first = Robolectric.buildActivity(Activity.class).setup().get();
		// Each call must show its own dialog in its own activity, not reuse the earlier dialog.
		Utility.showWaitDialog(first, R.string.alert_wait, false);
		Utility.cancelWaitDialog();
		Activity second = Robolectric.buildActivity(Activity.class).setup().get();
		Utility.showWaitDialog(second, "正在更新", true);
		ProgressDialog shown = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(shown.isShowing());
		// The dialog's context wraps the activity it was shown in.
		assertSame(second, ((ContextWrapper) shown.getContext()).getBaseContext());
		assertEquals("正在更新", shadowOf(shown).getMessage().toString());
		Utility.cancelWaitDialog();
	}

	@Test
	public void installUpdateOpensOnlyThisAppsPackage() throws Exception {
		String host = TestSupport.useServer();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A file missing on the server must end in the network-error toast and start no activity.
		Utility.installUpdate(activity, "http://" + host + "/media/none.mp3", false);
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.error_NetWorkErr), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// the downloaded file reads as this app's package, signed with another key
		File file = new File(activity.getExternalFilesDir(null), "BabyStory2.apk");
		// The shadow package manager reports this info for the downloaded path, so the check sees
		// this app's name with a different key.
		PackageInfo update = new PackageInfo();
		update.packageName = activity.getPackageName();
		update.signatures = new Signature[] { new Signature("0badc0de") };
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file.getPath(), update);
		String url = "http://" + host + "/media/101.mp3";
		Utility.installUpdate(activity, url, false);
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(activity.getString(R.string.Setting_version_update_fail), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		update = new PackageInfo(); // signed as this app
		update.packageName = activity.getPackageName();
		update.signatures = activity.getPackageManager().getPackageInfo(activity.getPackageName(),
				PackageManager.GET_SIGNATURES).signatures;
		shadowOf(activity.getPackageManager()).setPackageArchiveInfo(file.getPath(), update);
		Utility.installUpdate(activity, url, false);
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		// The saved file must match the served bytes exactly before the installer is opened.
		try (InputStream served = new URL(url).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(file.toPath()));
		}
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.fromFile(file), open.getData());
	}

	@Test
	public void imageLoaderFetchesAndCaches() {
		String url = "http://" + TestSupport.useServer() + "/upfiles/catapics/cat1.png";
		AsyncImageLoader loader = new AsyncImageLoader();
		List<Drawable> loaded = new ArrayList<>();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The first call returns null and hands the drawable to the callback once it has loaded.
		assertNull(loader.loadDrawable(url, null, activity, (drawable, u, view) -> loaded.add(drawable)));
		TestSupport.waitUntil(() -> !loaded.isEmpty());
		assertEquals(16, loaded.get(0).getIntrinsicWidth()); // the server's 16x16 icon
		// The second call is served from the cache: the drawable is returned directly and the
		// callback must not run.
		assertSame(loaded.get(0), loader.loadDrawable(url, null, activity, (drawable, u, view) -> fail()));
	}
}
