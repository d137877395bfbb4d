/*
 * Runs a phone-number login, registration, password-reset and activation flow inside one activity
 * by showing one of five panels at a time and keeping a stack of earlier panel tags for the close
 * button. onStart hooks an SMS broadcast receiver and an SMS content observer, then tries an
 * automatic login when stored userid and autokey exist. Clicks validate input, set processingFlag,
 * post SHOW_PROGRESS and call a GamePlus request whose callback parses the reply (decrypting it
 * with Config.RANDOM_KEY for some requests) and posts a message to mHandler. mHandler, on the main
 * looper, switches panels, runs the code-request countdown and finishes the activity on login
 * success. The caller is told of the outcome through LoginUI's callback and Unity3dWrapper.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsMessage;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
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
 * 登录界面
 */
public class LoginActivity extends Activity implements OnClickListener{

	private static final String TAG = "LoginActivity "; // For Log
	public static final String AGREEMENT_FILE = "agreement.html"; //assets/agreement.html
	/**
	 * Copied from the static LoginUI.callback in onCreate; it gets -1 with a message on failures
	 * and on close, and 0 with phone, ticket and userid on success.
	 */
	private LoginCallback mLoginCallback;
	
	private LayoutInflater factory;
	/**
	 * Built once, not cancelable by the user, and only shown or hidden through the SHOW_PROGRESS
	 * and REMOVE_PROGRESS messages, so the same instance is reused for every request.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Message codes handled by mHandler; request callbacks post them instead of touching views, so
	 * all UI changes run on the main thread.
	 */
	private final static int SHOW_PROGRESS = 0;
	private final static int REMOVE_PROGRESS = 1;
	private final static int MESSAGE_REGISTERED = 1001;
	private final static int MESSAGE_UNREGISTERED = 1002;
	private final static int MESSAGE_UPDATE_GETCODE = 1003;
	private final static int MESSAGE_LOGIN_SUCCESS = 1004;
	private final static int MESSAGE_AUTO_LOGIN_FAILURE = 1006;
	private final static int MESSAGE_RESET_PASSWORD_SUCCESS = 1007;
	private final static int SET_SMS_CODE = 1008;
	private final static int MESSAGE_GET_COUNTRY_CODE_SUCCESS = 1009;
	private final static int MESSAGE_ACTIVATE = 1010;
	
	/**
	 * These widget fields are rebound by resetUI every time a panel is shown, so each refers to
	 * the visible panel's view, or is null when that panel has no such view.
	 */
	private Button mLoginStart; //您已阅读并同意
	private Button mLoginNext; //下一步
	private Button mLogin; // 登录
	private Button mRegister; //注册
	private Button mLostPassword; //忘记密码
	private Button mGetCode; //获取验证码
	private Button mResetPw; //重置密码
	private Button mActivate; //激活
	private Button mGetRegisterCode; //注册验证码
	private EditText mPhone; //手机
	private EditText mPassword; //密码
	private EditText mCode; //验证码
	private EditText mActivateCode; //激活码
	private Button mCloseButton;
	private TextView mAgreement; //《用户协议》
	private CheckBox mAgreementCheck; //已同意用户协议
	private EditText mCountryCode;
	private ImageView mCountryCodeBtn;
	private LinearLayout mCountryCodePlate;
	private ScrollView mCountryCodePlateScroll; //国家代码
	private RelativeLayout mAgreementPanel;

	/**
	 * Full number as "countryCode-number", for example "+86-13800000000"; seeded from saved
	 * preferences, rebuilt by the next, login and lost-password steps, and reused by the SMS code,
	 * register, reset and activate requests.
	 */
	private String phoneNum = "";
	/**
	 * Written into the country field each time a panel is shown; changed when a saved number
	 * carries a prefix or when a list row is tapped.
	 */
	private String countryCode = "+86";
	/**
	 * Cache of the country list from the server; once filled, opening the list rebuilds rows from
	 * it without a new request.
	 */
	private ArrayList<CountryCodeModel> countryObjs = new ArrayList<CountryCodeModel>();
	/**
	 * Length of the code-request cooldown; the countdown ticks once per second.
	 */
	private final int CODE_TIME_MAX = 60; // 获取验证码时间 单位秒
	/**
	 * Seconds left before another code may be requested; above zero, the get-code buttons refuse
	 * clicks and show the count.
	 */
	private int getCodeTime = 0; //获取验证码时间
	/**
	 * Set before each guarded request and cleared only when mHandler handles REMOVE_PROGRESS, so a
	 * second tap while a reply is pending is ignored.
	 */
	private boolean processingFlag = false; //防重复请求
	Activity act;
	
	/**
	 * Panel roots found once in init; setUI toggles their visibility.
	 */
	private View mInputphoneView;
	private View mRegisterView;
	private View mInputpasswordView;
	private View mResetpasswordView;
	private View mActiveView;
	/**
	 * Stack of tags for panels left with needBack true; the close button pops the top to go back.
	 */
	private ArrayList<String> backViewTags = new ArrayList<String>();
	/**
	 * Tag of the panel on screen; null until the first setUI call.
	 */
	private String currentViewTag;
	
	private final String VIEW_TAG_INPUT_PHONE = "VIEW_TAG_INPUT_PHONE";
	private final String VIEW_TAG_REGISTER = "VIEW_TAG_REGISTER";
	private final String VIEW_TAG_INPUT_PASSWORD = "VIEW_TAG_INPUT_PASSWORD";
	private final String VIEW_TAG_RESET = "VIEW_TAG_RESET";
	private final String VIEW_TAG_ACTIVE = "VIEW_TAG_ACTIVE";
	
	private SmsContentObserver mSmsContentObserver;
	
	private Button mRegisterNext; //注册面板的下一步
	private TextView mTitle;
	
	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		if(Assembly.appFullScreen){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		setContentView(ResourceUtil.getLayoutId(this, "gl_login_activity"));
		
		act = this;
		// Taken once, so a callback installed on LoginUI after this activity starts is not seen
		// here.
		mLoginCallback = LoginUI.callback;
		// Loaded before init so that resetUI can prefill the phone field of the first panel.
		phoneNum = SharedPreferencesUtil.getSharedPreferencesValue(this, Config.KEY_LOGIN_PHONE, "");
		factory = LayoutInflater.from(this);
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setMessage(getString(ResourceUtil.getStringId(this, "gl_waitting")));
		mProgressDialog.setCancelable(false);
		
		// init shows the password panel; currentViewTag is still null then, so nothing is pushed
		// onto the back stack.
		init();
		// Replaced after init, so the back stack starts empty and a close on the first panel
		// finishes the activity.
		backViewTags = new ArrayList<String>();
		backViewTags.clear();
		
		// Built here on the main thread, so the Handler and thus onChange run on the main looper;
		// registration happens in onStart.
		mSmsContentObserver = new SmsContentObserver(act, new Handler());
		
		
	}
	
	/**
	 * Looks up the five panel roots, the shared close button and the title, then shows the
	 * password login panel as the starting screen.
	 */
	private void init(){
		mInputphoneView = findViewById(ResourceUtil.getId(act, "gl_login_panel"));
		mRegisterView = findViewById(ResourceUtil.getId(act, "gl_register_panel"));
		mInputpasswordView = findViewById(ResourceUtil.getId(act, "gl_inputpassword_panel"));
		mResetpasswordView = findViewById(ResourceUtil.getId(act, "gl_resetpassword_panel"));
		mActiveView = findViewById(ResourceUtil.getId(act, "gl_active_panel"));
		mCloseButton = (Button)findViewById(ResourceUtil.getId(act, "gl_btn_close"));
		mTitle = (TextView)findViewById(ResourceUtil.getId(act, "gl_txt_title"));
		
		//默认先显示登录界面
		setUI(VIEW_TAG_INPUT_PASSWORD, true);
	}
	
	/**
	 * Shows exactly the panel named by view_tag, sets its title and rebinds the widget fields to
	 * it through resetUI. With needBack true the previous tag is pushed, for example login, then
	 * lost password, then reset leaves the stack as [INPUT_PASSWORD]. An unknown tag leaves every
	 * panel hidden.
	 */
	public void setUI(String view_tag,boolean needBack){
		
		// Hiding all panels first keeps only one visible even when the same tag is shown again.
		mInputphoneView.setVisibility(View.GONE);
		mRegisterView.setVisibility(View.GONE);
		mInputpasswordView.setVisibility(View.GONE);
		mResetpasswordView.setVisibility(View.GONE);
		mActiveView.setVisibility(View.GONE);
		
		if(VIEW_TAG_INPUT_PHONE.equals(view_tag)){
			mTitle.setText(ResourceUtil.getStringId(act, "gl_title_register"));
			mInputphoneView.setVisibility(View.VISIBLE);
			resetUI(mInputphoneView);
		}else if(VIEW_TAG_REGISTER.equals(view_tag)){
			mTitle.setText(ResourceUtil.getStringId(act, "gl_title_register"));
			mRegisterView.setVisibility(View.VISIBLE);
			resetUI(mRegisterView);
		}else if(VIEW_TAG_INPUT_PASSWORD.equals(view_tag)){
			mTitle.setText(ResourceUtil.getStringId(act, "gl_title_login"));
			mInputpasswordView.setVisibility(View.VISIBLE);
			resetUI(mInputpasswordView);
		}else if(VIEW_TAG_RESET.equals(view_tag)){
			mTitle.setText(ResourceUtil.getStringId(act, "gl_title_repwd"));
			mResetpasswordView.setVisibility(View.VISIBLE);
			resetUI(mResetpasswordView);
		}else if(VIEW_TAG_ACTIVE.equals(view_tag)){
			mTitle.setText(ResourceUtil.getStringId(act, "gl_title_activate"));
			mActiveView.setVisibility(View.VISIBLE);
			resetUI(mActiveView);
		}
		
		//back
		if(needBack){
			// Skipped on the very first call, when there is no previous panel to return to.
			if(!StringUtils.isNull(currentViewTag)){
				backViewTags.add(currentViewTag);
			}
		}
		
		currentViewTag = view_tag;
	}
	/**
	 * Rebinds every widget field by searching only inside showView, attaches this activity as the
	 * click listener to the ones found, and resets the entry fields. Fields whose ids are absent
	 * from the panel become null, which is why the rest of the class checks them for null.
	 */
	private void resetUI(View showView){
		
		mLogin = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_login_submit"));
		mLoginStart = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_login_start"));
		mLoginNext = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_login_next"));
		mRegister = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_login_register"));
		mRegisterNext = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_login_next_register"));
		mLostPassword = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_login_lost_pw"));
		if (mLostPassword != null) {
			// setFlags replaces the whole paint flag set with the underline flag alone.
			mLostPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		}
		mGetCode = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_login_getcode"));
		mGetRegisterCode = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_register_getcode"));
		mResetPw = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_login_reset_password"));
		mActivate = (Button)showView.findViewById(ResourceUtil.getId(act, "gl_btn_activate"));
		mActivateCode = (EditText)showView.findViewById(ResourceUtil.getId(act, "gl_edit_login_activate"));
		mPhone = (EditText)showView.findViewById(ResourceUtil.getId(act, "gl_edit_login_phone"));
		String tempCountryCode = "+86";
		// Prefilled only when the field is empty, so a number the user already typed survives
		// switching back to this panel.
		if (mPhone != null && mPhone.getText().length() < 1) {
			String tempPhone = "";
			if(!StringUtils.isNull(phoneNum)){
				tempPhone = phoneNum;
			}else {
				tempPhone = SharedPreferencesUtil.getSharedPreferencesValue(act, Config.KEY_LOGIN_PHONE,"");
			}
			// Splits a saved "code-number" at the first hyphen: "+852-91234567" gives country code
			// "+852" and field text "91234567", and also updates countryCode. The test is greater
			// than zero, so a hyphen in the first position is not treated as a separator.
			if(tempPhone.indexOf("-")>0){
				tempCountryCode = tempPhone.substring(0,tempPhone.indexOf("-"));
				tempPhone = tempPhone.substring(tempPhone.indexOf("-")+1,tempPhone.length());
				countryCode = tempCountryCode;
			}
			mPhone.setText(tempPhone);
		}
		
		//country code
		mCountryCode = (EditText)showView.findViewById(ResourceUtil.getId(act, "gl_edit_login_phone_countrycode"));
		mCountryCodeBtn = (ImageView)showView.findViewById(ResourceUtil.getId(act, "gl_edit_login_phone_countrycode_btn"));
		if(mCountryCode != null){
			// Shows countryCode: the prefilled number's code, or the last one picked from the list.
			// It is not read back from the field.
			mCountryCode.setText(countryCode);
			// Tapping the field toggles the list through onClick instead of opening normal text
			// entry.
			mCountryCode.setOnClickListener(this);
			// Moving focus away closes the list so it does not stay open over other fields.
			mCountryCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if(!hasFocus){ //if losefocus
						hideCountryCodes();
					}
				}
			});
		}
		hideCountryCodes(); // hide list default
		if(mCountryCodeBtn != null){
			mCountryCodeBtn.setOnClickListener(this);
		}
		
		mCountryCodePlate = (LinearLayout)showView.findViewById(ResourceUtil.getId(act, "gl_country_code_plate"));
		mCountryCodePlateScroll = (ScrollView)showView.findViewById(ResourceUtil.getId(act, "gl_country_code_plate_scroll"));
		
		// Password and code are cleared on every panel switch, so values from one panel never
		// carry into another.
		mPassword = (EditText)showView.findViewById(ResourceUtil.getId(act, "gl_edit_login_pw"));
		if(mPassword != null){
			mPassword.setText("");
		}
		mCode = (EditText)showView.findViewById(ResourceUtil.getId(act, "gl_edit_login_code"));
		if(mCode != null){
			mCode.setText("");
		}
		mAgreementPanel = (RelativeLayout)showView.findViewById(ResourceUtil.getId(act, "gl_agreement_panel"));
		mAgreement = (TextView)showView.findViewById(ResourceUtil.getId(act, "gl_text_agreement"));
		mAgreementCheck = (CheckBox)showView.findViewById(ResourceUtil.getId(act, "gl_check_agreement"));
		// Shown again on each switch, whichever panel holds it.
		if (mAgreementPanel != null) {
			mAgreementPanel.setVisibility(View.VISIBLE);
		}
		
		// Only views that exist in the current panel get a listener; onClick then tells them apart
		// by resource id.
		if(mLoginStart != null){
			mLoginStart.setOnClickListener(this);
		}
		if(mLoginNext != null){
			mLoginNext.setOnClickListener(this);
		}
		if(mLogin != null){
			mLogin.setOnClickListener(this);
		}
		if(mRegisterNext != null){
			mRegisterNext.setOnClickListener(this);
		}
		if(mRegister != null){
			mRegister.setOnClickListener(this);
		}
		if(mGetCode != null){
			mGetCode.setOnClickListener(this);
		}
		if(mGetRegisterCode != null){
			mGetRegisterCode.setOnClickListener(this);
		}
		if(mLostPassword != null){
			mLostPassword.setOnClickListener(this);
		}
		if(mResetPw != null){
			mResetPw.setOnClickListener(this);
		}
		// The agreement label is wrapped in an HTML underline tag so it reads as a link; tapping
		// it opens the agreement dialog.
		if(mAgreement != null){
			String txt = act.getString(ResourceUtil.getStringId(act, "gl_login_approve_agreement"));
			mAgreement.setText(Html.fromHtml("<u>"+txt+"</u>"));
			mAgreement.setOnClickListener(this);
		}
		if(mActivate != null){
			mActivate.setOnClickListener(this);
		}
		
		if(mCloseButton != null){
			mCloseButton.setOnClickListener(this);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// 注册广播接收器
		IntentFilter mIntentFilter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
		// Highest filter priority, so this receiver is placed early among receivers of the ordered
		// SMS broadcast.
		mIntentFilter.setPriority(Integer.MAX_VALUE);
		// Registered on every start and unregistered in onStop, so the pair stays balanced across
		// restarts.
		registerReceiver(mHandleSMSReceiver, mIntentFilter);
		//加入 注册 验证码 观察者
		getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true, mSmsContentObserver);
		
		// Auto-login is tried only when both stored userid and autokey are non-empty and no other
		// request is in flight.
		LoginInfoModel mLoginInfoModel = GamePlus.getLoginInfo(act);
		String userid = mLoginInfoModel.getUserid();
		String autokey = mLoginInfoModel.getAutokey();
		String phone = mLoginInfoModel.getPhone();
		
		if(!StringUtils.isNull(userid) && !StringUtils.isNull(autokey) && !processingFlag){
			processingFlag = true;
			// A reply needs code "0" to be read; any other code shows its message, and code "18"
			// first resets the secure key. On "0" the data is decrypted and bound; result "1" is a
			// failure, and otherwise activation "1" opens the activation panel while anything else
			// completes the login.
			my_autoLoginCallback _callback = new my_autoLoginCallback() {
				
				@Override
				public void callback(Map<?, ?> data) {
					if (data != null && data.get("code") != null) {
						if (!"0".equals(data.get("code"))) { // 0:success,
							if("18".equals(data.get("code"))){ //need reset random key
								GamePlus.resetSecureKey();
							}
							doToastAndCallback(-1,""+data.get("message"), new HashMap<String, String>());
							sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
						} else {
							String dataStr = (String) data.get("data");
							try{
								dataStr = DESUtil.des3decrypt(dataStr,Config.RANDOM_KEY);
							}catch(Exception e){
								e.printStackTrace();
								dataStr = "";
							}
							mLoginInfo = (LoginInfoModel) JsonUtils.bindData(dataStr, LoginInfoModel.class);
							if (mLoginInfo == null) {
								doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
								sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
							} else if ("1".equals(mLoginInfo.getResult())) { //result: 0:success , 1:failed
								doToastAndCallback(-1, mLoginInfo.getMessage() + "", new HashMap<String, String>());
								sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
							} else {
								// The stored phone is copied in so that the success callback can
								// report it.
								mLoginInfo.setPhone(phone);
								String activation = JsonUtils.getValue(dataStr, "activation"); //0：已激活  1：未激活
								if("1".equals(activation)){
									sendMessage(MESSAGE_ACTIVATE);
								}else{
									sendMessage(MESSAGE_LOGIN_SUCCESS);
								}
							}
						}
					} else {
						doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						sendMessage(MESSAGE_AUTO_LOGIN_FAILURE);
					}
					// Reached on every path through the callback, so processingFlag is always
					// released when the reply arrives.
					sendMessage(REMOVE_PROGRESS);
				}
			};
			// Posted before the request starts, so it sits ahead of the REMOVE_PROGRESS that the
			// callback posts later.
			sendMessage(SHOW_PROGRESS);
			GamePlus.my_autoLogin(act, _callback,userid, autokey);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		// Wrapped in try because unregisterReceiver throws when the receiver is not registered,
		// and a throw here must not escape onStop.
		try {
			unregisterReceiver(mHandleSMSReceiver);
			if(mSmsContentObserver != null)
				getContentResolver().unregisterContentObserver(mSmsContentObserver);
			if (mProgressDialog != null) {
				// Dismissed so the dialog's window does not outlive the activity's visible state.
				mProgressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes reach here and close the country list.
		hideCountryCodes();
		return super.onTouchEvent(event);
	}
	
	/**
	 * Bound to the main looper, so callbacks arriving on any thread can post here and every view
	 * change runs on the main thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressDialog.show();
				// While the dialog is up, the search key is swallowed; returning false lets every
				// other key, including back, take its default handling.
				mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_SEARCH) {
							return true;
						}
						return false;
					}
				});
				break;
			case REMOVE_PROGRESS:
				// The only place that clears processingFlag, so every guarded request must end by
				// posting REMOVE_PROGRESS.
				processingFlag = false;
				// Drops any SHOW_PROGRESS still waiting in the queue so it cannot reopen the
				// dialog after this hide.
				mHandler.removeMessages(SHOW_PROGRESS);
				// Hidden rather than dismissed so the same dialog can be shown again for the next
				// request.
				mProgressDialog.hide();
				break;
			case MESSAGE_REGISTERED:
				setUI(VIEW_TAG_INPUT_PASSWORD, true);
				break;
			case MESSAGE_UNREGISTERED:
				// For an unregistered number, requests a registration SMS code automatically
				// unless a countdown is already running, then always shows the register panel.
				if (getCodeTime < 1) {
					getCodeTime = CODE_TIME_MAX;
					my_requestSmsCodeCallback _callback = new my_requestSmsCodeCallback() {
						@Override
						public void callback(Map<?, ?> data) {
							if (data != null && data.get("code") != null) {
								if (!"0".equals(data.get("code"))) { // 0:success,
									if("18".equals(data.get("code"))){ //need reset random key
										GamePlus.resetSecureKey();
									}
									doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
									// Setting zero makes the next tick go to the reset branch: 0 -
									// 1 = -1, so the buttons become clickable again and the count
									// is pinned back to 0.
									getCodeTime = 0;
									LoginActivity.this.sendMessage(MESSAGE_UPDATE_GETCODE);
								} else {
									String dataStr = (String) data.get("data");
									try{
										dataStr = DESUtil.des3decrypt(dataStr,Config.RANDOM_KEY);
									}catch(Exception e){
										e.printStackTrace();
										dataStr = "";
									}
									GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,GeneralModel.class);
									if (mGeneralModel == null) {
										doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
									} else if ("1".equals(mGeneralModel.getResult())) { //0: success, 1: failed
										doToastAndCallback(-1, mGeneralModel.getMessage() + "", new HashMap<String, String>());
										getCodeTime = 0 ; //暂停验证码减数
										LoginActivity.this.sendMessage(MESSAGE_UPDATE_GETCODE);
									} else {
										ToastUtil.showMessage(act,"短信验证码已发送，请注意查收");
									}
								}
							} else {
								doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
							}
						}
					};
					// The first tick is only queued here; it runs after setUI below, so it updates
					// the register panel's code button rather than the previous panel's.
					LoginActivity.this.sendMessage(MESSAGE_UPDATE_GETCODE);
					GamePlus.my_requestRegisterSmsCode(act, _callback, phoneNum);
				}
				// Pushed onto the back stack, so the close button returns to the phone entry
				// panel.
				setUI(VIEW_TAG_REGISTER, true);
				break;
			// Each tick decrements first: starting from 60 the buttons show (59), (58) and so on,
			// with the next tick queued after 1000 ms, until the tick that reaches 0 restores the
			// label and clickability.
			case MESSAGE_UPDATE_GETCODE:
				getCodeTime --;
				if (getCodeTime > 0) {
					if(mGetCode != null){
						mGetCode.setClickable(false);
						mGetCode.setText("(" + getCodeTime + ")");
					}
					if(mGetRegisterCode != null){
						mGetRegisterCode.setClickable(false);
						mGetRegisterCode.setText("(" + getCodeTime + ")");
					}
					// Self-rescheduling: the countdown keeps running only while this delayed
					// message keeps being posted.
					sendMessageDelay(MESSAGE_UPDATE_GETCODE, 1000);
				} else {
					// Also catches negative values from forced resets, so getCodeTime never stays
					// below zero.
					getCodeTime = 0;
					if(mGetCode != null){
						mGetCode.setClickable(true);
						mGetCode.setText(ResourceUtil.getStringId(act, "gl_get_code"));
					}
					if(mGetRegisterCode != null){
						mGetRegisterCode.setClickable(true);
						mGetRegisterCode.setText(ResourceUtil.getStringId(act, "gl_get_code"));
					}
				}
				break;
			case MESSAGE_LOGIN_SUCCESS:
				// Saves the login info, sends 0 with phone, ticket and userid to the callback and
				// to Unity as JSON; the activation path relies on mLoginInfo left by the earlier
				// login, register or auto-login reply.
				if (mLoginInfo != null) {
					GamePlus.setLoginInfo(act, mLoginInfo);
					Map<String, String> data = new HashMap<String, String>();
					String phone = mLoginInfo.getPhone();
					String ticket = mLoginInfo.getTicket();
					String userid = mLoginInfo.getUserid();
					data.put("phone", phone);
					data.put("ticket", ticket);
					data.put("userid", userid);
					if (mLoginCallback != null) {
						mLoginCallback.callback(0, "", data);
					}
					Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK, Unity3dWrapper.getLoginCallbackToJson(0, "", data));
				}
				// The activity finishes even when mLoginInfo is null, and the loading screen's
				// event is fired afterwards if one is set.
				finish();
				if(LoadingActivity.event != null){
					LoadingActivity.event.onEvent();
				}
				break;
			case MESSAGE_AUTO_LOGIN_FAILURE:
				break;
			case MESSAGE_RESET_PASSWORD_SUCCESS:
				// Saved login info is cleared after a reset, so the next start does not auto-login
				// with old credentials.
				GamePlus.setLoginInfo(act, null);
				setUI(VIEW_TAG_INPUT_PASSWORD, true);
				break;
			case SET_SMS_CODE:
				// Fills the code field of the panel on screen; panels without a code field ignore
				// the value.
				if(msg.obj != null){
					String code = (String)msg.obj;
					if(mCode != null){
						mCode.setText(code);
					}
				}
				break;
			case MESSAGE_GET_COUNTRY_CODE_SUCCESS:
				// Rows are rebuilt from the cache on every opening, so they are added to whichever
				// panel's list is bound at that moment.
				if(countryObjs != null && countryObjs.size() > 0){
					if(mCountryCodePlate != null){
						mCountryCodePlate.removeAllViews();
					}
					for (int i = 0; i < countryObjs.size(); i++) {
						addCountryCode(countryObjs.get(i));
					}
					if(mCountryCodePlateScroll != null){
						mCountryCodePlateScroll.setVisibility(View.VISIBLE);
					}
				}
				break;
			case MESSAGE_ACTIVATE:
				setUI(VIEW_TAG_ACTIVE, true);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Written by the login, register and auto-login callbacks and read by MESSAGE_LOGIN_SUCCESS;
	 * it stays set across the activation step.
	 */
	private LoginInfoModel mLoginInfo;
	
	/**
	 * Dispatches by comparing against ids resolved at runtime through ResourceUtil, which is why
	 * an if-else chain is used instead of a switch.
	 */
	public void onClick(View v) {
		int id = v.getId();
		// The start button has no action here.
		if (id == ResourceUtil.getId(act, "gl_btn_login_start")) {
			// no action
		} else if (id == ResourceUtil.getId(act, "gl_btn_login_next")) {
			if (mAgreementCheck != null && !mAgreementCheck.isChecked()) {
				ToastUtil.showMessage(act, "请先同意用户协议");
				return;
			}
			// The number is checked twice: "+86" requires exactly 11 characters, and every country
			// requires 6 to 15 digits. "+1" with "5551234" passes, while "+86" with the same 7
			// digits fails the first check.
			String phoneStr = mPhone.getText().toString().trim();
			String countryStr = mCountryCode.getText().toString().trim();
			// An empty country field is treated as "+86".
			if(StringUtils.isNull(countryStr)) countryStr = "+86";
			// if from China
			if(countryStr.equals("+86") && (StringUtils.isNull(phoneStr) || phoneStr.length() != 11 )){
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}
			// if from another country
			if(StringUtils.isNull(phoneStr) ||phoneStr.length() < 6 || phoneStr.length() > 15 || StringUtils.isNull(countryStr) || !StringUtils.isNumber(phoneStr)){
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}
			// phoneNum is set here, before the request, and later steps of registration reuse it
			// without re-reading the field.
			if (!processingFlag) {
				processingFlag = true;
				phoneNum = countryStr + "-" + phoneStr;
				my_isRegisterCallback _callback = new my_isRegisterCallback() {
					@Override
					public void callback(Map<?, ?> data) {
						if (data != null && data.get("code") != null) {
							if (!"0".equals(data.get("code"))) { // 0:success,
								if("18".equals(data.get("code"))){ //need reset random key
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
							} else {
								String dataStr = (String) data.get("data");
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,GeneralModel.class);
								if (mGeneralModel == null) {
									doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
								} else if ("0".equals(mGeneralModel.getResult())) { //0表示手机未注册 , 1表示已注册
									// Result "0" means the number is not yet registered, which
									// moves on to the code request and register panel; a
									// registered number only gets the server's message.
									sendMessage(MESSAGE_UNREGISTERED);
								} else {
									doToastAndCallback(-1, mGeneralModel.getMessage() + "", new HashMap<String, String>());
								}
							}
						} else {
							doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_isRegister(act, _callback,phoneNum);
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_login_getcode") || id == ResourceUtil.getId(act, "gl_btn_register_getcode")) {
			// The cooldown, not processingFlag, guards this button, so a code request can run
			// while another request is pending.
			if (getCodeTime > 0) {
				ToastUtil.showMessage(act, "请不要频繁请求");
				return;
			}
			// The countdown is claimed before the request is sent, so a second tap in the same
			// moment is refused.
			getCodeTime = CODE_TIME_MAX;
			my_requestSmsCodeCallback _callback = new my_requestSmsCodeCallback() {
				@Override
				public void callback(Map<?, ?> data) {
					if (data != null && data.get("code") != null) {
						if (!"0".equals(data.get("code"))) { // 0:success,
							if("18".equals(data.get("code"))){ //need reset random key
								GamePlus.resetSecureKey();
							}
							doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
							getCodeTime = 0 ; //暂停验证码减数
							sendMessage(MESSAGE_UPDATE_GETCODE);
						} else {
							String dataStr = (String) data.get("data");
							try{
								dataStr = DESUtil.des3decrypt(dataStr,Config.RANDOM_KEY);
							}catch(Exception e){
								e.printStackTrace();
								dataStr = "";
							}
							GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,GeneralModel.class);
							if (mGeneralModel == null) {
								doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
							} else if ("1".equals(mGeneralModel.getResult())) {
								doToastAndCallback(-1, mGeneralModel.getMessage() + "", new HashMap<String, String>());
								getCodeTime = 0 ; //暂停验证码减数
								sendMessage(MESSAGE_UPDATE_GETCODE);
							} else {
								ToastUtil.showMessage(act,	"短信验证码已发送，请注意查收");
							}
						}
					} else {
						doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
					}
				}
			};
			sendMessage(MESSAGE_UPDATE_GETCODE);
			// The login panel's button asks my_requestSmsCode with the extra argument "2"; the
			// register panel's button uses the register code request. Both send the stored
			// phoneNum.
			if (id == ResourceUtil.getId(act, "gl_btn_login_getcode")) {
				GamePlus.my_requestSmsCode(act, _callback, phoneNum, "2");
			} else if(id == ResourceUtil.getId(act, "gl_btn_register_getcode")){
				GamePlus.my_requestRegisterSmsCode(act, _callback, phoneNum);
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_login_register")) {
			// Registration requires a trimmed password of 6 to 15 characters and a non-empty code;
			// the phone comes from phoneNum set in the next step.
			String password = mPassword.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			if (StringUtils.isNull(password)) {
				ToastUtil.showMessage(act, "请输入密码！");
				return;
			} else if (password.length() < 6 || password.length() > 15) {
				ToastUtil.showMessage(act, "请输入正确密码(6-15位)");
				return;
			}
			if (StringUtils.isNull(code)) {
				ToastUtil.showMessage(act, "请输入验证码！");
				return;
			}
			// On success the reply is treated like a login: the full phoneNum with country prefix
			// is stored, and activation "1" opens the activation panel.
			if (!processingFlag) {
				processingFlag = true;
				my_registerCallback _callback = new my_registerCallback() {
					@Override
					public void callback(Map<?, ?> data) {
						if (data != null && data.get("code") != null) {
							if (!"0".equals(data.get("code"))) { // 0:success,
								if("18".equals(data.get("code"))){ //need reset random key
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
							} else {
								String dataStr = (String) data.get("data");
								try{
									dataStr = DESUtil.des3decrypt(dataStr,Config.RANDOM_KEY);
								}catch(Exception e){
									e.printStackTrace();
									dataStr = "";
								}
								mLoginInfo = (LoginInfoModel) JsonUtils.bindData(dataStr, LoginInfoModel.class);
								if (mLoginInfo == null) {
									doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
								} else if ("1".equals(mLoginInfo.getResult())) {
									doToastAndCallback(-1, mLoginInfo.getMessage() + "", new HashMap<String, String>());
								} else {
									mLoginInfo.setPhone(phoneNum);
									String activation = JsonUtils.getValue(dataStr, "activation"); //0：已激活  1：未激活
									if("1".equals(activation)){
										sendMessage(MESSAGE_ACTIVATE);
									}else{
										sendMessage(MESSAGE_LOGIN_SUCCESS);
									}
								}
							}
						} else {
							doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_register(act, _callback,phoneNum, code, password);
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_login_submit")) {
			// Password login uses the same number checks as the next button, but only requires the
			// password to be non-empty, with no length range.
			String phoneStr = mPhone.getText().toString().trim();
			String countryStr = mCountryCode.getText().toString().trim();
			if(StringUtils.isNull(countryStr)) countryStr = "+86";
			// if from China
			if(countryStr.equals("+86") && (StringUtils.isNull(phoneStr) || phoneStr.length() != 11 )){
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}
			// if from another country
			if(StringUtils.isNull(phoneStr) ||phoneStr.length() < 6 || phoneStr.length() > 15 || StringUtils.isNull(countryStr) || !StringUtils.isNumber(phoneStr)){
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}
			String password = mPassword.getText().toString().trim();
			if (StringUtils.isNull(password)) {
				ToastUtil.showMessage(act, "请输入密码！");
				return;
			}
			if (!processingFlag) {
				processingFlag = true;
				// Rebuilt from the fields on each attempt, so the stored value always matches what
				// was just validated.
				phoneNum = countryStr + "-" + phoneStr;
				my_loginCallback _callback = new my_loginCallback() {
					@Override
					public void callback(Map<?, ?> data) {
						if (data != null && data.get("code") != null) {
							if (!"0".equals(data.get("code"))) { // 0:success,
								if("18".equals(data.get("code"))){ //need reset random key
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
							} else {
								String dataStr = (String) data.get("data");
								try{
									dataStr = DESUtil.des3decrypt(dataStr,Config.RANDOM_KEY);
								}catch(Exception e){
									e.printStackTrace();
									dataStr = "";
								}
								mLoginInfo = (LoginInfoModel) JsonUtils.bindData(dataStr, LoginInfoModel.class);
								if (mLoginInfo == null) {
									doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
								} else if ("1".equals(mLoginInfo.getResult())) {
									doToastAndCallback(-1, mLoginInfo.getMessage() + "", new HashMap<String, String>());
								} else {
									mLoginInfo.setPhone(phoneNum);
									String activation = JsonUtils.getValue(dataStr, "activation"); //0：已激活  1：未激活
									if("1".equals(activation)){
										sendMessage(MESSAGE_ACTIVATE);
									}else{
										sendMessage(MESSAGE_LOGIN_SUCCESS);
									}
								}
							}
						} else {
							doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_login(act, _callback, phoneNum, password);
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_login_reset_password")) {
			// Needs a new password and code, both only checked for being non-empty; the number
			// comes from the lost-password step.
			String password = mPassword.getText().toString().trim();
			String code = mCode.getText().toString().trim();
			if (StringUtils.isNull(password)) {
				ToastUtil.showMessage(act, "请输入新密码！");
				return;
			}
			if (StringUtils.isNull(code)) {
				ToastUtil.showMessage(act, "请输入验证码！");
				return;
			}
			if (!processingFlag) {
				processingFlag = true;
				my_resetPasswordCallback _callback = new my_resetPasswordCallback() {
					@Override
					public void callback(Map<?, ?> data) {
						if (data != null && data.get("code") != null) {
							if (!"0".equals(data.get("code"))) { // 0:success,
								if("18".equals(data.get("code"))){ //need reset random key
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
							} else {
								String dataStr = (String) data.get("data");
								try{
									dataStr = DESUtil.des3decrypt(dataStr,Config.RANDOM_KEY);
								}catch(Exception e){
									e.printStackTrace();
									dataStr = "";
								}
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,GeneralModel.class);
								if (mGeneralModel == null) {
									doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
								} else if ("0".equals(mGeneralModel.getResult())) {
									ToastUtil.showMessage(act, "重置密码成功");
									sendMessage(MESSAGE_RESET_PASSWORD_SUCCESS);
								} else {
									doToastAndCallback(-1, mGeneralModel.getMessage()+ "", new HashMap<String, String>());
								}
							}
						} else {
							doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_resetPassword(act, _callback, phoneNum, password, code);
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_login_lost_pw")) {
			// Validates the number on the login panel and stores it as phoneNum, then opens the
			// reset panel without a network call.
			String phoneStr = mPhone.getText().toString().trim();
			String countryStr = mCountryCode.getText().toString().trim();
			if(StringUtils.isNull(countryStr)) countryStr = "+86";
			// if from China
			if(countryStr.equals("+86") && (StringUtils.isNull(phoneStr) || phoneStr.length() != 11 )){
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}
			// if from another country
			if(StringUtils.isNull(phoneStr) ||phoneStr.length() < 6 || phoneStr.length() > 15 || StringUtils.isNull(countryStr) || !StringUtils.isNumber(phoneStr)){
				ToastUtil.showMessage(act, "请输入正确手机号码");
				return;
			}
			// Stored now because the reset panel's code and submit buttons send phoneNum rather
			// than re-reading a field.
			phoneNum = countryStr + "-" + phoneStr;
			setUI(VIEW_TAG_RESET, true);
		} else if (id == ResourceUtil.getId(act, "gl_text_snda_login")) {
			// Requires the agreement check, then asks for the status; result "1" hands off to
			// YouyunServiceWrapper.login with the same callback, and other results show the server
			// message.
			if (mAgreementCheck != null && !mAgreementCheck.isChecked()) {
				doToastAndCallback(-1, "请先同意用户协议 ", new HashMap<String, String>());
				return;
			}
			if (!processingFlag) {
				processingFlag = true;
				my_getSndaStatusCallback _callback = new my_getSndaStatusCallback() {
					@Override
					public void callback(Map<?, ?> data) {
						if (data != null && data.get("code") != null) {
							if (!"0".equals(data.get("code"))) { // 0:success,
								if("18".equals(data.get("code"))){ //need reset random key
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
							} else {
								String dataStr = (String) data.get("data");
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,GeneralModel.class);
								if (mGeneralModel == null) {
									doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
								} else if ("1".equals(mGeneralModel.getResult())) {
									// The handoff happens inside the network callback, and
									// REMOVE_PROGRESS below still runs afterwards.
									YouyunServiceWrapper.login(act,mLoginCallback);
								} else {
									doToastAndCallback(-1, mGeneralModel.getMessage() + "", new HashMap<String, String>());
								}
							}
						} else {
							doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_getSndaStatus(act, _callback);
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_close")) {
			// With an empty back stack, closing notifies the callback with -1 and finishes;
			// otherwise it steps back one panel without pushing.
			if(backViewTags != null && backViewTags.size() > 0){
				// Closing the activation panel goes straight to password login and empties the
				// stack, so the user cannot walk back into earlier steps of the finished login.
				if(currentViewTag != null && VIEW_TAG_ACTIVE.equals(currentViewTag)){
					setUI(VIEW_TAG_INPUT_PASSWORD, false);
					backViewTags.clear();
				}else{
					// Pops the top tag: on the register panel with stack [INPUT_PASSWORD,
					// INPUT_PHONE], close shows INPUT_PHONE and leaves [INPUT_PASSWORD].
					int index = backViewTags.size()-1;
					String backTag = backViewTags.get(index);
					setUI(backTag, false);
					backViewTags.remove(index);
				}
			}else{
				// Reached only from the first panel with nothing to go back to.
				if (mLoginCallback != null) {
					mLoginCallback.callback(-1, "登录窗口关闭。", new HashMap<String, String>());
				}
				finish();
			}
		} else if (id == ResourceUtil.getId(act, "gl_text_agreement")) {
			// A fresh dialog is built on each tap; its content view, web view and close button are
			// set up in onCreate.
			Dialog dialog = new Dialog(act, ResourceUtil.getStyleId(act, "gl_dialog_agreement")) {
				protected void onCreate(Bundle savedInstanceState) {
					super.onCreate(savedInstanceState);
					setContentView(ResourceUtil.getLayoutId(act, "gl_login_agreement"));
					Button closeBtn = (Button) findViewById(ResourceUtil.getId(act, "gl_button_close"));
					WebView webView = (WebView) findViewById(ResourceUtil.getId(act, "gl_web_agreement"));
					webView.loadUrl("file:///android_asset/" + AGREEMENT_FILE);
					closeBtn.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							dismiss();
						}
					});
					// Touches outside do not close it; only its close button or the back key do.
					setCanceledOnTouchOutside(false);
				}
			};
			dialog.show();
		} else if (id == ResourceUtil.getId(act, "gl_edit_login_phone_countrycode") || id == ResourceUtil.getId(act, "gl_edit_login_phone_countrycode_btn")) {
			// Toggles the list: a hidden list is filled and shown, a visible one is hidden.
			if(mCountryCodePlateScroll != null){
				if(mCountryCodePlateScroll.getVisibility() != View.VISIBLE ){
					showCountryCodes();
				}else {
					hideCountryCodes();
				}
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_activate")) {
			// Sends phoneNum with the entered code; any result other than "1" completes the login
			// with the mLoginInfo kept from the earlier reply.
			String activateStr = mActivateCode.getText().toString().trim();
			if(StringUtils.isNull(activateStr)){
				ToastUtil.showMessage(act, "请输入激活码");
				return;
			}
			if (!processingFlag) {
				processingFlag = true;
				my_activateCodeCallback _callback = new my_activateCodeCallback() {
					@Override
					public void callback(Map<?, ?> data) {
						if (data != null && data.get("code") != null) {
							if (!"0".equals(data.get("code"))) { // 0:success,
								if("18".equals(data.get("code"))){ //need reset random key
									GamePlus.resetSecureKey();
								}
								doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
							} else {
								String dataStr = (String) data.get("data");
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,GeneralModel.class);
								if (mGeneralModel == null) {
									doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
								} else if ("1".equals(mGeneralModel.getResult())) {
									doToastAndCallback(-1, mGeneralModel.getMessage() + "", new HashMap<String, String>());
								} else {
									// MESSAGE_LOGIN_SUCCESS reads mLoginInfo, which this reply
									// does not replace.
									sendMessage(MESSAGE_LOGIN_SUCCESS);
								}
							}
						} else {
							doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
						}
						sendMessage(REMOVE_PROGRESS);
					}
				};
				sendMessage(SHOW_PROGRESS);
				GamePlus.my_activateCode(act, _callback, phoneNum, activateStr);
			}
		} else if (id == ResourceUtil.getId(act, "gl_btn_login_next_register")) { //注册面板的下一步
			// Pushed onto the back stack so the close button returns to the panel that held this
			// button.
			setUI(VIEW_TAG_INPUT_PHONE, true);
		}
	}
	
	/**
	 * These helpers post to mHandler, letting network callbacks on any thread trigger UI work on
	 * the main looper.
	 */
	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}
	
	protected final void sendMessage(int what, Object obj) {
		mHandler.sendMessage(mHandler.obtainMessage(what, obj));
	}
	
	protected final void sendMessageDelay(int what, long delayMillis) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delayMillis);
	}
	
	protected void onNetworkError() {
        ToastUtil.showMessage(this,ResourceUtil.getStringId(this, "gl_networkerrorinfo") , 1);
    }
	
	/**
	 * Shows msg as a toast, then on the UI thread passes code, msg and data to mLoginCallback.
	 * Unity always receives -1 here, whatever code is passed.
	 */
	public void doToastAndCallback(final int code,final String msg,final Map<String, String> data){
		
		ToastUtil.showMessage(act, msg);
		act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	if (mLoginCallback != null) {
        			mLoginCallback.callback(code, msg, data);
        		}
        		// Runs even when mLoginCallback is null, so the Unity side is told of every
        		// failure.
        		Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK, Unity3dWrapper.getLoginCallbackToJson(-1, msg, data));
            }
        });
	}
	
	/**
	 * Goes through mHandler so the code field is filled on the main looper.
	 */
	public void setSmsCode(String code) {
		sendMessage(SET_SMS_CODE, code);
	}

	
	
	// 显示区号列表
	private void showCountryCodes() {
		if(mCountryCodePlateScroll != null){
			hideKeyboard(mCountryCodePlateScroll); // hide keyboard
			// An empty cache triggers a fetch; a filled one just rebuilds the rows.
			if(countryObjs == null || countryObjs.size() < 1){
				if (!processingFlag) {
					processingFlag = true;
					my_getCountryCodesCallback _callback = new my_getCountryCodesCallback() {
						@Override
						public void callback(Map<?, ?> data) {
							if (data != null && data.get("code") != null) {
								if (!"0".equals(data.get("code"))) { // 0: success
									if("18".equals(data.get("code"))){ //need reset random key
										GamePlus.resetSecureKey();
									}
									doToastAndCallback(-1, data.get("message") + "", new HashMap<String, String>());
								} else {
									String dataStr = (String) data.get("data");
									GeneralModel mGeneralModel = JsonUtils.bindData(dataStr,GeneralModel.class);
									if (mGeneralModel == null) {
										doToastAndCallback(-1, "请求数据错误", new HashMap<String, String>());
									} else if ("0".equals(mGeneralModel.getResult())) { 
										// The list arrives as a separate JSON value; when it is
										// empty the cache stays empty and the next opening fetches
										// again.
										String phone_codes = JsonUtils.getValue(dataStr, "phone_codes"); //此处需要单独解析集合
										if(!StringUtils.isNull(phone_codes)){
											if(countryObjs == null){
												countryObjs = new ArrayList<CountryCodeModel>();
											}
											countryObjs.clear();
											// The parsed list replaces the cache object itself;
											// the clear above only empties the old list.
											countryObjs = (ArrayList) JsonUtils.bindDataList(phone_codes, CountryCodeModel.class);
											sendMessage(MESSAGE_GET_COUNTRY_CODE_SUCCESS);
										}
									} else {
										doToastAndCallback(-1, mGeneralModel.getMessage() + "", new HashMap<String, String>());
									}
								}
							} else {
								doToastAndCallback(-1, "网络超时，请稍候再试。", new HashMap<String, String>());
							}
							sendMessage(REMOVE_PROGRESS);
						}
					};
					sendMessage(SHOW_PROGRESS);
					GamePlus.my_getCountryCodes(act,_callback);
				}
			}else{
				// The cached list is drawn through the handler, the same path a fresh fetch takes.
				sendMessage(MESSAGE_GET_COUNTRY_CODE_SUCCESS);
			}
		}
	}
	
	// 隐藏区号列表
	private void hideCountryCodes() {
		if(mCountryCodePlateScroll != null){
			mCountryCodePlateScroll.setVisibility(View.GONE);
		}
	}
	
	// 加入一条区号
	private void addCountryCode(CountryCodeModel obj){
		// Inflates one row with the code and country name; tapping it stores the code in
		// countryCode, writes it into the country field bound at tap time and closes the list.
		if(mCountryCodePlate != null && obj != null){
			LinearLayout item = (LinearLayout) getLayoutInflater().inflate(ResourceUtil.getLayoutId(act, "gl_login_country_code_item"), null, false);
			TextView countrycode_txt = (TextView)item.findViewById(ResourceUtil.getId(act, "gl_item_countrycode"));
			TextView countrycode_name = (TextView)item.findViewById(ResourceUtil.getId(act, "gl_item_countrycode_name"));
			countrycode_txt.setText(obj.getCode());
			countrycode_name.setText(obj.getCountry());
			
			final String cCode = obj.getCode();
			item.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					countryCode = cCode;
					mCountryCode.setText(cCode);
					hideCountryCodes();
				}
			});
			mCountryCodePlate.addView(item);
		}
	}
	
	// 隐藏键盘
    private void hideKeyboard(View view){
    	if(view != null){
    		// Any view in the window works, since only its window token is used.
    		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    		if (imm != null && imm.isActive()) {
    			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    		}
    	}
    }// hideKeyboard end
    
    private final BroadcastReceiver mHandleSMSReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("android.provider.Telephony.SMS_RECEIVED".equals(action)) {
				final Bundle bundle = intent.getExtras();
				if (bundle != null) {
					// The PDUs come from the "pdus" extra; each entry becomes one SmsMessage and
					// is checked on its own, so a long message split into parts is searched part
					// by part.
					final Object[] pdusObjects = (Object[]) bundle.get("pdus");
					final SmsMessage[] messages = new SmsMessage[pdusObjects.length];
					for (int i = 0; i < pdusObjects.length; i++) {
						messages[i] = SmsMessage.createFromPdu((byte[]) pdusObjects[i]);
					}
					for (SmsMessage message : messages) {
						String body = message.getDisplayMessageBody();
						if(!StringUtils.isNull(body) && 
								body.indexOf("盛大游戏") > -1 ) {
							// Takes the six characters that start one position after the keyword,
							// skipping one separator. With the keyword at index 10, start is 10 +
							// 3 + 1 = 14 and the code is substring(14, 20). Bodies without the
							// keyword, or too short to hold six characters there, are dropped.
							int start = (body.indexOf("验证码") + "验证码".length() + 1);
							if (body.indexOf("验证码") > -1 && start + 6 <= body.length()) {
								setSmsCode(body.substring(start, start + 6));
							}
						}
						// The sender of every part is logged, whether or not a code was found.
						LogDebugger.println("来信号码：" + message.getDisplayOriginatingAddress());
					}
				}
			}
		}
	};
	
	/**
	 * Backs up the broadcast receiver: on any change under the SMS provider it reads the newest
	 * inbox message and tries the same code extraction.
	 */
	public class SmsContentObserver extends ContentObserver{
		private Context context;
		
		/**
		 * onChange is delivered on the given handler's thread; onCreate passes a Handler made on
		 * the main thread.
		 */
		public SmsContentObserver(Context context,Handler handler) {
			super(handler);
			this.context =context;
		}
		
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			
			// Only the newest inbox message is checked, so a change caused by some other message
			// makes this look at that one instead.
			String body = getSmsInPhone();
			if(!StringUtils.isNull(body) && body.indexOf("盛大游戏") > -1 ) {
				// Same extraction as the broadcast receiver: six characters starting one position
				// past the keyword, and only when the keyword is there and the body is long enough.
				int start = (body.indexOf("验证码") + "验证码".length() + 1);
				if (body.indexOf("验证码") > -1 && start + 6 <= body.length()) {
					setSmsCode(body.substring(start, start + 6));
				}
			}
		}
		
		/**
		 * Queries inbox rows (type 1) newest first and returns the first body. An empty result
		 * yields "no result!", which lacks the keyword and is ignored; a null body is appended as
		 * the text "null"; an exception is logged and leaves an empty string.
		 */
		public String getSmsInPhone() {
			final String SMS_URI_ALL = "content://sms/";
			StringBuilder smsBuilder = new StringBuilder();
			try {
				ContentResolver cr = context.getContentResolver();
				String[] projection = new String[] { "_id","address", "person", "body", "date", "type" };
				Uri uri = Uri.parse(SMS_URI_ALL);
				// Sorting by date descending puts the most recent received message in the first
				// row.
				Cursor cur = cr.query(uri, projection, "type = ?", new String[]{"1"}, "date desc");
				if (cur.moveToFirst()) {
					int smsbodyColumn = cur.getColumnIndex("body");
	                String smsbody = cur.getString(smsbodyColumn);
                    smsBuilder.append( smsbody );
                    if(smsbody == null)   smsbody = "";
				} else {
					// This marker text is only returned; onChange drops it because it lacks the
					// keyword.
					smsBuilder.append("no result!");
				} 
				cur.close();
			} catch (Exception ex) {
				// Query failures are logged and not rethrown, so onChange sees an empty body and
				// does nothing.
				LogDebugger.error("Exception in getSmsInPhone", ex.getMessage());
			}
			return smsBuilder.toString();
		}
	}
}
