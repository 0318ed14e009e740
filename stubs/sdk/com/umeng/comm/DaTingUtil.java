// Stand-in for the Umeng DaTingUtil event helper: sends nothing, only logs the event.
package com.umeng.comm;

import android.app.Activity;
import android.util.Log;

public class DaTingUtil
{
	public static void pshow(Activity activity, String eventId)
	{
		Log.i("DaTingUtil", "pshow: " + eventId);
	}
}
