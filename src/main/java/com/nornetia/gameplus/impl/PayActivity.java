/*
 * Hosts a web payment page in a WebView and bridges it to native features and several billing
 * SDKs. On creation it checks the login token, re-logging in with the stored autokey when the
 * token is stale, then loads the pay page with the order encrypted and signed into the URL, or
 * finishes on any failure. The page calls back through the "gameplus" JavaScript object: payment
 * entry points only store their arguments in fields and post a message code, and mHandler makes
 * the SDK call on the main thread by reading those fields. mmInit and unicomInit must run before
 * their pay calls, because the pay branches reuse values the init calls stored. Every exit goes
 * through finish, which fires the static ExitPayActivityEvent first.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import cn.egame.terminal.egameforonlinegame.EgameFee;
import cn.egame.terminal.egameforonlinegame.EgameFeeResultListener;

import com.anzhi.pay.utils.AnzhiPayments;
import com.anzhi.pay.utils.PaymentsInterface;
import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_autoLoginCallback;
import com.nornetia.gameplus.callback.my_checkTokenCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.model.OrderModel;
import com.nornetia.gameplus.network.RequestConstant;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.EncoderUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.SignUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;
import com.quararex.gsk.ui.WebViewGsk;
import com.unicom.dcLoader.Utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mm.purchasesdk.OnPurchaseListener;
import mm.purchasesdk.Purchase;

public class PayActivity extends Activity {

	/**
	 * Created in initUI and used by the bridge methods, the Handler and onDestroy; it stays null
	 * only if onCreate never ran.
	 */
	private WebViewGsk mWebView;
	private ProgressDialog mProgressBar;
	
	/**
	 * All message codes share one switch in mHandler, so every value here and in the market
	 * sections below must stay distinct.
	 */
	private static final int SHOW_PROGRESS = 0, REMOVE_PROGRESS = 1;
	private static final int MESSAGE_CHECK_SUCCESS = 2;
	private static final int MESSAGE_CHECK_FAILURE = 3;
	
	/**
	 * Static, so it is shared by every PayActivity instance; each onCreate overwrites it from the
	 * "orderData" extra, and the MESSAGE_CHECK_SUCCESS branch reads it.
	 */
	private static OrderModel mOrderModel;
	
	@JavascriptInterface
	public void alert(String message) {
		LogDebugger.println("web calling: alert");
		ToastUtil.showMessage(this, message);
	}

	/**
	 * javascript回调
	 */
	@JavascriptInterface
	public void invokeJs(String js) {
		// Accepts a bare script or one that already has the scheme; for example "f()" becomes
		// "javascript:f()" and "javascript:f()" is left as it is.
		if (!js.startsWith("javascript:")) {
			js = "javascript:" + js;
		}
		final String mJs = js;
		// Bridge calls arrive on a WebView worker thread, while loadUrl must run on the UI thread,
		// so the call is posted to the view.
		mWebView.post(new Runnable() {
			public void run() {
				mWebView.loadUrl(mJs);
			}
		});
	}
	
	@JavascriptInterface
	public void openBrowser(String url)
	{
		LogDebugger.println("web calling:openBrowser");
		// A null or empty URL is ignored, so no ACTION_VIEW intent is started for it.
		if(url != null && !"".equals(url))
		{
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
		}
	}
	
	@JavascriptInterface
	public void closeWindow(){
		LogDebugger.println("web calling: closeWindow");
		finish();
	}
	
	@JavascriptInterface
	public String getSimId()
	{
		LogDebugger.print("web calling:getSimId");
		// Starts as "" so that the page gets an empty string, never null, when the serial is null
		// or the lookup throws (for example without the phone-state permission).
		String simId = "";
		try {
			TelephonyManager telMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
			simId = telMgr.getSimSerialNumber();
			if (simId == null)
				simId = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
		LogDebugger.println("->"+simId);
		return simId;
	}
	
	@JavascriptInterface
	public String sendSms(String phoneNumbers, String content)
	{
		LogDebugger.println("web calling: sendSms");
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Returns "0" only when no SIM is present; "1" means the messages were handed to
		// SmsManager, which sends them asynchronously, not that they were delivered.
		if(tm.getSimState() == TelephonyManager.SIM_STATE_ABSENT)
		{
			return "0";
		}
		
		// A list such as "111,222" is split and sent to each number in turn; a string with no
		// comma is sent as a single number.
		if(phoneNumbers.indexOf(",")==-1) {
			doSendSms(phoneNumbers, content);
			return "1";
		}
		
		String [] pnoneNumberArray = phoneNumbers.split(",");
		for(String phoneNumber : pnoneNumberArray) {
			doSendSms(phoneNumber, content);
		}
		return "1";
	}
	
	@JavascriptInterface
	private void doSendSms(String phoneNumber, String content) {
		SmsManager smsManager = SmsManager.getDefault();
		// A broadcast PendingIntent with an empty Intent is passed as the sent-callback; no
		// receiver in this class listens for it.
		PendingIntent sentIntent = PendingIntent.getBroadcast(this, 0, new Intent(), 0);
		// Seventy characters is the single-part limit for UCS-2 text, so a longer body is split by
		// divideMessage, and each part goes out as its own message to the same number.
		if(content.length()>70)
		{
			List<String> msgs = smsManager.divideMessage(content);
			for(String msg : msgs)
			{
				smsManager.sendTextMessage(phoneNumber, null, msg, sentIntent, null);
			}
		}
		else
		{
			smsManager.sendTextMessage(phoneNumber, null, content, sentIntent, null);
		}
	}
	
	/**
	 * 网页后退
	 */
	@JavascriptInterface
	public void goBack()
	{
		// Does nothing when the history is empty, so the page cannot close the activity through
		// this call.
		if(mWebView.canGoBack())
		{
			LogDebugger.info("WebView", "goBack");
			mWebView.goBack();
		}
	}
	
	
	// MM MARKET
	private String mmappid, mmappkey;
	/**
	 * Written by mmPay and read by the MSG_MM_PAY branch; a second mmPay call before that branch
	 * runs overwrites the first call's values.
	 */
	private String mmpaycode, mmamount, mmorderid;
	private static final int MSG_MM_INIT = 1001, MSG_MM_PAY = 1002;
	@JavascriptInterface
	public void mmInit(String _mmappid, String _mmappkey) {
		// Only stores the credentials; Purchase.setAppInfo and init run later in the MSG_MM_INIT
		// branch on the main thread.
		LogDebugger.println("mmInit -> mmappid="+_mmappid+";mmappkey="+_mmappkey);
		mmappid = _mmappid;
		mmappkey = _mmappkey;
		sendMessage(MSG_MM_INIT);
	}
	@JavascriptInterface
	public void mmPay(String _mmappid, String _mmappkey, String _mmpaycode, String _amount, String _orderid) {
		// The app id and key parameters are not stored, so the order uses the credentials that an
		// earlier mmInit saved.
		LogDebugger.println("mmPay -> mmpaycode="+_mmpaycode+";amount="+_amount+";mmorderid="+_orderid);
		mmpaycode = _mmpaycode;
		mmamount = _amount;
		mmorderid = _orderid;
		sendMessage(MSG_MM_PAY);
	}

	// UNICOM MARKET
	private String unicomappid;
	private String unicomcpCode;
	private String unicomcpid;
	private String unicomcompany;
	private String unicomphone;
	private String unicomgame;
	private String unicomuid;

	/**
	 * Both flags start true and are only ever cleared by unicomInit, so once one is false it stays
	 * false for this activity instance.
	 */
	private boolean unicomsmspay = true;
	private boolean unicomcustompay = true;
	private String unicomurl;
	private String unicomvacCode;
	private String unicomcustomCode;
	private String unicomprops;
	private String unicommoney;
	private String unicomorderid;
	private static final int MSG_UNICOM_INIT = 1003, MSG_UNICOM_PAY = 1004;
	@JavascriptInterface
	public void unicomInit(String appid, String cpCode, String cpid, String company, String phone, String game, String uid, String smspay, String custompay) {
		LogDebugger.println("unicomInit -> appid="+appid+
				";cpCode="+cpCode+
				";cpid="+cpid+
				";company="+company+
				";phone="+phone+
				";game="+game+
				";uid="+uid+
				";smspay="+smspay+
				";custompay="+custompay);
		unicomappid = appid;
		unicomcpCode = cpCode;
		unicomcpid = cpid;
		unicomcompany = company;
		unicomphone = phone;
		unicomgame = game;
		unicomuid = uid;
		// Only the exact string "0" disables a mode; null, "1" or any other value leaves the
		// current flag as it is.
		if("0".equals(smspay)) {
			unicomsmspay = false;
		}
		if("0".equals(custompay)) {
			unicomcustompay = false;
		}
		sendMessage(MSG_UNICOM_INIT);
	}
	@JavascriptInterface
	public void unicomPay(String url, String vacCode, String customCode, String props, String money, String orderid) {
		// unicomuid is not passed here; the MSG_UNICOM_PAY branch uses the value that unicomInit
		// stored, so that call has to come first.
		LogDebugger.println("unicomPay -> url="+url+
				";vacCode="+vacCode+
				";customCode="+customCode+
				";props="+props+
				";money="+money+
				";orderid="+orderid);
		unicomurl = url;
		unicomvacCode = vacCode;
		unicomcustomCode = customCode;
		unicomprops = props;
		unicommoney = money;
		unicomorderid = orderid;
		sendMessage(MSG_UNICOM_PAY);
	}

	// AIYOUXI MARKET
	private static final int MSG_AIYOUXI_NORMAL_PAY = 1005;
	private static final int MSG_AIYOUXI_SMS_PAY = 1006;
	private String aiyouximoney;
	private String aiyouxiorderid;
	private String aiyouxiotherpay;
	@JavascriptInterface
	public void aiyouxiNormalPay(String money, String orderid) {
		LogDebugger.println("Aiyouxi aiyouxiNormalPay -> money="+money+";orderid="+orderid);
		aiyouximoney = money;
		aiyouxiorderid = orderid;
		sendMessage(MSG_AIYOUXI_NORMAL_PAY);
	}

	@JavascriptInterface
	public void aiyouxiSmsPay(String money, String orderid, String otherPay) {
		LogDebugger.println("Aiyouxi aiyouxiSmsPay -> money="+money+";orderid="+orderid+";otherPay="+otherPay);
		aiyouximoney = money;
		aiyouxiorderid = orderid;
		aiyouxiotherpay = otherPay;
		sendMessage(MSG_AIYOUXI_SMS_PAY);
	}
	
	// ANZHI MARKET
	private static final int MSG_ANZHI_PAY = 1009;
	private String anzhiappkey;
	private String anzhiappsecret;
	private String anzhiorderid;
	private String anzhidesc;
	private String anzhiwhich;
	private String anzhiprice;
	/**
	 * Holds the AnzhiPayments instance after a payment starts, so that onDestroy can unregister
	 * its callback; it stays null if anzhiPay was never handled.
	 */
	private Object pay;
	@JavascriptInterface
	public void anzhiPay(String appKey, String appSecret, String orderid, String desc, String which, String price) {
		LogDebugger.println("AnzhiPay -> price="+price+";appKey="+appKey+";orderid="+orderid+";desc="+desc+";which="+which);
		anzhiappkey = appKey;
		anzhiappsecret = appSecret;
		anzhiorderid = orderid;
		anzhidesc = desc;
		anzhiwhich = which;
		anzhiprice = price;
		sendMessage(MSG_ANZHI_PAY);
	}
	
	
	/**
	 * 退出支付页面时的回调事件
	 */
	public static ExitPayActivityEvent event = null;
	
	/**
	 * Set through the static field above and invoked from finish, so any holder is told about
	 * every way this screen closes.
	 */
	public interface ExitPayActivityEvent
	{
		/**
		 * 退出支付页面时的回调事件
		 */
		public abstract void onEvent();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        // The order is read after initUI but before checkToken, so it is set before any
        // check-result message can reach the handler.
        mOrderModel = (OrderModel)getIntent().getSerializableExtra("orderData");
        checkToken();
    }

    private void initUI()
    {
		// Must be requested before any content view is added, or the platform throws; initUI
		// therefore does this first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		mWebView = new WebViewGsk(this);
		WebSettings webSetting =mWebView.getSettings();
		// The pay page should not have passwords or form entries saved by the WebView.
		webSetting.setSavePassword(false);
		webSetting.setSaveFormData(false);
		webSetting.setSupportZoom(true);
		webSetting.setJavaScriptEnabled(true);
		
		// Exposes this activity to page scripts as window.gameplus; only the public methods
		// annotated @JavascriptInterface can be called from the page.
		mWebView.addJavascriptInterface(this, "gameplus");
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		mWebView.setHorizontalScrollBarEnabled(false); 
		mWebView.setVerticalScrollBarEnabled(true);
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mWebView.setScrollbarFadingEnabled(false);
		
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		addContentView(mWebView, params);
		
		// for progress bar
		addProgressbar();
    }
    
    /**
	 * 添加进度条
	 */
	protected void addProgressbar() {
		// Created here but shown and hidden only through the SHOW_PROGRESS and REMOVE_PROGRESS
		// messages.
		mProgressBar = new ProgressDialog(this);
		mProgressBar.setMessage("加载中, 请稍候...");
	}
    
	/**
	 * Every path ends in exactly one message: MESSAGE_CHECK_SUCCESS loads the pay page and
	 * MESSAGE_CHECK_FAILURE finishes the activity, since the callbacks may not run on the main
	 * thread.
	 */
	protected void checkToken() {
		LoginInfoModel mLoginInfoModel = GamePlus.getLoginInfo(this);
		final String userid = mLoginInfoModel.getUserid();
		final String autokey = mLoginInfoModel.getAutokey();
		// When the user is not logged in, the token is never checked and the screen closes with a
		// toast.
		if(GamePlus.isLogin(this)) {
			my_checkTokenCallback _callback = new my_checkTokenCallback() {
				@Override
				public void callback(Map<?, ?> data) {
					// A null map or a missing code is treated as a network timeout; any code other
					// than "0" shows the server message and fails.
					if (data!=null && data.get("code")!=null) {
						if (!"0".equals(data.get("code"))) {
							ToastUtil.showMessage(PayActivity.this, data.get("message")+"");
							sendMessage(MESSAGE_CHECK_FAILURE);
						} else {
							// With code "0" the payload must carry status "1" for the token to
							// count as valid; any other status, including a missing one, starts
							// the re-login path.
							String dataStr = (String) data.get("data");
							String status = JsonUtils.getValue(dataStr, "status");
							// token有效
							if ("1".equals(status)) {
								sendMessage(MESSAGE_CHECK_SUCCESS);
							}
							// token 无效 重新登陆
							else {
								// The stale key is cleared before my_autoLogin runs, and both
								// userid and autokey must be non-empty, or the user is asked to
								// log in.
								GamePlus.resetSecureKey();
								if (!StringUtils.isNull(userid) && !StringUtils.isNull(autokey)) {
									my_autoLoginCallback _autoLoginCallback = new my_autoLoginCallback() {
										@Override
										public void callback(Map<?, ?> data) {
											if (data!=null && data.get("code")!=null) {
												if (!"0".equals(data.get("code"))) {
													ToastUtil.showMessage(PayActivity.this, data.get("message")+"");
													sendMessage(MESSAGE_CHECK_FAILURE);
												} else {
													String dataStr = (String) data.get("data");
													try {
														// The login payload is triple-DES encrypted with
														// Config.RANDOM_KEY; if decryption throws, "" is
														// bound, and a null bind result ends in the
														// request-error failure.
														dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
													} catch (Exception e) {
														e.printStackTrace();
														dataStr = "";
													}
													LoginInfoModel mLoginInfoModel = JsonUtils.bindData(dataStr, LoginInfoModel.class);
													if (mLoginInfoModel==null) {
														ToastUtil.showMessage(PayActivity.this, "请求数据错误");
														sendMessage(MESSAGE_CHECK_FAILURE);
													} else if ("1".equals(mLoginInfoModel.getResult())) {
														ToastUtil.showMessage(PayActivity.this, mLoginInfoModel.getMessage()+"");
														sendMessage(MESSAGE_CHECK_FAILURE);
													} else {
														// The phone number is copied from shared preferences
														// into the new login info before it is saved, so the
														// stored login keeps it.
														String phoneNum = SharedPreferencesUtil.getSharedPreferencesValue(PayActivity.this, Config.KEY_LOGIN_PHONE, "");
														mLoginInfoModel.setPhone(phoneNum);
														GamePlus.setLoginInfo(PayActivity.this, mLoginInfoModel);
														sendMessage(MESSAGE_CHECK_SUCCESS);
													}
												}
											} else {
												ToastUtil.showMessage(PayActivity.this, "网络超时，请稍候再试。");
												sendMessage(MESSAGE_CHECK_FAILURE);
											}
										}
									};
									GamePlus.my_autoLogin(PayActivity.this, _autoLoginCallback, userid, autokey);
								} else {
									ToastUtil.showMessage(PayActivity.this, "请您先登录。");
									sendMessage(MESSAGE_CHECK_FAILURE);
								}
							}
						}
					} else {
						ToastUtil.showMessage(PayActivity.this, "网络超时，请稍候再试。");
						sendMessage(MESSAGE_CHECK_FAILURE);
					}
				}
			};
			GamePlus.my_checkToken(this, _callback);
		} else {
			ToastUtil.showMessage(this, "请您先登录。");
			sendMessage(MESSAGE_CHECK_FAILURE);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// doBackKeyClick gets the first chance at the back key; only when it returns false
			// does the exit dialog appear, and the key is consumed either way.
			if( mWebView!=null && mWebView.doBackKeyClick())
			{
				return true;
			}
			else 
			{
				// The dialog cannot be dismissed by tapping outside it; OK finishes, which fires
				// the exit event, and Cancel just closes it.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("是否结束支付返回游戏？").setCancelable(false).setPositiveButton(
					android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							PayActivity.this.finish();
						}
					}).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
					});
				AlertDialog alert = builder.create();
				alert.show();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
		
	}

	/**
	 * 内部Handler消息处理类
	 */
	protected Handler mHandler = new Handler(Looper.getMainLooper()) {

		// Bound to the main looper, so SDK calls, WebView loads and finish run on the UI thread
		// even when bridge methods or network callbacks post from other threads.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case MESSAGE_CHECK_FAILURE:
				GamePlus.resetSecureKey();
				finish();
				break;
				
			case MESSAGE_CHECK_SUCCESS:
				String url;
				// A null order means the token check passed but no page is loaded, and the
				// activity stays open on a blank WebView.
				if (mOrderModel!=null) {
					// 设置token
					mOrderModel.setToken(Config.TOKEN);
					// 计算sign
					String sign = SignUtil.sign(mOrderModel.getString());
					// 加密串
					String desData = "";
					try {
						// The sign is computed over getString and the cipher over getEncodeString;
						// if encryption throws, desData stays "" and the URL carries an empty
						// cipher.
						desData = DESUtil.des3encrypt(mOrderModel.getEncodeString(), Config.RANDOM_KEY);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// 拼接url
					url = RequestConstant.getPayWeb()+"?cipher="+EncoderUtil.encode(desData)+"&token="+Config.TOKEN+"&sign="+sign;
					mWebView.loadUrl(url);
				}
				break;
			
			case SHOW_PROGRESS:
				if (mProgressBar!=null && !mProgressBar.isShowing()) {
					try {
						mProgressBar.show();
					} catch (Exception e) {
						LogDebugger.error("SHOW_PROGRESS", e.toString());
					}
				}
				break;
				
			case REMOVE_PROGRESS:
				// Drops any pending SHOW_PROGRESS first, so a show that was queued earlier cannot
				// reopen the dialog after it has been removed.
				mHandler.removeMessages(SHOW_PROGRESS);
				if (mProgressBar!=null && mProgressBar.isShowing()) {
					try {
						mProgressBar.dismiss();
					} catch (Exception e) {
						LogDebugger.error("REMOVE_PROGRESS", e.toString());
					}
				}
				break;
			
				
				
			case MSG_MM_INIT:
				try {
					// Uses the app id and key stored by mmInit; listener callbacks only log, so
					// the page is not told when init or billing finishes.
					Purchase purchase = Purchase.getInstance();
					purchase.setAppInfo(mmappid, mmappkey);
					purchase.init(PayActivity.this, new OnPurchaseListener(){
						@Override
						public void onAfterApply() {
						}
						@Override
						public void onAfterDownload() {
						}
						@Override
						public void onBeforeApply() {
						}
						@Override
						public void onBeforeDownload() {
						}
						@Override
						public void onBillingFinish(int code, HashMap arg1) {
							LogDebugger.println("MM market -> billing finished. code="+code);
						}
						@Override
						public void onInitFinish(int code) {
							LogDebugger.println("MM market -> init finished.");
						}
						@Override
						public void onQueryFinish(int arg0, HashMap arg1) {
						}
						@Override
						public void onUnsubscribeFinish(int arg0) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case MSG_MM_PAY:
				// mmamount must be a plain integer; for example "2" gives 2, while "2.0" or null
				// shows the init-error toast and returns from handleMessage without ordering.
				int amount = 0;
				try {
					amount = Integer.parseInt(mmamount);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					ToastUtil.showMessage(PayActivity.this, "初始化错误，请返回游戏。");
					return;
				}
				try {
					Purchase purchase = Purchase.getInstance();
					// Orders with the pay code, quantity and order id from mmPay; the billing
					// result is only logged, not sent back to the page.
					purchase.order(PayActivity.this, mmpaycode, amount, mmorderid, true, new OnPurchaseListener(){
						public void onAfterApply() {
						}
						public void onAfterDownload() {
						}
						public void onBeforeApply() {
						}
						public void onBeforeDownload() {
						}
						public void onBillingFinish(int code, HashMap arg1) {
							LogDebugger.println("MM market -> billing finished. code="+code);
						}
						public void onInitFinish(int code) {
							LogDebugger.println("MM market -> init finished.");
						}
						public void onQueryFinish(int arg0, HashMap arg1) {
						}
						public void onUnsubscribeFinish(int arg0) {
						}
					});
				} catch(Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;

			case MSG_UNICOM_INIT:
				try {
					// Registers the Unicom Utils singleton with the values from unicomInit; its
					// result listener here only logs.
					Utils.getInstances().init(
							PayActivity.this, 
							unicomappid, 
							unicomcpCode, 
							unicomcpid, 
							unicomcompany, 
							unicomphone, 
							unicomgame, 
							new Utils.UnipayPayResultListener() {
								@Override
								public void PayResult(
										String paycode, 
										int resultCode,
			                  			int cpStatus, 
			                  			String error) {
									LogDebugger.println("Unipay market -> pay finished. code="+paycode+"; err="+error);
								}});
				} catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "初始化错误，请返回游戏。");
					e.printStackTrace();
				}
				break;
			case MSG_UNICOM_PAY:
				try {
					// setBaseInfo is applied right before every pay call, so the current sms and
					// custom flags and the url from unicomPay take effect for that payment.
					Utils.getInstances().setBaseInfo(
							PayActivity.this, 
							unicomsmspay, 
							unicomcustompay, 
							unicomurl);
					Utils.getInstances().pay(
							PayActivity.this, 
							unicomvacCode, 
							unicomcustomCode, 
							unicomprops, 
							unicommoney, 
							unicomorderid, 
							unicomuid, 
							Utils.VacMode.single,
							new Utils.UnipayPayResultListener() {
								@Override
								public void PayResult(
										String paycode, 
										int resultCode,
			                  			int cpStatus, 
			                  			String error) {
									LogDebugger.println("Unipay market -> pay finished. code="+paycode+"; err="+error);
									// Result code 1 shows "submitted" and 3 shows "cancelled";
									// other codes are only logged.
									switch(resultCode) {
									case 1:
										ToastUtil.showMessage(PayActivity.this, "支付请求已提交。");
										break;
									case 3:
										ToastUtil.showMessage(PayActivity.this, "取消支付。");
										break;
									default:
										break;
									}
								}
							});
				} catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;
				
			case MSG_AIYOUXI_NORMAL_PAY:
				try {
					// A parse failure of aiyouximoney throws into the catch below, so a
					// non-numeric amount shows the generic payment-error toast.
					EgameFee.pay(PayActivity.this, Integer.parseInt(aiyouximoney), aiyouxiorderid, new EgameFeeResultListener() {
						@Override
						public void egameFeeCancel() {
							LogDebugger.println("Aiyouxi -> egameFeeCancel");
							ToastUtil.showMessage(PayActivity.this, "取消支付。");
						}
						@Override
						public void egameFeeFailed(int status) {
							LogDebugger.println("Aiyouxi -> egameFeeFailed code=" + status);
						}
						@Override
						public void egameFeeSucceed(String message, int cost, String service) {
							LogDebugger.println("Aiyouxi -> egameFeeSucceed");
							ToastUtil.showMessage(PayActivity.this, "支付请求已提交。");
						}
					});
				} catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;
			case MSG_AIYOUXI_SMS_PAY:
				try {
					// For example aiyouxiotherpay "0" sends false to payBySms, while "1" or null
					// sends true.
					boolean isProviderSupportBySms = true;
					if("0".equals(aiyouxiotherpay)) {
						isProviderSupportBySms = false;
					}
					EgameFee.payBySms(
							PayActivity.this, 
							Integer.parseInt(aiyouximoney), 
							aiyouxiorderid, 
							isProviderSupportBySms,
							new EgameFeeResultListener() {
								@Override
								public void egameFeeCancel() {
									LogDebugger.println("Aiyouxi -> egameFeeCancel");
									ToastUtil.showMessage(PayActivity.this, "取消支付。");
								}
								@Override
								public void egameFeeFailed(int status) {
									LogDebugger.println("Aiyouxi -> egameFeeFailed code=" + status);
									// -104: 非电信用户, -207: 计费短信发送失败
									if (status == -104) { 
										ToastUtil.showMessage(PayActivity.this, "您不是电信用户，无法使用此类支付方式。"); 
									} else if (status == -207) {
										ToastUtil.showMessage(PayActivity.this, "计费短信发送失败。");  } 
									}
								@Override
								public void egameFeeSucceed(String message, int cost, String service) {
									LogDebugger.println("Aiyouxi -> egameFeeSucceed");
									ToastUtil.showMessage(PayActivity.this, "支付请求已提交。");
								}
							});
				} catch (Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;

				
			case MSG_ANZHI_PAY:
				try {
					// Both strings are parsed before the SDK is touched; for example which "1" and
					// price "6.5" give paytype 1 and price 6.5f, and a bad value reaches the
					// catch.
					int paytype = Integer.parseInt(anzhiwhich);
					float price = Float.parseFloat(anzhiprice);
					// The instance is stored in pay before the callback is registered, so
					// onDestroy can unregister it even when the pay call then throws.
					pay = AnzhiPayments.getInstance(PayActivity.this, anzhiappkey, anzhiappsecret);
					// 设置支付的监听事件
					((AnzhiPayments)pay).registerPaymentsCallBack(new PaymentsInterface() {
						public void onPaymentsBegin() {} // 支付请求通知回调
						public void onPaymentsEnd() { // 支付结束通知回调
							LogDebugger.debug("AnzhiPay", "onPaymentsEnd");
						}
						public void onPaymentsFail(int method, String orderId, float price, String reason) { // 支付失败通知回调
							LogDebugger.debug("AnzhiPay", "onPaymentsFail");
						}
						public void onPaymentsSuccess(int method, String orderId, float price) { // 支付成功通知回调
							ToastUtil.showMessage(PayActivity.this, "支付成功。");
							LogDebugger.debug("AnzhiPay", "onPaymentsSuccess");
						}
						public void onPaymentsWaiting(int status, String orderId, float price, String message) {
							ToastUtil.showMessage(PayActivity.this, "支付请求已提交。");
							LogDebugger.debug("AnzhiPay", "onPaymentsWaiting");
						}
	            	});
					((AnzhiPayments)pay).pay(paytype, price, anzhidesc, anzhiorderid);
				} catch(Exception e) {
					ToastUtil.showMessage(PayActivity.this, "支付过程发生错误，请返回游戏。");
					e.printStackTrace();
				}
				break;
				
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		try {
			// Unregistering is wrapped for both Exception and Error, so a failure there cannot
			// stop the WebView from being destroyed and super.onDestroy from running.
			if(pay!=null) {
				((AnzhiPayments)pay).unregisterPaymentsCallBack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
		if(mWebView != null) {
			mWebView.destroy();
		}
		super.onDestroy();
	}
	
	
	private class MyWebViewClient extends WebViewClient
	{
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
		
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Any load error replaces the page with an inline timeout notice, so the failed page's
			// content never shows.
			String errorHtml = 
				"<html><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\" /></head>" +
				"<body style='text-align:center;line-height:300px;'>网络连接超时，请检查网络或稍候再试！</body></html>";
			mWebView.loadData(
					errorHtml,
					"text/html; charset=UTF-8", "UTF-8");
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Uri query_string = Uri.parse(url);
	        String query_scheme = query_string.getScheme();
	        // Only http and https stay in the WebView; every other scheme is handed to the system
	        // through an ACTION_VIEW intent.
	        if(!url.startsWith("http:")&&!url.startsWith("https:"))
	        {
	        	Intent intent = new Intent(Intent.ACTION_VIEW,query_string);
	        	// An sms link such as "sms:123?body=hi%20there" splits into "sms:123" and
	        	// "hi%20there", and the second part is URL-decoded to "hi there" for the sms_body
	        	// extra.
	        	String [] body = url.split("\\?body=");  
	        	
	        	try
		        {
	        		// If no app can handle the intent, or the URL has no scheme, the exception is
	        		// swallowed and nothing opens.
	        		if( query_scheme.equalsIgnoreCase("sms") && body.length>1)                
	        		{
	        			intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(body[0]));
		        		intent.putExtra("sms_body", URLDecoder.decode(body[1]));
		        		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        		}
		        	view.getContext().startActivity(intent);
		        }
		        catch(Exception ex)
		        {
		        	
		        }
	        }
	        else
	        {
	        	// Loads the URL itself and returns true, so the WebView never starts a default
	        	// load of its own.
	        	view.loadUrl(url);
	        }
	        return true;
		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler, SslError error)
		{
			// Cancelling means a page with a certificate error does not load, and onReceivedError
			// may then show the timeout notice.
			handler.cancel();
		}

	}
	
	private void sendMessage(int key) {
		// obtainMessage takes a pooled Message carrying only the code; the handler reads its data
		// from fields, not from the message.
		mHandler.sendMessage(mHandler.obtainMessage(key));
	}
	
	private class MyWebChromeClient extends WebChromeClient
	{
		
		@Override
		public boolean onJsConfirm (WebView view, String url,
                String message, JsResult result)
        {
    	    // Every button and the cancel listener settle the JsResult, so the page's confirm()
    	    // never stays blocked: OK returns true, and Cancel or back returns false.
    	    AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
    	    builder.setTitle("请确认").setMessage(message)
    	    .setPositiveButton("确定",new DialogInterface.OnClickListener(){
    	           public void onClick(DialogInterface dialog,int which){
    	               result.confirm();
    	           }
    	    })
    	    .setNeutralButton("取消", new DialogInterface.OnClickListener(){
    	           public void onClick(DialogInterface dialog,int which){
    	               result.cancel();
    	           }
    	    });    
    	    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
    	           public void onCancel(DialogInterface dialog) {
    	               result.cancel();
    	           }
    	    });    
    	    builder.show();
    	    return true;
        }
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			if(message!=null) {
				ToastUtil.showMessage(PayActivity.this, message);
			}
			// The alert is shown as a toast and the result is settled at once, so the page's
			// alert() returns without waiting for the user.
			result.cancel();
			return true;
		}
		
		@Override
	    public void onCloseWindow(WebView window) {
	       // A window.close() from the page ends the activity through finish, so the exit event
	       // still fires.
	       PayActivity.this.finish();
			}
	}
	
	@Override
	public void finish() {
		
		// Every exit path in this class runs through here, so the listener fires before the
		// activity actually finishes.
		if(event!=null)
		{
			event.onEvent();
		}
		
		super.finish();
	}
	
}
