/*
 * First login screen. onCreate picks layout and orientation from the Assembly flags, wires the
 * buttons, starts auto-login from stored userid and autokey, and then publishes a static event
 * that can close the screen. The auto-login response is decrypted with Config.RANDOM_KEY and
 * parsed into LoginInfoModel. The outcome is posted to a main-looper handler, which reports it to
 * LoginUI.callback, and on success also to Unity3dWrapper. Pressing back finishes the screen and
 * reports code 1.
 */
package com.nornetia.gameplus.impl;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.nornetia.gameplus.GamePlus;
import com.nornetia.gameplus.callback.my_autoLoginCallback;
import com.nornetia.gameplus.config.Assembly;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.LoginInfoModel;
import com.nornetia.gameplus.util.DESUtil;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.StringUtils;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends Activity {

	private Button mGplusLogin;
	
	private Button mSndaLogin;
	
	private CheckBox mAgreementCheck;
	
	private TextView mAgreement;
	
	private ProgressDialog mProgressDialog;
	
	/**
	 * SHOW_PROGRESS and REMOVE_PROGRESS drive the progress dialog; the two login codes carry the
	 * auto-login outcome; all four go to mHandler.
	 */
	private static final int SHOW_PROGRESS = 0;
	private static final int REMOVE_PROGRESS = 1;
	private static final int MESSAGE_LOGIN_SUCCESS = 1001;
	private static final int MESSAGE_LOGIN_FAILURE = 1002;
    
    /*
     * AGREEMENT_FILE 用户协议文件名称
     */
    private static final String AGREEMENT_FILE = "agreement.html";
	
    /**
     * Static and replaced on every onCreate, so it always refers to the newest instance; it is
     * assigned only after auto-login has started.
     */
    public static ILoginSuccessEvent event = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, which every branch below calls.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Full-screen mode always uses the portrait app layout and hides the status bar only if
		// appFullScreen is set; otherwise the status bar is always hidden and isPortrait chooses
		// the layout and orientation.
		if(Assembly.isFullscreen) {
			if(Assembly.appFullScreen) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);  
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setContentView(ResourceUtil.getLayoutId(this, "gl_login_first_app"));
		}else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
			if(Assembly.isPortrait) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				setContentView(ResourceUtil.getLayoutId(this, "gl_login_first_portrait"));
			}else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setContentView(ResourceUtil.getLayoutId(this, "gl_login_first"));
			}
		}
		// initUI must run first because autoLogin posts SHOW_PROGRESS, which needs
		// mProgressDialog.
		initUI();
		autoLogin();
		
		event = new ILoginSuccessEvent() {
			
			@Override
			public void onEvent() {
				if(Assembly.closeLoadingWindowAfterLogin) {
					finish();
				}
			}
		};
	}

	@Override
    public void onStop() {
        super.onStop();
        // mProgressDialog comes from initUI, which onCreate always runs.
        mProgressDialog.dismiss();
    }
	
	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// The phone number is taken from the stored info and written back onto the response model
		// before it is saved.
		LoginInfoModel mLoginInfoModel = GamePlus.getLoginInfo(this);
		String userid = mLoginInfoModel.getUserid();
		String autokey = mLoginInfoModel.getAutokey();
		// With no stored userid or autokey, no request is sent and the progress dialog is never
		// shown.
		final String phoneNum = mLoginInfoModel.getPhone();
		if(StringUtils.isNull(userid) || StringUtils.isNull(autokey))
			return;
		
		my_autoLoginCallback _callback = new my_autoLoginCallback() {
			
			@Override
			public void callback(Map<?, ?> data) {
				// Null data or a missing code gives a fixed toast and a failure; code "0" goes on
				// to decrypt; any other code shows the server message. Every branch posts exactly
				// one success or failure message, then REMOVE_PROGRESS.
				if(data != null && data.get("code") != null) {
					if("0".equals(data.get("code"))) {
						String dataStr = (String) data.get("data");
						
						try{
							// If decryption throws, bindData gets an empty string; a null model
							// from bindData counts as failure.
							dataStr = DESUtil.des3decrypt(dataStr, Config.RANDOM_KEY);
						}catch (Exception e) {
							dataStr = "";
							e.printStackTrace();
						}
						
						LoginInfoModel mLoginInfoModel = JsonUtils.bindData(dataStr, LoginInfoModel.class);
						if(mLoginInfoModel == null) {
							ToastUtil.showMessage(LoadingActivity.this, "\u8bf7\u6c42\u6570\u636e\u9519\u8bef");
							sendMessage(MESSAGE_LOGIN_FAILURE);
						} else if("1".equals(mLoginInfoModel.getResult())) {
							ToastUtil.showMessage(LoadingActivity.this, mLoginInfoModel.getMessage() + "");
							sendMessage(MESSAGE_LOGIN_FAILURE);
						}else {
							//设置登录信息
							mLoginInfoModel.setPhone(phoneNum);
							GamePlus.setLoginInfo(LoadingActivity.this, mLoginInfoModel);
							// Even when activation is "1", the login info has already been saved,
							// yet the outcome is reported as failure.
							String activation = JsonUtils.getValue(dataStr, "activation");
							if("1".equals(activation)) {
								ToastUtil.showMessage(LoadingActivity.this, "\u9700\u8981\u6fc0\u6d3b,\u8bf7\u91cd\u65b0\u767b\u5f55");
								sendMessage(MESSAGE_LOGIN_FAILURE);
							}else {
								ToastUtil.showMessage(LoadingActivity.this, "\u81ea\u52a8\u767b\u5f55\u6210\u529f");
								sendMessage(MESSAGE_LOGIN_SUCCESS);
							}
						}
					}else {
						ToastUtil.showMessage(LoadingActivity.this, data.get("message") + "");
						sendMessage(MESSAGE_LOGIN_FAILURE);
					}
				}else {
					ToastUtil.showMessage(LoadingActivity.this, "\u7f51\u7edc\u8d85\u65f6\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5\u3002");
					sendMessage(MESSAGE_LOGIN_FAILURE);
				}
				// Posted after the outcome message on the same handler, so the outcome is handled
				// first.
				sendMessage(REMOVE_PROGRESS);
			}
		};
		// Posted before the request, so the REMOVE_PROGRESS that follows it can cancel a show
		// still pending.
		sendMessage(SHOW_PROGRESS);
		GamePlus.my_autoLogin(this, _callback, userid, autokey);
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(ResourceUtil.getStringId(this, "gl_waitting")));
        mProgressDialog.setCancelable(false);
        
        mGplusLogin = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_login_gplus"));
        mSndaLogin = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_login_snda"));
        mAgreement = (TextView)findViewById(ResourceUtil.getId(this, "gl_text_agreement"));
        mAgreementCheck = (CheckBox)findViewById(ResourceUtil.getId(this, "gl_check_agreement"));
        
        // Underlines the agreement link text.
        mAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        
        mGplusLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both login buttons refuse to go on until the agreement box is ticked.
				if(!mAgreementCheck.isChecked()) {
					ToastUtil.showMessage(LoadingActivity.this, "\u8bf7\u5148\u540c\u610f\u7528\u6237\u534f\u8bae");
					return;
				}
				// Full-screen mode opens LoginActivity with CLEAR_TOP; otherwise a LoginDialog is
				// shown with LoginUI.callback after LoginDialog.hasShowDialog is reset to false.
				if(Assembly.isFullscreen) {
					Intent i = new Intent(LoadingActivity.this, LoginActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(i);
				}else {
					LoginDialog dialog = new LoginDialog(LoadingActivity.this, ResourceUtil.getStyleId(LoadingActivity.this, "gl_dialog_login"), LoginUI.callback);
					LoginDialog.hasShowDialog = false;
					dialog.show();
				}
			}
		});
        
        mSndaLogin.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!mAgreementCheck.isChecked()) {
					ToastUtil.showMessage(LoadingActivity.this, "\u8bf7\u5148\u540c\u610f\u7528\u6237\u534f\u8bae");
					return;
				}
				if(Assembly.isFullscreen) {
				}else {
				}
			}
		});
        
        mAgreement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement dialog builds its content in onCreate, loads the bundled page,
				// closes only through its button, and ignores touches outside.
				Dialog dialog = new Dialog(LoadingActivity.this, ResourceUtil.getStyleId(LoadingActivity.this, "gl_dialog_agreement")){
					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						setContentView(ResourceUtil.getLayoutId(LoadingActivity.this, "gl_login_agreement"));
						Button closeBtn = (Button)findViewById(ResourceUtil.getId(LoadingActivity.this, "gl_button_close"));
						WebView webView = (WebView)findViewById(ResourceUtil.getId(LoadingActivity.this, "gl_web_agreement"));
						webView.loadUrl("file:///android_asset/" + AGREEMENT_FILE);
						closeBtn.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								dismiss();
							}
						});
					    setCanceledOnTouchOutside(false);
					}
				};
				dialog.show();
			}
		});
	}
	
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS:
				mProgressDialog.show();
	            mProgressDialog.setOnKeyListener(new OnKeyListener() {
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
				// Drops any SHOW_PROGRESS still queued, so a late show cannot reopen the dialog.
				mHandler.removeMessages(SHOW_PROGRESS);
				// hide rather than dismiss; onStop does the dismiss.
				mProgressDialog.hide();
				break;
			// Reads back the info that the auto-login callback saved before posting this message,
			// then reports code 0 with phone, ticket and userid to LoginUI.callback and to Unity.
			case MESSAGE_LOGIN_SUCCESS:
				Map<String, String> data = new HashMap<String, String>();
				LoginInfoModel mLoginInfoModel = GamePlus.getLoginInfo(LoadingActivity.this);
				String phone = mLoginInfoModel.getPhone();
				String ticket = mLoginInfoModel.getTicket();
				String userid = mLoginInfoModel.getUserid();
				data.put("phone", phone);
				data.put("ticket", ticket);
				data.put("userid", userid);
				if(LoginUI.callback != null) {
					LoginUI.callback.callback(0, "", data);
				}
				//Unity3d 回调
				Unity3dWrapper.sendMessage(Unity3dWrapper.LOGIN_CALLBACK, Unity3dWrapper.getLoginCallbackToJson(0, "", data));
				if(Assembly.closeLoadingWindowAfterLogin) {
					finish();
				}
				break;
			// Reports code -1 with null data, then passes null to GamePlus.setLoginInfo.
			case MESSAGE_LOGIN_FAILURE:
				if(LoginUI.callback != null) {
					LoginUI.callback.callback(-1, "", null);
				}
				GamePlus.setLoginInfo(LoadingActivity.this, null);
				break;
			}
		}
	};
	
	/**
	 * The auto-login callback can call this from any thread; the message is handled on the main
	 * looper.
	 */
	protected final void sendMessage(int what) {
        mHandler.sendMessage(mHandler.obtainMessage(what));
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Finishes first, then posts code 1 with an empty map through runOnUiThread; returning
		// true consumes the back key.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			if(LoginUI.callback != null) {
				runOnUiThread(new Runnable(){
					
					@Override
					public void run() {
						LoginUI.callback.callback(1, "\u7528\u6237\u9000\u51fa", new HashMap<String, String>());
					}
				});
				
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Implemented in onCreate as the static event, which finishes the screen when
	 * Assembly.closeLoadingWindowAfterLogin is set.
	 */
	public interface ILoginSuccessEvent {
		
		public void onEvent();
		
	}
	
}
