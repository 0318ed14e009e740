package com.bytedance.tea.crash.model;

import org.json.JSONObject;

public class ExtraData {

    private final JSONObject json;

    public ExtraData(JSONObject json) {
        this.json = json;
    }

    public JSONObject getJson() {
        return json;
    }
}
