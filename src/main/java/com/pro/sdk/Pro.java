/*
 * Process-wide static store for four app identity strings with plain getters and setters. Each
 * value is null until its setter runs. Nothing synchronizes or orders writes from different
 * threads.
 */
package com.pro.sdk;

public class Pro{
    public static String _sig ;
    public static String _packageName ;
    public static String _versionCode ;
    public static String _versionName ;

    public static String get_Sign() {
        return _sig;
    }

    public static String get_packageName() {
        return _packageName;
    }

    public static String get_versionCode() {
        return _versionCode;
    }

    public static String get_versionName() {
        return _versionName;
    }

    public static void set_Sign(String sig) {
        _sig = sig;
    }

    public static void set_packageName(String packageName) {
        _packageName = packageName;
    }

    public static void set_versionCode(String versionCode) {
        _versionCode = versionCode;
    }

    public static void set_versionName(String versionName) {
        _versionName = versionName;
    }
}
