/*
 * Keeps a shared static integer selector, 255 by default, and two getters that return a fixed URL
 * when it is 0 and an empty string for any other value.
 */
package com.welvarix.a.a;

public class a {
    public static int a = 255;

    public static void a(int region){
        // Only writes hold the class lock; the getters read the field without it.
        synchronized (a.class){
            a = region;
        }
    }

    public static String a(){
        switch (a){
            case 0:
            {
                return "https://bds.snssdk.com";
            }
            default:
            {
                return "";
            }
        }
    }

    public static String b(){
        switch (a){
            case 0:
            {
                return "https://sdfp.snssdk.com";
            }
            default:
            {
                return "";
            }
        }
    }
}
