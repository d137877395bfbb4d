/*
 * Checks a remote update service for a newer build of the host app, then downloads, MD5-checks and
 * installs the package. An Init entry point (blocking, debug GET, or async with a callback) reads
 * the app's version, label and manifest metadata, posts them to the service and stores the parsed
 * reply in updateData. startUpdate then reuses that reply for the download URL, size, file name
 * and MD5, so an Init call must succeed first. Results are reported as integer codes 0–7, and
 * download and MD5 progress go through the static myCallback. startAutoUpdate chains a network
 * check, a retry dialog and the async Init into one flow driven by AutoUpgradeCallback.
 */
package com.nornetia.gameplus.upgrade;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.StrictMode;
import android.util.Log;
import android.widget.Toast;

import com.nornetia.gameplus.upgradeutil.HttpUtils;
import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.HttpHandler;
import com.nornetia.gameplus.upgradeutil.http.RequestParams;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;
import com.nornetia.gameplus.upgradeutil.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds the state of a single check-and-update cycle; fields set by the Init methods
 * are read later by startUpdate and checkAndInstall, so reusing an instance overwrites the
 * previous reply.
 */
public class UpgradeUtility extends UtilityBase{
	/**
	 * Filled by whichever Init path ran last; startUpdate and checkAndInstall read its download
	 * URL, size, latest version and MD5 from here.
	 */
	private UpgradeData updateData = new UpgradeData();		//升级信息
	
	private String appName;					//客户端名称
	private String versionName;				//客户端显示版本号
	private Integer versionCode;			//客户端版本编码	
	private String appChannelID;			//客户端渠道号
	private Integer appID;					//客户端ID
	/**
	 * Static, so it is shared by every instance; startUpdate and getUpdateInfoAsync overwrite it,
	 * and the anonymous callbacks read it when they fire, so a later call redirects notifications
	 * of an earlier request still in flight.
	 */
	private static UpgradeCallback myCallback;		//通知逻辑
	/**
	 * Holds the last value from CommonUtility.isNetworkAvailable, where 0 is treated as no
	 * connection.
	 */
	private int myNetworkStates = 0;		//网络连接状态
	private Context appContext;				//Context
	private Integer osVersion;				//系统版本
	private HttpUtils httpUtils;
	private HttpUtils httpUtilGetUpgradeInfo;
	private HttpHandler httpHandler;
	private HttpHandler asyncHttpHandler;
	private Logger myLog = null;
	/**
	 * Result of CommonUtility.checkFileExits for the target APK: 2 makes startUpdate install
	 * without downloading, while 0 or 1 lets a finished download go on to install; each Init path
	 * resets it to 0.
	 */
	private int resumeFile;
	
	
	/**
	 * 升级初始化(同步阻塞式)
	 * @param context 发起对象的context
	 * @return 初始化结果 0:不需要更新 1:强制更新 2:非强制更新 3:访问升级接口返回值不正确 4:网络错误 5:JSON解析错误 6:程序Manifest无信息 7:SD卡不可用(其他返回值)
	 */
	public int InitUpgrade(Context context) {
		// Uses a 2000 ms timeout, which getUpdateInfoSync also falls back to when given zero or a
		// negative value.
		return InitUpgradeSync(context,2000);
	}

	/**
	 * 升级初始化(同步阻塞式)
	 * @param context 发起对象的context
	 * @param nTimeout 网络访问超时(ms,默认2000ms,最大访问超时10000ms)
	 * @return 初始化结果 0:不需要更新 1:强制更新 2:非强制更新 3:访问升级接口返回值不正确 4:网络错误 5:JSON解析错误 6:程序Manifest无信息 7:SD卡不可用(其他返回值)
	 */
	public int InitUpgrade(Context context,int nTimeout) {
		// The timeout is passed through unchanged and clamped later in getUpdateInfoSync.
		return InitUpgradeSync(context,nTimeout);
	}

	
	
	/**
	 * 升级初始化(同步阻塞式)
	 * @param context
	 * @param nTimeout 网络访问超时(ms)
	 * @return 结果 0:不需要更新 1:强制更新 2:非强制更新 3:访问升级接口返回值不正确 4:网络错误 5:JSON解析错误 6:程序Manifest无信息 7:SD卡不可用
	 */
	private int InitUpgradeSync(Context context,int nTimeout) {
		Log.e("InitUpgradeSync : SDGUPGRADE_VERSION","SDG Upgrade Version Info:[" + SdgUpgradeConst.UP_MODULE_VERSION + "],Timeout[" + nTimeout + "]");
		
		resumeFile = 0;
		appContext = context;
		// The API level read here is compared with DISABLE_MTNETWORK_ERR_OSVERSION below to decide
		// whether to relax StrictMode.
		osVersion = CommonUtility.getAndroidVersion();
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
			// Return code 6 covers any missing manifest data: a null ApplicationInfo, a null
			// metaData bundle, or the NameNotFoundException caught at the end.
			if (appInfo == null)
				return 6;
			appName = (String) appContext.getPackageManager().getApplicationLabel(appInfo);
			if (appInfo.metaData == null)
				return 6;
			appChannelID = appInfo.metaData.getString(SdgUpgradeConst.APP_CHANNEL);
			// Bundle.getInt returns 0 when the key is absent, so a missing app key is sent to the
			// service as gameid 0, not reported as code 6.
			appID = appInfo.metaData.getInt(SdgUpgradeConst.APP_KEY);
			getLogger().debug("SyncFunc : appID=[" + appID + "]\r\nappName=[" + appName + "]\r\nappChannelID=[" + appChannelID
					+ "]\r\nversionCode=[" + versionCode + "]\r\nversionCode=[" + versionName + "]\r\napiLevel=[" + osVersion + "]\r\n");
			
			
			// Replaces the thread policy with permitAll so the blocking HTTP request below can run
			// on the calling thread, which may be the UI thread, without StrictMode stopping it.
			if (osVersion >= SdgUpgradeConst.DISABLE_MTNETWORK_ERR_OSVERSION) { 							//3.0及以上关闭线程策略
				getLogger().debug("Disable setThreadPolicy");		
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			
			// The service reply only yields 0–5; codes 1 and 2 are then downgraded to 7 when no SD
			// card space is reported, so a caller never sees an update offered that could not be
			// stored.
			int nResult = getUpdateInfoSync(nTimeout);
			if (nResult == 1 || nResult == 2) {
				// Example: a reply with needUpdate=1 and isForce=0 gives 2, and if getSDCardInfo
				// returns 0 the method returns 7 instead.
				if (CommonUtility.getSDCardInfo() <= 0)
					nResult = 7;
			}
			return nResult;
		} catch (PackageManager.NameNotFoundException e) {
			myLog.error("InitUpgrade Name Not Found Exception:[" + e.toString() + "]");
			return 6;
		}
	}	

	/**
	 * 升级初始化(同步阻塞式)
	 * @param context
	 * @param strRequestString GM提供的升级Interface GET请求字符串
	 * @return 结果 0:不需要更新 1:强制更新 2:非强制更新 3:访问升级接口返回值不正确 4:网络错误 5:JSON解析错误 7:SD卡不可用
	 */
	@SuppressLint("NewApi")
	public int InitUpgradeDebug(Context context,String strRequestString) {
		// Unlike the release path, the package manager is never read here, so appName, appID and
		// version fields keep whatever an earlier Init call set, and startUpdate builds its file
		// name from them.
		Toast.makeText(context, "Debug Mode,Must not use in Release Mode！！！", Toast.LENGTH_LONG).show();
		resumeFile = 0;
		appContext = context;
		osVersion = CommonUtility.getAndroidVersion();
		
		if (osVersion >= SdgUpgradeConst.DISABLE_MTNETWORK_ERR_OSVERSION) { 							//3.0及以上关闭线程策略
			getLogger().debug("InitUpgradeDebug,Disable setThreadPolicy");		
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		// Passing true pops the no-network dialog when the check returns 0, but the request below
		// is still attempted and would then end in code 4.
		checkNetworkStatus(context, true);
		
		//检查版本信息
		strRequestString += "&isDebug=1";
		HttpClient httpClient = new DefaultHttpClient();
		// Timeouts are fixed at 2000 ms here; the clamping in getUpdateInfoSync does not apply to
		// this path.
		httpClient.getParams().setParameter("http.socket.timeout", 2000);
		httpClient.getParams().setParameter("http.connection.timeout", 2000);
		httpClient.getParams().setParameter("http.connection-manager.timeout", 0L);
		try {
			HttpGet httpget = new HttpGet(strRequestString);
			HttpResponse response = httpClient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				getLogger().debug("Debug Response:" + strResult);
				JSONObject jsonResult = new JSONObject(strResult);
				updateData.setRetCode(jsonResult.getInt("rcode"));
				updateData.setRetDesc(jsonResult.getString("rdesc"));
				// An rcode other than 0 ends with code 3 before the data object is read; an HTTP
				// status other than 200 also ends with 3.
				if (updateData.getRetCode() == 0) {
					JSONObject jsonData = jsonResult.getJSONObject("data");
					updateData.setNeedUpdate(jsonData.getInt("needUpdate"));
					updateData.setForceUpdate(jsonData.getInt("isForce"));
					updateData.setLastVersion(jsonData.getString("latestVersion"));
					updateData.setDownloadUrl(jsonData.getString("downloadUrl"));
					updateData.setMd5String(jsonData.getString("md5"));
					int nResult = 0;		//升级标志
					if (updateData.getNeedUpdate() == 0) {		//无须升级
						updateData.setFileSize(0);
						getLogger().debug("InitUpgradeDebug,No Update!");
						return nResult;
					}
					// size is read only when an update is needed, so a no-update reply may omit
					// it; any missing key among those read throws JSONException and yields code 5.
					updateData.setFileSize(jsonData.getInt("size"));
					if (updateData.getForceUpdate() == 0) {
						nResult = 2;		//非强制升级
						getLogger().debug("InitUpgradeDebug,Optional Update!");
					}
					else {
						nResult = 1;		//强制升级
						getLogger().debug("InitUpgradeDebug,Force Update!");
					}
					if (nResult == 1 || nResult == 2) {
						if (CommonUtility.getSDCardInfo() <= 0) {
							nResult = 7;
							getLogger().debug("InitUpgradeDebug,SDCard Not Available!");
						}
					}
					return nResult;
				}
				else {
					getLogger().error("InitUpgradeDebug,retCode Error[" + updateData.getRetCode() + "]");
					return 3;
				}
			}
			else {
				getLogger().error("InitUpgradeDebug,Http Error[" + response.getStatusLine().getStatusCode() + "]");
				return 3;
			}
		} catch (IOException e) {
			e.printStackTrace();
			getLogger().error("InitUpgradeDebug,IOException[" + e.getMessage() + "]");
			return 4;
		} catch (JSONException e) {
			e.printStackTrace();
			getLogger().error("InitUpgradeDebug,JSONException[" + e.getMessage() + "]");
			return 5;
		} finally {
			// Shutting the connection manager down in finally releases the client's connections on
			// every exit, including the early returns.
			httpClient.getConnectionManager().shutdown();
		}
	}	
	
	/**
	 * 升级初始化(异步,结果通过回调返回)
	 * @param context
	 * @param callback 结果回调 0:不需要更新 1:强制更新 2:非强制更新 3:访问升级接口返回值不正确 4:网络错误 5:JSON解析错误 6:程序Manifest无信息 7:SD卡不可用
	 */
	public void InitUpgradeAsync(Context context,UpgradeCallback callback) {
		// Same setup as InitUpgradeSync, but every outcome reaches the caller through
		// callback.onUpgradeInfoResult rather than a return value; the manifest failures are
		// reported synchronously, before any network work starts.
		getLogger().error("InitUpgradeAsync : SDGUPGRADE_VERSION: SDG Upgrade Version Info:[" + SdgUpgradeConst.UP_MODULE_VERSION + "]");
		resumeFile = 0;
		appContext = context;
		osVersion = CommonUtility.getAndroidVersion();
		try {
			PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			ApplicationInfo appInfo = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(),
					PackageManager.GET_META_DATA);
			if (appInfo == null) {		//ApplicationInfo Not Found
				callback.onUpgradeInfoResult(6, "ApplicationInfo not found");
				getLogger().error("InitUpgradeAsync Errot:[ApplicationInfo not found]");
				return;
			}
			appName = (String) appContext.getPackageManager().getApplicationLabel(appInfo);
			if (appInfo.metaData == null) {		//MetaData Not Found
				callback.onUpgradeInfoResult(6, "Metainfo not found");
				getLogger().error("InitUpgradeAsync Error:[Metainfo not found]");
				return;
			}
			appChannelID = appInfo.metaData.getString(SdgUpgradeConst.APP_CHANNEL);
			appID = appInfo.metaData.getInt(SdgUpgradeConst.APP_KEY);
			getLogger().debug("InitUpgradeAsync : appID=[" + appID + "]\r\nappName=[" + appName + "]\r\nappChannelID=[" + appChannelID
					+ "]\r\nversionCode=[" + versionCode + "]\r\nversionCode=[" + versionName + "]\r\napiLevel=[" + osVersion + "]\r\n");

			if (osVersion >= SdgUpgradeConst.DISABLE_MTNETWORK_ERR_OSVERSION) { 							//3.0及以上关闭线程策略
				getLogger().debug("Disable setThreadPolicy");		
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}	
			
			// From here the result arrives later, on the HttpUtils callback, through the static
			// myCallback that getUpdateInfoAsync sets to this callback.
			getUpdateInfoAsync(callback);
		} catch (PackageManager.NameNotFoundException e) {
			myLog.error("InitUpgradeAsync Error:[PackageInfo NameNotFoundException," + e.toString() + "]");
			callback.onUpgradeInfoResult(6, "PackageInfo NameNotFoundException");
		}
	}

	/**
	 * 手动检查网络连接状态方法,非必须调用
	 * @param context
	 * @param showDialog 是否显示对话框,true 显示对话框  false 不显示对话框
	 * @return 网络连接状态 0:网络无法连接
	 */
	public int checkNetworkStatus(Context context,boolean showDialog) {
		// Only the value 0 is given meaning here; any other value from isNetworkAvailable is
		// returned as is and shows no dialog.
		myNetworkStates = CommonUtility.isNetworkAvailable(context);
		if (myNetworkStates == 0 && showDialog)
			showNetworkDlg(context, myNetworkStates);
		return myNetworkStates;
	}
	
	/**
	 * 开始更新
	 * @param callback 更新回调,更新结果由该方法回调
	 */
	public void startUpdate(UpgradeCallback callback) {
		// Storing the callback statically lets the anonymous download listener and checkAndInstall
		// report through it.
		myCallback = callback;
		String strFilepath = CommonUtility.getStoreageDir();
		// Example: appName "Game" and latestVersion "1.2" give "Game1.2.apk", appended directly to
		// the storage directory; checkAndInstall rebuilds the same path, so both must stay in
		// step.
		String strFileName = appName + updateData.getLastVersion() + ".apk";
		String apkFilePath = strFilepath + strFileName;
		resumeFile = CommonUtility.checkFileExits(apkFilePath, updateData.getFileSize());
		long freeSpace = CommonUtility.getSDCardInfo();
		// Only the bytes still missing must fit: for a 50,000,000-byte package with 20,000,000
		// bytes already on disk, more than 30,000,000 free bytes are needed; File.length() is 0
		// when the file does not exist yet, so the whole size is required then.
		if (freeSpace > updateData.getFileSize() - new File(apkFilePath).length()) {
			if (httpUtils == null)
				httpUtils = new HttpUtils();
			// A checkFileExits result of 2 skips the network entirely and goes straight to the MD5
			// check and install.
			if (resumeFile == 2) 
				checkAndInstall(false);
			else {
				// The handler is kept so stopUpdate can cancel the transfer.
				httpHandler = httpUtils.download(updateData.getDownloadUrl(), apkFilePath, true,
					new RequestCallBack<File>() {
						@Override
						public void onLoading(long total, long current, boolean isUploading)
						{
							// Progress is stored in updateData and both byte counts are cast to
							// int for the callback.
							updateData.setDownloadSize(current);
							myCallback.onDownloadChange((int)updateData.getDownloadSize(),
																(int)updateData.getFileSize());
						}
						
						@Override
						public void onStart()
						{
							myCallback.onDownloadStart();
						}

						public void onStopped()
						{
							myCallback.onDownloadCancel();
						}
							
						@Override
						public void onSuccess(ResponseInfo<File> responseInfo)
						{
							// The finish callback fires before the MD5 check, so a caller sees a
							// successful download even if verification later deletes the file.
							myCallback.onDownloadFinish(true, "下载成功完成");
							if (resumeFile == 1 || resumeFile == 0)
								checkAndInstall(false);
						}
							
						@Override
						public void onFailure(HttpException error, String msg)
						{
							myCallback.onDownloadFinish(false, "下载出错");
						}
					}
				);
			}
		}
		else
			myCallback.onDownloadFinish(false, "SD卡剩余空间不够");
	}
	
	/**
	 * 停止更新
	 */
	public void stopUpdate() {
		// 取消下载文件任务
		if (httpHandler != null) 
			httpHandler.cancel();
		// 取消获取更新信息异步任务
		if (asyncHttpHandler != null)
			asyncHttpHandler.cancel();
		// Dropping the HttpUtils references makes the next startUpdate or async Init create fresh
		// instances.
		if (httpUtils != null)
			httpUtils = null;
		if (httpUtilGetUpgradeInfo != null)
			httpUtilGetUpgradeInfo = null;
	}
	
	/**
	 * 获取更新升级信息,异步,结果通过回调返回
	 * 0=无需更新 1=强制更新 2=非强制更新 3=服务器访问出错 4=网络错误 5=Json格式错误 7=SD卡不可用
	 */
	private void getUpdateInfoAsync(UpgradeCallback callback) {
		// Reassigning the static callback here is what routes the anonymous onSuccess and
		// onFailure results to the caller of InitUpgradeAsync.
		myCallback = callback;
		RequestParams params = new RequestParams();
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
        nameValuePairs.add(new BasicNameValuePair("gameid", appID.toString()));
        nameValuePairs.add(new BasicNameValuePair("versionName", versionName));
        nameValuePairs.add(new BasicNameValuePair("versionCode", versionCode.toString()));
        nameValuePairs.add(new BasicNameValuePair("channel", appChannelID));
    	String strUID = "";
        // uniqueId is sent only when a context is held; the other form fields are always sent,
        // with platform fixed to "0".
        if (appContext != null) { 		//升级发起上下文没有提供时不能获取UID值
			strUID = CommonUtility.getDeviceId(appContext);
			nameValuePairs.add(new BasicNameValuePair("uniqueId", strUID));
        }
        nameValuePairs.add(new BasicNameValuePair("platform", "0"));
        params.addBodyParameter(nameValuePairs);          
		if (httpUtilGetUpgradeInfo == null)
			httpUtilGetUpgradeInfo = new HttpUtils();
		getLogger().debug("getUpdateInfoASync : url:[" + SdgUpgradeConst.UPDATE_SERVICE_URL + "],gameid[" + appID + "],versionName[" + versionName
				+ "],versionCode[" + versionCode + "],channel[" + appChannelID + "],uniqueId[" + strUID + "]");
		// Sent as a form POST to UPDATE_SERVICE_URL; the handler is kept so stopUpdate can cancel
		// the request.
		asyncHttpHandler = httpUtilGetUpgradeInfo.send(HttpRequest.HttpMethod.POST,SdgUpgradeConst.UPDATE_SERVICE_URL, params,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try
						{
							if (responseInfo.statusCode == 200) {
								String strResult = responseInfo.result;
								getLogger().debug("Response:" + strResult);
								JSONObject jsonResult = new JSONObject(strResult);
								updateData.setRetCode(jsonResult.getInt("rcode"));
								updateData.setRetDesc(jsonResult.getString("rdesc"));
								if (updateData.getRetCode() == 0) {
									JSONObject jsonData = jsonResult.getJSONObject("data");
									updateData.setNeedUpdate(jsonData.getInt("needUpdate"));
									updateData.setForceUpdate(jsonData.getInt("isForce"));
									updateData.setLastVersion(jsonData.getString("latestVersion"));
									updateData.setDownloadUrl(jsonData.getString("downloadUrl"));
									updateData.setMd5String(jsonData.getString("md5"));
									if (updateData.getNeedUpdate() == 0) {		//无须升级
										updateData.setFileSize(0);
										getLogger().debug("getUpdateInfoASync : return 0:[No Update]");
										myCallback.onUpgradeInfoResult(0,"No Upgrade");
										return;
									}
									updateData.setFileSize(jsonData.getInt("size"));
									// Unlike the sync path, the SD card check runs before the
									// force flag is examined, so code 7 replaces both 1 and 2, and
									// a no-update reply never checks the card.
									if (CommonUtility.getSDCardInfo() <= 0) {		//SDCard满或者无SDCard
										myCallback.onUpgradeInfoResult(7,"SDCard Not Available");
										return;
									}
									if (updateData.getForceUpdate() == 0) {
										getLogger().debug("getUpdateInfoASync : return 2:[Not Force Update]");
										myCallback.onUpgradeInfoResult(2,"Optional Upgrade");		//非强制升级
									}
									else {
										getLogger().debug("getUpdateInfoASync : return 1:[Force Update]");
										myCallback.onUpgradeInfoResult(1,"Forced Upgrade");		//强制升级
									}
								}
								else {		//升级接口返回值不正确,不能升级
									getLogger().error("getUpdateInfoASync : return 3:[Upgrade Interface return:" + updateData.getRetCode() + "]");
									// Any rcode other than 0 is reported as 3, and so is any HTTP
									// status other than 200 below, distinguished only by the
									// message text.
									myCallback.onUpgradeInfoResult(3,"JSON Result code Error:[" + updateData.getRetCode() + "]");
								}
							}
							else {		//Http状态码不正确,返回值:3
								getLogger().error("getUpdateInfoASync : return 3:[Http Status Code:" + responseInfo.statusCode + "]");
								myCallback.onUpgradeInfoResult(3,"Http Status code Error:[" + responseInfo.statusCode + "]");
							}
						} catch (JSONException e) {		//JSON格式错误,返回值:5
							getLogger().error("getUpdateInfoASync : return 5:[Error Msg:" + e.getMessage() + "]");
							// The raw response body is put into the message so the malformed JSON
							// is visible to the caller.
							myCallback.onUpgradeInfoResult(5,"JSON Format Error:[" + responseInfo.result + "]");
						}
				}
					
					@Override
					public void onFailure(HttpException error, String msg) {		//网络错误,返回值:4
						// Transport failures reported by HttpUtils map to code 4, matching the
						// IOException case of the sync path.
						getLogger().error("getUpdateInfoASync : return 4:[HttpException Msg:" + error.getExceptionCode() + "," + msg + "]");
						myCallback.onUpgradeInfoResult(4,"Http Error:[HttpException Msg:" + error.getExceptionCode() + "," + msg + "]");
					}
				}
			);
	}
	
	//获取升级信息(同步)
	private int getUpdateInfoSync(int nTimeout) {
		// Clamps the timeout to the range 1–10000 ms: 0 or -5 becomes 2000 and 15000 becomes
		// 10000, while 500 is kept.
		if (nTimeout <= 0)
			nTimeout = 2000;
		if (nTimeout > 10000)
			nTimeout = 10000;
		HttpClient httpClient = new DefaultHttpClient();
		// The same value bounds both connecting and each socket read, so a slow server can take
		// longer than one timeout in total.
		httpClient.getParams().setParameter("http.socket.timeout", nTimeout);
		httpClient.getParams().setParameter("http.connection.timeout", nTimeout);
		httpClient.getParams().setParameter("http.connection-manager.timeout", 0L);
		HttpPost httppost = new HttpPost(SdgUpgradeConst.UPDATE_SERVICE_URL); 
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
            nameValuePairs.add(new BasicNameValuePair("gameid", appID.toString()));
            nameValuePairs.add(new BasicNameValuePair("versionName", versionName));
            nameValuePairs.add(new BasicNameValuePair("versionCode", versionCode.toString()));
            nameValuePairs.add(new BasicNameValuePair("channel", appChannelID));
            if (appContext != null) 		//升级发起上下文没有提供时不能获取UID值
            	nameValuePairs.add(new BasicNameValuePair("uniqueId", CommonUtility.getDeviceId(appContext)));
            nameValuePairs.add(new BasicNameValuePair("platform", "0"));
            // The pairs are URL-encoded as a form body, mirroring the fields of the async request
            // so both paths query the service the same way.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpClient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == 200) {
				String strResult = EntityUtils.toString(response.getEntity());
				getLogger().debug("Response:" + strResult);
				JSONObject jsonResult = new JSONObject(strResult);
				updateData.setRetCode(jsonResult.getInt("rcode"));
				updateData.setRetDesc(jsonResult.getString("rdesc"));
				if (updateData.getRetCode() == 0) {
					JSONObject jsonData = jsonResult.getJSONObject("data");
					updateData.setNeedUpdate(jsonData.getInt("needUpdate"));
					updateData.setForceUpdate(jsonData.getInt("isForce"));
					updateData.setLastVersion(jsonData.getString("latestVersion"));
					updateData.setDownloadUrl(jsonData.getString("downloadUrl"));
					updateData.setMd5String(jsonData.getString("md5"));
					if (updateData.getNeedUpdate() == 0) {		//无须升级
						updateData.setFileSize(0);
						getLogger().debug("getUpdateInfoSync : return 0:[No Update]");
						return 0;
					}
					// The SD card check for codes 1 and 2 is left to InitUpgradeSync, which is the
					// only caller.
					updateData.setFileSize(jsonData.getInt("size"));
					if (updateData.getForceUpdate() == 0) {
						getLogger().debug("getUpdateInfoSync : return 2:[Not Force Update]");
						return 2;		//非强制升级
					}
					else {
						getLogger().debug("getUpdateInfoSync : return 1:[Force Update]");
						return 1;		//强制升级
					}
				}
				else {		//升级接口返回值不正确,返回值:3
					getLogger().error("getUpdateInfoSync : return 3:[Upgrade Interface return:" + updateData.getRetCode() + "]");
					return 3;
				}
			}
			else {		//Http状态码不正确,返回值:3
				getLogger().error("getUpdateInfoSync : return 3:[Http Status Code:" + response.getStatusLine().getStatusCode() + "]");
				return 3;
			}
		} catch (IOException e) {		//网络错误,返回值:4
			getLogger().error("getUpdateInfoSync : return 4:[Error Msg:" + e.getMessage() + "]");
			return 4;
		} catch (JSONException e) {		//JSON格式错误,返回值:5
			getLogger().error("getUpdateInfoSync : return 5:[Error Msg:" + e.getMessage() + "]");
			return 5;
		} finally {
			// Runs on every return and exception path, so each call builds and discards its own
			// client.
			httpClient.getConnectionManager().shutdown();
		}
	}
	
	//检查并安装文件,ignoreMD5为true时直接安装,否则校验MD5通过后安装,校验失败则删除文件
	private void checkAndInstall(boolean ignoreMD5) {
		// Must produce the same path that startUpdate downloaded to, since both derive it from
		// appName and updateData's latest version.
		String strFilepath = CommonUtility.getStoreageDir();
		String strFileName = appName + updateData.getLastVersion() + ".apk";
		String apkFilePath = strFilepath + strFileName;
		// Every call in this code passes false, so installation always goes through the MD5 check.
		if (ignoreMD5)
			CommonUtility.install(appContext, apkFilePath);
		else {
			try {
				myCallback.onMD5CheckStart();
				String strMD5 = CommonUtility.fileMD5(apkFilePath);
				// The comparison ignores case, so a digest in upper or lower hex matches either
				// way.
				if (strMD5.compareToIgnoreCase(updateData.getMd5String()) == 0) {
					myCallback.onMD5CheckFinish(true,"更新文件MD5验证成功");
					CommonUtility.install(appContext, apkFilePath);
				}
				else {
					myCallback.onMD5CheckFinish(false,"更新文件MD5验证出错");
					// A file that fails verification is deleted instead of installed; onError is
					// raised only if that deletion itself fails.
					File file = new File(apkFilePath);
					boolean fileDel = file.delete(); 
					if (!fileDel)
						myCallback.onError("更新文件MD5验证错误，删除错误文件时失败");
				}
			} catch (IOException e) {
				// A read failure while hashing skips install and deletion alike, leaving the file
				// in place.
				myCallback.onError("更新文件验证MD5时读文件出错");
			}
		}
	}
	
	//获取Logger
	public Logger getLogger() {
		// Created lazily on first use; code that calls myLog directly depends on getLogger having
		// run first.
		if (myLog == null)
			myLog = Logger.getLogger(UpgradeUtility.class);
		return myLog;
	}
	
	/** 获取应用程序名称 */
	public String getAppName() {
		return this.appName;
	}

	/** 获取应用程序显示版本 */
	public String getVersionName() {
		return this.versionName;
	}

	/** 获取应用程序版本编码 */
	public Integer getVersionCode() {
		return this.versionCode;
	}

	/** 获取应用程序渠道ID */
	public String getAppChannelID() {
		return this.appChannelID;
	}

	/** 获取应用程序SDKID */
	public Integer getAppID() {
		return this.appID;
	}

	/** 获取更新信息 */
	public UpgradeData getUpdateRet() {
		// Returns the live UpgradeData instance, which later Init calls overwrite in place.
		return this.updateData;
	}
	
	
	
	//自动升级
	public void startAutoUpdate(Context myContext) {
		appContext = myContext;
		myNetworkStates = CommonUtility.isNetworkAvailable(appContext);
        if (myNetworkStates == 0)
        	showNetworkDlg(appContext, myNetworkStates);
        else
        	AutoUpdateOp(appContext, myNetworkStates);
	}
	
	private void showNetworkDlg(final Context myContext,int networkState) {
		if (networkState == 0) {		//无网络连接
			// The dialog cannot be dismissed, and its only button calls startAutoUpdate again, so
			// it keeps reappearing until a network is found.
			new AlertDialog.Builder(myContext) 
			.setTitle("网络不可用")
			.setMessage("请设置好网络后按确定按钮！")
			.setCancelable(false)  
			.setNegativeButton("确定",  
				new DialogInterface.OnClickListener() {  
					public void onClick(DialogInterface dialog, int which) {  
						startAutoUpdate(myContext);
					}  
				}).show();
		}
	}
	
	/**
	 * Prepares both HttpUtils instances and hands the async Init an AutoUpgradeCallback built with
	 * this instance and the network state, which handles the rest of the automatic flow.
	 */
	private void AutoUpdateOp(Context myContext,int nNetworkStates) {
		if (httpUtils == null)
			httpUtils = new HttpUtils();
		if (httpUtilGetUpgradeInfo == null)
			httpUtilGetUpgradeInfo = new HttpUtils();
		UpgradeCallback myAutoCallback = new AutoUpgradeCallback(myContext, this, nNetworkStates);
		InitUpgradeAsync(myContext, myAutoCallback);
	}
}
