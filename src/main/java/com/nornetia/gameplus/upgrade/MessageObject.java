/*
 * Plain holder for two long values and a text description, with a getter and setter for each;
 * nothing here reads or validates them.
 */
package com.nornetia.gameplus.upgrade;

public class MessageObject {
	private long arg1;
	private long agr2;
	private String strDesc;

	public long getArg1() {
		return arg1;
	}

	public void setArg1(long arg1) {
		this.arg1 = arg1;
	}

	public long getAgr2() {
		return agr2;
	}

	public void setAgr2(long agr2) {
		this.agr2 = agr2;
	}

	public String getStrDesc() {
		return strDesc;
	}

	public void setStrDesc(String strDesc) {
		this.strDesc = strDesc;
	}

}
