/*
 * Receives one request's events in order: onStart, optional onLoading, then exactly one final
 * callback.
 */
package com.nornetia.gameplus.upgradeutil.http.callback;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.ResponseInfo;

/**
 * Callbacks of one request, all on the main thread.
 */
public abstract class RequestCallBack<T> {
	public void onStart() {
	}

	/**
	 * Left empty by default. HttpHandler only calls it with a known total length.
	 */
	public void onLoading(long total, long current, boolean isUploading) {
	}

	/**
	 * With send, an HTTP error status still arrives here, carrying the error body as text.
	 */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	public abstract void onFailure(HttpException error, String msg);

	/** The request was cancelled. */
	public void onStopped() {
	}
}
