/*
 * Builds the JSON strings sent back to Unity and delivers them by reflectively calling
 * UnityPlayer.UnitySendMessage with the receiver name held in unityMessageReceiver. Each builder
 * puts code and message at the top level and a data member that is either a nested object, a
 * string, or the empty string. A JSONException is caught and whatever was put so far is returned.
 * Callers set unityMessageReceiver before posting work, and sendMessage reads it at delivery time.
 */
package com.nornetia.gameplus.impl;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.ReflectorUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * unity3d interface wrapper
 */
public class Unity3dWrapper {
	/**
	 * Method names invoked on the Unity receiver object; they must match method names in the
	 * receiving Unity script.
	 */
	public static final String INITIAL_CALLBACK = "GLInitialCallback";
	public static final String LOGIN_CALLBACK = "GLLoginCallback";
	public static final String LOGOUT_CALLBACK = "GLLogoutCallback";
	public static final String PAY_CALLBACK = "GLPayCallback";

	public static final String GET_GAME_UPDATE_URL_CALLBACK = "GLGetGameUpdateUrlCallback";
	public static final String GET_AREA_CONFIG_CALLBACK = "GLGetAreaConfigurationCallback";
	public static final String GET_PRODUCT_CONFIG_CALLBACK = "GLGetProductConfigurationCallback";
	public static final String GET_PUSH_ID_CALLBACK = "GLGetPushIdCallback";
	public static final String GET_TICKET_CALLBACK = "GLGetTicketCallback";

	/**
	 * Shared by all calls, so the last name written receives every later reply.
	 */
	public static String unityMessageReceiver;

	public static void sendMessage(String methodName, String parameter) {
		// When Assembly.supportUnity3D is false the reply is dropped; only UnsatisfiedLinkError is
		// caught, and it is printed only when Assembly.showDebugLog is on.
		if (Assembly.supportUnity3D) {
			try {
				LogDebugger.println("unity3d:method=" + methodName + ";para="+ parameter);
				ReflectorUtil.invoke("com.unity3d.player.UnityPlayer", "UnitySendMessage", unityMessageReceiver, methodName, parameter);
			} catch (UnsatisfiedLinkError e) {
				if (Assembly.showDebugLog)
					e.printStackTrace();
			}
		}
	}

	public static String getLoginCallbackToJson(int code, String msg, Map<String, String> map){
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			// A missing userid makes data the empty string rather than an object, e.g.
			// {"code":1,"message":"fail","data":""}; map itself must not be null.
			if(map.get("userid")!=null){
				JSONObject mdata = new JSONObject();
				mdata.put("userid", map.get("userid"));
				// JSONObject escapes the values itself; a null phone is sent as "".
				mdata.put("phone", map.get("phone") == null ? "" : map.get("phone"));
				// JSONObject.put removes the key for a null value, so a null ticket leaves ticket
				// out of data, unlike phone.
				mdata.put("ticket", map.get("ticket"));
				mjson.put("data", mdata);
			}else{
				mjson.put("data", "");
			}
		} catch (JSONException e) {
			if (Assembly.showDebugLog)
				e.printStackTrace();
		}
		return mjson.toString();
	}

	public static String getLogoutCallbackToJson(int code, String msg, Map<String, String> map) {
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			// data is always the empty string; map is not read.
			mjson.put("data","");
		} catch (JSONException e) {
			if (Assembly.showDebugLog)
				e.printStackTrace();
		}
		return mjson.toString();
	}

	/**
	 * Same shape as the login reply. A null orderid or extend is sent as "", like phone.
	 */
	public static String getPayCallbackToJson(int code, String msg, Map<String, String> map) {
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			if(map.get("userid")!=null){
				JSONObject mdata = new JSONObject();
				mdata.put("userid", map.get("userid"));
				mdata.put("orderid", map.get("orderid") == null ? "" : map.get("orderid"));
				mdata.put("extend", map.get("extend") == null ? "" : map.get("extend"));
				// areaid and productid are not defaulted, so a null value leaves that key out of
				// data.
				mdata.put("areaid", map.get("areaid"));
				mdata.put("productid", map.get("productid"));
				mjson.put("data", mdata);
			} else {
				mjson.put("data", "");
			}
		} catch (JSONException e) {
			if (Assembly.showDebugLog)
				e.printStackTrace();
		}
		return mjson.toString();
	}

	public static String getConfigurationCallbackToJson(int code, String msg, String data){
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			// data is put as a string, so a JSON payload reaches Unity as an escaped string, not a
			// nested object; a null data removes the key.
			mjson.put("data", data);
		} catch (JSONException e) {
			if (Assembly.showDebugLog)
				e.printStackTrace();
		}
		return mjson.toString();
	}

	/**
	 * Produces the same output as getConfigurationCallbackToJson for the same arguments.
	 */
	public static String getPushIdCallbackToJson(int code, String msg, String data){
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			mjson.put("data", data);
		} catch (JSONException e) {
			if (Assembly.showDebugLog)
				e.printStackTrace();
		}
		return mjson.toString();
	}

	public static String getTicketCallbackToJson(int code, String msg, Map<String, String> data){
		JSONObject mjson = new JSONObject();
		try {
			mjson.put("code", code);
			mjson.put("message", msg);
			// Only the ticket entry is copied; any other entries in the map are dropped.
			if(data.get("ticket") != null){
				JSONObject mdata = new JSONObject();
				mdata.put("ticket", data.get("ticket"));
				mjson.put("data", mdata);
			}else{
				mjson.put("data", "");
			}
		} catch (JSONException e) {
			if (Assembly.showDebugLog)
				e.printStackTrace();
		}
		return mjson.toString();
	}

	/**
	 * Escapes a string for use inside a JSON string value.
	 * @param s
	 * @return
     */
	public static String string2Json(String s) {
		// Null and empty input both give ""; otherwise each character is copied, with quote,
		// backslash, slash and the five named control escapes replaced, e.g. a"b/c becomes
		// a\"b\/c. Other control characters pass through unchanged and no surrounding quotes are
		// added.
		if(s == null || s.equals(""))	return "";

		StringBuffer sb = new StringBuffer();
		for (int i=0; i<s.length(); i++) {
			char ch=s.charAt(i);
			switch (ch) {
				case '"':
					sb.append("\\\"");
					break;
				case '\\':
					sb.append("\\\\");
					break;
				case '/':
					sb.append("\\/");
					break;
				case '\b':
					sb.append("\\b");
					break;
				case '\f':
					sb.append("\\f");
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					sb.append(ch);
			}
		}
		return sb.toString();
	}
	
}
