package dop.xy.mr.v.x;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import dop.xy.mr.v.imageloader.MD5;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 公共参数
 */

public class ParamUtils {
	private static Context mContext;
	// 版本号
	private String interfaceVersion = "1.1";

	private static class InstanceHolder {
		@SuppressLint("StaticFieldLeak")
		private static final ParamUtils INSTANCE = new ParamUtils();
	}

	public static ParamUtils getInstance(Context context) {
		mContext = context;
		return InstanceHolder.INSTANCE;
	}

	// 获取参数
	public JSONObject requestPopPara() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appKey", getAppId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public JSONObject requestAppPara() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("appKey", getAppId());
			jsonObject.put("imei", "6666");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public Map<String, String> requestAppPara2() {
		Map<String, String> map = new HashMap<>();
		map.put("appKey", getAppId());
		map.put("imei", getIMEI(mContext));
		return map;
	}

	public Map<String, String> requestAppPara1() {
		Map<String, String> map = new HashMap<>();
		map.put("appKey", getAppId());
		return map;
	}

	public JSONObject requestAppPara(String appId) {
		JSONObject jsonObject = new JSONObject();
		try {
			String time = "" + System.currentTimeMillis();
			String token0 = "version=" + interfaceVersion + "&appid=" + appId
					+ "&time=" + time;
			String token = MD5.getMD5ofStr(token0);
			jsonObject.put("version", interfaceVersion);
			jsonObject.put("time", time);
			jsonObject.put("appid", appId);
			jsonObject.put("token", token);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	// 参数生成
	public static String getAppId() {
		String appKey = null;
		try {
			ApplicationInfo appInfo = mContext.getPackageManager()
					.getApplicationInfo(mContext.getPackageName(),
							PackageManager.GET_META_DATA);
			appKey = appInfo.metaData.getString("shhlg");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appKey;
	}

	@SuppressLint("MissingPermission")
	public static String getIMEI(Context context) {
		String imei = "";
		try {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				imei = tm.getDeviceId();
			} else {
				Method method = tm.getClass().getMethod("getImei");
				imei = (String) method.invoke(tm);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (imei == null || imei.length() == 0) {
			imei = Settings.System.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		if (imei == null || imei.length() == 0) {
			imei = android.os.Build.SERIAL;
		}
		return imei;
	}

}
