/*
 * Forwards each upgrade event to a Unity scene object as a JSON string of the form
 * {"code":…,"msg":…}. It calls UnityPlayer.UnitySendMessage with a method name equal to the
 * callback name. Init must run first to set the target object name; before that myUnityObj is
 * null. Start, cancel and MD5 start send code 0. The finish events send 1 for success and 0 for
 * failure, errors send 0, and the info result passes its code through unchanged.
 */
package com.nornetia.gameplus.upgrade;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class sdgUpgradeU3dCallback implements UpgradeCallback{
	
	private static String TAG = "U3DWRAP";
	/**
	 * Name of the Unity object that receives every message. It is set only by Init.
	 */
	private String myUnityObj = null;

	public void Init(String _initUnityObj)
	{
		Log.v(TAG, "call Init,in[" + _initUnityObj + "]");
		this.myUnityObj = _initUnityObj;
		Log.v(TAG, "end call Init");
	}

	@Override
	public void onDownloadStart()
	{
		Log.v(TAG, "call onDownloadStart");
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put("code", 0);
			jsonResult.put("msg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String strRetCode = jsonResult.toString();
		Log.v(TAG, "end call onDownloadStart,Result[" + strRetCode + "]");
	    // The payload is sent even if a put failed, because the exception is only printed.
	    UnityPlayer.UnitySendMessage(this.myUnityObj, "onDownloadStart", strRetCode);
	}

	@Override
	public void onDownloadChange(int progress, int total)
	{
		// Unlike the other events, progress is not logged. Raw counts go under a nested data
		// object, e.g. {"code":0,"msg":"","data":{"progress":512,"total":2048}}, and the receiver
		// computes any percent.
		JSONObject jsonResult = new JSONObject();
		JSONObject jsonData = new JSONObject();
		try {
			jsonResult.put("code", 0);
			jsonResult.put("msg", "");
			jsonData.put("progress", progress);
			jsonData.put("total", total);
			jsonResult.put("data", jsonData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String strRetCode = jsonResult.toString();
	    UnityPlayer.UnitySendMessage(this.myUnityObj, "onDownloadChange", strRetCode);
	}

	@Override
	public void onDownloadFinish(boolean success, String message)
	{		
		Log.v(TAG, "call onDownloadFinish");
		JSONObject jsonResult = new JSONObject();
		try {
			if (success) {
				jsonResult.put("code", 1);
			} else {
				jsonResult.put("code", 0);
			}
			// With a null message, org.json put drops the msg key instead of storing null, so the
			// receiver may find no msg field.
			jsonResult.put("msg", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strRetCode = jsonResult.toString();
		Log.v(TAG, "end call onDownloadFinish,Result[" + strRetCode + "]");
		UnityPlayer.UnitySendMessage(this.myUnityObj, "onDownloadFinish",
				strRetCode);
	}

	@Override
	public void onDownloadCancel()
	{		
		Log.v(TAG, "call onDownloadCancel");
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put("code", 0);
			jsonResult.put("msg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strRetCode = jsonResult.toString();
		Log.v(TAG, "end call onDownloadCancel,Result[" + strRetCode + "]");
		UnityPlayer.UnitySendMessage(this.myUnityObj, "onDownloadCancel",
				strRetCode);
	}

	@Override
	public void onMD5CheckStart()
	{
		Log.v(TAG, "call onMD5CheckStart");
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put("code", 0);
			jsonResult.put("msg", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		String strRetCode = jsonResult.toString();
		Log.v(TAG, "end call onMD5CheckStart,Result[" + strRetCode + "]");
	    UnityPlayer.UnitySendMessage(this.myUnityObj, "onMD5CheckStart", strRetCode);
	}


	@Override
	public void onMD5CheckFinish(boolean success, String message)
	{		
		Log.v(TAG, "call onMD5CheckFinish");
		JSONObject jsonResult = new JSONObject();
		try {
			if (success) {
				jsonResult.put("code", 1);
			} else {
				jsonResult.put("code", 0);
			}
			jsonResult.put("msg", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strRetCode = jsonResult.toString();
		Log.v(TAG, "end call onMD5CheckFinish,Result[" + strRetCode + "]");
		UnityPlayer.UnitySendMessage(this.myUnityObj, "onMD5CheckFinish",
				strRetCode);
	}

	@Override
	public void onError(String message)
	{		
		Log.v(TAG, "call onError");
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put("code", 0);
			jsonResult.put("msg", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strRetCode = jsonResult.toString();
		Log.v(TAG, "end call onError,Result[" + strRetCode + "]");
		UnityPlayer.UnitySendMessage(this.myUnityObj, "onError", strRetCode);
	}

	/**
	 * The result is forwarded verbatim as code, so the Unity side sees the same 0, 1, 2 or error
	 * values that AutoUpgradeCallback branches on.
	 */
	@Override
	public void onUpgradeInfoResult(int result, String message)
	{		
		Log.v(TAG, "call onUpgradeInfoResult");
		JSONObject jsonResult = new JSONObject();
		try {
			jsonResult.put("code", result);
			jsonResult.put("msg", message);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String strRetCode = jsonResult.toString();
		Log.v(TAG, "end call onUpgradeInfoResult,Result[" + strRetCode + "]");
		UnityPlayer.UnitySendMessage(this.myUnityObj, "onUpgradeInfoResult",
				strRetCode);
	}
}
