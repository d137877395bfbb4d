/*
 * Thin helpers over ObjectMapper plus a case-insensitive lookup of one key; the bind methods call
 * toString on their argument, so a null argument throws instead of returning null.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.json.ObjectMapper;
import com.nornetia.gameplus.log.LogDebugger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

	/**
	 * 通过JSON字符串转化为相应的实体类
	 * 
	 * @param data
	 *            （JSON字符串）
	 * @param objectClass
	 *            JSON字符串转化的Class
	 * @return 指定类型的对象
	 */
	public static <T> T bindData(Object data, Class<T> objectClass) {
		return ObjectMapper.bindModel(data.toString(), objectClass);
	}

	/**
	 * 通过JSON字符串转化为相应的实体类集合
	 * 
	 * @param data
	 *            （JSON字符串）
	 * @param objectClass
	 *            JSON字符串转化的Class
	 * @return 指定类型的实体类集合
	 */
	public static <T> List<T> bindDataList(Object data, Class<T> objectClass) {
		return ObjectMapper.bindModelList(data.toString(), objectClass);
	}

	/**
	 * 转化为Map，自动将msg或message转化为message
	 * 
	 * @param data
	 * @return
	 */
	public static Map bindDataToModel(String data) {
		return ObjectMapper.bindDataToMap(data);
	}

	/**
	 * 从JSON字符串中读取Key的值
	 * 
	 * @param json
	 *            (json字符串）
	 * @param key
	 *            (json中的键值）
	 * @return json字符串中key对应的值,获取不到返回null;
	 */
	public static String getValue(String json, String key) {
		String returnValue = null;
		if (json == null) {
			return returnValue;
		}
		if (key == null) {
			return returnValue;
		}
		// Only text that starts with { and ends with } is parsed; an array, or text with
		// surrounding spaces, gives null without logging.
		if (!json.startsWith("{") || !json.endsWith("}")) {
			return returnValue;
		}
		try {
			JSONObject mjson = new JSONObject(json);
			// 取得键的集合
			Iterator<?> keys = mjson.keys();
			Object get;
			while (keys.hasNext()) {
				get = keys.next();
				// Keys are compared ignoring case, and the first match in the object's iteration
				// order wins, so with both "Code" and "code" present the result depends on that
				// order.
				if (get.toString().equalsIgnoreCase(key)) {
					// Nested objects and arrays come back as their JSON text.
					returnValue = mjson.get(get.toString()).toString();
					break;
				}
			}
		} catch (JSONException e) {
			LogDebugger.exception(e.getMessage());
		}
		return returnValue;
	}
}
