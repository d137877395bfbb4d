/*
 * Turns JSON text into model objects, lists of them, or a string map of a response envelope, with
 * org.json parsing the text and ModelReflector setting each property. bindModelList runs every
 * array element back through bindModel, so both follow the same rules: each JSON value is handed
 * over as its toString text, and a parse or instantiation failure is logged through LogDebugger
 * and gives null instead of an exception.
 */
package com.nornetia.gameplus.json;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObjectMapper {
	/**
	 * 把json字符串转成实体对象
	 * 
	 * @param <T>
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> T bindModel(String json, Class<T> cls) {
		try {
			JSONObject mjson = new JSONObject(json);
			T obj = null;
			try {
				// cls needs a no-argument constructor that reflection can reach; otherwise the
				// catch below logs the error and returns null.
				obj = cls.newInstance();

				// 取得键的集合
				@SuppressWarnings("unchecked")
				Iterator<String> keys = mjson.keys();
				Object key;
				while (keys.hasNext()) {
					key = keys.next();
					String propname = key.toString();
					// Nested objects and arrays arrive as their JSON text, numbers as their
					// decimal text.
					ModelReflector.setProperty(obj, propname, mjson.get(propname).toString());
				}
			} catch (IllegalAccessException e) {
				LogDebugger.exception(e.getMessage());
				return null;
			} catch (InstantiationException e) {
				LogDebugger.exception(e.getMessage());
				return null;
			}
			return obj;
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

	/**
	 * 把json字符串转成实体列表
	 * 
	 * @param <T>
	 * @param json
	 * @param cls
	 * @return
	 */
	public static <T> List<T> bindModelList(String json, Class<T> cls) {
		try {
			JSONArray mjson = new JSONArray(json);
			List<T> list = new ArrayList<T>();
			for (int i = 0; i < mjson.length(); i++) {
				// An element that fails, such as 5 in [{"a":1},5], gives null here and is dropped,
				// so the list can be shorter than the array.
				T obj = bindModel(mjson.get(i).toString(), cls);
				if (obj != null) {
					list.add(obj);
				}
			}
			return list;
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}

	/**
	 * 把json字符串转成Map，自动将msg或message转化为message
	 * 
	 * @param json
	 * @return
	 */
	public static Map bindDataToMap(String json) {
		try {
			JSONObject mjson = new JSONObject(json);
			Map<String, String> datas = new HashMap<String, String>();

			// getString throws when "code" is missing, which ends in the outer catch and a null
			// result; "data" behaves the same way.
			datas.put("code", mjson.getString("code"));
			// ---为了兼容message与msg,所以做兼容处理---

			String messageStr = "";
			try {
				messageStr = mjson.getString("msg");
			} catch (Exception e) {
			}
			// msg wins; message is read only when StringUtils.isNull judges the msg value absent.
			if (StringUtils.isNull(messageStr)) {
				try {
					messageStr = mjson.getString("message");
				} catch (Exception e) {
				}
			}
			datas.put("message", messageStr);
			// ---为了兼容message与msg,所以做兼容处理---
			datas.put("data", mjson.getString("data"));
			return datas;
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		return null;
	}
}
