/*
 * Carries an HTTP status as its code.
 */
package com.nornetia.gameplus.upgradeutil.exception;

/**
 * HTTP失败：exceptionCode为HTTP状态码，网络错误时为0。
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;
	/**
	 * 0 also covers a wrapped IOException or a download directory that could not be created.
	 */
	private final int exceptionCode;

	public HttpException(int exceptionCode, String message, Throwable cause) {
		super(message, cause);
		this.exceptionCode = exceptionCode;
	}

	public int getExceptionCode() {
		return exceptionCode;
	}
}
