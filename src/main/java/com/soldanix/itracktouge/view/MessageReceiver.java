/*
 * Holds a response code and three string lists kept in fields notice1 to notice3, exposed as
 * getMessage1 to getMessage3.
 */
package com.soldanix.itracktouge.view;

import java.util.List;

public class MessageReceiver {
	private String code;
	private List<String> notice1;
	private List<String> notice2;
	private List<String> notice3;
	
	public String getCode() { return code; }
	public List<String> getMessage1() { return notice1; }
	public List<String> getMessage2() { return notice2; }
	public List<String> getMessage3() { return notice3; }
}
