package com.nornetia.gameplus.api.impl.network;

import com.nornetia.gameplus.log.LogDebugger;
import com.nornetia.gameplus.network.HttpConnecter;
import com.nornetia.gameplus.util.JsonUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Runnable that sends a GET, a form POST or a multipart POST through HttpConnecter, parses a
 * JSON-object reply and calls onSuccess when its "code" is "0". Every other outcome calls
 * onFailure, with null for transport or format problems and with the map for server-reported
 * errors. Subclasses override the two hooks and run the object on a worker thread.
 */
public class GLRequest implements Runnable {
	//请求方式
	public static final String GET = "get";
	public static final String POST = "post";
	
	private String uri;
	private String method = GET;
	private List<NameValuePair> formparams = new ArrayList<NameValuePair>();
	private List<File> attachments = new ArrayList<File>();

	
	public GLRequest(String uri) {
		// GET sends no form fields, so the null list is never read.
		this(uri, GET, null);
	}
	
	public GLRequest(String uri, String method, ArrayList<NameValuePair> list) {
		this.uri = uri;
		this.method = method;
		// attachments keeps its empty-list initializer here, so a POST built with this constructor
		// uses the form-only post.
		this.formparams = list;
	}

	public GLRequest(String uri, String method, ArrayList<NameValuePair> list,
			ArrayList<File> list2) {

		this.uri = uri;
		this.method = method;
		this.formparams = list;
		this.attachments = list2;
	}
	
	
	protected void onSuccess(Map<?, ?> map) {

	}

	protected void onFailure(Map<?, ?> map) {

	}
	
	/**
	 * A method other than GET or POST sends nothing and leaves response null, which ends in
	 * onFailure(null).
	 */
	public void run() {
		String response = null;
		try {
			if(method.equals(GET)) {
				response = HttpConnecter.get(uri);
			} else if(method.equals(POST)) {
				// The size check needs a non-null attachments list; the four-argument constructor
				// stores whatever list it is given.
				if(attachments.size() == 0) {
					response = HttpConnecter.post(uri, formparams);
				} else {
					response = HttpConnecter.post(uri, formparams, attachments);
				}
			}
		} catch (IOException ioe) {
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
