/*
 * Holds the SDK version string in one constant.
 */
package com.nornetia.gameplus;

public class Version {

	public static final String VERSION = "2.1.0.2";
}
