/*
 * Holds only an empty nested class for per-part progress.
 */
package com.nornetia.gameplus.upgradeutil.http.client.multipart;

public class MultipartEntity {
	/** Progress information handed to each part. */
	public static class CallBackInfo {
	}
}
