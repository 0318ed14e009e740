/*
 * Builds a crash "unique key" of the form android_<aid>_<sessionId>_<crashTime>_<processName> and
 * writes it under "unique_key" into either the extra-data JSON or the crash log JSON. The aid
 * comes from the string-valued common params via getCommonParam and parseIntOrZero, and the
 * session id from the context's session provider. For example, aid "1234", session "abc",
 * crash_time 1000 and process "main" give "android_1234_abc_1000_main".
 */
package com.bytedance.tea.crash.util;

import android.text.TextUtils;

import com.bytedance.tea.crash.ProcessInfo;
import com.bytedance.tea.crash.CrashContext;
import com.bytedance.tea.crash.model.CrashLog;
import com.bytedance.tea.crash.model.ExtraData;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class UniqueKeys {

    public static void setUniqueKey(CrashLog crashLog, ExtraData extraData, ProcessInfo processInfo) {
        if ((crashLog != null) && (crashLog.getJson() != null) && (processInfo != null)) {
            JSONObject crashJson = crashLog.getJson();
            long crashTime = crashJson.optLong("crash_time");
            int aid = parseIntOrZero(getCommonParam("aid"));
            String sessionId = CrashContext.getSessionProvider().getSessionId();
            // All five checks must pass; a missing or non-positive crash_time or aid, a session id
            // of "" or "0", or an unnamed process leaves both JSON objects untouched.
            if ((crashTime > 0L) && (aid > 0) && !TextUtils.isEmpty(sessionId) && !("0".equals(sessionId)) && !TextUtils.isEmpty(processInfo.getName())) {
                try {
                    String prefix = ("android_" + aid + "_");
                    String uniqueKey = prefix + sessionId + "_" + crashTime + "_" + processInfo.getName();
                    // A non-null extraData takes the key instead of the crash JSON, and when its
                    // JSON is null the key is written nowhere.
                    if (extraData != null) {
                        JSONObject json = extraData.getJson();
                        if (json != null) {
                            json.put("unique_key", uniqueKey);
                        }
                    } else {
                        crashJson.put("unique_key", uniqueKey);
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Null, empty or non-numeric input yields 0, e.g. "12a" gives 0, which the aid > 0 check in
     * setUniqueKey rejects.
     */
    public static int parseIntOrZero(String value) {
        if (!TextUtils.isEmpty(value)) {
            try {
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                LogUtils.logThrowable(e);
            }
        }
        return 0;
    }

    /**
     * Returns null when there is no provider, no map, no entry, or a non-String value, so an
     * Integer aid yields null.
     */
    public static String getCommonParam(String key) {
        String commonParam = null;
        if (CrashContext.getCommonParamsProvider() != null) {
            Map<String, Object> commonParams = CrashContext.getCommonParamsProvider().getCommonParams();
            if (commonParams != null) {
                Object value = commonParams.get(key);
                if (value instanceof String) {
                    commonParam = (String) value;
                }
            }
        }
        return commonParam;
    }
}
