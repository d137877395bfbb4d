/*
 * Pairs the HTTP status with the result; send may report statuses ≥ 400.
 */
package com.nornetia.gameplus.upgradeutil.http;

public class ResponseInfo<T> {
	public final int statusCode;
	public final T result;

	public ResponseInfo(int statusCode, T result) {
		this.statusCode = statusCode;
		this.result = result;
	}
}
