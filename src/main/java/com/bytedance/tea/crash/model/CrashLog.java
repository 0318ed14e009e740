package com.bytedance.tea.crash.model;

import org.json.JSONObject;

public class CrashLog {

    private final JSONObject json;

    public CrashLog(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
