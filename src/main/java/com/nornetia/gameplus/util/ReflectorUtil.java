/*
 * Loads classes and calls no-argument or three-String methods by name through reflection, catching
 * exceptions and returning null instead.
 */
package com.nornetia.gameplus.util;

import com.nornetia.gameplus.log.LogDebugger;

import java.lang.reflect.Method;

public class ReflectorUtil {
	public static Class getClass(String className) {
		try {
			Class myClass = Class.forName(className);
			return myClass;
		} catch (Exception e) {
			return null;
		}
	}

	public static Object invoke(String className, String methodName) {
		try {
			Class myClass = Class.forName(className);
			Method method;
			// getDeclaredMethod finds only methods declared on the class itself, not inherited
			// ones.
			method = myClass.getDeclaredMethod(methodName);
			// The Class object is passed as the receiver, which reflection ignores for a static
			// method; an instance method makes invoke throw, giving null.
			Object object = method.invoke(myClass);
			return object;
		} catch (Exception e) {
			return null;
		}
	}

	public static Object invoke(String className, String methodName,
			String value1, String value2, String value3) {
		try {
			Class myClass = Class.forName(className);
			Class[] parameterTypes = new Class[] { String.class, String.class,
					String.class };
			Method method;
			method = myClass.getDeclaredMethod(methodName, parameterTypes);
			// The String array is spread into the method's three parameters.
			Object object = method.invoke(myClass, new String[] { value1, value2, value3 });
			return object;
		} catch (Exception e) {
			LogDebugger.println("class " + className + " method " + methodName
					+ " not found.");
			return null;
		}
	}
}
