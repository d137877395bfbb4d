/*
 * Static entry points of a game SDK client covering device activation, phone login, registration,
 * password and SMS flows, logout, in-game payment, ticket fetching and configuration downloads,
 * all sent asynchronously through GLRequestExecutor. Most account calls first go through
 * my_handshake, which makes sure Config.RANDOM_KEY and Config.TOKEN both exist. They then sign the
 * raw parameters with SignUtil, encrypt the URL-encoded body with DESUtil under RANDOM_KEY, post
 * it, and hand the response map to the caller's callback. Shared state lives in the static fields
 * here and in Config and Assembly, and login details persist in SharedPreferences through
 * setLoginInfo and getLoginInfo. my_initGame must run before the UI and payment entry points,
 * which throw IllegalStateException while Config.APP_ID is blank.
 */
package com.nornetia.gameplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.nornetia.gameplus.api.impl.network.GLPostRequest;
import com.nornetia.gameplus.api.impl.network.GLRequest;
import com.nornetia.gameplus.api.impl.network.GLRequestExecutor;
import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_activateCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_autoLoginCallback;
import com.nornetia.gameplus.callback.my_checkTokenCallback;
import com.nornetia.gameplus.callback.my_getCountryCodesCallback;
import com.nornetia.gameplus.callback.my_getSndaStatusCallback;
import com.nornetia.gameplus.callback.my_handshakeCallback;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.callback.my_registerCallback;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.callback.my_resetPasswordCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.exception.GamePlusExceptionHandler;
import com.nornetia.gameplus.impl.LoginUI;
import com.nornetia.gameplus.impl.PayActivity;
import com.nornetia.gameplus.impl.Unity3dWrapper;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.OrderModel;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.EnvUtil;
import com.nornetia.gameplus.util.IMEIUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ManifestUtil;
import com.nornetia.gameplus.util.PhoneInfoUtil;
import com.nornetia.gameplus.util.RSAUtil;
import com.nornetia.gameplus.util.RandomUtil;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.SignUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.quararex.ghome.sdk.gameapp.channel.GameAppChannelApi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Every member is static and there is no instance state, so all callers in the process share the
 * same key, token, login flag and game area.
 */
public class GamePlus {
    // 保存init成功状态的
    private static boolean initFlag = false;
    /**
     * In-memory login flag, written only by setLoginInfo. It starts false on every process start
     * and is never read back from SharedPreferences, so it stays false until setLoginInfo receives
     * a model with a non-null user id.
     */
    private static boolean isLogin = false;

    /**
     * Area chosen through my_setGameArea. Every full my_initGame clears it, and it is used in the
     * logout signature and by my_updateUserGameAreaInfo.
     */
    private static String gameArea = "";

    /**
     * 1. 初始化游戏信息，必须在其他接口之前调用。
     *
     * @param _context 当前Activity
     * @param _gameId  游戏分配的gameId.
     * @param _gamekey 游戏分配的密钥key.
     */
    public static void my_initGame(Activity _context, String _gameId, String _gamekey) {
        my_initGame(_context, _gameId);
    }

    /**
     * Records the game id and app version, activates the device, optionally installs the crash
     * handler and registers channel info. initFlag is set only after all of this, so a repeated
     * call with the same id returns early, while a call with a different id runs every step again.
     */
    public static void my_initGame(Activity _context, String _gameId) {
        LogDebugger.println("GamePlus.my_initGame() gameId=" + _gameId);
        if (_context == null || _gameId == null)
            throw new IllegalArgumentException("Parameter is null.");

        // Example: calling my_initGame(act, "100") twice returns early the second time, but a
        // later my_initGame(act, "200") re-initializes because APP_ID no longer matches.
        if (initFlag && Config.APP_ID.equals(_gameId))
            return;

        Config.APP_ID = _gameId;

        try {
            // A missing package only prints the stack trace and leaves Config.APP_VERSION as it
            // was.
            PackageInfo pi = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            Config.APP_VERSION = pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // SDK_VERSION falls back to Version.VERSION only when blank, so a value set earlier
        // through setSdkVersion survives init.
        if (StringUtils.isBlank(Config.SDK_VERSION)) {
            Config.SDK_VERSION = Version.VERSION;
        }

        // The context and market code are set before the activation request and before
        // getMarketCode is handed to GameAppChannelApi further down.
        EnvUtil.setApplicationContext(_context);
        ManifestUtil.initMarketCode(_context);

        // 尝试激活
        my_activate(_context, null);

        // Replaces the process-wide default uncaught exception handler, which is built with the
        // application context rather than the Activity.
        if (Assembly.sendReportWhenCrash) {
            GamePlusExceptionHandler exceptionHandler = new GamePlusExceptionHandler(_context.getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(exceptionHandler);
        }

        // Any exception while saving channel info is only printed, so init still completes and
        // sets initFlag.
        try {
            PackageInfo pi = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
            GameAppChannelApi.saveGameAppChannelInfo(_context.getPackageName(), pi.versionCode, pi.versionName, GamePlus.getMarketCode(), "", "", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Because init is marked done last, a call that throws before this point is run again in
        // full the next time.
        initFlag = true;
        // Every full init clears gameArea, so my_setGameArea has to be called again afterwards.
        gameArea = "";
    }

    /**
     * 2. 登陆登陆UI，默认为非全屏，横屏展示。
     *
     * @param _act      当前的Activity
     * @param _callback 登陆结果返回后的回调
     * @see GamePlus#my_loginView(Activity, LoginCallback, boolean, boolean)
     */
    public static void my_loginView(Activity _act, LoginCallback _callback) {
        LogDebugger.println("GamePlus.my_loginView()");
        // Defaults both flags to false, which gives a non-fullscreen, landscape login UI.
        my_loginView(_act, _callback, false, false);
    }

    /**
     * 3. 登陆登陆UI，可配置是否全屏，横竖屏展示。
     *
     * @param _act          当前的Activity
     * @param _callback     登陆结果返回后的回调
     * @param _isFullscreen 是否全屏
     * @param _isPortrait   是否使用竖屏显示
     */
    public static void my_loginView(Activity _act, LoginCallback _callback, boolean _isFullscreen, boolean _isPortrait) {
        LogDebugger.println("GamePlus.my_loginView() _isFullscreen=" + _isFullscreen + ";_isPortrait=" + _isPortrait);
        // The callback may be null here, unlike in my_resetPwView, and is passed to LoginUI as it
        // is.
        if (_act == null)
            throw new IllegalArgumentException("Parameter is null.");
        // A blank APP_ID means my_initGame has not run. The check reads Config, not initFlag.
        if (StringUtils.isBlank(Config.APP_ID)) {
            throw new IllegalStateException("You shound invoke GamePlus.my_initGame() first.");
        }

        // The flags are stored in static Assembly fields, so they stay in effect for later UI
        // until another call changes them.
        Assembly.isFullscreen = _isFullscreen;
        Assembly.isPortrait = _isPortrait;

        // Example: _isFullscreen=true with _isPortrait=false still ends with
        // Assembly.isPortrait=true.
        if (Assembly.isFullscreen) {
            // 全屏强制竖屏
            Assembly.isPortrait = true;
        }

        LoginUI.showUI(_act, _callback);
    }

    /**
     * Same setup as my_loginView, but it requires a non-null callback and opens
     * LoginUI.showResetPwUI instead of the login screen.
     */
    public static void my_resetPwView(Activity _act, LoginCallback _callback, boolean _isFullscreen, boolean _isPortrait) {
        LogDebugger.println("GamePlus.my_loginView()");
        if (_act == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");
        if (StringUtils.isBlank(Config.APP_ID)) {
            throw new IllegalStateException("You shound invoke GamePlus.my_initGame() first.");
        }

        Assembly.isFullscreen = _isFullscreen;
        Assembly.isPortrait = _isPortrait;

        if (Assembly.isFullscreen) {
            // 全屏强制竖屏
            Assembly.isPortrait = true;
        }
        LoginUI.showResetPwUI(_act, _callback);
    }

    /**
     * 5. 注销用户
     *
     * @param _act      当前的Activity
     * @param _callback
     */
    public static void my_logout(final Activity _act, final LogoutCallback _callback) {

        // Clears local login data and reports success to the caller straight away. If a user was
        // logged in, it also tells the server asynchronously after a handshake, so that request
        // can finish after the callback has already run.
        LogDebugger.println("GamePlus.my_logout()");

        if (_act == null)
            throw new IllegalArgumentException("Parameter is null.");

        // Read before setLoginInfo(null) below erases the stored values. The captured user_id and
        // autokey are what the later logout request sends.
        final LoginInfoModel mLoginInfoModel = getLoginInfo(_act);

        final String user_id = mLoginInfoModel.getUserid();
        final String autokey = mLoginInfoModel.getAutokey();

        // 已经登录，回收服务器端的TOKEN.
        if (GamePlus.isLogin(_act)) {
            // Runs once the handshake has a token. If the handshake fails it returns without
            // sending a request and without resetting the key.
            my_handshakeCallback handCallback = new my_handshakeCallback() {
                @Override
                public void callback(Map<?, ?> data) {

                    if (data == null || data.get("code") == null
                            || !"0".equals(data.get("code"))) {
                        return;
                    }

                    String sign = "";
                    // The signed string uses raw values with keys in alphabetical order, like the
                    // other signed strings in this class, while the posted body uses URL-encoded
                    // values.
                    String str = "area=" + GamePlus.my_getGameArea() + "&autokey=" + autokey + "&user_id=" + user_id;

                    sign = SignUtil.sign(str);

                    String postStr = "area=" + EncoderUtil.encode(GamePlus.my_getGameArea())
                            + "&autokey=" + EncoderUtil.encode(autokey) + "&user_id=" + EncoderUtil.encode(user_id);

                    try {
                        // If encryption throws, an empty body is still posted together with the
                        // signature.
                        postStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
                    } catch (Exception e) {
                        e.printStackTrace();
                        postStr = "";
                    }

                    // Whatever the server answers, resetSecureKey discards the key and token, so
                    // the next handshake negotiates new ones.
                    GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getLogoutUrl(), postStr, sign) {
                        @Override
                        protected void onSuccess(Map<?, ?> map) {
                            // Init seckey.
                            GamePlus.resetSecureKey();
                        }

                        @Override
                        protected void onFailure(Map<?, ?> map) {
                            // Init seckey.
                            GamePlus.resetSecureKey();
                        }
                    });
                }
            };

            my_handshake(_act, handCallback);
        }

        // 注销用户登录信息
        setLoginInfo(_act, null);

        // 注销后回调
        _act.runOnUiThread(new Runnable() {
            // Always reports code 0 with an empty map, both to the Java callback and through
            // Unity3dWrapper.sendMessage, regardless of the server-side logout result.
            public void run() {
                if (_callback != null)
                    _callback.callback(0, "", new HashMap<String, String>());

                String clickJson = Unity3dWrapper.getLogoutCallbackToJson(0, "",
                        new HashMap<String, String>());
                Unity3dWrapper.sendMessage(Unity3dWrapper.LOGOUT_CALLBACK, clickJson);
            }
        });

    }

    /**
     * 8. 售卖逻辑的供接口
     *
     * @param _context  当前Context
     * @param _orderid  订单ID
     * @param _areaId   游戏分服的区ID
     * @param _productId
     * @param _extend
     * @param _callback 购买结果返回的回调
     */
    public static void my_payInGame(final Activity _context, final String _orderid, final String _areaId,
                                    final String _productId, final String _extend, final PayCallback _callback) {
        // Opens PayActivity with an OrderModel. When that activity raises its exit event, it
        // queries the payment result with the current token and reports to both _callback and
        // Unity3dWrapper with code 0 (success), -2 (not yet successful) or -1 (no response).
        LogDebugger.println("GamePlus.my_payInGame() orderid=" + _orderid + ";areaid=" + _areaId + ";productid="
                + _productId + ";extend=" + _extend + ";marketCode=" + ManifestUtil.getMarketCode());
        // _orderid and _extend may be null. Only the context, the area and a non-empty product id
        // are required.
        if (_context == null || _areaId == null || _productId == null || _productId.length() < 1)
            throw new IllegalArgumentException("Parameter is wrong.");
        if (StringUtils.isBlank(Config.APP_ID)) {
            throw new IllegalStateException("You shound invoke GamePlus.my_initGame() first.");
        }

        // Without a token the user only sees a toast, and neither the callback nor Unity3dWrapper
        // is notified.
        if (StringUtils.isNull(Config.TOKEN)) {
            ToastUtil.showMessage(_context, "请您先登录。");
            return;
        }

        Intent intent = new Intent(_context, PayActivity.class);

        // Device id, SIM id and MAC are read now, when the order is created, and travel to
        // PayActivity inside the OrderModel extra.
        OrderModel mOrderModel = new OrderModel();
        mOrderModel.setAppid(Config.APP_ID);
        mOrderModel.setAreaid(_areaId);
        mOrderModel.setChannel(ManifestUtil.getMarketCode());
        mOrderModel.setExtend(_extend);
        mOrderModel.setOrderid(_orderid);
        mOrderModel.setProductid(_productId);
        mOrderModel.setDeviceid(IMEIUtil.getDeviceIdAndroidId(_context));
        mOrderModel.setSimid(IMEIUtil.getSimId(_context));
        mOrderModel.setMac(IMEIUtil.getMac(_context));

        intent.putExtra("orderData", mOrderModel);
        // PayActivity.event is a single static slot, so a second payment started before the first
        // activity exits replaces the earlier handler.
        PayActivity.event = new PayActivity.ExitPayActivityEvent() {
            @Override
            public void onEvent() {

                // The user id is read when the activity exits, not when the payment started.
                String userid = getLoginInfo(_context).getUserid();

                final Map<String, String> retMap = new HashMap<String, String>();
                retMap.put("orderid", _orderid);
                retMap.put("areaid", _areaId);
                retMap.put("productid", _productId);
                retMap.put("extend", _extend);
                retMap.put("userid", userid);

                // 获取购买结果
                GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getPayResultUrl(Config.TOKEN), "", "") {

                    @Override
                    protected void onSuccess(Map<?, ?> map) {

                        // Result handling runs on the UI thread because it shows toasts and calls
                        // the game's callback.
                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 0:成功 -1：失败 -2 未知
                                String data = (String) map.get("data");
                                if (data == null) {
                                    ToastUtil.showMessage(_context, "购买暂未成功。");
                                    if (_callback != null)
                                        _callback.callback(-2, "购买暂未成功。", retMap);

                                    String clickJson = Unity3dWrapper.getPayCallbackToJson(-2, "购买暂未成功。", retMap);
                                    Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, clickJson);
                                    return;
                                }

                                JSONObject json;
                                try {
                                    json = new JSONObject(data);
                                    String status = json.get("result").toString();
                                    String message = json.get("message").toString();

                                    // Example: data {"result":0,"message":""} gives code 0, with
                                    // the default success text when StringUtils.isNull reports the
                                    // message empty. A result of 1 gives -2.
                                    if ("0".equals(status)) {
                                        if (StringUtils.isNull(message)) {
                                            message = "购买成功。";
                                        }
                                        if (_callback != null)
                                            _callback.callback(0, message + "", retMap);

                                        String clickJson = Unity3dWrapper.getPayCallbackToJson(0, message + "", retMap);
                                        Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, clickJson);
                                    } else {
                                        if (_callback != null)
                                            _callback.callback(-2, "购买暂未成功。", retMap);

                                        String clickJson = Unity3dWrapper.getPayCallbackToJson(-2, "购买暂未成功。", retMap);
                                        Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, clickJson);
                                    }

                                } catch (Exception e) {

                                    // Missing result or message keys, or malformed JSON, end up
                                    // here as -2.
                                    ToastUtil.showMessage(_context, "购买暂未成功。");
                                    if (_callback != null)
                                        _callback.callback(-2, "购买暂未成功。", retMap);

                                    String clickJson = Unity3dWrapper.getPayCallbackToJson(-2, "购买暂未成功。", retMap);
                                    Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, clickJson);

                                    e.printStackTrace();
                                }

                            }
                        });

                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {

                        _context.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A null failure map is reported as a network timeout (-1). A
                                // non-null one is reported as not yet successful (-2).
                                if (map == null) {
                                    ToastUtil.showMessage(_context, "网络超时，请稍候再试。");
                                    if (_callback != null)
                                        _callback.callback(-1, "网络超时，请稍候再试。", retMap);

                                    String clickJson = Unity3dWrapper.getPayCallbackToJson(-1, "网络超时，请稍候再试。", retMap);
                                    Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, clickJson);
                                } else {
                                    ToastUtil.showMessage(_context, "购买暂未成功。");
                                    if (_callback != null)
                                        _callback.callback(-2, "购买暂未成功。", retMap);

                                    String clickJson = Unity3dWrapper.getPayCallbackToJson(-2, "购买暂未成功。", retMap);
                                    Unity3dWrapper.sendMessage(Unity3dWrapper.PAY_CALLBACK, clickJson);
                                }

                            }
                        });

                    }

                });

            }
        };
        // The exit handler is assigned before the activity starts, so it is already in place when
        // the activity raises its event.
        _context.startActivity(intent);
    }

    /**
     * 手机号登录
     *
     * @param _context
     * @param _callback my_loginCallback
     */
    public static void my_login(final Context _context, final my_loginCallback _callback, final String phoneStr,
                                final String password) {
        // Handshakes first. A failed handshake passes its own map to the callback; otherwise the
        // server's response map is handed through unchanged on both success and failure.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final String deviceid = IMEIUtil.getDeviceIdAndroidId(_context);

        final my_loginCallback callback = _callback;

        my_handshakeCallback handCallback = new my_handshakeCallback() {

            @Override
            public void callback(Map<?, ?> data) {

                if (data == null || data.get("code") == null
                        || !"0".equals(data.get("code"))) {

                    callback.callback(data);
                    return;
                }

                String sign = "";
                // Signs raw deviceid, password and phone in alphabetical key order. The body lists
                // the same fields URL-encoded and in a different order.
                String str = "deviceid=" + deviceid + "&password=" + password + "&phone=" + phoneStr;

                sign = SignUtil.sign(str);

                String postStr = "phone=" + EncoderUtil.encode(phoneStr) + "&password="
                        + EncoderUtil.encode(password) + "&deviceid=" + EncoderUtil.encode(deviceid);

                try {
                    // An encryption failure leaves an empty body, which is still posted.
                    postStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postStr = "";
                }

                GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getLoginUrl(), postStr, sign) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        callback.callback(map);
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        callback.callback(map);
                    }
                });

            }
        };

        my_handshake(_context, handCallback);
    }

    /**
     * 设备激活，激活成功后不再重复上报
     *
     * @param _act        当前的Activity
     * @param _callback
     */
    public static void my_activate(final Activity _act, final my_activateCallback _callback) {
        // Reports the device only once. A stored KEY_ACTIVATOR_FLAG skips the request and returns
        // a synthetic map; otherwise device info is posted and the flag is saved only when
        // onSuccess fires.
        if (_act == null)
            throw new IllegalArgumentException("Parameter is null.");

        boolean isActivator = SharedPreferencesUtil.getSharedPreferencesValue(_act, Config.KEY_ACTIVATOR_FLAG, false);

        // The asynchronous success handler stores the flag through this application context, not
        // through _act.
        final Context ctx = _act.getApplicationContext();

        if (!isActivator) {

            final my_activateCallback callback = _callback;

            final String data = PhoneInfoUtil.getInfoJson(_act);

            final String deviceid = IMEIUtil.getDeviceIdAndroidId(_act) + "";
            LogDebugger.info("deviceid", "deviceid " + deviceid);
            // This request is neither signed nor encrypted and does not wait for a handshake, so
            // my_initGame can send it before any token exists.
            String sign = "";
            String postStr = "data=" + EncoderUtil.encode(data) + "&deviceid=" + EncoderUtil.encode(deviceid)
                    + "&type=android";

            GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getActiveUrl(), postStr, sign) {

                @Override
                protected void onSuccess(Map<?, ?> map) {
                    // Only onSuccess sets the flag. After a failed report it stays false, and the
                    // next call, including the one inside my_initGame, tries again.
                    SharedPreferencesUtil.setSharedPreferences(ctx, Config.KEY_ACTIVATOR_FLAG, true);
                    if (callback != null)
                        callback.callback(map);
                }

                @Override
                protected void onFailure(Map<?, ?> map) {
                    if (callback != null)
                        callback.callback(map);
                }
            });
        } else {
            // The synthetic map is shaped like a server response: code "0" and a data string whose
            // result is 1.
            Map<String, String> mapdata = new HashMap<String, String>();
            mapdata.put("code", "0");
            mapdata.put("message", "");
            mapdata.put("data", "{\"result\" : 1,\"message\" : \"已激活\"}");
            if (_callback != null)
                _callback.callback(mapdata);
        }
    }

    /**
     * 手机注册
     *
     * @param _context
     * @param _callback my_registerCallback
     */
    public static void my_register(Context _context, my_registerCallback _callback, String phoneStr, String code,
                                   String password) {
        // Needs the phone, SMS code and password, and adds safe_switch=1 to both the signed string
        // and the encrypted body.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_registerCallback callback = _callback;

        final String deviceid = IMEIUtil.getDeviceIdAndroidId(_context);

        final String _code = code;
        final String _password = password;
        final String _phoneStr = phoneStr;

        my_handshakeCallback handCallback = new my_handshakeCallback() {

            @Override
            public void callback(Map<?, ?> data) {

                if (data == null || data.get("code") == null
                        || !"0".equals(data.get("code"))) {

                    callback.callback(data);
                    return;
                }

                String sign = "";
                // Signed key order is code, deviceid, password, phone, safe_switch, each with its
                // raw value.
                String str = "code=" + _code + "&deviceid=" + deviceid + "&password=" + _password + "&phone="
                        + _phoneStr + "&safe_switch=1";

                sign = SignUtil.sign(str);

                String postStr = "phone=" + EncoderUtil.encode(_phoneStr) + "&code=" + EncoderUtil.encode(_code)
                        + "&password=" + EncoderUtil.encode(_password) + "&deviceid=" + EncoderUtil.encode(deviceid)
                        + "&safe_switch=1";

                try {
                    postStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postStr = "";
                }

                GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getRegisterUrl(), postStr, sign) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        callback.callback(map);
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        callback.callback(map);
                    }
                });

            }
        };

        my_handshake(_context, handCallback);
    }

    /**
     * 自动登录
     *
     * @param _context
     * @param _callback my_autoLoginCallback
     */
    public static void my_autoLogin(Context _context, my_autoLoginCallback _callback, String user_id, String autokey) {
        // Signs and sends only the autokey and the device id after the handshake. The response map
        // reaches the callback unchanged.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_autoLoginCallback callback = _callback;

        final String deviceid = IMEIUtil.getDeviceIdAndroidId(_context);
        final String _autokey = autokey;

        my_handshakeCallback handCallback = new my_handshakeCallback() {

            @Override
            public void callback(Map<?, ?> data) {

                if (data == null || data.get("code") == null
                        || !"0".equals(data.get("code"))) {

                    callback.callback(data);
                    return;
                }

                String sign = "";
                String str = "autokey=" + _autokey + "&deviceid=" + deviceid;

                sign = SignUtil.sign(str);

                // Same fields as the signed string, URL-encoded, then encrypted with RANDOM_KEY
                // below.
                String postStr = "autokey=" + EncoderUtil.encode(_autokey) + "&deviceid=" + EncoderUtil.encode(deviceid);

                try {
                    postStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postStr = "";
                }
                LogDebugger.info("my_autoLogin", "postStr " + postStr);
                GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getAutoLoginUrl(), postStr, sign) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        callback.callback(map);
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        callback.callback(map);
                    }
                });

            }
        };

        my_handshake(_context, handCallback);
    }

    /**
     * 手机注册之前查询手机是否已被注册
     *
     * @param _context
     * @param _callback my_isRegisterCallback
     */
    public static void my_isRegister(Context _context, my_isRegisterCallback _callback, String phoneStr) {
        // Posts the URL-encoded phone directly, with no handshake, signature or encryption, so no
        // token is needed first.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_isRegisterCallback callback = _callback;

        String sign = "";

        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getIsRegisterUrl(), "phone="
                + EncoderUtil.encode(phoneStr), sign) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                callback.callback(map);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                callback.callback(map);
            }
        });

    }

    /**
     * 获取短信验证码
     *
     * @param _context
     * @param _callback my_requestSmsCodeCallback
     */
    public static void my_requestSmsCode(Context _context, my_requestSmsCodeCallback _callback, String phoneStr,
                                         String type) {
        // Signs the raw phone and type, then posts them encrypted once the handshake has a token.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_requestSmsCodeCallback callback = _callback;

        final String _type = type;
        final String _phoneStr = phoneStr;

        my_handshakeCallback handCallback = new my_handshakeCallback() {

            @Override
            public void callback(Map<?, ?> data) {

                if (data == null || data.get("code") == null
                        || !"0".equals(data.get("code"))) {

                    callback.callback(data);
                    return;
                }

                String sign = "";
                String str = "phone=" + _phoneStr + "&type=" + _type;

                sign = SignUtil.sign(str);

                String postStr = "phone=" + EncoderUtil.encode(_phoneStr) + "&type=" + EncoderUtil.encode(_type);

                try {
                    postStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postStr = "";
                }

                GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getRequestSmsCodeUrl(), postStr, sign) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        callback.callback(map);
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        callback.callback(map);
                    }
                });

            }
        };

        my_handshake(_context, handCallback);

    }

    /**
     * 获取注册阶段短信验证码
     *
     * @param _context
     * @param _callback my_requestSmsCodeCallback
     */
    public static void my_requestRegisterSmsCode(Context _context, my_requestSmsCodeCallback _callback, String phoneStr) {
        // Same flow as my_requestSmsCode, with only the phone field, posted to the register SMS
        // URL.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_requestSmsCodeCallback callback = _callback;

        final String _phoneStr = phoneStr;

        my_handshakeCallback handCallback = new my_handshakeCallback() {

            @Override
            public void callback(Map<?, ?> data) {

                if (data == null || data.get("code") == null
                        || !"0".equals(data.get("code"))) {

                    callback.callback(data);
                    return;
                }

                String sign = "";
                String str = "phone=" + _phoneStr;

                sign = SignUtil.sign(str);

                String postStr = "phone=" + EncoderUtil.encode(_phoneStr);

                try {
                    postStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postStr = "";
                }

                GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getRequestRegisterSmsCodeUrl(), postStr,
                        sign) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        callback.callback(map);
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        callback.callback(map);
                    }
                });

            }
        };

        my_handshake(_context, handCallback);

    }

    /**
     * 修改密码
     *
     * @param _context
     * @param _callback my_resetPasswordCallback
     */
    public static void my_resetPassword(Context _context, my_resetPasswordCallback _callback, String phoneStr,
                                        String password, String code) {
        // Unlike my_register, no device id appears in the signed string or in the body.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_resetPasswordCallback callback = _callback;
        final String _code = code;
        final String _password = password;
        final String _phoneStr = phoneStr;

        my_handshakeCallback handCallback = new my_handshakeCallback() {

            @Override
            public void callback(Map<?, ?> data) {

                if (data == null || data.get("code") == null
                        || !"0".equals(data.get("code"))) {

                    callback.callback(data);
                    return;
                }

                String sign = "";
                // -----------------SIGNATURE-------------------------------
                String str = "code=" + _code + "&password=" + _password + "&phone=" + _phoneStr + "&safe_switch=1";

                sign = SignUtil.sign(str);
                // --------------------------------------------

                String postStr = "phone=" + EncoderUtil.encode(_phoneStr) + "&code=" + EncoderUtil.encode(_code)
                        + "&password=" + EncoderUtil.encode(_password) + "&safe_switch=1";

                // The encrypted body replaces the plain one. On failure an empty body is posted
                // with the signature.
                try {
                    postStr = DESUtil.des3encrypt(postStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    postStr = "";
                }

                GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getResetPasswordUrl(), postStr, sign) {
                    @Override
                    protected void onSuccess(Map<?, ?> map) {
                        callback.callback(map);
                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        callback.callback(map);
                    }
                });

            }
        };

        my_handshake(_context, handCallback);
    }

    /**
     * 上传激活后的激活码，校验激活码是否有效
     *
     * @param _context
     * @param _callback my_activateCodeCallback
     */
    public static void my_activateCode(Context _context, my_activateCodeCallback _callback, String phoneStr, String code) {
        // Sends the phone and activation code in plain URL-encoded form, with an empty signature
        // and no handshake.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_activateCodeCallback callback = _callback;

        String sign = "";

        String postStr = "phone=" + EncoderUtil.encode(phoneStr) + "&activation=" + EncoderUtil.encode(code);

        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getActivateCheckUrl(), postStr, sign) {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                callback.callback(map);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                callback.callback(map);
            }
        });

    }

    /**
     * 获取国家区号列表
     *
     * @param _context
     * @param _callback my_getCountryCodesCallback
     */
    public static void my_getCountryCodes(Context _context, my_getCountryCodesCallback _callback) {
        // Posts an empty body without a handshake. The raw response map goes to the callback.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_getCountryCodesCallback callback = _callback;

        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getCountryCodesUrl(), "", "") {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                callback.callback(map);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                callback.callback(map);
            }
        });

    }

    /**
     * Same pattern as my_getCountryCodes, sent to getSndaStatusUrl.
     */
    public static void my_getSndaStatus(Context _context, my_getSndaStatusCallback _callback) {
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_getSndaStatusCallback callback = _callback;

        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getSndaStatusUrl(), "", "") {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                callback.callback(map);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                callback.callback(map);
            }
        });

    }

    /**
     * Fetches a ticket for a game and area. After the handshake it sends an encrypted, signed GET,
     * decrypts the reply with RANDOM_KEY and returns the ticket in retMap. Codes are 0, the
     * server's own code, -2 for a handshake or parse failure, or -1 when the request fails.
     */
    public static void my_getTicket(Context _context, String _gameId, String _areaId, GetTicketCallback _callback) {
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final GetTicketCallback callback = _callback;

        final String deviceid = IMEIUtil.getDeviceIdAndroidId(_context);
        final String gameId = _gameId;
        final String areaId = _areaId;

        final String simid = IMEIUtil.getSimId(_context);

        // seq is the current time in milliseconds, fixed when my_getTicket is called. It is signed
        // and sent without URL encoding.
        final String seq = "" + System.currentTimeMillis();

        // retMap always carries a ticket key, empty unless a ticket was parsed, so callers can
        // read it on every path.
        final Map<String, String> retMap = new HashMap<String, String>();
        retMap.put("ticket", "");

        my_handshakeCallback handCallback = new my_handshakeCallback() {

            @Override
            public void callback(Map<?, ?> data) {

                if (data == null || data.get("code") == null
                        || !"0".equals(data.get("code"))) {
                    callback.callback(-2, "获取票据失败", retMap);
                    return;
                }

                String sign = "";

                // Config.TOKEN is read when the handshake callback runs, possibly just after the
                // handshake set it. It goes unencoded into the signed string, the body and the
                // URL.
                String str = "appid=" + gameId + "&areaid=" + areaId + "&deviceid=" + deviceid + "&seq=" + seq
                        + "&simid=" + simid + "&token=" + Config.TOKEN;

                sign = SignUtil.sign(str);

                String desStr = "appid=" + EncoderUtil.encode(gameId) + "&areaid=" + EncoderUtil.encode(areaId)
                        + "&deviceid=" + EncoderUtil.encode(deviceid) + "&seq=" + seq + "&simid="
                        + EncoderUtil.encode(simid) + "&token=" + Config.TOKEN;

                try {
                    desStr = DESUtil.des3encrypt(desStr, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    desStr = "";
                }

                // The encrypted text is URL-encoded into the cipher query parameter, and token and
                // sign are appended as they are.
                String getStr = RequestConstant.getTicketUrl() + "?cipher=" + EncoderUtil.encode(desStr) + "&token="
                        + Config.TOKEN + "&sign=" + sign;

                GLRequestExecutor.doAsync(new GLRequest(getStr) {

                    @Override
                    protected void onSuccess(Map<?, ?> map) {

                        if (map != null && map.get("code") != null) {

                            if ("0".equals(map.get("code"))) {

                                String ret = (String) map.get("data");

                                try {
                                    // A decryption failure yields an empty string, which then
                                    // fails JSON parsing and is reported as -2 with 获取票据失败。.
                                    ret = DESUtil.des3decrypt(ret, Config.RANDOM_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ret = "";
                                }

                                JSONObject json;

                                try {
                                    json = new JSONObject(ret);
                                    if (map != null && map.get("code") != null) {

                                        if ("0".equals(map.get("code"))) {
                                            // The decrypted JSON wraps a data value that is parsed
                                            // a second time. Example: {"data":{"ticket":"abc"}}
                                            // yields ticket abc.
                                            String retdata = json.get("data").toString();

                                            JSONObject retjson = new JSONObject(retdata);

                                            String ticket = retjson.get("ticket").toString();

                                            retMap.put("ticket", ticket);

                                            if (callback != null)
                                                callback.callback(0, "", retMap);
                                        } else {
                                            if (callback != null)
                                                callback.callback(Integer.parseInt(map.get("code").toString()), map
                                                        .get("msg").toString(), retMap);
                                        }

                                    } else {
                                        if (callback != null)
                                            callback.callback(-2, "网络超时，请稍候再试。", retMap);
                                    }

                                } catch (Exception e) {

                                    if (callback != null)
                                        callback.callback(-2, "获取票据失败。", retMap);

                                    e.printStackTrace();

                                }

                            } else {
                                // A non-zero server code is converted with Integer.parseInt and
                                // reported together with the map's msg text.
                                if (callback != null)
                                    callback.callback(Integer.parseInt(map.get("code").toString()), map.get("msg")
                                            .toString(), retMap);
                            }

                        } else {
                            if (callback != null)
                                callback.callback(-2, "网络超时，请稍候再试。", retMap);
                        }

                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {

                        // When the request fails the code is -1, with the map's message if it has
                        // one and 获取票据失败 otherwise.
                        if (callback != null) {
                            if (map != null && map.get("message") != null)
                                callback.callback(-1, map.get("message").toString(), retMap);
                            else
                                callback.callback(-1, "获取票据失败", retMap);

                        }

                    }
                });

            }
        };
        my_handshake(_context, handCallback);
    }

    /**
     * Makes sure a session key and token exist before calling _callback. With both present it
     * answers at once with code "0"; otherwise it negotiates a new pair through two chained
     * requests and answers exactly once from inside them.
     */
    public static void my_handshake(final Context _context, my_handshakeCallback _callback) {

        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_handshakeCallback callback = _callback;

        // If either value is missing, resetSecureKey first creates a new RANDOM_KEY and clears
        // TOKEN, so the negotiation always starts from a fresh key.
        if (StringUtils.isNull(Config.RANDOM_KEY) || StringUtils.isNull(Config.TOKEN)) {

            // 重置SECKEY
            resetSecureKey();

            // Used for handshake failures that have no server map of their own. Its code "1" makes
            // every caller's "0" check fail.
            final Map<String, String> failureMap = new HashMap<String, String>();
            failureMap.put("code", "1");
            failureMap.put("message", "");
            failureMap.put("data", "");

            // 获取公钥
            GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getPublickeyUrl(), "", "") {

                @Override
                protected void onSuccess(Map<?, ?> map) {

                    if (map != null && map.get("code") != null && "0".equals(map.get("code"))) {

                        // The public key is read from the key field of the JSON string in data.
                        String dataStr = (String) map.get("data");
                        // 公钥
                        String key = JsonUtils.getValue(dataStr, "key");

                        // The client's random key is encrypted with the server's public key as
                        // randkey=<encoded key>. The handshake reply is later decrypted with that
                        // same RANDOM_KEY.
                        String rsaStr = RSAUtil.rsaEncrypt("randkey=" + EncoderUtil.encode(Config.RANDOM_KEY), key);

                        LogDebugger.info("RSA", "keykey " + key);

                        // 尝试握手
                        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getHandShakeUrl(), rsaStr, "") {

                            @Override
                            protected void onSuccess(Map<?, ?> map) {

                                if (map != null && map.get("code") != null && "0".equals(map.get("code"))) {

                                    String dataStr = (String) map.get("data");
                                    try {
                                        // TOKEN is written to Config before the callback runs, so
                                        // the caller's signed request that follows can use it.
                                        dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
                                        Config.TOKEN = JsonUtils.getValue(dataStr, "token");

                                        final Map<String, String> mapdata = new HashMap<String, String>();
                                        mapdata.put("code", "0");
                                        mapdata.put("message", "");
                                        mapdata.put("data", "{\"token\" : " + Config.TOKEN + "}");

                                        callback.callback(mapdata);
                                    } catch (Exception e) {
                                        // A decryption or parse failure reports failureMap and
                                        // leaves TOKEN empty from the earlier reset, so the next
                                        // call negotiates again.
                                        e.printStackTrace();
                                        callback.callback(failureMap);
                                    }

                                } else {

                                    // 重置SECKEY
                                    resetSecureKey();

                                    callback.callback(failureMap);
                                }

                            }

                            @Override
                            protected void onFailure(Map<?, ?> map) {

                                // 重置SECKEY
                                resetSecureKey();

                                // A network failure resets the key and passes the request's own
                                // failure map on unchanged.
                                callback.callback(map);
                            }
                        });

                    } else {

                        // 重置SECKEY
                        resetSecureKey();

                        // A public-key reply without code "0" also resets and forwards that reply
                        // map to the caller.
                        callback.callback(map);
                    }

                }

                @Override
                protected void onFailure(Map<?, ?> map) {

                    // 重置SECKEY
                    resetSecureKey();

                    callback.callback(map);
                }
            });

            return;
        }

        // 已经握手成功，TOKEN早已有了，直接返回。
        final Map<String, String> mapdata = new HashMap<String, String>();
        mapdata.put("code", "0");
        mapdata.put("message", "");
        mapdata.put("data", "{\"token\" : " + Config.TOKEN + "}");

        // 拿到了TOKEN,直接返回
        callback.callback(mapdata);
    }

    /**
     * 检查TOKEN是否有效
     *
     * @param _context
     * @param _callback my_checkTokenCallback
     */
    public static void my_checkToken(Context _context, my_checkTokenCallback _callback) {
        // With no token, the callback receives null at once and no request is made. Otherwise an
        // empty post goes to the check URL and its map is passed through.
        if (_context == null || _callback == null)
            throw new IllegalArgumentException("Parameter is null.");

        final my_checkTokenCallback callback = _callback;

        if (StringUtils.isNull(Config.TOKEN)) {
            callback.callback(null);
            return;
        }

        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getCheckTokenUrl(), "", "") {
            @Override
            protected void onSuccess(Map<?, ?> map) {
                callback.callback(map);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                callback.callback(map);
            }
        });

    }

    /**
     * 是否是发布环境
     *
     * @param isReleaseEnv
     */
    public static void setReleaseEnvironment(boolean isReleaseEnv) {
        // Sets Config.DOMAIN and Config.WEB_DOMAIN to the same host: the release host when true,
        // the QA host when false.
        LogDebugger.println("GamePlus.setReleaseEnvironment() " + isReleaseEnv);
        if (isReleaseEnv) {
            Config.DOMAIN = "https://api.sdk.example";
            Config.WEB_DOMAIN = "https://api.sdk.example";
        } else {
            Config.DOMAIN = "http://qa.api.sdk.example";
            Config.WEB_DOMAIN = "http://qa.api.sdk.example";
        }
    }

    /**
     * 设置渠道号
     *
     * @param marketCode
     */
    public static void setMarketCode(String marketCode) {
        // A blank code is ignored, leaving ManifestUtil.marketCode as it was.
        LogDebugger.println("GamePlus.setMarketCode() " + marketCode);
        if (!StringUtils.isBlank(marketCode))
            ManifestUtil.marketCode = marketCode;
    }

    /**
     * 设置SDK的版本
     *
     * @param sdkVersion
     */
    public static void setSdkVersion(String sdkVersion) {
        // A blank version is ignored. A non-blank one set before my_initGame is kept, because init
        // only fills a blank SDK_VERSION.
        LogDebugger.println("GamePlus.setSdkVersion() " + sdkVersion);
        if (!StringUtils.isBlank(sdkVersion))
            Config.SDK_VERSION = sdkVersion;
    }

    /**
     * 是否显示DEBUG日志
     *
     * @param enable
     */
    public static void setLogEnabled(boolean enable) {
        LogDebugger.println("GamePlus.setLogEnabled() " + enable);
        Assembly.showDebugLog = enable;
    }

    /**
     * Returns the in-memory flag maintained by setLoginInfo, without reading SharedPreferences.
     */
    public static boolean isLogin(Context _c) {
        return isLogin;
    }

    /**
     * 保存手机号、autokey、USERID、票据.
     *
     * @param _c
     * @param _m
     */
    public static void setLoginInfo(Context _c, LoginInfoModel _m) {
        // A null context does nothing, leaving both storage and isLogin untouched.
        if (_c == null)
            return;

        // A null model means logout: all four keys become empty strings and isLogin becomes false.
        if (_m == null) {
            SharedPreferencesUtil.setSharedPreferences(_c, Config.KEY_LOGIN_PHONE, "");
            SharedPreferencesUtil.setSharedPreferences(_c, Config.KEY_LOGIN_AUTOKEY, "");
            SharedPreferencesUtil.setSharedPreferences(_c, Config.KEY_LOGIN_USERID, "");
            SharedPreferencesUtil.setSharedPreferences(_c, Config.KEY_LOGIN_TICKET, "");

            isLogin = false;
        } else {
            // Each value has "" appended, so a null getter result is stored as the text "null".
            SharedPreferencesUtil.setSharedPreferences(_c, Config.KEY_LOGIN_PHONE, _m.getPhone() + "");
            SharedPreferencesUtil.setSharedPreferences(_c, Config.KEY_LOGIN_AUTOKEY, _m.getAutokey() + "");
            SharedPreferencesUtil.setSharedPreferences(_c, Config.KEY_LOGIN_USERID, _m.getUserid() + "");
            SharedPreferencesUtil.setSharedPreferences(_c, Config.KEY_LOGIN_TICKET, _m.getTicket() + "");

            // isLogin depends only on StringUtils.isNull of the model's user id. Phone, autokey
            // and ticket do not affect it.
            if (StringUtils.isNull(_m.getUserid()))
                isLogin = false;
            else
                isLogin = true;
        }
    }

    /**
     * Builds a fresh model from SharedPreferences on every call, with empty strings for keys never
     * written. It returns null only for a null context.
     */
    public static LoginInfoModel getLoginInfo(Context _c) {
        if (_c == null)
            return null;

        LoginInfoModel m = new LoginInfoModel();

        m.setPhone(SharedPreferencesUtil.getSharedPreferencesValue(_c, Config.KEY_LOGIN_PHONE, ""));
        m.setAutokey(SharedPreferencesUtil.getSharedPreferencesValue(_c, Config.KEY_LOGIN_AUTOKEY, ""));
        m.setUserid(SharedPreferencesUtil.getSharedPreferencesValue(_c, Config.KEY_LOGIN_USERID, ""));
        m.setTicket(SharedPreferencesUtil.getSharedPreferencesValue(_c, Config.KEY_LOGIN_TICKET, ""));

        return m;
    }

    /**
     * Called before each renegotiation and after logout or handshake failures. Clearing TOKEN is
     * what makes the next my_handshake negotiate again.
     */
    public static void resetSecureKey() {
        // Refresh seckey.
        Config.RANDOM_KEY = RandomUtil.getRandomKey();
        Config.TOKEN = "";
    }

    /**
     * Posts for the update URL of _gameVersion without a handshake and returns the data value as
     * text with code 0. Failures give -1 with the map's message, or 网络连接失败.
     */
    public static void my_getGameUpdateUrl(String _gameVersion, ConfigurationCallback _callback) {
        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getGameUpdateUrl(_gameVersion), "", "") {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                String data = map.get("data").toString();

                if (_callback != null)
                    _callback.callback(0, "", data);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                if (_callback != null)
                    if (map != null && map.get("message") != null)
                        _callback.callback(-1, map.get("message").toString(), "");
                    else
                        _callback.callback(-1, "网络连接失败", "");
            }
        });
    }

    /**
     * Handshakes, then requests the client configuration for this device and _channelCode. The
     * encrypted deviceid goes into the URL builder, and the signature goes with the request.
     */
    public static void my_getAppConfiguration(final Context _context, final String _channelCode, final ConfigurationCallback _callback) {

        my_handshakeCallback handCallback = new my_handshakeCallback() {

            @Override
            public void callback(Map<?, ?> data) {

                if (data == null || data.get("code") == null || !"0".equals(data.get("code"))) {

                    if (_callback != null)
                        _callback.callback(-2, "获取初始化配置信息失败。", "");
                    return;
                }

                final String deviceId = getDeviceId(_context);

                // The same deviceid=… text is both signed and encrypted.
                String signData = "deviceid=" + deviceId;

                String sign = SignUtil.sign(signData);

                String cipher = "";

                try {
                    cipher = DESUtil.des3encrypt(signData, Config.RANDOM_KEY);
                } catch (Exception e) {
                    e.printStackTrace();
                    cipher = "";
                }

                GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getAppConfigurationUrl(cipher, _channelCode), "", sign) {

                    @Override
                    protected void onSuccess(Map<?, ?> map) {

                        if (map != null && map.get("code") != null) {

                            if ("0".equals(map.get("code"))) {
                                String data = (String) map.get("data");

                                JSONObject mjson;
                                try {
                                    mjson = new JSONObject(data);
                                    // Only the clientConfigJson field is kept and decrypted with
                                    // RANDOM_KEY. A missing field or a decryption error gives ""
                                    // but is still reported as code 0.
                                    data = mjson.optString("clientConfigJson", "");

                                    data = DESUtil.des3decrypt(data, Config.RANDOM_KEY);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    data = "";
                                }

                                if (_callback != null)
                                    _callback.callback(0, "", data);

                            } else {
                                // A non-zero server code is passed on as an int together with the
                                // msg text.
                                if (_callback != null)
                                    _callback.callback(Integer.parseInt(map.get("code").toString()), map.get("msg").toString(), "");
                            }
                        } else {
                            // A null map or a missing code is reported as -1 with the timeout
                            // message.
                            if (_callback != null)
                                _callback.callback(-1, "网络超时，请稍候再试。", "");
                        }

                    }

                    @Override
                    protected void onFailure(Map<?, ?> map) {
                        if (_callback != null)
                            if (map != null && map.get("message") != null)
                                _callback.callback(-1, map.get("message").toString(), "");
                            else
                                _callback.callback(-1, "网络连接失败", "");
                    }
                });

            }
        };

        my_handshake(_context, handCallback);

    }

    /**
     * Same no-handshake pattern as my_getGameUpdateUrl, sent to the area configuration URL.
     */
    public static void my_getAreaConfiguration(ConfigurationCallback _callback) {

        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getAreaConfigurationUrl(), "", "") {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                String data = map.get("data").toString();

                if (_callback != null)
                    _callback.callback(0, "", data);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                if (_callback != null)
                    if (map != null && map.get("message") != null)
                        _callback.callback(-1, map.get("message").toString(), "");
                    else
                        _callback.callback(-1, "网络连接失败", "");
            }
        });
    }

    /**
     * Same no-handshake pattern, sent to the product configuration URL.
     */
    public static void my_getProductConfiguration(ConfigurationCallback _callback) {

        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getProductConfigurationUrl(), "", "") {

            @Override
            protected void onSuccess(Map<?, ?> map) {
                String data = map.get("data").toString();

                if (_callback != null)
                    _callback.callback(0, "", data);
            }

            @Override
            protected void onFailure(Map<?, ?> map) {
                if (_callback != null)
                    if (map != null && map.get("message") != null)
                        _callback.callback(-1, map.get("message").toString(), "");
                    else
                        _callback.callback(-1, "网络连接失败", "");
            }
        });
    }

    /**
     * Rejects a null context or an area that StringUtils.isNull reports empty, stores the area,
     * and immediately tries to push it to the server.
     */
    public static void my_setGameArea(Context _ctx, String game_area) {
        if (_ctx == null || StringUtils.isNull(game_area))
            throw new IllegalArgumentException("Parameter is null.");

        gameArea = game_area;
        my_updateUserGameAreaInfo(_ctx);
    }

    public static String my_getGameArea() {
        // Returns "" in place of null.
        if (gameArea == null)
            return "";
        return gameArea;
    }

    public static void my_updateUserGameAreaInfo(final Context _ctx) {
        if (_ctx == null)
            throw new IllegalArgumentException("Parameter is null.");

        // getLoginInfo cannot return null here, because _ctx was checked just above.
        String userid = GamePlus.getLoginInfo(_ctx).getUserid();

        // Does nothing unless the in-memory flag is set and both the area and the stored user id
        // are non-empty. Example: calling my_setGameArea before login stores the area but sends
        // nothing.
        if (!isLogin(_ctx) || StringUtils.isNull(GamePlus.my_getGameArea()) || StringUtils.isNull(userid)) {
            return;
        }

        String sign = "";

        final String deviceid = IMEIUtil.getDeviceIdAndroidId(_ctx) + "";
        LogDebugger.info("deviceid", "deviceid " + deviceid);

        // The body is neither signed nor encrypted, and no handshake is required.
        String postStr = "area=" + EncoderUtil.encode(GamePlus.my_getGameArea()) + "&deviceid="
                + EncoderUtil.encode(deviceid) + "&userid=" + EncoderUtil.encode(userid);
        // No handlers are overridden, so the result never reaches the caller.
        GLRequestExecutor.doAsync(new GLPostRequest(RequestConstant.getLoginAreaUrl(), postStr, sign) {
        });

    }

    public static String getDomain() {
        return Config.DOMAIN;
    }

    public static String getAppId() {
        return Config.APP_ID;
    }

    /**
     * Exposes the current session key, which changes on every resetSecureKey.
     */
    public static String getRandomKey() {
        return Config.RANDOM_KEY;
    }

    /**
     * Empty after resetSecureKey until a handshake succeeds.
     */
    public static String getToken() {
        return Config.TOKEN;
    }

    public static String getMarketCode() {
        return ManifestUtil.getMarketCode();
    }

    /**
     * The same device id that the account requests in this class sign and send.
     */
    public static String getDeviceId(Context _ctx) {
        return IMEIUtil.getDeviceIdAndroidId(_ctx);
    }

}
