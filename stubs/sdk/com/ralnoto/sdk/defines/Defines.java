/*
 * Stand-in for the vendor SDK (com.ralnoto.sdk), which can't be had: the constant that the app uses.
 */
package com.ralnoto.sdk.defines;

public class Defines {
	public static final int SERVER_SAVE_TYPE_ADD = 1;
}
