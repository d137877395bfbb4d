/*
 * name() of each constant is used directly as the HTTP request method string.
 */
package com.nornetia.gameplus.upgradeutil.http.client;

public class HttpRequest {
	public enum HttpMethod {
		GET, POST
	}
}
