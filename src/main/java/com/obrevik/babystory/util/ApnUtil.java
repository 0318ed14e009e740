/*
 * Reads and writes the telephony preferred-APN row through the ContentResolver and checks the
 * Wi-Fi connection state. getWapAPN reports whether the current preferred APN is one of two named
 * WAP APNs, setSelectedApnKey points the preferred APN at another entry by key, and usingWifi asks
 * ConnectivityManager about the Wi-Fi network. The three static methods share only the
 * preferred-APN URI.
 */
package com.obrevik.babystory.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

public class ApnUtil {
    private final int ID_INDEX = 0;
    
    /**
     * Column that setSelectedApnKey writes to choose the preferred APN.
     */
    public static final String APN_ID = "apn_id";
    
    private static Uri PREFERRED_APN_URI = Uri
        .parse("content://telephony/carriers/preferapn");
    
    /**
     * This function is used to get current usable wap apn.
     * 
     * @return "cmwap" or "uniwap" , or null if can not get usable apn
     */
    public static String getWapAPN(Context context) {
        String wapApn = null;
        // Only rows with current=1 are requested; when the cursor is null or empty the method
        // falls through and returns null.
        Cursor cr = context.getContentResolver().query(PREFERRED_APN_URI,
            null, "current=1", null, null);
        if (cr != null && cr.moveToFirst()) {
            String proxy = cr.getString(cr.getColumnIndex("proxy"));
            String apn = cr.getString(cr.getColumnIndex("apn"));
            String port = cr.getString(cr.getColumnIndex("port"));
            String current = cr.getString(cr.getColumnIndex("current"));
            
            Utility.println("apn=" + apn + ",proxy=" + proxy + ",port="
                + port + ", current=" + current);
            
            // The comparison ignores case and the lowercased name is returned, so an APN stored as
            // "CMWAP" yields "cmwap"; any other name leaves the result null.
            if (apn != null && (apn.toLowerCase().equals("cmwap")
                || apn.toLowerCase().equals("uniwap"))) {
                wapApn = apn.toLowerCase();
            }
        }
        if (cr != null) {
            cr.close();
        }
        return wapApn;
    }
    
    /**
     * Set the preferred APN key
     */
    public static void setSelectedApnKey(Context context, String key) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put(APN_ID, key);
        // Selection and its arguments are null, so the update applies to the whole preferred-APN
        // URI.
        resolver.update(PREFERRED_APN_URI, values, null, null);
    }
    
    /**
     * wheather is using wifi, true yes and false no.
     */
    public static boolean usingWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.
            getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connectivityManager
            .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        
        boolean usingWifi = false;
        
        NetworkInfo.State state = netInfo.getState();
        // A Wi-Fi network that is still connecting counts as in use, not only a connected one.
        if (NetworkInfo.State.CONNECTED.equals(state)
            || NetworkInfo.State.CONNECTING.equals(state)) {
            usingWifi = true;
        }
        
        return usingWifi;
    }
}
