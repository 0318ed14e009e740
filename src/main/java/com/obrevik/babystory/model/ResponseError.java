/*
 * Maps an error given as a JSON object with exactly the keys Code and Message onto this entity and
 * back, using json-simple; toString returns the same JSON as toJson.
 */
package com.obrevik.babystory.model;

import com.obrevik.babystory.util.Utility;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Response error entity which resolved as a JSON object.
 */
public class ResponseError extends BaseEntity implements Serializable {
	public Integer Code;
	public String Message;

	public static ResponseError parseJson(String json) {
		ResponseError responseError = null;
		// A cheap text check comes first: both key names must appear past the first character, so
		// null or keyless text returns null without parsing.
		if (json == null || json.indexOf("Code") <= 0
				|| json.indexOf("Message") <= 0) {
			return null;
		}

		JSONParser parser = new JSONParser();
		JSONObject jObject = null;
		try {
			jObject = (JSONObject) parser.parse(json);
			// Any other key count leaves the result null. Code text such as "x" throws
			// NumberFormatException, which the ParseException catch does not handle.
			if (jObject.size() == 2) {
				responseError = new ResponseError();
				responseError.Code = parseInt(jObject.get("Code"));
				responseError.Message = (String) jObject.get("Message");
				if (responseError.Code == null && responseError.Message == null) {
					responseError = null;
				}
			}
		} catch (ParseException e) {
			Utility.printStackTrace(e);
		}
		return responseError;
	}

	@SuppressWarnings("unchecked")
	public String toJson() {
		Map<String, Object> object = new HashMap<String, Object>();
		object.put("Code", Code);
		object.put("Message", Message);
		return JSONObject.toJSONString(object);
	}

	@Override
	public String toString() {
		return toJson();
	}

}
