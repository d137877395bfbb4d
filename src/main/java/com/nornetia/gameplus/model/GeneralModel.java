/*
 * Keeps the reply's result and message as strings exactly as received. Callers compare result as
 * text, and subclasses add further reply fields.
 */
package com.nornetia.gameplus.model;

/**
 * 服务器返回的通用结果：result（0成功，1失败）与message。
 */
public class GeneralModel {
	private String result;
	private String message;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
