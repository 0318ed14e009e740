package com.bytedance.tea.crash.util;

import static org.junit.Assert.*;

import com.bytedance.tea.crash.CrashContext;
import com.bytedance.tea.crash.ProcessInfo;
import com.bytedance.tea.crash.model.CrashLog;
import com.bytedance.tea.crash.model.ExtraData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniqueKeysTest {
	/**
	 * Returns the key put on extra when extra is true, else the key put on crash. It also asserts
	 * that the other object gets none.
	 */
	private String key(String aid, String session, long time, String process, boolean extra) throws Exception {
		Map<String, Object> params = new HashMap<>();
		params.put("aid", aid);
		CrashContext.setCommonParamsProvider(() -> params);
		CrashContext.setSessionProvider(() -> session);
		JSONObject crash = new JSONObject().put("crash_time", time);
		JSONObject extraJson = new JSONObject();
		UniqueKeys.setUniqueKey(new CrashLog(crash), extra ? new ExtraData(extraJson) : null, new ProcessInfo(process));
		assertFalse((extra ? crash : extraJson).has("unique_key"));
		return (extra ? extraJson : crash).optString("unique_key", null);
	}

	@Test
	public void uniqueKeyFromContextAndProcess() throws Exception {
		// The format is android_, then aid, session, crash time and process name joined by "_".
		assertEquals("android_1128_s42_1700000000000_com.obrevik.babystory:push",
				key("1128", "s42", 1700000000000L, "com.obrevik.babystory:push", true));
		assertEquals("android_7_s1_5_main", key("7", "s1", 5, "main", false));
		// nothing without aid, session, crash time or process name
		assertNull(key(null, "s1", 5, "main", true));
		// An aid that is not a number gives no key.
		assertNull(key("x7", "s1", 5, "main", false));
		// A session of "0" counts as missing.
		assertNull(key("7", "0", 5, "main", true));
		assertNull(key("7", "", 5, "main", false));
		assertNull(key("7", "s1", 0, "main", true));
		assertNull(key("7", "s1", 5, "", false));
	}
}
