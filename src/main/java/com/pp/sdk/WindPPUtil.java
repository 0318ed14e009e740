/*
 * Static helper that attaches banner and interstitial ads from the com.qq.e SDK to a host
 * Activity, and also handles runtime permissions, an exit dialog and package/channel naming. Init
 * runs once: it stores the ad ids and the day threshold, then either opens SplashActivity or
 * checks permissions. Each of those routes ends in ShowBanner and LoadDataQ, continued by
 * onRequestPermissionsResult or SplashInitBanner. All state sits in static fields shared by every
 * caller, so Init, which sets _activity, must run before showOrHideAd, showApp or
 * SplashInitBanner. canShow gates every ad path by comparing today's yyyyMMdd number with t, and
 * ProcessAd shows the loaded interstitial at most once per 120 seconds.
 */
package com.pp.sdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.BannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.comm.DaTingUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WindPPUtil
{
	/**
	 * Set only by Init. showOrHideAd, showApp, SplashInitBanner and getPkgType use it instead of a
	 * passed-in activity.
	 */
	public static Activity _activity;
	/**
	 * Makes Init a one-shot: every later call returns without changing any ids.
	 */
	private static boolean isInit = false;
	private static String canal_nameString= "";
	/**
	 * Threshold compared by canShow with today's date as an int; Init overwrites it with its tday
	 * argument.
	 */
	private static int t = 30160807;// yyyyMMdd
	private static boolean load = false;
	
	private static SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
	/**
	 * Epoch millis of the last interstitial show. 0 or a negative value means there is no
	 * throttle, because ProcessAdII only checks when the value is at least 1.
	 */
	private static long lastShowTime = 0;
	private static int idpos = 0;
	
	private static String qid_appid = "";
	private static String qid_banner = "";
	private static String qid_cha = "";
	private static String qid_flash = "";
	private static boolean show_chaping = true;
	private static boolean show_banner = true;
	private static boolean isbannerFull = true;
	private static boolean isbannerTop = true;//方向
	private static boolean isbannerAutoshow = true;//true自动显示
	
	/**
	 * Holds the most recently created interstitial. LoadDataQ replaces it on every call, and null
	 * means nothing has been requested yet.
	 */
	private static InterstitialAD iad = null;

	
	public static String canal_str = "comm";//联运输出方式
	public static String canal_qq = "qq";//QQ联运输出方式
	
	private static String jsonstr = "";

	/**
	 * Container made by the private ShowBanner. HidBanner toggles only this latest instance.
	 */
	private static RelativeLayout rlMain0 = null;
	private static boolean isBannerInit = false;
	
	/**
	 * Number of upcoming dialog() calls to skip; each skipped call decrements it by one.
	 */
	private static int exitDialogValue = 0;
	/**
	 * Filled as a side effect of getUMengName and read by getPkgType.
	 */
	protected static String pkgname = "";
	
	public static void Init(final Activity act, String qid, String qidbanner, String qidcha,String qidfla, int tday)
			{
    	if(!isInit)
		{
			isInit = true;

			qid_appid = qid;
			qid_banner = qidbanner;
			qid_cha = qidcha;
			qid_flash = qidfla;
			t = tday;
			_activity = act;
			// If the day threshold is not reached, Init still marks itself done, so no ads are set
			// up in this process.
			if (canShow())
			{
				if ( qid_flash.length() > 0) {
					// Handler() binds to the calling thread's looper, so Init must be called on a
					// thread that has one, normally the UI thread.
					Handler h = new Handler();
					h.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							Intent intent = new Intent();
							intent.setClass(act, SplashActivity.class);
							act.startActivity(intent);
						}
					}, 80);
				}
				else
				{
					PPLogUtil.i("perssion.need request 0");
					// Below API 23 permissions are granted at install, so the banner and
					// interstitial load right away.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
					{
						try
						{
							checkAndRequestPermission(act);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
			        else
			        {
			        	if(isbannerAutoshow)
			        		ShowBanner(act,isbannerTop,isbannerFull);
						LoadDataQ(act);
			        }
				}
			}
		}
	}

    /// <summary>
    /// 检查权限并申请权限
    /// </summary>
    /// <param name="act"></param>
	@TargetApi(Build.VERSION_CODES.M)
	public static void checkAndRequestPermission(Activity act)
	{
		// Collects the three permissions that are still missing. If none are missing, ads start at
		// once; otherwise they start only after the result callback.
		List<String> lackedPermission = new ArrayList<String>();

		if (act.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)
		{
			lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
		}

		if (act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}

		if (act.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			lackedPermission.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		}

		// 权限都已经有了，那么直接调用SDK
		if (lackedPermission.size() == 0)
		{
			PPLogUtil.i("perssion.isok");
			if(isbannerAutoshow)
        		ShowBanner(act,isbannerTop,isbannerFull);
			LoadDataQ(act);
		}
		else
		{
			// 请求所缺少的权限，结果在onRequestPermissionsResult中处理
			try
			{
				PPLogUtil.i("perssion.need request");
				String[] requestPermissions = new String[lackedPermission.size()];
				lackedPermission.toArray(requestPermissions);
				// 0x400 is the request code that onRequestPermissionsResult checks for.
				act.requestPermissions(requestPermissions, 0x400);
			}
			catch (Exception e)
			{
			}
		}
	}

    /**
     * 处理权限向用户申请返回的结果
     * 
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 * @param act
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults,final Activity act)
	{
		// Both branches show the banner when auto-show is on, so ads proceed whether or not the
		// user granted everything. The interstitial load after the if also runs in every case.
		if (requestCode == 0x400 && hasAllPermissionsGranted(grantResults))
		{
			if(isbannerAutoshow)
        		ShowBanner(act,isbannerTop,isbannerFull);
		}
		else
		{
			if(isbannerAutoshow)
        		ShowBanner(act,isbannerTop,isbannerFull);
		}
		LoadDataQ(act);
	}

	/**
	 * 检测是否权限申请都同意
	 * 
	 * @param grantResults
	 * @return
	 */
	public static boolean hasAllPermissionsGranted(int[] grantResults)
	{
		// Returns false at the first DENIED entry. An empty results array gives true.
		boolean result = false;
		for (int grantResult : grantResults)
		{
			if (grantResult == PackageManager.PERMISSION_DENIED)
				return result;
		}
		result = true;
		return result;
	}
	/**
	 * The flags set here are read by ProcessAdII (interstitial) and both ShowBanner overloads
	 * (banner).
	 */
	public static void showOnOf(boolean showChaping, boolean showBanner,boolean showOther)
	{
		show_chaping = showChaping;
		show_banner = showBanner;
	}
    public static void BannerFull(boolean isFull)
    {
    	isbannerFull = isFull;
    }
	public static void setCanal(String canal)
	{
		canal_nameString = canal;
	}
	
	/**
	 * 打印log开关
	 * 
	 * @param isDebug
	 */
	public static void LogOnOff(boolean isDebug) {
		PPLogUtil.setIsdebug(isDebug);
	}

	public static String getQid_appid() {
		return qid_appid;
	}

	public static String getQid_flash() {
		return qid_flash;
	}

	// banner是否在顶部
	public static boolean isIsbannerTop() {
		return isbannerTop;
	}

	public static void setIsbannerTop(boolean isbannerTop) {
		WindPPUtil.isbannerTop = isbannerTop;
	}
	
	//// 自动初始化显示banner,传入false关闭
	public static void setIsbannerAutoshow(boolean isbannerAutoshow) {
		WindPPUtil.isbannerAutoshow = isbannerAutoshow;
	}

	//// 检测是否可显示广告
	public static boolean canShow()
	{
		// Formats today as yyyyMMdd, parses it as an int, and returns true once it is at least t.
		// Any parse failure leaves the result false, which hides ads.
		boolean isok = false;
		try
		{
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
			int date = Integer.parseInt(sdf.format(new Date()));
			if (date >= t)
			{
				isok = true;
			}
		}
		catch (Exception ex)
		{
		}
		return isok;
	}

	public static boolean ProcessAd(final Activity act)
	{
		// Defers the real work by 800 ms on the caller's looper. The returned true only means the
		// task was posted, not that an ad was shown.
		Handler h = new Handler();
		h.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				ProcessAdII(act);
			}
		}, 800);
		return true;
	}

	/**
	 * 显示广告 2分钟内不重复
	 * 
	 * @return
	 */
	private static boolean ProcessAdII(final Activity act)
	{
		PPLogUtil.i("pad:");
		if (show_chaping && canShow())
		{
			try
			{
				// With no interstitial yet, this call only starts a load, and a later ProcessAd
				// shows it.
				if (iad == null)
				{
					LoadDataQ(act);
				} 
				else
				{

					long timenow = System.currentTimeMillis();

					if (lastShowTime >= 1)
					{
						try
						{
							// Example: a show 90 s ago gives 90000/1000 = 90, which is under 120,
							// so the method returns without showing. After 120 s or more it
							// records the new time and shows.
							if (((timenow - lastShowTime) / 1000 < 120))
							{
								return false;
							}
						}
						catch (Exception ex)
						{
							PPLogUtil.e(ex.getMessage());
						}
					}
					// The time is stored before show() is called, so a failing show still starts
					// the 120 s window.
					lastShowTime = timenow;
						PPLogUtil.i("pad::");
						DaTingUtil.pshow(act, "gdtshow");
						ShowgdtChaping(act);
				}
			}
			catch (Exception ex)
			{
				if (ex != null)
				{
					PPLogUtil.e(ex.getMessage());
				}
				ex.printStackTrace();
			}	
		}
		// Every path returns false, including a successful show.
		return false;
	}
	public static void ShowgdtChaping(Activity act)
	{
		
		try
		{
			if (iad != null)
			{
				PPLogUtil.i(" iqiad.show()");
				iad.show();
			} else {
				// Clears the throttle so the next ProcessAdII after the reload can show at once.
				lastShowTime = 0;
				LoadDataQ(act);
				PPLogUtil.i(" qiad isull");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	// 加载广点通
	private static void LoadDataQ(final Activity act)
	{
			PPLogUtil.i("--ldQ:");
			// With no interstitial id configured, iad keeps its old value, null if never loaded.
			if(qid_cha == null ||qid_cha.length() < 1)
			{
				return;
			}
			// A new ad object is built on each call, discarding any ad already loaded in iad. The
			// listener below only logs.
			iad = new InterstitialAD(act, qid_appid, qid_cha);
			iad.setADListener(new InterstitialADListener() {
				public void onFail() {
					PPLogUtil.i("onFai ");
				}
				public void onFail(int errorCode) {
					PPLogUtil.i("onFail  :" + errorCode);
				}
				public void onExposure() {
					PPLogUtil.i("onClicked  :");
				}
				public void onClicked() {
					PPLogUtil.i("onClicked  :");
				}
				@Override
				public void onNoAD(AdError error) {

				}
				@Override
				public void onADReceive() {
					PPLogUtil.i("onADReceive  :");
				}
				@Override
				public void onADOpened() {

				}
				@Override
				public void onADExposure() {

				}
				@Override
				public void onADClicked() {

				}
				@Override
				public void onADLeftApplication() {

				}
				@Override
				public void onADClosed() {

				}
			});
				iad.loadAD();
	}
	
	// banner显示/隐藏
	public static void HidBanner(boolean ishide)
	{
		if(canShow() && rlMain0!= null)
		{
			// INVISIBLE keeps the banner's layout space, unlike GONE.
			if(ishide)
				rlMain0.setVisibility(View.INVISIBLE);
			else
				rlMain0.setVisibility(View.VISIBLE);					
		}
	}

	// 显示广点通banner
    public static void ShowBanner(final Activity act, RelativeLayout rl,boolean isfull)
    {
    	// The container stays GONE when banners are off, the threshold is not reached, or there is
    	// no banner id.
    	rl.setVisibility(View.GONE);
    	if (!show_banner || !canShow() || qid_banner == null ||qid_banner.length() < 1)
    	{
    		return;
    	}
    	try
    	{
			rl.setVisibility(View.VISIBLE);
			BannerView banner = new BannerView(act, ADSize.BANNER, qid_appid, qid_banner);
			banner.setRefresh(30);
			banner.setADListener(new BannerADListener() {
	            @Override
	            public void onNoAD(AdError error) {
	            }
	            @Override
	            public void onADReceiv() {
	                Log.i("AD_DEMO", "ONBannerReceive");
	            }
	            @Override
	            public void onADOpenOverlay() {
	            }
	            @Override
	            public void onADLeftApplication() {
	            }
	            @Override
	            public void onADCloseOverlay() {
	            }
	            @Override
	            public void onADClosed() {                               
	            }
				@Override
				public void onADExposure() {
					
				}
				@Override
				public void onADClicked() {
					
				}
	        });
			banner.loadAD();
			// Not-full size scales from a 1280-wide reference. Example: width 1080 gives
			// 1080*720/1280 = 607 wide, 1080*100/1280 = 84 high, and a left margin of
			// 1080*500/1280 = 421.
			if(!isfull)
			{
	    		DisplayMetrics dm = new DisplayMetrics();
	    		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
	    		int width = dm.widthPixels;
	    		int imgw = width * 720 / 1280;
	    		int imgh = width * 100 / 1280;
	    		RelativeLayout.LayoutParams  lp0 = new RelativeLayout.LayoutParams( imgw,imgh);
	            lp0.addRule(RelativeLayout.CENTER_HORIZONTAL);
	            int x0 = width * 500 / 1280;
	            lp0.setMargins(x0, 0, 0, 0);
	            if(isbannerTop)
	            {
	            	lp0.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            }
	            else
	            {
	                lp0.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            }
	            rl.addView(banner, lp0);
			}
			else
			{
	    		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
	                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	            if(isbannerTop)
	            {
	            	lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	            }
	            else
	            {
	                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	            }
	            rl.addView(banner, lp1);
			}

    	}
    	catch(Exception ex)
    	{
    		ex.printStackTrace();
    	}
    }
	@TargetApi(Build.VERSION_CODES.M)
	public static void SplashInitBanner(final Activity act)
	{
		// On API 23 and up, this waits until all three permissions from checkAndRequestPermission
		// are granted. It uses _activity below, not act, so Init must have run.
		if (!canShow() || (Build.VERSION.SDK_INT >= 23 && (act.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
				|| act.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
				|| act.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
			)))
		{
			return;
		}
		// isBannerInit keeps the interstitial load and banner creation to the first successful
		// call.
		if (!isBannerInit)
		{
			isBannerInit = true;
			LoadDataQ(_activity);
			if (isbannerAutoshow)
				ShowBanner(_activity,isbannerTop,isbannerFull);
		}
	}
	
	
    private static void ShowBanner(final Activity act,boolean istop,boolean isfull)
    {
    	if(show_banner && canShow())
    	{
			try
					{
						// Each call adds a fresh container on top of the activity content, and
						// rlMain0 then points to the newest one.
						rlMain0 = new RelativeLayout(act);
						RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								RelativeLayout.LayoutParams.WRAP_CONTENT);
						if(istop)
						{
							lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						}
						else
						{
			                lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
						}
						lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
						act.addContentView(rlMain0, lp1);
			
						ShowBanner(act, rlMain0,isfull);
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
    	}
    }
    
    public static int getPkgType()
    {
    	// A missing or very short pkgname is refreshed through getUMengName, which sets it from
    	// the package info.
    	if(pkgname == null || pkgname.length() < 3)
    	{
    		try
    		{
    			if (_activity != null)
    			{
    				getUMengName(_activity);
    			}
    		}
    		catch (Exception ex)
    		{
    		}
    	}
    	int ret = 0;
    	// "mizhong" is checked first, so a name containing both substrings gives 1. Neither gives
    	// 0.
    	if (pkgname.indexOf("mizhong") > -1)
    	{
    		ret = 1;
    	}
    	else if (pkgname.indexOf("songbei") > -1)
    	{
    		ret = 2;
    	}
		return ret;
    }
    /// <summary>
    /// 是否打开游戏，在结束语中使用
    /// </summary>
    /// <returns>0显示游戏，否则打开结束语</returns>
    public static int getOpenday()
    {
        // Returns 0 only when canShow is true and canal_str is not the same as canal_qq by ==.
        // Otherwise it returns 30201025.
        int ret = 30201025;
        if (canShow())
            ret = 0;
        if (canal_str == canal_qq)
            ret = 30201025;
        return ret;
    }
    
    
    public static void disableExitDialog(int vid)
{
	exitDialogValue = vid;
}

    
/**
 * 根据交叉推广状态切换banner显示，1002时传入false
 * 
 * @param pid
 */
public static void showOrHideAd(final int pid)
{
	// The banner view can only be changed on the UI thread, so the toggle is posted through
	// _activity.
	_activity.runOnUiThread(new Runnable()
	{
		@Override
		public void run()
		{

			boolean show = true;
			// HidBanner treats true as hide. So pid 1002 makes the banner visible, and any other
			// pid hides it.
			if (pid == 1002)
			{
				show = false;
			}
HidBanner(show);
		}
	});
}
public static void showApp(String pkg)
{
	PPLogUtil.i("showApp:" + pkg);
	MobclickAgent.onEvent(_activity, "dnFromMk");
	Intent intent = new Intent("android.intent.action.VIEW");
	intent.setData(Uri.parse("market://details?id=" + pkg));
	_activity.startActivity(intent);

}
    	
	public static void dialog(final Activity act, int icon)
	{
		// Example: after disableExitDialog(2), the first two calls only count down, and the third
		// shows the dialog.
		if (exitDialogValue > 0)
		{
			exitDialogValue--;
		}
		else
		{
				AlertDialog.Builder builder = new AlertDialog.Builder(act);
				builder.setIcon(icon);
				builder.setTitle("离开");
				builder.setMessage("确定退出吗?");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
						// -1 falls below the throttle check's threshold of 1. The audio request
						// then pauses other playback before the activity finishes and the process
						// is killed.
						lastShowTime = -1;
						muteAudioFocus(act, true);
						act.finish();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				});
				AlertDialog bdialog = builder.create();
				bdialog.show();
		}
	}

	@SuppressLint("NewApi")
	private static boolean muteAudioFocus(Context context, boolean bMute)
	{
		boolean granted = false;
		try
		{
			if (context == null)
			{
				Log.d("ANDROID_LAB", "context is null.");

			}
			else
			{
				AudioManager am = (AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE);

				if (bMute)
				{

					// Requests transient focus with no listener, so other players pause.
					// Abandoning focus with the same null listener is the unmute branch.
					int result = am.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
							AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
					granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
				}
				else
				{
					int result = am.abandonAudioFocus(null);
					granted = result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
				}

				Log.d("ANDROID_LAB", "pauseMusic bMute=" + bMute + " result=" + granted);
			}
		}
		catch (Exception ex)
		{
		}
		// Any exception, or a null context, gives false.
		return granted;
	}

	/**
	 * performs the save of a SharedPreferences string value
	 * 
	 * @param act
	 * @param key
	 *            for the preference to store the value
	 * @param value
	 *            the value to store
	 */
	private static void SaveData(Activity act, String key, String value)
	{
		// getPreferences stores the data per activity class, so a value saved from one Activity is
		// not visible to GetData called with another. commit() writes synchronously.
		SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * performs the get of a SharedPreferences value
	 * 
	 * @param act
	 * @param key
	 *            for the preference to get the value
	 * @return the stored string, or the default
	 */
	private static String GetData(Activity act, String key, String defaultValue)
	{
		SharedPreferences prefs = act.getPreferences(Context.MODE_PRIVATE);
		return prefs.getString(key, defaultValue);
	}

	
	public static String getUMengName(Activity act)
	{
		// The result looks like label + "_gd972_" + canal + "_" + versionName. For example label
		// "Game", canal "qq" and version "1.2" give "Game_gd972_qq_1.2". setCanal must therefore
		// run first for the channel to appear.
		String umgKey = "";

		try
		{
			PackageManager manager = act.getPackageManager();
			ApplicationInfo applicationInfo = manager.getApplicationInfo(act.getPackageName(), 0);
			umgKey = (String) manager.getApplicationLabel(applicationInfo);// 应用名
			PackageInfo info = manager.getPackageInfo(act.getPackageName(), 0);
			String versionName = info.versionName;
			pkgname = info.packageName;
			umgKey += "_gd972_" + canal_nameString+"_" + versionName;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			PPLogUtil.i("getUMengName:" + umgKey);
			// On failure, the version part is dropped and any label already read is kept. pkgname
			// is set only if the package lookup got that far.
			umgKey += "_gd972_" + canal_nameString;
		}
		return umgKey;
	}
}
