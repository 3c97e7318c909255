package com.seltanix.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON 工具
 */
public class JsonHelper {

	/**
	 * The members of a JSON object text as a map; a JSON null stays JSONObject.NULL (text "null").
	 * Returns null when the text is not a JSON object.
	 */
	public static Map<String, Object> getMapForJson(String json) {
		try {
			JSONObject object = new JSONObject(json);
			Map<String, Object> map = new HashMap<String, Object>();
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, object.get(key));
			}
			return map;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
