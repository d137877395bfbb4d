/*
 * Bridges calls from Unity into GamePlus. Each public entry point stores its arguments in static
 * fields, records the Unity receiver name, and posts a message code to a Handler on the main
 * looper, which later reads those fields and calls the matching GamePlus method. Replies for init,
 * update URL, area and product configuration, push id and ticket go back as JSON through
 * Unity3dWrapper.sendMessage. Because arguments live in shared static fields rather than in the
 * Message, a second call of the same kind before the handler runs overwrites the first call's
 * values.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GetTicketCallback;

import java.util.Map;

/**
 * Unity3d entry point; calls are posted to the main thread.
 */
public class Unity3d {
	/**
	 * Message codes for mHandler's switch; each public entry point except setLogEnable posts
	 * exactly one of them.
	 */
	private static final int INIT_MSG = 1110;
	private static final int LOGIN_MSG = 1111;
	private static final int LOGOUT_MSG = 1112;
	private static final int PAY_MSG = 1113;
	private static final int LOGIN_EXTEND_MSG = 1114;
	private static final int GET_GAME_UPDATE_URL_MSG = 1115;
	private static final int GET_AREA_CONFIG_MSG = 1116;
	private static final int GET_PRODUCT_CONFIG_MSG = 1117;
	private static final int SET_GAME_AREA_MSG = 1118;
	private static final int DESTROY_MSG = 1119;
	private static final int GET_PUSH_ID_MSG = 1120;
	private static final int GET_TICKET_MSG = 1121;

	/**
	 * The handler reads whichever Activity is stored when the message runs, which is the one from
	 * the most recent call, not necessarily the call that posted it.
	 */
	static Activity act;
	static String orderid;
	static String areaId;
	static String productId;
	static String extend;
	static String gameId;
	static String gameVersion;

	/**
	 * Only the four-argument login writes these, and only to true when its string is "1"; any
	 * other string leaves the earlier value, e.g. a call with portrait "0" after one with "1"
	 * keeps isPortrait true.
	 */
	static boolean isFullscreen = false;
	static boolean isPortrait = false;

	/**
	 * Kept apart from gameId and areaId so getTicket does not overwrite the values that init, pay
	 * and setGameArea read.
	 */
	static String getTicketGameId;
	static String getTicketAreaId;

	/**
	 * Applies at once on the calling thread without posting a message; activity is not used.
	 */
	public static void setLogEnable(Activity activity, boolean enable) {
		GamePlus.setLogEnabled(enable);
	}

	/**
	 * No receiver name is set here, so the init reply goes to whatever unityMessageReceiver is
	 * currently stored.
	 */
	public static void init(Activity activity, String _gameId) {
		act = activity;
		gameId = _gameId;
		sendMessage(INIT_MSG);
	}

	public static void login(Activity activity, String unityObjectName) {
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		sendMessage(LOGIN_MSG);
	}
	
	public static void login(Activity activity, String unityObjectName, String fullScreen, String portrait){
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		if("1".equals(fullScreen))
			isFullscreen = true;
		if("1".equals(portrait))
			isPortrait = true;
		sendMessage(LOGIN_EXTEND_MSG);
	}

	public static void logout(Activity activity, String unityObjectName) {
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		sendMessage(LOGOUT_MSG);
	}

	/**
	 * The four order values are held in statics until PAY_MSG is handled.
	 */
	public static void pay(Activity activity, String orderid, String areaid,
			String productId, String extend, String unityObjectName) {
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		Unity3d.orderid = orderid;
		Unity3d.areaId = areaid;
		Unity3d.productId = productId;
		Unity3d.extend = extend;
		sendMessage(PAY_MSG);
	}

	public static void getGameUpdateUrl(Activity activity, String unityObjectName, String gameVersion){
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		Unity3d.gameVersion = gameVersion;
		sendMessage(GET_GAME_UPDATE_URL_MSG);
	}

	public static void getAreaConfiguration(Activity activity, String unityObjectName){
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		Unity3d.sendMessage(GET_AREA_CONFIG_MSG);
	}

	public static void getProductConfiguration(Activity activity, String unityObjectName){
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		Unity3d.sendMessage(GET_PRODUCT_CONFIG_MSG);
	}

	/**
	 * Writes the same areaId field that pay uses; no reply is sent back to Unity.
	 */
	public static void setGameArea(Activity activity, String areaId) {
		act = activity;
		Unity3d.areaId = areaId;
		sendMessage(SET_GAME_AREA_MSG);
	}

	public static void destroy(Activity activity) {
		act = activity;
		sendMessage(DESTROY_MSG);
	}

	public static void getPushId(Activity activity, String unityObjectName) {
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		sendMessage(GET_PUSH_ID_MSG);
	}

	public static void getTicket(Activity activity, String unityObjectName, String gameId, String areaId){
		Unity3dWrapper.unityMessageReceiver = unityObjectName;
		act = activity;
		Unity3d.getTicketGameId = gameId;
		Unity3d.getTicketAreaId = areaId;
		sendMessage(GET_TICKET_MSG);
	}

	/**
	 * Bound to the main looper, so every GamePlus call below runs on the UI thread whichever
	 * thread Unity called from, in the order the messages were posted.
	 */
	private static Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_MSG: {
				GamePlus.my_initGame(act, gameId);

				// The reply is sent right after my_initGame returns, with code 0 and an empty data
				// string.
				String result = "";
				Unity3dWrapper.sendMessage(Unity3dWrapper.INITIAL_CALLBACK,
						Unity3dWrapper.getConfigurationCallbackToJson(0, "", result));
			}
				break;
			case LOGIN_MSG: {
				// A null callback is passed, so this class sends no reply for login, logout or
				// pay.
				GamePlus.my_loginView(act, null);
			}
				break;
				case LOGIN_EXTEND_MSG:
					GamePlus.my_loginView(act, null, isFullscreen, isPortrait);
					break;
			case LOGOUT_MSG: {
				GamePlus.my_logout(act, null);
			}
				break;
			case PAY_MSG: {
				GamePlus.my_payInGame(act, orderid, areaId, productId, extend, null);
			}
				break;
				case GET_GAME_UPDATE_URL_MSG:
					// The result arrives in the ConfigurationCallback and is forwarded as code,
					// message and data JSON to the matching Unity method; area and product
					// configuration below work the same way.
					GamePlus.my_getGameUpdateUrl(gameVersion, new ConfigurationCallback() {
						@Override
						public void callback(int code, String message, String data) {
							Unity3dWrapper.sendMessage(Unity3dWrapper.GET_GAME_UPDATE_URL_CALLBACK,
									Unity3dWrapper.getConfigurationCallbackToJson(code, message, data));
						}
					});
					break;
				case GET_AREA_CONFIG_MSG:
					GamePlus.my_getAreaConfiguration(new ConfigurationCallback() {
						public void callback(int code, String message, String data) {
							Unity3dWrapper.sendMessage(Unity3dWrapper.GET_AREA_CONFIG_CALLBACK,
									Unity3dWrapper.getConfigurationCallbackToJson(code, message, data));
						}
					});
					break;
				case GET_PRODUCT_CONFIG_MSG:
					GamePlus.my_getProductConfiguration(new ConfigurationCallback() {
						@Override
						public void callback(int code, String message, String data) {
							Unity3dWrapper.sendMessage(Unity3dWrapper.GET_PRODUCT_CONFIG_CALLBACK,
									Unity3dWrapper.getConfigurationCallbackToJson(code, message, data));
						}
					});
					break;
				case SET_GAME_AREA_MSG:
					GamePlus.my_setGameArea(act, areaId);
					break;
				case GET_PUSH_ID_MSG:
					// Answers at once with code 0 and empty data, without asking GamePlus.
					Unity3dWrapper.sendMessage(Unity3dWrapper.GET_PUSH_ID_CALLBACK,
							Unity3dWrapper.getConfigurationCallbackToJson(0, "", ""));
					break;
				case GET_TICKET_MSG:
					// The ticket result arrives as a map; getTicketCallbackToJson keeps only its
					// ticket entry.
					GamePlus.my_getTicket(act, getTicketGameId, getTicketAreaId, new GetTicketCallback() {
						@Override
						public void callback(int code, String message, Map<String, String> params) {
							Unity3dWrapper.sendMessage(Unity3dWrapper.GET_TICKET_CALLBACK,
									Unity3dWrapper.getTicketCallbackToJson(code, message, params));
						}
					});
					break;
			}
		}
	};

	/**
	 * The Message carries only the code; all arguments travel through the static fields.
	 */
	private static void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}
	
}
