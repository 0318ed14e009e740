/*
 * Gathers static helpers used across the app: typed getters and setters over the default
 * SharedPreferences, each bound to a fixed string key and a default; builders that turn device and
 * telephony readings into strings; alert, progress and toast helpers; and a self-update flow. The
 * UI helpers share static state: one progressDialog that every showWaitDialog overload replaces
 * and cancelWaitDialog dismisses, and one Toast reused by every showToast call. installUpdate ties
 * these together. It shows a cancellable wait dialog, downloads and verifies an APK on a
 * background thread, then dismisses the dialog and launches the installer, with the updateing flag
 * blocking a second run meanwhile.
 */
package com.obrevik.babystory.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.obrevik.babystory.DownloadService;
import com.obrevik.babystory.PlayerService;
import com.obrevik.babystory.R;
import com.obrevik.babystory.control.RequestPacket;
import com.obrevik.babystory.control.ResponsePacket;
import com.obrevik.babystory.model.ResponseError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class Utility {
	public static final int Notification_RunatBackgroud = 1;
	/**
	 * Resolved once when the class loads, from the external storage root; PIC_CACHE_DIR is built
	 * by appending to it.
	 */
	public static final String APP_DIR = Environment.getExternalStorageDirectory() + "/babystory/";
	public static final String PIC_CACHE_DIR = APP_DIR + "/pic/";

	public static boolean debug = true;
	/**
	 * Only one wait dialog is tracked: each showWaitDialog overload overwrites this reference, and
	 * cancelWaitDialog dismisses whatever it points to.
	 */
	private static ProgressDialog progressDialog = null;
	/**
	 * True from just before installUpdate starts its task until onPostExecute or onCancelled runs;
	 * while it is set, further installUpdate calls only show a toast.
	 */
	private static boolean updateing = false;
	/**
	 * Created on the first showToast call and reused afterwards, so a new message replaces the
	 * text of the visible toast instead of queuing another one.
	 */
	private static Toast toast;

	public static String GetBaiduPushApiKey() {
		return "YOUR_BAIDU_PUSH_API_KEY";
	}

	/**
	 * Clears every notification this app has posted, then passes the app's own package name to the
	 * activity manager's restartPackage.
	 */
	public static void cancelAllNotificationMessage(Context context) {

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.restartPackage(context.getPackageName());
	}

	public static void cancelNotification(Context context, int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(notificationId);
	}

	/**
	 * The reference is kept after dismissing. dismiss can throw IllegalArgumentException when the
	 * dialog's window is no longer attached, which is caught here and passed to printStackTrace.
	 */
	public static void cancelWaitDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException e) {
			printStackTrace(e);
		}

	}

	/**
	 * The quit prompt uses the two-button showMessageDialog, so only OK stops the services via
	 * exitClient, and Cancel just closes the dialog.
	 */
	public static void confirmQuit(final Activity activity) {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				exitClient(activity);
			}
		};
		showMessageDialog(activity, activity.getString(R.string.alert_quit), onClickListener);
	}

	/**
	 * Percent-encodes a string: letters and digits pass through, other chars below 256 become "%"
	 * plus two lowercase hex digits, and the rest become "%u" plus four. For example "a b" gives
	 * "a%20b", a newline (10) gives "%0a", and char 0x4E2D gives "%u4e2d". Character.isLowerCase
	 * and isUpperCase accept non-ASCII letters too, so a letter such as 'é' is kept as is. A null
	 * src throws on src.length().
	 */
	public static String escape(String src) {
		int i;
		char c;
		StringBuffer tmp = new StringBuffer();
		// Six chars is the longest output per input char, the "%uXXXX" form.
		tmp.ensureCapacity(src.length() * 6);

		for (i = 0; i < src.length(); i++) {
			c = src.charAt(i);
			if (Character.isDigit(c) || Character.isLowerCase(c)
					|| Character.isUpperCase(c))
				tmp.append(c);
			else if (c < 256) {
				tmp.append("%");
				// Pads values 0 to 15 so the escape is always two hex digits, e.g. 7 gives "%07".
				if (c < 16)
					tmp.append("0");
				tmp.append(Integer.toString(c, 16));
			} else {
				tmp.append("%u");
				// Pads 0x100 to 0xFFF to four digits, e.g. 0x100 gives "%u0100"; from 0x1000 up,
				// toString already yields four.
				if (c < 0x1000)
					tmp.append("0");
				tmp.append(Integer.toString(c, 16));
			}
		}

		return tmp.toString();
	}

	/**
	 * Stops the playback and download services; activities are not finished here.
	 */
	public static void exitClient(Context context) {
		context.stopService(new Intent(context, PlayerService.class));
		context.stopService(new Intent(context, DownloadService.class));
	}

	public static String getADList(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("ADList", "");
	}

	public static String getAboutUs(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("AboutUS", "");
	}

	public static boolean getAutoPlay(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("AutoPlay", false);
	}

	/**
	 * Reads a manifest meta-data value for the app's own package. String.valueOf turns an absent
	 * entry into the text "null"; the method returns Java null only when the package lookup
	 * throws.
	 */
	public static String getChannelName(Context context) {
		String channel = null;
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object objChannel = appInfo.metaData.get("UMENG_CHANNEL");
			channel = String.valueOf(objChannel);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}

	/**
	 * Builds a 32-char uppercase hex ID by MD5-hashing the concatenation of the telephony device
	 * ID, a 15-char string of build-field length digits, ANDROID_ID and the Wi-Fi MAC. A null
	 * reading is concatenated as the text "null". Returns "" only if MD5 is unavailable.
	 */
	public static String getCombinedDeviceId(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String tmDevice = tm.getDeviceId();
		// Each Build field contributes the last decimal digit of its length, e.g. a MODEL of
		// length 12 adds "2"; 13 fields after the two-char prefix give the 15 chars noted.
		String devIdShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
				+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
				+ (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
				+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
				+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10); // 位15

		String androidId = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String wiFiMac = wm.getConnectionInfo().getMacAddress();
		String shortId = tmDevice + devIdShort + androidId + wiFiMac;

		String result = "";
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(shortId.getBytes(), 0, shortId.length());
			byte md5[] = digest.digest();
			// Covers the sixteen digest bytes, each masked to 0..255 so negative bytes print as
			// two hex digits instead of a sign-extended int, e.g. (byte)0xAB becomes 171, "ab".
			for (int index = 0; index < md5.length; index++) {
				int temp = md5[index] & 0xFF;
				// bytes up to 0xF get a leading "0"
				if (temp <= 0xF) {
					result += "0";
				}
				result = result + Integer.toHexString(temp);
			}
			return result.toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static boolean getEnableOffLine(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("EnableOffLine", false);
	}

	/**
	 * Returns twelve quoted values inside braces, separated by commas and without keys, so readers
	 * depend on the order: model, SDK, release, brand, screen width and height, then six telephony
	 * readings. Null readings appear as "null" within the quotes.
	 */
	public static String getHandSetInfo(Context context, int screenWidth, int screenHeight) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"" + Build.MODEL + "\",");
		sb.append("\"" + Build.VERSION.SDK + "\",");
		sb.append("\"" + Build.VERSION.RELEASE + "\",");
		sb.append("\"" + Build.BRAND + "\","); // 制造商
		sb.append("\"" + screenWidth + "\",");
		sb.append("\"" + screenHeight + "\",");
		sb.append("\"" + telephonyManager.getDeviceId() + "\",");
		sb.append("\"" + telephonyManager.getLine1Number() + "\",");
		sb.append("\"" + telephonyManager.getNetworkOperator() + "\",");
		sb.append("\"" + telephonyManager.getSimSerialNumber() + "\",");
		sb.append("\"" + telephonyManager.getSimState() + "\",");
		sb.append("\"" + telephonyManager.getSubscriberId() + "\"");
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Defaults differ per key: 1000 here, 15 for SleepMinute, the string "false" for Updated, true
	 * for WakeLock, false for the other booleans, and "" for the other strings.
	 */
	public static int getIgnoreUpdate(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt("IgnoreUpdate", 1000);
	}

	public static boolean getLoopPlayMode(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("LoopPlayMode", false);
	}

	public static String getMenuList(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("MenuList", "");
	}

	public static boolean getRandPlayMode(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("RandPlayMode", false);
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED, which excludes the read-only mounted
	 * state.
	 */
	public static boolean getSDCanWrite() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(Environment.getExternalStorageState())) {
			return true;
		}
		return false;
	}

	/**
	 * Same lookup as getChannelName under a different meta-data key, except that a package-lookup
	 * failure returns "" rather than null.
	 */
	public static String getSettingValue(Context context) {
		String value = "";
		try {
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			Object objValue = appInfo.metaData.get("Setting_Value");
			value = String.valueOf(objValue);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return value;
	}

	public static String getShowNewsIco(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("ShowNewsIco", "");
	}

	public static int getSleepMinute(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getInt("SleepMinute", 15);
	}

	public static String getSmsText(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("SmsText", "");
	}

	/**
	 * Emits fourteen "key":"value" pairs. Every value is wrapped in quotes, including numeric ones
	 * such as NetworkType, PhoneType and SimState, and a null reading becomes the text "null".
	 */
	public static String getTerminalInfo(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		StringBuilder sb = new StringBuilder();
		sb.append("{");

		sb.append("\"CellLocation\":\"" + telephonyManager.getCellLocation() + "\"");
		sb.append(",\"SoftwareVersion\":\"" + telephonyManager.getDeviceSoftwareVersion() + "\""); // 软件版本
		sb.append(",\"Line1Number\":\"" + telephonyManager.getLine1Number() + "\"");
		sb.append(",\"NetworkCountryIso\":\"" + telephonyManager.getNetworkCountryIso() + "\"");
		sb.append(",\"NetworkOperator\":\"" + telephonyManager.getNetworkOperator() + "\"");
		sb.append(",\"NetworkOperatorName\":\"" + telephonyManager.getNetworkOperatorName() + "\"");
		sb.append(",\"NetworkType\":\"" + telephonyManager.getNetworkType() + "\"");
		sb.append(",\"PhoneType\":\"" + telephonyManager.getPhoneType() + "\""); // 移动终端的类型
		sb.append(",\"SimCountryIso\":\"" + telephonyManager.getSimCountryIso() + "\"");
		sb.append(",\"SimOperator\":\"" + telephonyManager.getSimOperator() + "\"");
		sb.append(",\"SimOperatorName\":\"" + telephonyManager.getSimOperatorName() + "\"");
		sb.append(",\"SimSerialNumber\":\"" + telephonyManager.getSimSerialNumber() + "\"");
		sb.append(",\"SimState\":\"" + telephonyManager.getSimState() + "\"");
		sb.append(",\"SubscriberId\":\"" + telephonyManager.getSubscriberId() + "\""); // 获得ISMI号码IMSI-移动用户识别码（IMSI：International
																						// Mobile
																						// Subscriber
																						// Identification
																						// Number）
		sb.append("}");
		return sb.toString();
	}

	public static String getUpdated(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getString("Updated", "false");
	}

	public static boolean getWakeLock(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean("WakeLock", true);
	}

	/**
	 * Downloads url, verifies the bytes as an update of this very app, and opens the system
	 * installer on success. On a failure a toast shows the error, and if exitOnFailure is set the
	 * services are stopped via exitClient. Must be called on the UI thread, since the AsyncTask is
	 * created and executed here.
	 */
	public static void installUpdate(final Activity activity, final String url, final boolean exitOnFailure) {
		if (updateing) {
			showToast(activity, R.string.Setting_version_updateing, Toast.LENGTH_LONG);
			return;
		}
		println(url);
		// The RequestPacket parameters are not read; the task works from the captured url and
		// activity.
		AsyncTask<RequestPacket, Void, ResponsePacket> asyncTask = new AsyncTask<RequestPacket, Void, ResponsePacket>() {
			@Override
			protected ResponsePacket doInBackground(RequestPacket... params) {
				ResponsePacket responsePacket = new ResponsePacket();

				// A null download is reported as a network error, distinct from the update-fail
				// code used for write or verification failures.
				byte[] response = WebUtils.Download(url);
				if (response == null) {
					responsePacket.Error = new ResponseError();
					responsePacket.Error.Code = R.string.error_NetWorkErr;
					responsePacket.Error.Message = activity.getString(R.string.error_NetWorkErr);
					return responsePacket;
				}
				try {
					// The APK goes to the app-specific external files directory under a fixed
					// name, so each run overwrites the previous download.
					final String fileName = activity.getExternalFilesDir(null) + "/BabyStory2.apk";
					File file = new File(fileName);
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fileOutputStream;

					// Opening the stream truncates an existing file, so stale bytes from an
					// earlier download do not remain.
					fileOutputStream = new FileOutputStream(file);

					try {
						fileOutputStream.write(response);
					} finally {
						fileOutputStream.close();
					}
					// Rejects the archive unless it parses as a package, has this app's package
					// name, and carries exactly the same signature array as the installed app. Any
					// mismatch is turned into an IOException and reported as an update failure.
					PackageManager pm = activity.getPackageManager();
					PackageInfo update = pm.getPackageArchiveInfo(fileName, PackageManager.GET_SIGNATURES);
					if (update == null || !activity.getPackageName().equals(update.packageName) || !Arrays.equals(update.signatures,
							pm.getPackageInfo(activity.getPackageName(), PackageManager.GET_SIGNATURES).signatures))
						throw new IOException("not signed as this app: " + fileName);
					// Result carries the verified file path for onPostExecute.
					responsePacket.Result = fileName;
				} catch (IOException | PackageManager.NameNotFoundException e) {
					printStackTrace(e);
					responsePacket.Error = new ResponseError();
					responsePacket.Error.Code = R.string.Setting_version_update_fail;
					responsePacket.Error.Message = activity.getString(R.string.Setting_version_update_fail);
					return responsePacket;
				}

				return responsePacket;
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
				// Cancelling through the wait dialog ends here instead of in onPostExecute, so the
				// flag must be cleared here too, or further updates would be refused.
				updateing = false;
				println("AsyncTaskRequest Canceled");
			}

			@Override
			protected void onPostExecute(ResponsePacket result) {
				// Cleared first so a retry is possible whatever the outcome.
				updateing = false;

				if (result.Error != null) {
					showToast(activity, result.Error.Message, Toast.LENGTH_LONG);
					if (exitOnFailure) {
						Utility.exitClient(activity);
					}
				} else {
					if (result.Result == null) {
						showToast(activity, R.string.Setting_version_update_fail, Toast.LENGTH_LONG);
						if (exitOnFailure) {
							Utility.exitClient(activity);
						}
					}
					final File file = new File((String) result.Result);

					// NEW_TASK lets the installer start as its own task. The MIME type comes from
					// the file's "apk" extension through MimeTypeMap, so the view intent resolves
					// to the package installer.
					final Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(file), MimeTypeMap.getSingleton().getMimeTypeFromExtension(
							MimeTypeMap.getFileExtensionFromUrl(file.getPath())));
					activity.startActivity(intent);
				}
				// Dismisses the dialog shown at the start, on both the success and error paths.
				Utility.cancelWaitDialog();
			}
		};

		// The dialog is shown before the task starts and is cancellable because a task is passed;
		// cancelling it cancels the running task.
		showWaitDialog(activity, R.string.Setting_version_updateing_wait, asyncTask);

		RequestPacket requestPacket = new RequestPacket();
		requestPacket.action = "Upload";
		// Set just before execute, after the dialog is up, so the early-return check above sees it
		// for the whole run.
		updateing = true;
		asyncTask.execute(requestPacket);
	}

	/**
	 * True when an active network exists and is both connected and available. Both flags are
	 * always set together, so the kind of network does not matter.
	 */
	public static boolean onNetwork(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		boolean wifiOnLine = false;
		boolean mobileOnLine = false;
		if (activeNetInfo != null && activeNetInfo.isConnected() && activeNetInfo.isAvailable()) {
			wifiOnLine = true;
			mobileOnLine = true;
		}

		if (wifiOnLine || mobileOnLine) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Each index constant is the position of its attribute in the matching array, e.g.
	 * activeRadius is 8 because it is the ninth entry of CircleFlowIndicator. Reordering an array
	 * requires updating these constants, or TypedArray lookups read the wrong attribute.
	 */
	public static final class styleable {
		public static final int[] CircleFlowIndicator = new int[] {
				com.obrevik.babystory.R.attr.activeColor,
				com.obrevik.babystory.R.attr.inactiveColor,
				com.obrevik.babystory.R.attr.radius,
				com.obrevik.babystory.R.attr.centered,
				com.obrevik.babystory.R.attr.fadeOut,
				com.obrevik.babystory.R.attr.inactiveType,
				com.obrevik.babystory.R.attr.activeType,
				com.obrevik.babystory.R.attr.circleSeparation,
				com.obrevik.babystory.R.attr.activeRadius
		};
		public static final int CircleFlowIndicator_activeColor = 0;
		public static final int CircleFlowIndicator_activeRadius = 8;
		public static final int CircleFlowIndicator_activeType = 6;
		public static final int CircleFlowIndicator_centered = 3;
		public static final int CircleFlowIndicator_circleSeparation = 7;
		public static final int CircleFlowIndicator_fadeOut = 4;
		public static final int CircleFlowIndicator_inactiveColor = 1;
		public static final int CircleFlowIndicator_inactiveType = 5;
		public static final int CircleFlowIndicator_radius = 2;
		public static final int[] ViewFlow = new int[] {
				com.obrevik.babystory.R.attr.sidebuffer
		};
		public static int ViewFlow_sidebuffer = 0;
	}

	public static final int RESULT_EXIT = -99;

	/**
	 * The body is empty, so exceptions passed here by the helpers in this class produce no output.
	 */
	public static void printStackTrace(Throwable e) {

	}

	/**
	 * Writes debug-level log lines under the tag "log".
	 */
	public static void println(String msg) {
		Log.d("log", msg);
	}

	/**
	 * Each setter writes one key with commit, which blocks until the value is saved. The keys must
	 * match the getters' spelling exactly, including "AboutUS".
	 */
	public static void setADList(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("ADList", value);
		editor.commit();
	}

	public static void setAboutUs(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("AboutUS", value);
		editor.commit();
	}

	public static void setAutoPlay(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("AutoPlay", value);
		editor.commit();
	}

	public static void setEnableOffLine(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("EnableOffLine", value);
		editor.commit();
	}

	public static void setMenuList(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("MenuList", value);
		editor.commit();
	}

	public static void setRandPlayMode(Context context, boolean value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putBoolean("RandPlayMode", value);
		editor.commit();
	}

	public static void setShowNewsIco(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("ShowNewsIco", value);
		editor.commit();
	}

	public static void setSleepMinute(Context context, int value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putInt("SleepMinute", value);
		editor.commit();
	}

	public static void setSmsText(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("SmsText", value);
		editor.commit();
	}

	public static void setUpdated(Context context, String value) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		editor.putString("Updated", value);
		editor.commit();
	}

	/**
	 * All dialog helpers can be cancelled with back, and their buttons close the dialog after
	 * calling the listener.
	 */
	public static void showConfirmDialog(Context context, String message,
			DialogInterface.OnClickListener onOkListener,
			DialogInterface.OnClickListener onCancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_ok), onOkListener);
		builder.setNegativeButton(context.getString(R.string.btn_cancel), onCancelListener);
		builder.create().show();
	}

	public static void showMessageDialog(Context context, final String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * The Cancel button has an empty listener, so pressing it only closes the dialog.
	 */
	public static void showMessageDialog(Context context, String message,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_ok), listener);
		builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.create().show();
	}

	public static void showQuestionDialog(final Context context, final String message,
			DialogInterface.OnClickListener onYesListener,
			DialogInterface.OnClickListener onNoListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(true);
		builder.setTitle(R.string.alert_title);
		builder.setMessage(message);
		builder.setPositiveButton(context.getString(R.string.btn_yes), onYesListener);
		builder.setNegativeButton(context.getString(R.string.btn_no), onNoListener);
		builder.create().show();
	}

	public static void showToast(final Context context, final int resId, final int duration) {
		showToast(context, context.getString(resId), duration);
	}

	/**
	 * The shared toast is built with the context of the first call and kept afterwards. A
	 * RuntimeException from building or showing it is caught and passed to printStackTrace.
	 */
	public static void showToast(Context context, CharSequence text, int duration) {
		try {
			if (toast == null) {
				toast = Toast.makeText(context, text, duration);
			} else {
				toast.setText(text);
				toast.setDuration(duration);
			}
			toast.show();
		} catch (RuntimeException e) {
			printStackTrace(e);
		}
	}

	/**
	 * The dialog is cancellable only when a task is given. Cancelling it cancels the task with
	 * interruption if the task is still RUNNING, which leads to the task's onCancelled.
	 */
	public static void showWaitDialog(Context context, int resId, final AsyncTask task) {
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(resId));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(task != null);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (task != null && task.getStatus().equals(AsyncTask.Status.RUNNING)) {
					task.cancel(true);
					println("asyncTask cancel");
				}
			}
		});
		progressDialog.show();
	}

	/**
	 * Dismisses the currently tracked dialog before creating and tracking a new one.
	 */
	public static void showWaitDialog(Context context, int resId, boolean isCancelable) {
		cancelWaitDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(context.getString(resId));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(isCancelable);
		progressDialog.show();

	}

	/**
	 * Same as the overload above, but takes the message text directly instead of a string
	 * resource.
	 */
	public static void showWaitDialog(Context context, CharSequence message, boolean isCancelable) {
		cancelWaitDialog();
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(isCancelable);
		progressDialog.show();
	}

}
