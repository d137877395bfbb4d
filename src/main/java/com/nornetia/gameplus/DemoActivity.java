/*
 * Demo screen that drives the GamePlus SDK: onCreate enables logging, initializes the SDK, then
 * gives each button one SDK call whose callback reports the result as a toast. Login and logout
 * callbacks post a message code to mHandler, which rereads the stored phone, userid and ticket
 * into the user text and, after a login result, shows the demo panel. my_initGame runs before any
 * listener is attached, so every SDK call a button makes happens after initialization.
 */
package com.nornetia.gameplus;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.nornetia.gameplus.callback.ConfigurationCallback;
import com.nornetia.gameplus.callback.GetTicketCallback;
import com.nornetia.gameplus.callback.LoginCallback;
import com.nornetia.gameplus.callback.LogoutCallback;
import com.nornetia.gameplus.callback.PayCallback;
import com.nornetia.gameplus.callback.my_activateCallback;
import com.nornetia.gameplus.config.Config;
import com.nornetia.gameplus.model.GeneralModel;
import com.nornetia.gameplus.util.JsonUtils;
import com.nornetia.gameplus.util.ResourceUtil;
import com.nornetia.gameplus.util.SharedPreferencesUtil;
import com.nornetia.gameplus.util.ToastUtil;

import java.util.Map;

public class DemoActivity extends Activity {

	/**
	 * Panel that mHandler makes visible after a login result, whether success or cancel.
	 */
	View view_demo;
	Button btn_login;
	Button btn_pay;
	Button btn_shareScreenShot;
	Button btn_activate;
	Button btn_logout;
	Button btn_get_updateurl;
	Button btn_get_areas;
	Button btn_get_products;
	Button btn_set_marketcode;
	
	Button btn_get_ticket;
	Button btn_get_config;
	
	/**
	 * Filled by updateUserInfo from values stored in shared preferences.
	 */
	TextView txt_user;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Layout and view ids are looked up by resource name through ResourceUtil, so each name
		// must match the layout resources.
		setContentView(ResourceUtil.getLayoutId(this, "gl_demolayout"));
		
		// 是否打印LOG
		GamePlus.setLogEnabled(true);
				
		// 初始化sdk
		GamePlus.my_initGame(this, "1000");
		
		txt_user = (TextView)findViewById(ResourceUtil.getId(this, "gl_user_info"));
		// txt_user is assigned first because updateUserInfo does nothing while it is null; this
		// shows any session already stored.
		updateUserInfo();
		
		view_demo = findViewById(ResourceUtil.getId(this, "gl_demo_panel"));
		btn_login = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_login"));
		btn_login.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The result arrives in MyLoginCallback, which posts a message to mHandler.
				GamePlus.my_loginView(DemoActivity.this, new MyLoginCallback(), false, false);
			}			
		});
		
		btn_pay = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_pay"));
		btn_pay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Fixed sample arguments; MyPayCallback shows a toast only when the result code is
				// 0.
				GamePlus.my_payInGame(DemoActivity.this, "order12345", "1", "p0001", "extendstr", new MyPayCallback());
			}			
		});
		
		// No field is kept for this button; its click shows the SDK device id as a toast.
		this.findViewById(ResourceUtil.getId(this, "gl_btn_getDeviceId")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showMessage(DemoActivity.this, GamePlus.getDeviceId(DemoActivity.this));
			}
		});
		
		btn_activate = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_activate"));
		btn_activate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				my_activateCallback _callback = new my_activateCallback() {
					@Override
					public void callback(Map<?, ?> data) {
						// A null map or a missing code is reported as a network timeout.
						if(data == null || data.get("code") == null) {
							ToastUtil.showMessage(DemoActivity.this, "网络超时，请稍候再试。");
						} else {
							// Code "1" is a request error. Any other code parses the "data" JSON
							// string into GeneralModel, whose result "1" means activation failed;
							// for example, result "0" shows the success toast.
							if("1".equals(data.get("code"))) {
								ToastUtil.showMessage(DemoActivity.this, "请求出错 " + data.get("message"));
							} else {
								String dataStr = (String)data.get("data");
								GeneralModel mGeneralModel = JsonUtils.bindData(dataStr, GeneralModel.class);
								if(mGeneralModel == null) {
									ToastUtil.showMessage(DemoActivity.this, "请求数据错误");
								} else {
									if("1".equals(mGeneralModel.getResult())) {
										ToastUtil.showMessage(DemoActivity.this, "激活失败 " + mGeneralModel.getMessage());
									} else {
										ToastUtil.showMessage(DemoActivity.this, "激活成功 ");
									}
								}
							}
						}
					}
				};
				GamePlus.my_activate(DemoActivity.this, _callback);
			}
		});
		
		btn_logout = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_logout"));
		btn_logout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogoutCallback _callback = new LogoutCallback() {
					@Override
					public void callback(int code, String message, Map<String, String> data) {
						if(code == 0) {
							// LOGIN_OUT only refreshes the user text and leaves the demo panel
							// visible.
							sendMessage(LOGIN_OUT);
							ToastUtil.showMessage(DemoActivity.this, "注销成功 ");
						} else {
							ToastUtil.showMessage(DemoActivity.this, "注销出错 " + message);
						}
					}					
				};
				GamePlus.my_logout(DemoActivity.this, _callback);
			}
		});
		
		btn_get_updateurl = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_getupdateurl"));
		btn_get_updateurl.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The config lookups share MyConfigurationCallback, which shows the raw data
				// string when the code is 0.
				GamePlus.my_getGameUpdateUrl("1", new MyConfigurationCallback());
			}
		});
		
		btn_get_areas = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_getareaconfig"));
		btn_get_areas.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GamePlus.my_getAreaConfiguration(new MyConfigurationCallback());
			}
		});
		
		btn_get_products = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_getproductconfig"));
		btn_get_products.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GamePlus.my_getProductConfiguration(new MyConfigurationCallback());
			}
		});
		
		btn_set_marketcode = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_setmarketcode"));
		btn_set_marketcode.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sets the market code directly, with no callback and no on-screen feedback.
				GamePlus.setMarketCode("G13");
			}
		});
		
		btn_get_ticket = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_getticket"));
		btn_get_ticket.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// MyGetTicketCallback opens the returned ticket in a browser page.
				GamePlus.my_getTicket(DemoActivity.this, "2", "0", new MyGetTicketCallback());
			}
		});
		
		btn_get_config = (Button)findViewById(ResourceUtil.getId(this, "gl_btn_getconfig"));
		btn_get_config.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				GamePlus.my_getAppConfiguration(DemoActivity.this, "G23", new MyConfigurationCallback());
			}
		});
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Builds three labelled lines and uses "" as the default for each key, so a missing session
	 * shows empty values instead of failing.
	 */
	private void updateUserInfo() {
		if(txt_user != null) {
			String userInfo = "用户信息：";
			userInfo += "\nphone："+SharedPreferencesUtil.getSharedPreferencesValue(this, Config.KEY_LOGIN_PHONE, "");
			userInfo += "\nuserid："+SharedPreferencesUtil.getSharedPreferencesValue(this, Config.KEY_LOGIN_USERID, "");
			userInfo += "\nticket："+SharedPreferencesUtil.getSharedPreferencesValue(this, Config.KEY_LOGIN_TICKET, "");
			txt_user.setText(userInfo);
		}
	}
	
	/**
	 * Code 0 shows the userid when data is present and posts LOGIN_SUCCESS even when data is null.
	 * Code 1 counts as a cancel and posts LOGIN_FAILURE. Other codes do nothing.
	 */
	private class MyLoginCallback implements LoginCallback {
		@Override
		public void callback(int code, String message, Map<String, String> data) {
			System.out.println("MyLoginCallback code " + code);
			
			if (code == 0) {
				if (data != null) {
					String ticket = data.get("ticket");
					String userid = data.get("userid");
					ToastUtil.showMessage(DemoActivity.this, "登录成功:userid=" + userid );
				}
				
				// 登录成功
				sendMessage(LOGIN_SUCCESS);
				
			} else if (code == 1) {
				// 登录失败
				ToastUtil.showMessage(DemoActivity.this, "取消登录");
				sendMessage(LOGIN_FAILURE);
			}
		}
	}

	/**
	 * On code 0 with data, the ticket becomes a query parameter of a fixed login page that is
	 * opened with ACTION_VIEW. Every non-zero code shows the same failure toast.
	 */
	private class MyGetTicketCallback implements GetTicketCallback {
		@Override
		public void callback(int code, String message, Map<String, String> data) {
			if (code == 0) {
				if (data != null) {
					String ticket = data.get("ticket");
					ToastUtil.showMessage(DemoActivity.this, "获取票据成功:ticket=" + ticket );
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					
					// Uri.encode escapes characters such as '&' or '+' in the ticket so they
					// cannot break the query string.
					String url = "https://api.demo-games.example/v1/account/demoLogin"+"?ticket="+Uri.encode(ticket);
					// Logs only the base address, not the ticket.
					Log.d("DemoActivity", "https://api.demo-games.example/v1/account/demoLogin");
					
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					DemoActivity.this.startActivity(intent);
				}
				
			} else if (code == 1) {
				ToastUtil.showMessage(DemoActivity.this, "获取票据失败");
				
			} else {
				ToastUtil.showMessage(DemoActivity.this, "获取票据失败");
			}
		}
	}
	
	private class MyPayCallback implements PayCallback {
		@Override
		public void callback(int code, String message, Map<String, String> data) {
			// Only code 0 is reported; message + "" turns a null message into the text "null".
			if(code==0){
				ToastUtil.showMessage(DemoActivity.this, message+"");
			}
		}
	}
	
	private class MyConfigurationCallback implements ConfigurationCallback {
		@Override
		public void callback(int code, String message, String data) {
			if(code == 0){
				ToastUtil.showMessage(DemoActivity.this, data);
				System.out.println("data:"+data);
			} else {
				ToastUtil.showMessage(DemoActivity.this, message);
			}
		}
	}
	
	/**
	 * Values for Message.what, handled in mHandler.
	 */
	public static final int LOGIN_SUCCESS = 0x0000;
	public static final int LOGIN_FAILURE = 0x0001;
	public static final int LOGIN_OUT = 0x0002;
	
	/**
	 * A no-argument Handler binds to the Looper of the thread that creates it, which is the main
	 * thread for an activity field. Callbacks can therefore call sendMessage from any thread, and
	 * the view updates still run on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGIN_SUCCESS:
				updateUserInfo();
				view_demo.setVisibility(View.VISIBLE);
				break;
			case LOGIN_FAILURE:
				updateUserInfo();
				view_demo.setVisibility(View.VISIBLE);
				break;
			case LOGIN_OUT:
				updateUserInfo();
				break;
			default:
				break;
			}
		}
	};
	
	protected final void sendMessage(int what) {
		// obtainMessage takes a Message from the shared pool instead of allocating a new one.
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}
}
