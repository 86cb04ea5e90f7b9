/*
 * Integer codes for operation types: start 1, close 2, click 3, pay 4.
 */
package com.brisato.stat.sdk;

public class StatAction {


	public static final int START_ACTION = 1;
	public static final int CLOSE_ACTION = 2;
	public static final int CLICK_ACTION = 3;
	public static final int PAY_ACTION = 4;
}
