/*
 * Bridges a Unity game to the GHome SDK: each static entry point runs its GHome call on the
 * activity's UI thread, and results go back to Unity through UnitySendMessage. Methods that take a
 * messageReceiver store it in one shared static field before calling GHome. Each callback sends to
 * whatever receiver is stored when the callback fires, so a later call with another receiver also
 * redirects callbacks still pending. Callback results are packed into a JSON string with code,
 * message and data before they are sent.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;

import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.util.ReflectorUtil;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

public class Unity3d {
	/**
	 * GameObject name used for every callback; it stays empty until a method that takes
	 * messageReceiver has run on the UI thread.
	 */
	static String unityMessageReceiver = "";

	public static void sendUnityMessage(String method, String parameter) {
		try {
			LogDebugger.println(String.format(
					"Unity3d %s(%s);", method, parameter));
			// The Unity player class is reached by name through ReflectorUtil, with receiver,
			// method name and parameter as the three arguments of UnitySendMessage.
			ReflectorUtil.invoke("com.unity3d.player.UnityPlayer",
					"UnitySendMessage", unityMessageReceiver, method, parameter);
		} catch (UnsatisfiedLinkError e) {
			if (Assembly.showDebugLog) {
				e.printStackTrace();
			}
		}
	}

	public static void sendUnityMessage(String method, int code,
			String message, Map<String, String> data) {
		JSONObject mjson = new JSONObject();
		try {
			// For example, code 0, message "ok" and data {uid=1} produce a JSON object whose code
			// is 0, message is "ok" and data is {"uid":"1"}.
			mjson.put("code", code);
			mjson.put("message", message);
			if (data != null) {
				JSONObject mdata = new JSONObject(data);
				mjson.put("data", mdata);
			} else {
				// Null data becomes an empty string, not an empty object, so the Unity side sees a
				// different type for "data".
				mjson.put("data", "");
			}
			sendUnityMessage(method, mjson.toString());
		} catch (JSONException e) {
			if (Assembly.showDebugLog) {
				e.printStackTrace();
			}
		}
	}

	public static void initialize(final Activity activity,
			final String messageReceiver, final String gameId) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				// The receiver is set inside the runnable, so it changes only when the UI thread
				// runs it, not when initialize is called.
				unityMessageReceiver = messageReceiver;
				GHome.getInstance().initialize(activity, gameId,
						new IGHomeApi.Callback() {
							@Override
							public void callback(int code, String message,
									Map<String, String> data) {
								sendUnityMessage("GHInitializeCallback", code,
										message, data);
							}
						});
			}
		});
	}

	public static void login(final Activity activity,
			final String messageReceiver) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				unityMessageReceiver = messageReceiver;
				GHome.getInstance().login(activity, new IGHomeApi.Callback() {
					@Override
					public void callback(int code, String message,
							Map<String, String> data) {
						Log.e("", "GHome.getInstance().login callback");
						sendUnityMessage("GHLoginCallback", code, message, data);
					}
				});
			}
		});
	}
	
	/**
	 * This method, pause, resume, showFloatIcon and destroy take no callback and leave the stored
	 * receiver unchanged.
	 */
	public static void loginArea(final Activity activity,
			final String areaId) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GHome.getInstance().loginArea(activity, areaId);
			}
		});
    }


	public static void logout(final Activity activity,
			final String messageReceiver) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				unityMessageReceiver = messageReceiver;

				GHome.getInstance().logout(activity, new IGHomeApi.Callback() {

					@Override
					public void callback(int code, String message,
							Map<String, String> data) {
						sendUnityMessage("GHLogoutCallback", code, message,
								data);
					}
				});
			}
		});
	}

	public static void pay(final Activity activity,
			final String messageReceiver, final String orderId,
			final String areaId, final String productId, final String extend) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				unityMessageReceiver = messageReceiver;
				GHome.getInstance().pay(activity, orderId, areaId, productId,
						extend, new IGHomeApi.Callback() {

							@Override
							public void callback(int code, String message,
									Map<String, String> data) {
								sendUnityMessage("GHPayCallback", code,
										message, data);
							}
						});
			}
		});
	}

	public static void getTicket(final Activity activity,
			final String messageReceiver, final String appId,
			final String areaId) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				unityMessageReceiver = messageReceiver;
				GHome.getInstance().getTicket(activity, appId, areaId,
						new IGHomeApi.Callback() {

							@Override
							public void callback(int code, String message,
									Map<String, String> data) {
								sendUnityMessage("GHGetTicketCallback",
										code, message, data);
							}
						});
			}
		});
	}

	public static void pause(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GHome.getInstance().pause(activity);
			}
		});
	}

	public static void resume(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GHome.getInstance().resume(activity);
			}
		});
	}

	public static void showFloatIcon(final Activity activity, final Boolean flag,
			final int pos) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GHome.getInstance().showFloatIcon(activity, flag, pos);
			}
		});
	}

	public static void getAreaConfig(final Activity activity,
			final String messageReceiver) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				unityMessageReceiver = messageReceiver;
				GHome.getInstance().getAreaConfig(activity,
						new IGHomeApi.Callback() {

							@Override
							public void callback(int code, String message,
									Map<String, String> data) {
								sendUnityMessage("GHGetAreaConfigCallback",
										code, message, data);
							}
						});
			}
		});
	}
	
	public static void getProductConfig(final Activity activity,
			final String messageReceiver) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				unityMessageReceiver = messageReceiver;
				GHome.getInstance().getProductConfig(activity,
						new IGHomeApi.Callback() {

							@Override
							public void callback(int code, String message,
									Map<String, String> data) {
								sendUnityMessage("GHGetProductConfigCallback",
										code, message, data);
							}
						});
			}
		});
	}

	public static void doExtend(final Activity activity,
			final String messageReceiver, final int extendCode, final String param) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				unityMessageReceiver = messageReceiver;
				// param is a JSON object, e.g. {"key":"value"}, read into the params map. No param,
				// or one that is not a JSON object, leaves the map empty.
				Map<String, String> params = new HashMap<String, String>();
				// An error while copying keys keeps the entries added before it, and doExtend is
				// still called with that map.
				try {
					JSONObject mjson = new JSONObject(param);
					Iterator<String> keys = mjson.keys();
					while (keys.hasNext()) {
						String key = keys.next();
						// getString also accepts non-string JSON values and hands them to GHome as
						// text.
						params.put(key, mjson.getString(key));
					}
				} catch (Exception e) {
					if (Assembly.showDebugLog) {
						e.printStackTrace();
					}
				}
				GHome.getInstance().doExtend(activity, extendCode, params,
						new IGHomeApi.Callback() {

							@Override
							public void callback(int code, String message,
									Map<String, String> data) {
								sendUnityMessage("GHDoExtendCallback", code,
										message, data);
							}
						});
			}
		});
	}

	public static void destroy(final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				GHome.getInstance().destroy(activity);
			}
		});
	}
}
