/*
 * Runs a phone-number login flow inside one dialog that swaps between password login, phone input,
 * registration, password reset and activation screens. Each click or server reply ends in a
 * handler message, and onHandleMessage does the screen swap, the countdown or the final success
 * step. goContentView keeps two parallel back stacks, one of views and one of tags, so the close
 * button can step back one screen at a time. init() rebinds every widget field after each swap.
 * While the dialog is attached to a window, a broadcast receiver and an SMS content observer copy
 * verification codes into the code field. Auto-login starts as soon as the dialog is attached if a
 * stored user id and auto key exist.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.my_activateCodeCallback;
import com.nornetia.gameplus.callback.my_autoLoginCallback;
import com.nornetia.gameplus.callback.my_getCountryCodesCallback;
import com.nornetia.gameplus.callback.my_getSndaStatusCallback;
import com.nornetia.gameplus.callback.my_isRegisterCallback;
import com.nornetia.gameplus.callback.my_loginCallback;
import com.nornetia.gameplus.callback.my_registerCallback;
import com.nornetia.gameplus.callback.my_requestSmsCodeCallback;
import com.nornetia.gameplus.callback.my_resetPasswordCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.model.CountryCodeModel;
import com.nornetia.gameplus.model.GeneralModel;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Server replies come as maps whose "code" value "0" means the request went through, and whose
 * decoded "data" payload carries its own result. Code "18" also resets the secure key. A null map
 * or a missing code is reported as a network timeout.
 */
public class LoginDialog extends BaseDialog implements android.view.View.OnClickListener{
	/**
	 * Prefix for every LogDebugger line this class writes.
	 */
	private static final String TAG = "LoginDialog ";					//debug信息TAG
	public static final String AGREEMENT_FILE = "agreement.html";
	/**
	 * Handled together with MESSAGE_UNREGISTERED: both start a registration SMS request and open
	 * the register screen.
	 */
	public static final int MESSAGE_REGISTERED = 1001;
	public static final int MESSAGE_UNREGISTERED = 1002;
	/**
	 * Sent once to start the countdown, then re-sent every second by onHandleMessage itself until
	 * getCodeTime reaches zero.
	 */
	public static final int MESSAGE_UPDATE_GETCODE = 1003;
	public static final int MESSAGE_LOGIN_SUCCESS = 1004;
	public static final int MESSAGE_AUTO_LOGIN_FAILURE = 1006;
	public static final int MESSAGE_RESET_PASSWORD_SUCCESS = 1007;
	/**
	 * Carries the parsed SMS code in msg.obj so the EditText is changed from the handler rather
	 * than from the receiver or observer.
	 */
	public static final int SET_SMS_CODE = 1008;
	public static final int MESSAGE_GET_COUNTRY_CODE_SUCCESS = 1009;
	public static final int MESSAGE_ACTIVATE = 1010;
	
	/**
	 * Shared by all instances: show() sets it, and the success, back key and close paths clear it.
	 * While it is false, onHandleMessage ignores every message, so replies that arrive after the
	 * dialog closed do nothing.
	 */
	public static boolean hasShowDialog = false;
	Activity act;
	/**
	 * Receives 0 with phone, ticket and userid on success, -100 when the user closes the dialog,
	 * and the code passed to doToastAndCallback on errors.
	 */
	private LoginCallback mLoginCallback;		//登录回调
	private Button mLoginStart;
	private Button mLoginNext;
	private Button mLogin;
	private Button mRegister;
	private Button mLostPassword;
	private Button mGetCode;
	private Button mResetPw;
	private Button mActivate;
	private Button mGetRegisterCode;
	private EditText mPhone;
	private EditText mPassword;
	private EditText mCode;
	private EditText mActivateCode;
	private Button mCloseButton;
	private TextView mAgreement;
	private CheckBox mAgreementCheck;
	private EditText mCountryCode;
	private EditText mMyPhoneNumber;
	private ImageView mCountryCodeBtn;
	private LinearLayout mCountryCodePlate;
	private ScrollView mCountryCodePlateScroll;
	private RelativeLayout mAgreementPanel;
	private Button mRegisterNext;
	
	/**
	 * Full number in "country-phone" form, for example "+86-13800000000". It is loaded from
	 * preferences in the constructor, and the next, submit and lost-password buttons overwrite it.
	 * The SMS, register, reset and activate requests all send this value.
	 */
	private String phoneNum = "";
	/**
	 * Chosen country prefix. It outlives screen swaps because init() writes it back into
	 * mCountryCode each time.
	 */
	private String countryCode = "+86";
	/**
	 * Country list fetched once by showCountryCodes and reused on later openings.
	 */
	private ArrayList<CountryCodeModel> countryObjs = new ArrayList<CountryCodeModel>();
	/**
	 * Countdown length in seconds before another SMS code may be requested.
	 */
	private final int CODE_TIME_MAX = 60;
	/**
	 * Seconds left in the countdown. Any value above 0 blocks new code requests; 0 means buttons
	 * are active.
	 */
	private int getCodeTime = 0;	//获取验证码时间
	protected int initLayoutId = 0;		//加载显示的第一个界面ID
	protected boolean autoLoginFlag = true;		 //自动登陆标识
	/**
	 * Back stack of earlier content views. It stays index-aligned with backViewTags because both
	 * are pushed and popped together.
	 */
	private ArrayList<View> backLayouts = new ArrayList<View>();			//返回View容器
	/**
	 * Content view currently shown, pushed onto backLayouts when the next screen is entered with
	 * needBack.
	 */
	private View backLayout;
	private ArrayList<String> backViewTags = new ArrayList<String>();			//返回vviewTag
	/**
	 * Tag of the visible screen. The close button reads it to treat the activation screen
	 * specially.
	 */
	private String currentViewTag;
	private final String VIEW_TAG_INPUT_PHONE = "VIEW_TAG_INPUT_PHONE";
	private final String VIEW_TAG_REGISTER = "VIEW_TAG_REGISTER";
	private final String VIEW_TAG_INPUT_PASSWORD = "VIEW_TAG_INPUT_PASSWORD";
	private final String VIEW_TAG_RESET = "VIEW_TAG_RESET";
	private final String VIEW_TAG_ACTIVE = "VIEW_TAG_ACTIVE";
	private SmsContentObserver mSmsContentObserver;
	/**
	 * Login result from login, register or auto-login. It is held until MESSAGE_LOGIN_SUCCESS
	 * stores it and returns its fields, which lets the activation step finish a login begun
	 * earlier.
	 */
	private LoginInfoModel mLoginInfo;

	/**
	 * Runs on the dialog's handler, so every widget change from network callbacks goes through
	 * here.
	 */
	protected void onHandleMessage(Message msg) {
		if(!hasShowDialog)
			return;
		switch(msg.what){
		case MESSAGE_REGISTERED:
		case MESSAGE_UNREGISTERED:
			// A code request starts only when no countdown is running, so re-entering this screen
			// within 60 seconds shows the register layout without sending another SMS.
			if(getCodeTime < 1){
				// The counter is set before the request so a second trigger during the request is
				// already blocked.
				getCodeTime = CODE_TIME_MAX;
				my_requestSmsCodeCallback _callback = new my_requestSmsCodeCallback(){
					public void callback(Map<?,?> data){
						if(data != null && data.get("code") != null){
							if("0".equals(data.get("code"))){
								String dataStr = (String)data.get("data");
								try {
									dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
								}catch (Exception e) {
									e.printStackTrace();
									dataStr = "";
								}
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
								if(mGeneralModel != null){
									// For this request a result of "1" means failure; any other
									// result counts as sent.
									if(!"1".equals(mGeneralModel.getResult())){
										ToastUtil.showMessage(act,"短信验证码已发送，请注意查收");
									}else{
										doToastAndCallback(-1,mGeneralModel.getMessage()+"",new HashMap<String, String>());
										// On failure the counter is zeroed and
										// MESSAGE_UPDATE_GETCODE sent at once. The handler
										// decrements to -1, takes the reset branch and makes the
										// buttons clickable again.
										getCodeTime = 0;
										sendMessage(MESSAGE_UPDATE_GETCODE);
									}
								}else{
									doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
								}
							}else{
								if("18".equals(data.get("code"))){
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
								getCodeTime = 0;
								sendMessage(MESSAGE_UPDATE_GETCODE);
							}
						}else{
							doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
						}
					}
				};
				// Starts the visible countdown. The first tick decrements 60 to 59, so "(59)" is
				// shown at once and the buttons unlock after 59 more one-second ticks.
				sendMessage(MESSAGE_UPDATE_GETCODE);
				GamePlus.my_requestRegisterSmsCode(getContext(),_callback,phoneNum);
			}
			// The register screen is pushed with needBack, so the close button returns to the
			// phone input screen.
			if(Assembly.isPortrait)
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_register_portrait"),null),true,VIEW_TAG_REGISTER);
			else
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_register"),null),true,VIEW_TAG_REGISTER);
			break;
		case MESSAGE_UPDATE_GETCODE:
			// Each tick decrements first and then tests. A value of 1 becomes 0 and goes to the
			// reset branch instead of showing "(0)".
			getCodeTime = getCodeTime - 1;
			if(getCodeTime > 0){
				// Either button may be null because init() only finds the ones in the current
				// layout. The countdown keeps ticking on whatever screen is shown.
				if(mGetCode != null){
					mGetCode.setClickable(false);
					mGetCode.setText("("+getCodeTime+")");
				}
				if(mGetRegisterCode != null){
					mGetRegisterCode.setClickable(false);
					mGetRegisterCode.setText("("+getCodeTime+")");
				}
				sendMessageDelayed(MESSAGE_UPDATE_GETCODE, 1000L);
			}else{
				getCodeTime = 0;
				if(mGetCode != null){
					mGetCode.setClickable(true);
					mGetCode.setText(ResourceUtil.getStringId(act,"gl_get_code"));
				}
				if(mGetRegisterCode != null){
					mGetRegisterCode.setClickable(true);
					mGetRegisterCode.setText(ResourceUtil.getStringId(act,"gl_get_code"));
				}
			}
			break;
		case MESSAGE_LOGIN_SUCCESS:
			// Cleared before dismiss so later queued messages are ignored and the next show()
			// opens the dialog again.
			hasShowDialog = false;
			if(mLoginInfo != null){
			    //先保存登录信息
			    GamePlus.setLoginInfo(act, mLoginInfo);
			    //返回登录信息
			    Map<String,String> data = new HashMap<String, String>();
			    String phone = mLoginInfo.getPhone();
			    String ticket = mLoginInfo.getTicket();
			    String userid = mLoginInfo.getUserid();
			    data.put("phone", phone);
			    data.put("ticket", ticket);
			    data.put("userid", userid);
				if(mLoginCallback != null)
					mLoginCallback.callback(0,"",data);
				//Unity3D 回调
				Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK,Unity3dWrapper.getLoginCallbackToJson(0,"",data));
			}
			// Dismisses even when mLoginInfo is null, but then no success callback is sent.
			dismiss();
			// LoadingActivity.event, if set, is notified after every success path: manual login,
			// registration, activation and auto-login.
			if(LoadingActivity.event != null){
				LoadingActivity.event.onEvent();
			}
			break;
		case MESSAGE_ACTIVATE:	//激活
			if(Assembly.isPortrait)
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_activate_portrait"),null),true,VIEW_TAG_ACTIVE);
			else
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_activate"),null),true,VIEW_TAG_ACTIVE);
			break;
		case MESSAGE_AUTO_LOGIN_FAILURE:
			// Drops the stored login so the next attach does not retry auto-login with the same
			// user id and key. The dialog stays on its current screen for manual login.
			GamePlus.setLoginInfo(act,null);
			//清除云游信息
			YouyunServiceWrapper.logout(act);
			break;
		case MESSAGE_RESET_PASSWORD_SUCCESS:
			// After a reset the stored login is dropped and the password screen is pushed, with
			// the back stack still holding the reset screen.
			GamePlus.setLoginInfo(act,null);
			if(Assembly.isPortrait)
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_password_portrait"),null),true,VIEW_TAG_INPUT_PASSWORD);
			else
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_password"),null),true,VIEW_TAG_INPUT_PASSWORD);
			break;
		case SET_SMS_CODE:
			//短信验证码设置
			if(msg.obj != null){
				// Posted by setSmsCode with a 6-character string cut from an SMS body.
				String code = (String)msg.obj;
				if(mCode != null)
					mCode.setText(code);
			}
			break;
		case MESSAGE_GET_COUNTRY_CODE_SUCCESS:
			// An empty or missing list leaves the panel hidden.
			if(countryObjs != null && countryObjs.size() > 0){
				// Old items are removed first because this message comes on every opening of the
				// panel, including from the cached list.
				if(mCountryCodePlate != null)
					mCountryCodePlate.removeAllViews();
				for(int i=0;i<countryObjs.size();i++){
					addCountryCode(countryObjs.get(i));
				}
				if(mCountryCodePlateScroll != null)
					mCountryCodePlateScroll.setVisibility(View.VISIBLE);
			}
			break;
		}
		
	}
	
	/**
	 * 点击Menu、Back键的时候
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always closes the whole dialog, unlike the close button, which walks the back stack
		// first.
		switch(keyCode){  
	        case KeyEvent.KEYCODE_BACK:  //返回键
	        	hasShowDialog = false;
	        	// The close callback goes to the activity's UI thread. dismiss() below runs at
	        	// once and does not wait for it.
	        	act.runOnUiThread(new Runnable(){
					public void run() {
						if(mLoginCallback != null)
							mLoginCallback.callback(-100,"登录窗口关闭。",new HashMap<String,String>());
						 //Unity3D 回调
						Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK,Unity3dWrapper.getLoginCallbackToJson(-100,"登录窗口关闭。",new HashMap<String,String>()));
					}
	        	});
	        	dismiss();
	            return true;  
	        }
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 填充View
	 * @param view
	 */
	public void goContentView(View view,boolean needBack,String view_tag){
		// The view is set before init() so its lookups find the new layout's widgets. Widgets
		// missing from it become null.
		super.setContentView(view);
		init();
		if(needBack && backLayout != null){
			backLayouts.add(backLayout);
		}
		if(needBack && !StringUtils.isNull(currentViewTag)){
			backViewTags.add(currentViewTag);
		}
		currentViewTag = view_tag;
		backLayout = view;
		
	}
	
	/**
	 * 按钮事件
	 */
	public void onClick(View v) {
		int id = v.getId();
		// This id is matched with an empty body, so tapping it does nothing.
		if (id == ResourceUtil.getId(act,"gl_btn_login_start")){
			
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_login_next")){
			// Only checked when init() found the agreement checkbox, which needs autoLoginFlag and
			// a layout that contains it.
			if(mAgreementCheck != null && !mAgreementCheck.isChecked()){
				ToastUtil.showMessage(act,"请先同意用户协议");
				return;
			}
			String phoneStr = mPhone.getText().toString().trim();
			String countryStr = mCountryCode.getText().toString().trim();
			// An empty country field is treated as "+86".
			if(StringUtils.isNull(countryStr)){
				countryStr = "+86";
			}
			 // For "+86" the number must be exactly 11 characters. Every country, "+86" included,
			 // then needs 6 to 15 characters that StringUtils.isNumber accepts. For example "+44"
			 // with "7700900123" (10 digits) passes, and "+86" with "1380000000" (10 digits) fails
			 // the first test.
			 if(countryStr.equals("+86") && (StringUtils.isNull(phoneStr) || phoneStr.length() != 11)){
				ToastUtil.showMessage(act,"请输入正确手机号码");
				return;
			}else if(StringUtils.isNull(phoneStr) || phoneStr.length() < 6 || phoneStr.length() > 15 || StringUtils.isNull(countryStr) || !StringUtils.isNumber(phoneStr)){
				ToastUtil.showMessage(act,"请输入正确手机号码");
				return;
			}
			//防止多次点击
			if(!processingFlag){
				processingFlag = true;
				// Stored as, for example, "+44-7700900123". init() later splits it at the first
				// "-".
				phoneNum = countryStr + "-" + phoneStr;
				my_isRegisterCallback _callback = new my_isRegisterCallback(){
					public void callback(Map<?, ?> data) {
						if(data != null && data.get("code") != null){
							// This payload is bound without DES decryption, unlike the SMS, login
							// and register replies.
							if("0".equals(data.get("code"))){
								String dataStr = (String)data.get("data");
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
								if(mGeneralModel != null){
									// Result "0" means the number is not registered and leads to
									// the register screen. Any other result only shows the
									// server's message.
									if("0".equals(mGeneralModel.getResult())){
										sendMessage(MESSAGE_UNREGISTERED);
									}else{
										doToastAndCallback(-1,mGeneralModel.getMessage()+"",new HashMap<String, String>());
									}
								}else{
									doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
								}
							}else{
								if("18".equals(data.get("code"))){
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
							}
						}else{
							doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_isRegister(getContext(),_callback,phoneNum);
			}
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_login_getcode") || id == ResourceUtil.getId(act,"gl_btn_register_getcode")){
			// Shared by the login and register code buttons, so one countdown covers both.
			if(getCodeTime > 0){
                ToastUtil.showMessage(act,"请不要频繁请求");
                return;
            }
			// Set before the request so a second tap is rejected even before the reply arrives.
			getCodeTime = CODE_TIME_MAX;
			my_requestSmsCodeCallback _callback = new my_requestSmsCodeCallback(){
				public void callback(Map<?,?> data) {
					if(data != null && data.get("code") != null){
						if("0".equals(data.get("code"))){
							String dataStr = (String)data.get("data");
							try {
								dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
							}catch (Exception e) {
								e.printStackTrace();
								dataStr = "";
							}
							GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
							if(mGeneralModel != null){
								if(!"1".equals(mGeneralModel.getResult())){
									ToastUtil.showMessage(act,"短信验证码已发送，请注意查收");
								}else{
									doToastAndCallback(-1,mGeneralModel.getMessage()+"",new HashMap<String, String>());
									getCodeTime = 0;
									sendMessage(MESSAGE_UPDATE_GETCODE);
								}
							}else{
								doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
							}
						}else{
							if("18".equals(data.get("code"))){
								GamePlus.resetSecureKey();
							}
							doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
							getCodeTime = 0;
							sendMessage(MESSAGE_UPDATE_GETCODE);
						}
					}else{
						doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
					}
				}
				
			};
			// The countdown starts at once, before the server answers. A failed reply zeroes it
			// again.
			sendMessage(MESSAGE_UPDATE_GETCODE);
			// Both paths send the stored phoneNum, so phoneNum must be set by an earlier next,
			// submit or lost-password step or loaded from preferences.
			if(id == ResourceUtil.getId(act,"gl_btn_login_getcode")){
				GamePlus.my_requestSmsCode(getContext(),_callback,phoneNum,"2");
			}else if(id == ResourceUtil.getId(act,"gl_btn_register_getcode")){
				GamePlus.my_requestRegisterSmsCode(getContext(),_callback,phoneNum);
			}
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_login_next_register")){
			if(Assembly.isPortrait)
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_input_phone_portrait"),null),true,VIEW_TAG_INPUT_PHONE);
			else
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_input_phone"),null),true,VIEW_TAG_INPUT_PHONE);
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_login_register")){
			// Registration needs a 6 to 15 character password and a non-empty code. The phone
			// number is the stored phoneNum.
			String password = mPassword.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			if(StringUtils.isNull(password)){
				ToastUtil.showMessage(act,"请输入密码！");
				return;
			}else if(password.length() < 6 || password.length() > 15){
				ToastUtil.showMessage(act,"请输入正确密码(6-15位)");
				return;
			}else if(StringUtils.isNull(code)){
				ToastUtil.showMessage(act,"请输入验证码！");
				return;
			}
			if(!processingFlag){
				processingFlag = true;
				my_registerCallback _callback = new my_registerCallback(){
					public void callback(Map<?, ?> data) {
						if(data != null && data.get("code") != null){
							if("0".equals(data.get("code"))){
								String dataStr = (String)data.get("data");
								try {
									dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
								}catch (Exception e) {
									e.printStackTrace();
									dataStr = "";
								}
								// Kept in the field because an activation step may need to finish
								// this login later through MESSAGE_ACTIVATE.
								mLoginInfo = JsonUtils.bindData(dataStr, LoginInfoModel.class);
								if(mLoginInfo != null){
									if(!"1".equals(mLoginInfo.getResult())){
										// Set from phoneNum so the saved login keeps the
										// "country-phone" form that init() splits later.
										mLoginInfo.setPhone(phoneNum);
										String activation = JsonUtils.getValue(dataStr, "activation");
                                        // An activation flag of "1" in the decrypted payload sends
                                        // the user to the activation screen instead of finishing
                                        // login.
                                        if("1".equals(activation)){
                                            sendMessage(MESSAGE_ACTIVATE);
                                        }else{
					    	                sendMessage(MESSAGE_LOGIN_SUCCESS);
                                        }
									}else{
										doToastAndCallback(-1,mLoginInfo.getMessage()+"",new HashMap<String, String>());
									}
								}else{
									doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
								}
							}else{
								if("18".equals(data.get("code"))){
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
							}
						}else{
							doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_register(getContext(),_callback,phoneNum,code,password);
			}
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_login_submit")){
			// Same phone checks as the next button, then a non-empty password. No length check is
			// made on login.
			String phoneStr = mPhone.getText().toString().trim();
			String countryStr = mCountryCode.getText().toString().trim();
			if(StringUtils.isNull(countryStr)){
				countryStr = "+86";
			}
			 if(countryStr.equals("+86") && (StringUtils.isNull(phoneStr) || phoneStr.length() != 11)){
				ToastUtil.showMessage(act,"请输入正确手机号码");
				return;
			}else if(StringUtils.isNull(phoneStr) || phoneStr.length() < 6 || phoneStr.length() > 15 || StringUtils.isNull(countryStr) || !StringUtils.isNumber(phoneStr)){
				ToastUtil.showMessage(act,"请输入正确手机号码");
				return;
			}
			String password = mPassword.getText().toString().trim();
			if(StringUtils.isNull(password)){
				ToastUtil.showMessage(act,"请输入密码！");
				return;
			}else if(!processingFlag){
				processingFlag = true;
				// phoneNum changes only after validation passes, so a rejected entry keeps the
				// earlier number for later code requests.
				phoneNum = countryStr + "-" + phoneStr;
				my_loginCallback _callback = new my_loginCallback(){
					public void callback(Map<?,?> data) {
						if(data != null && data.get("code") != null){
							if("0".equals(data.get("code"))){
								String dataStr = (String)data.get("data");
								try {
									dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
								}catch (Exception e) {
									e.printStackTrace();
									dataStr = "";
								}
								mLoginInfo = JsonUtils.bindData(dataStr, LoginInfoModel.class);
								if(mLoginInfo != null){
									if(!"1".equals(mLoginInfo.getResult())){
										mLoginInfo.setPhone(phoneNum);
										String activation = JsonUtils.getValue(dataStr, "activation");
                                        if("1".equals(activation)){
                                            sendMessage(MESSAGE_ACTIVATE);
                                        }else{
					    	                sendMessage(MESSAGE_LOGIN_SUCCESS);
                                        }
									}else{
										doToastAndCallback(-1,mLoginInfo.getMessage()+"",new HashMap<String, String>());
									}
								}else{
									doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
								}
							}else{
								if("18".equals(data.get("code"))){
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
							}
						}else{
							doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_login(getContext(),_callback,phoneNum,password);
			}
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_login_reset_password")){
			// The reset request sends phoneNum as set by the lost-password button, together with
			// the new password and the code.
			String password = mPassword.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			if(StringUtils.isNull(password)){
				ToastUtil.showMessage(act,"请输入新密码！");
				return;
			}else if(StringUtils.isNull(code)){
				ToastUtil.showMessage(act,"请输入验证码！");
				return;
			}else if(!processingFlag){
				processingFlag = true;
				my_resetPasswordCallback _callback = new my_resetPasswordCallback(){
					public void callback(Map<?,?> data) {
						if(data != null && data.get("code") != null){
							if("0".equals(data.get("code"))){
								String dataStr = (String)data.get("data");
								try {
									dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
								}catch (Exception e) {
									e.printStackTrace();
									dataStr = "";
								}
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
								if(mGeneralModel != null){
									// For a reset, result "0" means success and any other result
									// means failure, the reverse of the login and SMS checks.
									if("0".equals(mGeneralModel.getResult())){
						    	        	ToastUtil.showMessage(act,"重置密码成功");
						    	        	sendMessage(MESSAGE_RESET_PASSWORD_SUCCESS);
									}else{
										doToastAndCallback(-1,mGeneralModel.getMessage()+"",new HashMap<String, String>());
									}
								}else{
									doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
								}
							}else{
								if("18".equals(data.get("code"))){
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
							}
						}else{
							doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_resetPassword(getContext(),_callback,phoneNum,password,code);
			}
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_login_lost_pw")){
			String phoneStr = mPhone.getText().toString().trim();
			String countryStr = mCountryCode.getText().toString().trim();
			if(StringUtils.isNull(countryStr)){
				countryStr = "+86";
			}
			 if(countryStr.equals("+86") && (StringUtils.isNull(phoneStr) || phoneStr.length() != 11)){
				ToastUtil.showMessage(act,"请输入正确手机号码");
				return;
			}else if(StringUtils.isNull(phoneStr) || phoneStr.length() < 6 || phoneStr.length() > 15 || StringUtils.isNull(countryStr) || !StringUtils.isNumber(phoneStr)){
				ToastUtil.showMessage(act,"请输入正确手机号码");
				return;
			}
			phoneNum = countryStr + "-" + phoneStr;
			if(Assembly.isPortrait)
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_reset_password_portrait"),null),true,VIEW_TAG_RESET);
			else
				goContentView(factory.inflate(ResourceUtil.getLayoutId(act,"gl_login_reset_password"),null),true,VIEW_TAG_RESET);
		}
		else if(id == ResourceUtil.getId(act,"gl_text_snda_login")){
			if(mAgreementCheck != null && !mAgreementCheck.isChecked()){
				doToastAndCallback(-1,"请先同意用户协议 ",new HashMap<String, String>());
				return;
			}
			if(!processingFlag){
				processingFlag = true;
				my_getSndaStatusCallback _callback = new my_getSndaStatusCallback(){
					public void callback(Map<?, ?> data) {
						if(data != null && data.get("code") != null){
							if("0".equals(data.get("code"))){
								String dataStr = (String)data.get("data");
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
								if(mGeneralModel != null){
									// Here result "1" means enabled, and only then is login passed
									// to YouyunServiceWrapper with the same callback.
									if("1".equals(mGeneralModel.getResult())){
										YouyunServiceWrapper.login(act,mLoginCallback);
									}else{
										doToastAndCallback(-1,mGeneralModel.getMessage()+"",new HashMap<String, String>());
									}
								}else{
									doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
								}
							}else{
								if("18".equals(data.get("code"))){
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
							}
						}else{
							doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_getSndaStatus(getContext(),_callback);
			}
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_close")){
			// With an empty back stack the dialog closes and reports -100, like the back key.
			if(backLayouts == null || backLayouts.size() <= 0){
				hasShowDialog = false;
				act.runOnUiThread(new Runnable(){
					public void run() {
						if(mLoginCallback != null)
							mLoginCallback.callback(-100,"登录窗口关闭。",new HashMap<String,String>());
						 //Unity3D 回调
						Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK,Unity3dWrapper.getLoginCallbackToJson(-100,"登录窗口关闭。",new HashMap<String,String>()));
					}
	        	});
				dismiss();
			}else{
				// Leaving the activation screen jumps straight to the password screen and clears
				// both stacks, so none of the earlier register or login screens can be reached
				// again.
				if(currentViewTag != null && VIEW_TAG_ACTIVE.equals(currentViewTag)){
					goContentView(factory.inflate(getLayoutIdByViewTag(VIEW_TAG_INPUT_PASSWORD),null),false,VIEW_TAG_INPUT_PASSWORD);
					backLayouts.clear();
					backViewTags.clear();
				}else{
					// Pops the latest view and tag at the same index. needBack false keeps the
					// current screen from being pushed, so the stacks shrink by one.
					int index = backLayouts.size()-1;
					goContentView(backLayouts.get(index),false,backViewTags.get(index));
					backViewTags.remove(index);
					backLayouts.remove(index);
				}
			}
		}
		else if(id == ResourceUtil.getId(act,"gl_text_agreement")){
			// A separate dialog. Its close button dismisses only itself, and the login dialog
			// stays open under it.
			Dialog dialog = new Dialog(act,ResourceUtil.getStyleId(act,"gl_dialog_agreement")){
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
	                setContentView(ResourceUtil.getLayoutId(act,"gl_login_agreement"));  
	                Button closeBtn = (Button) findViewById(ResourceUtil.getId(act,"gl_button_close"));
	                WebView webView = (WebView) findViewById(ResourceUtil.getId(act,"gl_web_agreement"));
	                webView.loadUrl("file:///android_asset/"+AGREEMENT_FILE);  
	                closeBtn.setOnClickListener(new android.view.View.OnClickListener(){
	                	public void onClick(View view) {
	                		dismiss();
	                	}
	                });
	                setCanceledOnTouchOutside(false);
	            }  
			};
			dialog.show();
		}
		else if(id == ResourceUtil.getId(act,"gl_edit_login_phone_countrycode") || id == ResourceUtil.getId(act,"gl_edit_login_phone_countrycode_btn")){
			if(mCountryCodePlateScroll != null){
				if(mCountryCodePlateScroll.getVisibility() != View.VISIBLE)
					showCountryCodes();
				else
					hideCountryCodes();
			}
		}
		else if(id == ResourceUtil.getId(act,"gl_btn_activate")){
			// Activation sends phoneNum with the entered code. On success the earlier stored
			// mLoginInfo is what MESSAGE_LOGIN_SUCCESS saves.
			String activateStr = mActivateCode.getText().toString().trim();
			if(StringUtils.isNull(activateStr)){
				ToastUtil.showMessage(act,"请输入激活码");
				return;
			}
			if(!processingFlag){
				processingFlag = true;
				my_activateCodeCallback _callback = new my_activateCodeCallback(){
					public void callback(Map<?, ?> data) {
						if(data != null && data.get("code") != null){
							if("0".equals(data.get("code"))){
								String dataStr = (String)data.get("data");
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
								if(mGeneralModel != null){
									// Any result other than "1" finishes login.
									if(!"1".equals(mGeneralModel.getResult())){
				    	                sendMessage(MESSAGE_LOGIN_SUCCESS);
									}else{
										doToastAndCallback(-1,mGeneralModel.getMessage()+"",new HashMap<String, String>());
									}
								}else{
									doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
								}
							}else{
								if("18".equals(data.get("code"))){
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
							}
						}else{
							doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_activateCode(getContext(),_callback,phoneNum,activateStr);
			}
		}
	}
	
	/**
	 * 构造方法
	 * @param act
	 * @param theme
	 */
	public LoginDialog(Activity act, int theme,LoginCallback _callback){
		this(act,theme,0,true,_callback);
	}
	
	/**
	 * 构造方法
	 * @param act
	 * @param theme
	 * @param initLayoutId 默认布局ID
	 * @param autoLoginFlag 自动登陆标识
	 */
	public LoginDialog(Activity act, int theme,int initLayoutId,boolean autoLoginFlag,LoginCallback _callback){
		super(act,theme);
		this.act = act;
		setOwnerActivity(act);
		this.mLoginCallback = _callback;
		if(initLayoutId == 0){
			if(Assembly.isPortrait)
				this.initLayoutId = ResourceUtil.getLayoutId(act,"gl_login_password_portrait");
			else
				this.initLayoutId = ResourceUtil.getLayoutId(act,"gl_login_password");
		}else{
			this.initLayoutId = initLayoutId;
		}
		this.autoLoginFlag = autoLoginFlag;
		// The saved number prefills the phone field in init() and is the number used for code
		// requests until a screen replaces it.
		phoneNum = SharedPreferencesUtil.getSharedPreferencesValue(act,Config.KEY_LOGIN_PHONE,"");
		//防止点击其他地方关闭登陆框
		setCanceledOnTouchOutside(false);
		// The Handler is bound to the thread that builds the dialog, and observer callbacks run on
		// that thread.
		mSmsContentObserver = new SmsContentObserver(act, new Handler());
	}

	/**
	 * 初始化
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		backLayouts = new ArrayList<View>();
		backLayouts.clear();
		backViewTags = new ArrayList<String>();
		backViewTags.clear();
		mLoginInfo = null;
		// The tag is worked out from the initLayoutId field, so unknown ids fall back to the
		// password tag.
		String viewTag = getViewTagByLayoutId(initLayoutId);
		goContentView(factory.inflate(initLayoutId,null),true,viewTag);
	}
	
	/**
	 * 初始化Button、EditText
	 */
	private void init(){
		mCloseButton = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_close"));
		mLogin = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_login_submit"));
		mLoginStart = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_login_start"));
		mLoginNext = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_login_next"));
		mRegister = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_login_register"));
		mRegisterNext = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_login_next_register"));
		mLostPassword = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_login_lost_pw"));
		if(mLostPassword != null)
			mLostPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		mGetCode = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_login_getcode"));
		mGetRegisterCode = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_register_getcode"));
		mResetPw = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_login_reset_password"));
		mActivate = (Button)findViewById(ResourceUtil.getId(act,"gl_btn_activate"));
		mActivateCode = (EditText)findViewById(ResourceUtil.getId(act,"gl_edit_login_activate"));
		mPhone = (EditText)findViewById(ResourceUtil.getId(act,"gl_edit_login_phone"));	
		String tempCountryCode = "+86";
		// The phone field is filled only when empty. Returning to a screen with a typed number
		// keeps the typed text.
		if(mPhone != null && mPhone.getText().length() < 1){
			
			String tempPhone = "";
			if(!StringUtils.isNull(phoneNum))
				tempPhone = phoneNum;
			else
				tempPhone = SharedPreferencesUtil.getSharedPreferencesValue(act,Config.KEY_LOGIN_PHONE,"");
			// Splits at the first "-" only when it is after position 0. "+852-91234567" gives
			// country "+852" and phone "91234567". A value without "-" is shown whole, and
			// countryCode stays as it was.
			if(tempPhone.indexOf("-") > 0){
				tempCountryCode = tempPhone.substring(0,tempPhone.indexOf("-"));
				tempPhone = tempPhone.substring(tempPhone.indexOf("-")+1, tempPhone.length());
				countryCode = tempCountryCode;
			}
			mPhone.setText(tempPhone);
		}
		
		mCountryCode = (EditText)findViewById(ResourceUtil.getId(act,"gl_edit_login_phone_countrycode"));
		mCountryCodeBtn = (ImageView)findViewById(ResourceUtil.getId(act,"gl_edit_login_phone_countrycode_btn"));
		if(mCountryCode != null){
			mCountryCode.setText(countryCode);
			mCountryCode.setOnClickListener(this);
			// Losing focus closes the country list, so tapping elsewhere in the form also hides
			// it.
			mCountryCode.setOnFocusChangeListener(new View.OnFocusChangeListener(){
				public void onFocusChange(View v, boolean hasFocus) {
					 if (!hasFocus) {
                    	 hideCountryCodes();
                     }
				}
				
			});
		}
		// The list starts hidden on every screen swap, whatever its state on the screen before.
		hideCountryCodes();
		if(mCountryCodeBtn != null){
			mCountryCodeBtn.setOnClickListener(this);
		}
		mMyPhoneNumber = (EditText)findViewById(ResourceUtil.getId(act,"gl_edit_login_myphone"));	
		if(mMyPhoneNumber != null){
			mMyPhoneNumber.setText(phoneNum);
		}
		mCountryCodePlate = (LinearLayout)findViewById(ResourceUtil.getId(act,"gl_country_code_plate"));
		mCountryCodePlateScroll = (ScrollView)findViewById(ResourceUtil.getId(act,"gl_country_code_plate_scroll"));
		
		mPassword = (EditText)findViewById(ResourceUtil.getId(act,"gl_edit_login_pw"));	
		// Password and code fields are cleared on every swap, including back navigation, because
		// the stacked views are reused.
		if(mPassword != null)
			mPassword.setText("");
		mCode = (EditText)findViewById(ResourceUtil.getId(act,"gl_edit_login_code"));	
		if(mCode != null)
			mCode.setText("");
		// Without autoLoginFlag the agreement panel stays as the layout defines it, and the
		// agreement checks in onClick are skipped unless an earlier screen set mAgreementCheck.
		if(autoLoginFlag){
			mAgreementPanel = (RelativeLayout)findViewById(ResourceUtil.getId(act,"gl_agreement_panel"));
			mAgreement = (TextView)findViewById(ResourceUtil.getId(act,"gl_text_agreement"));
			mAgreementCheck = (CheckBox)findViewById(ResourceUtil.getId(act,"gl_check_agreement"));
			if(mAgreementPanel != null)
				mAgreementPanel.setVisibility(View.VISIBLE);
		}
		if(mLoginStart != null)
			mLoginStart.setOnClickListener(this);
		if(mLoginNext != null)
			mLoginNext.setOnClickListener(this);
		if(mLogin != null)
			mLogin.setOnClickListener(this);
		if(mRegisterNext != null)
			mRegisterNext.setOnClickListener(this);
		if(mRegister != null)
			mRegister.setOnClickListener(this);
		if(mGetCode != null)
			mGetCode.setOnClickListener(this);
		if(mGetRegisterCode != null)
			mGetRegisterCode.setOnClickListener(this);
		if(mLostPassword != null)
			mLostPassword.setOnClickListener(this);
		if(mResetPw != null)
			mResetPw.setOnClickListener(this);
		if(mAgreement != null){
			String txt = act.getString(ResourceUtil.getStringId(act,"gl_login_approve_agreement"));
			// The agreement text is wrapped in an underline tag and parsed as HTML so it looks
			// like a link.
			mAgreement.setText(Html.fromHtml("<u>"+txt+"</u>"));
			mAgreement.setOnClickListener(this);
		}
		if(mActivate != null)
			mActivate.setOnClickListener(this);
		if(mCloseButton != null)
			mCloseButton.setOnClickListener(this);
	}
	
	
	/**
	 * 根据ViewTag返回LayoutId
	 * @param viewTag
	 * @return
	 */
	public int getLayoutIdByViewTag(String viewTag){
		int layoutId = ResourceUtil.getLayoutId(act,"gl_login_password_portrait");
		if(VIEW_TAG_INPUT_PHONE.equals(viewTag)){
			if(Assembly.isPortrait)
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_input_phone_portrait");
			else
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_input_phone");
		}else if(VIEW_TAG_REGISTER.equals(viewTag)){
			if(Assembly.isPortrait)
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_register_portrait");
			else
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_register");
		}else if(VIEW_TAG_INPUT_PASSWORD.equals(viewTag)){
			if(Assembly.isPortrait)
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_password_portrait");
			else
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_password");
		}else if(VIEW_TAG_RESET.equals(viewTag)){
			if(Assembly.isPortrait)
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_reset_password_portrait");
			else
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_reset_password");
		}else if(VIEW_TAG_ACTIVE.equals(viewTag)){
			if(Assembly.isPortrait)
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_activate_portrait");
			else
				layoutId = ResourceUtil.getLayoutId(act,"gl_login_activate");
		}
		return layoutId;
	}
	
	/**
	 * Reverse of getLayoutIdByViewTag. It compares initLayoutId with both orientation variants of
	 * each layout and returns VIEW_TAG_INPUT_PASSWORD when none matches.
	 */
	public String getViewTagByLayoutId(int id){
		String viewTag = VIEW_TAG_INPUT_PASSWORD;
		if(initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_input_phone_portrait") || initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_input_phone")){
			viewTag = VIEW_TAG_INPUT_PHONE;
		}else if(initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_register_portrait") || initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_register")){
			viewTag = VIEW_TAG_REGISTER;
		}else if(initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_password_portrait") || initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_password")){
			viewTag = VIEW_TAG_INPUT_PASSWORD;
		}else if(initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_reset_password_portrait") || initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_reset_password")){
			viewTag = VIEW_TAG_RESET;
		}else if(initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_activate_portrait") || initLayoutId == ResourceUtil.getLayoutId(act,"gl_login_activate")){
			viewTag = VIEW_TAG_ACTIVE;
		}
		return viewTag;
	}

	/**
	 * onStop
	 */
	protected void onStop(){
		super.onStop();
		Activity owner = getOwnerActivity();
		if(owner != null){
			try{
				owner.unregisterReceiver(mHandleSMSReceiver);
				if(mSmsContentObserver != null)
					owner.getContentResolver().unregisterContentObserver(mSmsContentObserver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * onStart
	 */
	protected void onStart(){
		super.onStart();
	}
	
	/**
	 * Starts SMS listening and, if allowed, auto-login each time the dialog is attached to a
	 * window.
	 */
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		Activity owner = getOwnerActivity();
		if(owner != null){
			try{
				// Highest priority for the SMS broadcast. The permission argument means only
				// senders holding BROADCAST_SMS can deliver it.
				IntentFilter mIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		        mIntentFilter.setPriority(Integer.MAX_VALUE);
				owner.registerReceiver(mHandleSMSReceiver, mIntentFilter, "android.permission.BROADCAST_SMS", null);
				// The observer watches the whole SMS provider tree, so any change there makes it
				// read the newest inbox message again.
				owner.getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true,mSmsContentObserver);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		LoginInfoModel mLoginInfoModel = GamePlus.getLoginInfo(act);
		String userid = mLoginInfoModel.getUserid();
		String autokey = mLoginInfoModel.getAutokey();
		final String phone = mLoginInfoModel.getPhone();
		//自动登陆
		if(autoLoginFlag && !StringUtils.isNull(userid) && !StringUtils.isNull(autokey) && !processingFlag){
			processingFlag = true;
			my_autoLoginCallback _callback = new my_autoLoginCallback(){
				public void callback(Map<?,?> data) {
					if(data != null && data.get("code") != null){
						if("0".equals(data.get("code"))){
							String dataStr = (String)data.get("data");
							try {
								dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
							}catch (Exception e) {
								e.printStackTrace();
								dataStr = "";
							}
							mLoginInfo = JsonUtils.bindData(dataStr, LoginInfoModel.class);
							if(mLoginInfo != null){
								if(!"1".equals(mLoginInfo.getResult())){
									// The phone comes from the stored login captured above,
									// because phoneNum may hold the preferences value instead.
									mLoginInfo.setPhone(phone);
									String activation = JsonUtils.getValue(dataStr, "activation");
									if("1".equals(activation)){
										sendMessage(MESSAGE_ACTIVATE);
									}else{
										//自动登陆成功
										sendMessage(MESSAGE_LOGIN_SUCCESS);
									}
								}else{
									doToastAndCallback(-1,mLoginInfo.getMessage()+"",new HashMap<String, String>());
									// Every failure branch also sends MESSAGE_AUTO_LOGIN_FAILURE,
									// so broken stored keys are cleared and manual login stays on
									// screen.
									sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
								}
							}else{
								doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
								sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
							}
						}else{
							if("18".equals(data.get("code"))){
								GamePlus.resetSecureKey();
							}
							doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
							sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
						}
					}else{
						doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
						sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
					}
					sendMessage(REMOVE_PROGRESS);
				}
			};
			sendMessage(SHOW_PROGRESS);
			GamePlus.my_autoLogin(getContext(),_callback,userid,autokey);
		}
	}
	
	/**
	 * show
	 */
	public void show() {
		LogDebugger.println(TAG+" hasShowDialog="+hasShowDialog);
		if(!hasShowDialog){
			hasShowDialog = true;
			super.show();
		}else{
			dismiss();
		}
	}
	
	/**
	 * doToastAndCallback
	 * @param msg
	 */
	public void doToastAndCallback(final int code,final String msg,final Map<String, String> data){
		ToastUtil.showMessage(act,msg);
		act.runOnUiThread(new Runnable(){
			public void run() {
				if(mLoginCallback != null)
					mLoginCallback.callback(code,msg,data);
				Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK,Unity3dWrapper.getLoginCallbackToJson(-1,msg,data));
			}
		});
	}
	
	/**
	 * 设置验证码
	 * @param code
	 */
	public void setSmsCode(String code){
		sendMessage(SET_SMS_CODE, code);
	}
	
	public void dismiss(){
		super.dismiss();
	}
	
	/**
	 * 展现国家选择列表
	 */
	private void showCountryCodes(){
		if(mCountryCodePlateScroll != null){
			hideKeyboard(mCountryCodePlateScroll);
			if(countryObjs == null || countryObjs.size() < 1){
				if(!processingFlag){
					processingFlag = true;
					my_getCountryCodesCallback _callback = new my_getCountryCodesCallback(){
						public void callback(Map<?, ?> data) {
							if(data != null && data.get("code") != null){
								if("0".equals(data.get("code"))){
									String dataStr = (String)data.get("data");
									GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
									if(mGeneralModel != null){
										if("0".equals(mGeneralModel.getResult())){
											// The list is read from the "phone_codes" key of the
											// undecrypted payload. An empty value leaves the
											// cached list as it was and the panel hidden.
											String phone_codes = JsonUtils.getValue(dataStr, "phone_codes");
											if(!StringUtils.isNull(phone_codes)){
												if(countryObjs == null)
													countryObjs = new ArrayList<CountryCodeModel>();
												else
													countryObjs.clear();
												// The clear just above is followed by a replacement
												// with a new list object, so the earlier list object
												// is dropped.
												countryObjs = (ArrayList<CountryCodeModel>) JsonUtils.bindDataList(phone_codes, CountryCodeModel.class);
												sendMessage(MESSAGE_GET_COUNTRY_CODE_SUCCESS);
											}
										}else{
											doToastAndCallback(-1,mGeneralModel.getMessage()+"",new HashMap<String, String>());
										}
									}else{
										doToastAndCallback(-1,"请求数据错误",new HashMap<String, String>());
									}
								}else{
									if("18".equals(data.get("code"))){
										GamePlus.resetSecureKey();
									}
									doToastAndCallback(-1,data.get("message")+"",new HashMap<String, String>());
								}
							}else{
								doToastAndCallback(-1,"网络超时，请稍候再试。",new HashMap<String, String>());
							}
							sendMessage(REMOVE_PROGRESS);
						}
					};
					sendMessage(SHOW_PROGRESS);
					GamePlus.my_getCountryCodes(getContext(),_callback);
				}
			}else{
				sendMessage(MESSAGE_GET_COUNTRY_CODE_SUCCESS);
			}
		}
	}
	
	/**
	 * 隐藏国家选择列表
	 */
	private void hideCountryCodes(){
		if(mCountryCodePlateScroll != null){
			mCountryCodePlateScroll.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 注册国家代码
	 * @param obj
	 */
	private void addCountryCode(CountryCodeModel obj){
		if(mCountryCodePlate != null && obj != null){
			final LinearLayout item = (LinearLayout)getLayoutInflater().inflate(ResourceUtil.getLayoutId(act,"gl_login_country_code_item"), null,false);
            final TextView countrycode_txt = (TextView)item.findViewById(ResourceUtil.getId(act,"gl_item_countrycode"));
            TextView countrycode_name = (TextView)item.findViewById(ResourceUtil.getId(act,"gl_item_countrycode_name"));
            countrycode_txt.setText(obj.getCode());
            countrycode_name.setText(obj.getCountry());
            final String cCode = obj.getCode();
            item.setOnClickListener(new View.OnClickListener(){
				public void onClick(View view) {
					countryCode = cCode;
					mCountryCode.setText(cCode);
					hideCountryCodes();
				}
            });
            mCountryCodePlate.addView(item);
		}
	}
	
	/**
	 * Touches that reach the dialog itself, not a child view, close the country list before
	 * default handling.
	 */
	public boolean onTouchEvent(final MotionEvent event) {
		hideCountryCodes();
		return super.onTouchEvent(event);
	}
	
	/**
	 * Uses the country panel's window token, not the view argument's, to close the soft keyboard.
	 * It does nothing when the input service is inactive.
	 */
	private void hideKeyboard(View view) {
		if(view != null && act != null){
			InputMethodManager imm = (InputMethodManager) act
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null && imm.isActive()) {
				imm.hideSoftInputFromWindow(mCountryCodePlateScroll.getWindowToken(),
						0);
			}
		}
	}
	
	/**
     * 短信接收自动解析
     */
    private final BroadcastReceiver mHandleSMSReceiver = new  BroadcastReceiver() {
        // Builds SmsMessage objects from the "pdus" extra and scans each body for a code.
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("android.provider.Telephony.SMS_RECEIVED".equals(action)){
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    Object[] pdusObjects = (Object[])bundle.get("pdus");
                    if (pdusObjects == null) {
                        return;
                    }
                    SmsMessage[] messages = new SmsMessage[pdusObjects.length];
                    for (int i = 0; i < pdusObjects.length; i++) {
                    	messages[i] = SmsMessage.createFromPdu((byte[])pdusObjects[i]);
                    }
                    for(SmsMessage message : messages){
                    	String body = message.getDisplayMessageBody();
                    	// Only messages containing the fixed marker phrase are read.
                    	if(!StringUtils.isNull(body) && body.indexOf("盛大游戏") > -1){
                    		// The code is the 6 characters that begin one character after "验证码",
                    		// skipping a separator. If "验证码" starts at index 10, start is 14 and
                    		// characters 14 to 19 are taken. The following check needs the word to
                    		// be present, since a missing word gives index -1 and start 3, and
                    		// needs all 6 characters to fit inside the body.
                    		int start = body.indexOf("验证码") + "验证码".length()+1;
                    		//验证码为“验证码”后的6位字符
                    		if(body.indexOf("验证码") > -1 && start + 6 <= body.length())
                    			setSmsCode(body.substring(start, start+6));
                    	}
                        LogDebugger.println("来信号码："+message.getDisplayOriginatingAddress());
                    }
                }
            }
        }
    };
    
    /**
     * 获取短信的内容观察者
     *
     */
    public class SmsContentObserver extends ContentObserver {
        private Context context;

        public SmsContentObserver(Context context, Handler handler) {
            super(handler);
            this.context = context;
        }

        public void onChange(boolean selfChange) {
        	super.onChange(selfChange);
    		// Returns "no result!" when the inbox is empty. That string has no marker phrase, so
    		// nothing is set.
    		String body = getSmsInPhone();
			if(!StringUtils.isNull(body) && body.indexOf("盛大游戏") > -1){
				int start = body.indexOf("验证码") + "验证码".length()+1;
				if(body.indexOf("验证码") > -1 && start + 6 <= body.length())
					setSmsCode(body.substring(start, start+6));
    		}
        }
        /**
         * Queries inbox messages (type 1) newest first and returns only the first row's body. Any
         * exception is logged, and whatever was built so far, often an empty string, is returned.
         */
        public String getSmsInPhone() {
            final String SMS_URI_ALL  = "content://sms/";
            StringBuilder smsBuilder = new StringBuilder();
            try {
                ContentResolver cr = context.getContentResolver();
                String[] projection = new String[] { "_id", "address", "person","body", "date", "type" };
                Uri uri = Uri.parse(SMS_URI_ALL);
                // The "date desc" order puts the newest message in the first row.
                Cursor cur = cr.query(uri, projection, "type = ?", new String[] { "1" }, "date desc");
                if (cur.moveToFirst()) {
                    int smsbodyColumn = cur.getColumnIndex("body");
                    String smsbody = cur.getString(smsbodyColumn);
                    smsBuilder.append(smsbody);
                    smsbody = smsbody == null ? "" : smsbody;
                } else {
                    smsBuilder.append("no result!");
                }
                cur.close();
            } catch (Exception ex) {
                LogDebugger.error("Exception in getSmsInPhone", ex.getMessage());
            }
            return smsBuilder.toString();
        }
    };
}
