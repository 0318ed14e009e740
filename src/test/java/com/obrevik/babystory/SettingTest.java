package com.obrevik.babystory;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obrevik.babystory.control.RequestPacket;
import com.obrevik.babystory.control.ResponseHandler;
import com.obrevik.babystory.control.TransServer;
import com.obrevik.babystory.util.FileUtils;
import com.obrevik.babystory.util.Utility;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	/**
	 * Each choice is off at first, and one click turns it on. rdoChinaNet picks entry 1 of
	 * HttpServerValue.
	 */
	private static final int[] CHOICES = { R.id.chkAutoPlay, R.id.rdoRandom, R.id.rdoChinaNet, R.id.chkDebug };

	@Test
	public void choicesAreKept() {
		Activity setting = Robolectric.buildActivity(TabSetting.class).setup().get();
		for (int id : CHOICES) {
			assertFalse(((CompoundButton) setting.findViewById(id)).isChecked());
			setting.findViewById(id).performClick();
		}
		StoryApplication app = StoryApplication.getInstance();
		// Entry 1 of HttpServerValue is the one chosen by rdoChinaNet.
		assertEquals(setting.getResources().getStringArray(R.array.HttpServerValue)[1], app.getMediaServerHost());
		assertTrue(app.isDebug());

		// A new instance must show all four still checked, so the choices outlive the activity.
		Activity again = Robolectric.buildActivity(TabSetting.class).setup().get();
		for (int id : CHOICES)
			assertTrue(((CompoundButton) again.findViewById(id)).isChecked());
	}

	@Test
	public void aboutSharesTheApp() {
		Activity setting = Robolectric.buildActivity(TabSetting.class).setup().get();
		setting.findViewById(R.id.pnlAbout).performClick();
		Intent share = shadowOf(setting).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals(setting.getString(R.string.setting_shareto_msg), share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void offlineFilesAreSizedAndCleared() throws Exception {
		FileUtils.clearFiles(Utility.APP_DIR);
		new File(Utility.APP_DIR + "pic").mkdirs();
		try (RandomAccessFile story = new RandomAccessFile(Utility.APP_DIR + "101.mp3", "rw");
				RandomAccessFile picture = new RandomAccessFile(Utility.APP_DIR + "pic/1.png", "rw")) {
			// 1048576 + 1572864 bytes = 2.5 MB, so files in subfolders are counted too.
			story.setLength(1048576);
			picture.setLength(1572864);
		}
		Activity setting = Robolectric.buildActivity(TabSetting.class).setup().get();
		TextView size = setting.findViewById(R.id.TextView13);
		assertEquals("清空离线文件(2.5MB)", size.getText().toString());

		setting.findViewById(R.id.pnlClearCache).performClick();
		// The negative button cancels: nothing is deleted and the label keeps its size.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Run the work the dialog posted before checking the result.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(new File(Utility.APP_DIR + "pic/1.png").exists());
		assertEquals("清空离线文件(2.5MB)", size.getText().toString());
		setting.findViewById(R.id.pnlClearCache).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletes everything, the subfolder included, and the label drops to 0MB.
		assertEquals(0, new File(Utility.APP_DIR).list().length);
		assertEquals("清空离线文件(0MB)", size.getText().toString());
	}

	@Test
	public void showsServerMenu() throws Exception {
		TestSupport.useServer();
		RequestPacket packet = new RequestPacket();
		packet.action = "GetMenu";
		StringBuilder menu = new StringBuilder();
		// menu is used right after this call, so onReceive must run before request returns. The
		// menu is stored before the tab is built.
		new TransServer(StoryApplication.getInstance().getHttpServerHost()).request(packet, new ResponseHandler() {
			public void onError(Object sender, RequestPacket request, Exception e) {
			}

			public void onReceive(Object sender, RequestPacket request, String text) {
				menu.append(text);
			}
		});
		Utility.setMenuList(StoryApplication.getInstance(), menu.toString());

		Activity setting = Robolectric.buildActivity(TabSetting.class).setup().get();
		View panel = setting.findViewById(R.id.LinearLayoutMenu);
		assertEquals(View.VISIBLE, panel.getVisibility());
		String texts = texts(panel);
		// The header comes first, then the items in the order the server sent them.
		assertTrue(texts, texts.startsWith("更多精彩|育儿知识|"));
		assertTrue(texts, texts.contains("|亲子游戏|"));
	}

	/**
	 * Joins the text of every TextView under view, depth first, each followed by "|".
	 */
	private static String texts(View view) {
		if (view instanceof TextView)
			return ((TextView) view).getText() + "|";
		String out = "";
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				out += texts(((ViewGroup) view).getChildAt(i));
		return out;
	}
}
