/*
 * Adapts the IGHomeApi calls onto GamePlus static methods. Each GamePlus-specific callback is
 * wrapped so results reach the single IGHomeApi.Callback with code, message and data unchanged.
 * initialize should come first, since it passes the activity and game id to GamePlus.my_initGame.
 * pause, resume, showFloatIcon and destroy are empty.
 */
package com.quararex.ghome.sdk;

import android.app.Activity;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.quararex.ghome.sdk.common.IGHomeApi;

import java.util.HashMap;
import java.util.Map;

/**
 * GHome is GamePlus under another name: each call hands on to the GamePlus call of the same
 * purpose and answers through the callback. Calls GamePlus has no counterpart for do nothing.
 */
public class GHome implements IGHomeApi {
	/** doExtend has no GamePlus counterpart. */
	public static final int CODE_NOT_SUPPORTED = -1;

	/**
	 * One shared instance, created eagerly when the class loads; it keeps no state of its own.
	 */
	private static final GHome INSTANCE = new GHome();

	public static GHome getInstance() {
		return INSTANCE;
	}

	public void initialize(Activity activity, String gameId, Callback callback) {
		GamePlus.my_initGame(activity, gameId);
		// Reports success, code 0 with an empty map, as soon as my_initGame returns. The result of
		// GamePlus initialisation is not awaited.
		callback.callback(0, "", new HashMap<String, String>());
	}

	public void login(Activity activity, final Callback callback) {
		// Forwards GamePlus's code, message and data as is, so the caller sees GamePlus codes.
		GamePlus.my_loginView(activity, new LoginCallback() {
			public void callback(int code, String message, Map<String, String> data) {
				callback.callback(code, message, data);
			}
		});
	}

	/**
	 * No callback here, so the caller gets no result for setting the area.
	 */
	public void loginArea(Activity activity, String areaId) {
		GamePlus.my_setGameArea(activity, areaId);
	}

	public void logout(Activity activity, final Callback callback) {
		GamePlus.my_logout(activity, new LogoutCallback() {
			public void callback(int code, String message, Map<String, String> data) {
				callback.callback(code, message, data);
			}
		});
	}

	public void pay(Activity activity, String orderId, String areaId, String productId, String extend,
			final Callback callback) {
		GamePlus.my_payInGame(activity, orderId, areaId, productId, extend, new PayCallback() {
			public void callback(int code, String message, Map<String, String> data) {
				callback.callback(code, message, data);
			}
		});
	}

	public void getTicket(Activity activity, String appId, String areaId, final Callback callback) {
		GamePlus.my_getTicket(activity, appId, areaId, new GetTicketCallback() {
			public void callback(int code, String message, Map<String, String> data) {
				callback.callback(code, message, data);
			}
		});
	}

	public void getAreaConfig(Activity activity, Callback callback) {
		// The activity is not used. The configuration text is delivered inside a map, as shown in
		// configuration().
		GamePlus.my_getAreaConfiguration(configuration(callback));
	}

	public void getProductConfig(Activity activity, Callback callback) {
		GamePlus.my_getProductConfiguration(configuration(callback));
	}

	public void doExtend(Activity activity, int extendCode, Map<String, String> params, Callback callback) {
		// Always answers CODE_NOT_SUPPORTED at once, for any extendCode.
		callback.callback(CODE_NOT_SUPPORTED, "extend " + extendCode + " not supported", new HashMap<String, String>());
	}

	public void pause(Activity activity) {
	}

	public void resume(Activity activity) {
	}

	public void showFloatIcon(Activity activity, Boolean show, int position) {
	}

	public void destroy(Activity activity) {
	}

	private static ConfigurationCallback configuration(final Callback callback) {
		return new ConfigurationCallback() {
			public void callback(int code, String message, String data) {
				// The configuration string becomes the single entry under the key "data". For
				// example, data "{...}" arrives as {data={...}}.
				Map<String, String> map = new HashMap<String, String>();
				map.put("data", data);
				callback.callback(code, message, map);
			}
		};
	}
}
