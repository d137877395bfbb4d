/*
 * Runnable that POSTs a prepared body string with a signature string through HttpConnecter, then
 * reports the outcome through hooks that subclasses override. run handles a transport error, an
 * empty reply, a non-JSON reply, a parse failure and a non-"0" code through onFailure, and a code
 * "0" through onSuccess.
 */
package com.nornetia.gameplus.api.impl.network;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.HttpConnecter;
import com.nornetia.gameplus.util.JsonUtils;

import java.util.Map;

public class GLPostRequest implements Runnable {
	public static final String POST = "post";
	
	private String uri;
	private String method = POST;
	private String postStr = "";
	private String signStr = "";

	public GLPostRequest(String uri, String postStr, String signStr) {
		this.uri = uri;
		this.method = POST;
		this.postStr = postStr;
		this.signStr = signStr;
	}
	
	/**
	 * Receives the whole parsed reply map whenever its "code" is "0".
	 */
	protected void onSuccess(Map<?, ?> map) {

	}

	/**
	 * Gets null for a transport error, a missing reply or a non-JSON reply, and gets the parsed
	 * map when the server returns a non-zero code.
	 */
	protected void onFailure(Map<?, ?> map) {

	}
	
	public void run() {
		String response = null;
		try {
			response = HttpConnecter.post(uri, postStr, signStr);
		} catch (Exception ioe) {
			LogDebugger.exception(ioe.getMessage(), ioe);
			onFailure(null);
			return;
		}
		if (response == null) {
			//数据为空
			LogDebugger.exception("response data is null.");
			onFailure(null);
			return;
		} else if (response.startsWith("{") && response.endsWith("}")) {
			Map<?, ?> map = JsonUtils.bindDataToModel(response);
			if (map == null) {
				onFailure(map);
				return;
			}
			
			String code = (String) map.get("code");
			if ("0".equals(code)) {
				//成功
				onSuccess(map);
			} else {
				//失败
				onFailure(map);
			}
		} else {
			//非json格式数据
			LogDebugger.exception("response data is not json format.");
			onFailure(null);
			return;
		}
	}
}
