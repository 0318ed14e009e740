/*
 * Static front for four app identity strings (signature, package name, version code, version name)
 * that passes each get and set to the matching static method in Pro, so both classes read and
 * write one shared value per property.
 */
package com.pro.sdk;

// Accessors delegate to the values stored in Pro; the fields below are not read by them.
public class A {
    public static String _sig;
    public static String _packageName;
    public static String _versionCode;
    public static String _versionName;

    public static boolean _flag;

    public static boolean _flag_CP;

    public static String get_Sign() {
        return Pro.get_Sign();
    }

    public static String get_packageName() {
        return Pro.get_packageName();
    }

    public static String get_versionCode() {
        return Pro.get_versionCode();
    }

    public static String get_versionName() {
        return Pro.get_versionName();
    }

    /**
     * A value set here is what Pro.get_Sign returns, and a value set through Pro comes back from
     * get_Sign, because only Pro's field is written.
     */
    public static void set_Sign(String s) {
        Pro.set_Sign(s);
    }

    public static void set_packageName(String s) {
        Pro.set_packageName(s);
    }

    public static void set_versionCode(String s) {
        Pro.set_versionCode(s);
    }

    public static void set_versionName(String s) {
        Pro.set_versionName(s);
    }
}
