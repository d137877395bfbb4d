/*
 * Extends the common reply with the login fields. A parsed login reply therefore carries result
 * and message alongside phone, autokey, userid and ticket.
 */
package com.nornetia.gameplus.model;

/**
 * 登录信息：手机号、autokey、userid、票据。
 */
public class LoginInfoModel extends GeneralModel {
	/**
	 * Each field has a same-named String setter, which is what lets ModelReflector fill it from a
	 * reply key.
	 */
	private String phone;
	private String autokey;
	private String userid;
	private String ticket;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAutokey() {
		return autokey;
	}

	public void setAutokey(String autokey) {
		this.autokey = autokey;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getTicket() {
		return ticket;
	}

	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
}
