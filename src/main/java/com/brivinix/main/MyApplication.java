/*
 * Application subclass whose onCreate runs the base setup and then initPush with itself.
 */
package com.brivinix.main;

import android.app.Application;

public class MyApplication extends Application {

    /********************App启动时候会调用*******************************/
	 public void onCreate() {
		 super.onCreate();
		initPush(this);		 
	}

	 public static void initPush(Application app){

	 }
}
