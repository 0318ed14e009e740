package dop.xy.mr.v;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.obrevik.babystory.TestSupport;

import dop.xy.mr.v.imageloader.ViewConst;
import dop.xy.mr.v.view.PicTableBaseUiView;
import dop.xy.mr.v.x.CodeUtils;
import dop.xy.mr.v.x.Const;
import dop.xy.mr.v.x.NetWorkUtils;
import dop.xy.mr.v.x.ParamUtils;
import dop.xy.mr.v.x.PermissionAction;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.net.ServerSocket;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DopTest {
	/**
	 * Records image clicks so the test can see which view was passed on.
	 */
	static class Popup extends PicTableBaseUiView {
		final List<View> clicks = new ArrayList<>();

		Popup(Activity activity, Intent intent) {
			super(activity, intent);
		}

		@Override
		public void onImageClickListener(View view) {
			clicks.add(view);
		}
	}

	@Test
	public void picturePopupShowsImageAndPassesClick() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		File png = new File(activity.getCacheDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// A 6×4 PNG, so the width check below proves this file was the one loaded.
			Bitmap.createBitmap(6, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Popup popup = new Popup(activity, new Intent().putExtra(ViewConst.KEY_IMAGE_PATH, png.getPath()));
		popup.onCreate();
		ImageView image = popup.tableView.imageView;
		assertEquals(6, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		image.performClick();
		assertEquals(Arrays.asList(image), popup.clicks);
		// A click must not finish the activity. An intent with no image path must finish it.
		assertFalse(activity.isFinishing());
		new Popup(activity, new Intent()).onCreate();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void codeRoundTripAndConstAddresses() throws Exception {
		// Non-ASCII text and a query string check that the round trip is byte-exact through UTF-8.
		String text = "http://127.0.0.1/广告?id=7";
		String coded = CodeUtils.encode(text.getBytes("utf-8"), "2dwe23s3a");
		assertNotEquals(text, coded);
		assertEquals(text, CodeUtils.decode(coded, "2dwe23s3a"));
		// Input that cannot be decoded gives null rather than throwing.
		assertNull(CodeUtils.decode("%%not base64%%", "k"));
		// Only checks that each server plus the status path forms an http(s) URL with a host.
		for (String server : new String[] { Const.RESERVER, Const.YUNSERVER }) {
			URL url = new URL(server + Const.RESTATUS);
			assertTrue(server, url.getProtocol().startsWith("http") && url.getHost().length() > 0);
		}
		// Each path is one or more lowercase segments that start with a slash, so it joins
		// directly onto a server constant.
		for (String path : new String[] { Const.RESTATUS, Const.RESPONSEOK, Const.REINSTALL, Const.RECLICK })
			assertTrue(path, path.matches("(/[a-z_]+)+"));
	}

	@Test
	public void appParamsTokenIsMd5OfTheirFields() throws Exception {
		JSONObject json = ParamUtils.getInstance(RuntimeEnvironment.getApplication()).requestAppPara("app42");
		assertEquals("1.1", json.getString("version"));
		assertEquals("app42", json.getString("appid"));
		// The token is the lowercase hex MD5 of version, appid and time, joined in this order.
		// %032x keeps leading zeros.
		String plain = "version=1.1&appid=app42&time=" + json.getString("time");
		byte[] md5 = MessageDigest.getInstance("MD5").digest(plain.getBytes("UTF-8"));
		assertEquals(String.format("%032x", new BigInteger(1, md5)), json.getString("token"));
	}

	@Test
	public void appKeyUnderTheSameNameInEveryParamSet() {
		ParamUtils params = ParamUtils.getInstance(RuntimeEnvironment.getApplication());
		// All three parameter builders must carry the same appKey.
		assertEquals("babystory_app_key", params.requestAppPara1().get("appKey"));
		assertEquals("babystory_app_key", params.requestPopPara().optString("appKey"));
		assertEquals("babystory_app_key", params.requestAppPara().optString("appKey"));
	}

	@Test
	public void permissionsAskedOnlyWhenDenied() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		String[] perms = { Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		int[] calls = { 0 };
		// Only the permissions still denied are requested, under the caller's code. The callback
		// runs only when all are granted.
		PermissionAction.checkAndRequest(activity, 7, perms, () -> calls[0]++);
		assertArrayEquals(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
				shadowOf(activity).getLastRequestedPermission().requestedPermissions);
		assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
		assertEquals(0, calls[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		PermissionAction.checkAndRequest(activity, 8, perms, () -> calls[0]++);
		assertEquals(1, calls[0]);
		// With nothing missing, no new request is made, so the last request code stays 7.
		assertEquals(7, shadowOf(activity).getLastRequestedPermission().requestCode);
	}

	@Test
	public void networkGetAndPostAgainstServer() throws Exception {
		String base = "http://" + TestSupport.useServer() + "/babyServer/apps.asp";
		// The test server's apps.asp returns a JSON array of three items.
		assertEquals(3, new JSONArray(NetWorkUtils.doGet(base)).length());
		int closed;
		// Binds a free port and closes it at once, giving an address that refuses the connection.
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		// The blocking doGet returns null when the connection fails.
		assertNull(NetWorkUtils.doGet("http://127.0.0.1:" + closed + "/none"));
		List<Message> got = new ArrayList<>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the message after handleMessage returns.
				got.add(Message.obtain(msg));
			}
		};
		NetWorkUtils.doGet(base, handler, 11);
		NetWorkUtils.doGet(base, handler, 12, "tok");
		NetWorkUtils.doPost(base, new JSONObject().put("appid", "a"), handler, 13, "tok");
		// A missing page still posts a message, with an empty string as obj.
		NetWorkUtils.doGet(base.replace("apps.asp", "none.asp"), handler, 14);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(11, 12, 13, 14), Arrays.asList(got.get(0).what, got.get(1).what, got.get(2).what, got.get(3).what));
		for (int i = 0; i < 3; i++)
			assertEquals(3, new JSONArray((String) got.get(i).obj).length());
		assertEquals("", got.get(3).obj);
	}
}
