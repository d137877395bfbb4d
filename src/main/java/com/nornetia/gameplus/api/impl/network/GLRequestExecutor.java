/*
 * Hands each request to a shared pool of background threads and returns at once. doAsync never
 * posts anything back, so a request that touches the UI must switch threads itself.
 */
package com.nornetia.gameplus.api.impl.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests off the UI thread.
 */
public class GLRequestExecutor {
	/**
	 * The cached pool reuses idle threads and creates new ones on demand, so requests never queue
	 * behind each other. The threads are daemons, so they do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
		Thread thread = new Thread(r, "GLRequest");
		thread.setDaemon(true);
		return thread;
	});

	public static void doAsync(Runnable request) {
		EXECUTOR.execute(request);
	}
}
