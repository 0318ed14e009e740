package com.bytedance.tea.crash.util;

import android.util.Log;

public final class LogUtils {

    private static final String TAG = "TeaCrash";

    public static void logThrowable(Throwable t) {
        Log.w(TAG, "", t);
    }
}
