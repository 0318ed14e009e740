package com.pp.sdk;

import android.util.Log;

public class PPLogUtil
{
	private static final String TAG = "PPSDK";
	private static boolean isdebug = false;

	public static void setIsdebug(boolean debug)
	{
		isdebug = debug;
	}

	public static void i(String msg)
	{
		if (isdebug)
		{
			Log.i(TAG, "" + msg);
		}
	}

	public static void e(String msg)
	{
		if (isdebug)
		{
			Log.e(TAG, "" + msg);
		}
	}
}
