/*
 * Holds the POST form pairs that HttpUtils.send url-encodes into the body.
 */
package com.nornetia.gameplus.upgradeutil.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * POST表单参数
 */
public class RequestParams {
	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public void addBodyParameter(List<NameValuePair> params) {
		// Appends, so repeated calls and duplicate names are all kept and sent.
		bodyParams.addAll(params);
	}

	public List<NameValuePair> getBodyParams() {
		// Returns the live list, not a copy.
		return bodyParams;
	}
}
