/*
 * Runs one request on the thread that HttpUtils starts and posts each callback to the main looper.
 * The volatile cancelled flag and the main-thread-only delivered flag together make sure exactly
 * one of onSuccess, onFailure or onStopped runs.
 */
package com.nornetia.gameplus.upgradeutil.http;

import android.os.Handler;
import android.os.Looper;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;

import java.io.IOException;

/**
 * One request running on its own thread. Its callbacks run on the main thread; a cancel() that
 * comes before the result is delivered stops it and ends in onStopped instead.
 */
public abstract class HttpHandler<T> implements Runnable {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final RequestCallBack<T> callBack;
	/**
	 * volatile because cancel() may run on any thread, while the worker and main threads read it.
	 */
	private volatile boolean cancelled = false;
	/** Read and written on the main thread only. */
	private boolean delivered = false;

	protected HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	/** Does the work; returns the result or throws. An IOException fails with code 0. */
	protected abstract ResponseInfo<T> execute() throws IOException, HttpException;

	public void run() {
		// Posted rather than called directly, so onStart runs on the main thread before any later
		// posted callback.
		MAIN.post(new Runnable() {
			public void run() {
				if (!cancelled)
					callBack.onStart();
			}
		});
		try {
			final ResponseInfo<T> info;
			try {
				info = execute();
			} catch (IOException e) {
				// Network errors become an HttpException with code 0, so both kinds of failure
				// reach onFailure.
				throw new HttpException(0, e.getMessage(), e);
			}
			// execute() may return normally after a cancel, since copy just stops early. deliver
			// then drops the result.
			deliver(new Runnable() {
				public void run() {
					callBack.onSuccess(info);
				}
			});
		} catch (final HttpException e) {
			deliver(new Runnable() {
				public void run() {
					callBack.onFailure(e, e.getMessage());
				}
			});
		}
	}

	public boolean isCancelled() {
		return cancelled;
	}

	public void cancel() {
		cancelled = true;
		MAIN.post(new Runnable() {
			public void run() {
				// If the result was already delivered, a late cancel does nothing; otherwise it
				// marks delivery done, so a result posted afterwards is dropped.
				if (!delivered) {
					delivered = true;
					callBack.onStopped();
				}
			}
		});
	}

	/**
	 * Posts one progress callback per call, suppressed once cancelled. isUploading is always false
	 * here.
	 */
	public void onLoading(final long total, final long current) {
		MAIN.post(new Runnable() {
			public void run() {
				if (!cancelled)
					callBack.onLoading(total, current, false);
			}
		});
	}

	/** Runs the request's last callback on the main thread, unless it was cancelled first. */
	private void deliver(final Runnable last) {
		MAIN.post(new Runnable() {
			public void run() {
				// Both flags are checked on the main thread, so a cancel arriving between the post
				// and this run still wins.
				if (!delivered && !cancelled) {
					delivered = true;
					last.run();
				}
			}
		});
	}
}
