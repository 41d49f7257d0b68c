/*
 * Holds seven optional message strings that are read only through getters; nothing in the class
 * assigns them, so each stays null unless it is filled from outside.
 */
package com.soldanix.util;

/**
 * Reply of the server-message request, filled by Gson by field name. Each of push1 to push7 is
 * one message slot; an empty or missing slot holds no message.
 */
public class PollingReceiver {
	/**
	 * Each field name matches a reply key, so renaming one drops that slot.
	 */
	private String push1;
	private String push2;
	private String push3;
	private String push4;
	private String push5;
	private String push6;
	private String push7;

	public String getPush1() {
		return push1;
	}

	public String getPush2() {
		return push2;
	}

	public String getPush3() {
		return push3;
	}

	public String getPush4() {
		return push4;
	}

	public String getPush5() {
		return push5;
	}

	public String getPush6() {
		return push6;
	}

	public String getPush7() {
		return push7;
	}
}
