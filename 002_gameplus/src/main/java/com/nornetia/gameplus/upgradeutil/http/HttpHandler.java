package com.nornetia.gameplus.upgradeutil.http;

import android.os.Handler;
import android.os.Looper;

import com.nornetia.gameplus.upgradeutil.exception.HttpException;
import com.nornetia.gameplus.upgradeutil.http.callback.RequestCallBack;

/**
 * One request running on its own thread. Its callbacks are posted to the main thread; cancel()
 * stops it and ends in onStopped.
 */
public abstract class HttpHandler<T> implements Runnable {
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	private final RequestCallBack<T> callBack;
	private volatile boolean cancelled = false;
	private boolean finished = false;

	protected HttpHandler(RequestCallBack<T> callBack) {
		this.callBack = callBack;
	}

	/** Does the work; returns the result or throws. */
	protected abstract ResponseInfo<T> execute() throws HttpException;

	public void run() {
		post(new Runnable() {
			public void run() {
				callBack.onStart();
			}
		});
		try {
			final ResponseInfo<T> info = execute();
			if (!isCancelled())
				finish(new Runnable() {
					public void run() {
						callBack.onSuccess(info);
					}
				});
		} catch (final HttpException e) {
			if (!isCancelled())
				finish(new Runnable() {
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
		finish(new Runnable() {
			public void run() {
				callBack.onStopped();
			}
		});
	}

	public void onLoading(final long total, final long current) {
		post(new Runnable() {
			public void run() {
				callBack.onLoading(total, current, false);
			}
		});
	}

	/** Posts the request's last callback, once. */
	private synchronized void finish(Runnable last) {
		if (finished)
			return;
		finished = true;
		post(last);
	}

	private static void post(Runnable r) {
		MAIN.post(r);
	}
}
