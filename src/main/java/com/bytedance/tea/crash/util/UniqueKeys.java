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
            long l = crashJson.optLong("crash_time");
            int i = parseIntOrZero(getCommonParam("aid"));
            String sessionId = CrashContext.getSessionProvider().getSessionId();
            if ((l > 0L) && (i > 0) && !TextUtils.isEmpty(sessionId) && !("0".equals(sessionId)) && !TextUtils.isEmpty(processInfo.getName())) {
                try {
                    String prefix = ("android_" + i + "_");
                    String str = prefix + sessionId + "_" + l + "_" + processInfo.getName();
                    if (extraData != null) {
                        JSONObject json = extraData.getJson();
                        if (json != null) {
                            json.put("unique_key", str);
                        }
                    } else {
                        crashJson.put("unique_key", str);
                    }
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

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

    public static String getCommonParam(String key) {
        String commonParam = null;
        if (CrashContext.getCommonParamsProvider() != null) {
            Map<String, Object> commonParams = CrashContext.getCommonParamsProvider().getCommonParams();
            if (commonParams != null) {
                Object valAid = commonParams.get(key);
                if (valAid instanceof String) {
                    commonParam = (String) valAid;
                }
            }
        }
        return commonParam;
    }
}
