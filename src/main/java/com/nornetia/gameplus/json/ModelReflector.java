/*
 * Fills a model object from a key and a string value by reflection, with no compile-time link to
 * any model class.
 */
package com.nornetia.gameplus.json;

import com.nornetia.gameplus.log.LogDebugger;

import java.lang.reflect.Method;

/**
 * Applies one JSON value to a model: the public String setter named "set" + name, matched ignoring
 * case as JsonUtils matches keys. Keys the model has no setter for are ignored.
 */
public class ModelReflector {
	public static void setProperty(Object obj, String name, String value) {
		String setter = "set" + name;
		// getMethods includes inherited public methods, so a LoginInfoModel also takes
		// GeneralModel's setResult. The first matching setter wins.
		for (Method method : obj.getClass().getMethods()) {
			// Case is ignored and only one-String-parameter setters qualify. So "userID" reaches
			// setUserid, while UpgradeData's int and long setters are never matched.
			if (method.getName().equalsIgnoreCase(setter) && method.getParameterTypes().length == 1
					&& method.getParameterTypes()[0] == String.class) {
				try {
					method.invoke(obj, value);
				} catch (Exception e) {
					// A failing setter is logged and the key is skipped rather than rethrown.
					LogDebugger.exception(e.getMessage(), e);
				}
				return;
			}
		}
	}
}
