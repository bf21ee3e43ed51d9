/*
 * Runs the parent application's startup and then sets up push through MyApplication.initPush.
 */
package com.brivinix.sdk.main;

import com.brivinix.main.MyApplication;

public class GameApplication extends com.yaowanvivo.GameApplication {

	@Override
	public void onCreate() {
		super.onCreate();
		MyApplication.initPush(this);
	}
}
