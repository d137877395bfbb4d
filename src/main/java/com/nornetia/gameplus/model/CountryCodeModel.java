/*
 * Holds one dialling code and its country name as plain strings, filled through the setters.
 */
package com.nornetia.gameplus.model;

/**
 * 国家区号
 */
public class CountryCodeModel {
	private String code;
	private String country;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
