/*
 * Declares the callback through which GHome delivers every result.
 */
package com.quararex.ghome.sdk.common;

import java.util.Map;

/**
 * GHome接口
 */
public interface IGHomeApi {

	public interface Callback {
		public void callback(int code, String message, Map<String, String> data);
	}
}
