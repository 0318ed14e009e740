// Stand-in for the Umeng analytics SDK's MobclickAgent: sends nothing, only logs the event.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent
{
	public static void onEvent(Context context, String eventId)
	{
		Log.i("MobclickAgent", "onEvent: " + eventId);
	}
}
