/*
 * Static wrappers around android.util.Log. The single-argument overloads log under a fixed tag and
 * the others take the caller's tag. The Trace methods and the three-argument error method print
 * stack frames one log line each.
 */
package com.obrevik.babystory.util;

import android.util.Log;

public class LogUtil {
    /**
     * Tag used by every overload that takes no tag argument.
     */
    public static final String LOG_TAG = "stlog";

    private static final boolean isdebug = true;

    public static void d(String tagName, String content) {
        Log.d(tagName, content);
    }

    public static void i(String content) {
        Log.i(LOG_TAG, content);
    }

    public static void e(String content) {
        Log.e(LOG_TAG, content);
    }

    public static void d(String content) {
        Log.d(LOG_TAG, content);
    }

    /**
     * Writes msg, then one error line per frame as class-method-line, for example "Foo-bar-42".
     */
    public static void Trace(String msg, StackTraceElement[] trace) {
        Log.e(LOG_TAG, msg);
        for (StackTraceElement stackTraceElement : trace) {
            Log.e(LOG_TAG, stackTraceElement.getClassName() + "-"
                    + stackTraceElement.getMethodName() + "-"
                    + stackTraceElement.getLineNumber());
        }
    }

    public static void Trace(Exception e) {
        // String.valueOf turns a null exception message into the text "null".
        Log.e(LOG_TAG, String.valueOf(e.getMessage()));
        StackTraceElement[] trace = e.getStackTrace();
        for (StackTraceElement stackTraceElement : trace) {
            Log.e(LOG_TAG, stackTraceElement.getClassName() + " "
                    + stackTraceElement.getMethodName() + ","
                    + stackTraceElement.getLineNumber());
        }
    }

    public static void e(String tagname, String content) {
        Log.e(tagname, content);
    }

    /**
     * Logs msg and the frames of tr formatted as "Class method,line"; the throwable's own message
     * is not written.
     */
    public static void e(String tagname, String msg, Throwable tr) {
        Log.e(tagname, msg);
        StackTraceElement[] trace = tr.getStackTrace();
        for (StackTraceElement stackTraceElement : trace) {
            Log.e(tagname, stackTraceElement.getClassName() + " "
                    + stackTraceElement.getMethodName() + ","
                    + stackTraceElement.getLineNumber());
        }
    }

    public static void i(String tagname, String content) {
        Log.i(tagname, content);
    }

    public static void w(String tagname, String content) {

        Log.w(tagname, content);
    }
}
