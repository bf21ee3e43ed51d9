/*
 * Stand-in for the channel SDK (a sign-in and billing service is not rebuilt here): the channel's
 * facts.
 */
package com.yaowanvivo;

public class Extend {
	private static final Extend instance = new Extend();

	public static final int CHANNEL_TYPE = 1;

	public static Extend getInstance() {
		return instance;
	}

	public int getChannelType() {
		return CHANNEL_TYPE;
	}
}
