/*
 * Holds a status code and a paid flag; isPremium is true only when paid equals 1.
 */
package com.soldanix.itracktouge.view.login;

public class AppVersionReceiver {
	private String code;
	private int paid;
	public String getStatus() {
		return code;
	}
	public boolean isPremium() {
		return (paid == 1 ? true : false);
	}
}
