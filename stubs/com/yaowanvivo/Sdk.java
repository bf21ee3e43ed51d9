/*
 * Stand-in for the channel SDK (a sign-in and billing service is not rebuilt here): init answers
 * success, exit answers success, and the lifecycle calls are only noted by name.
 */
package com.yaowanvivo;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class Sdk {
	private static final Sdk instance = new Sdk();

	/** The names of the lifecycle calls that reached the SDK, in order. */
	public final List<String> calls = new ArrayList<String>();

	public static Sdk getInstance() {
		return instance;
	}

	public void init(Activity activity, String productCode, String productKey) {
		calls.add("init");
		Platform.getInstance().initNotifier.onSuccess();
	}

	public void exit(Activity activity) {
		Platform.getInstance().exitNotifier.onSuccess();
	}

	public void onCreate(Activity activity) {
		calls.add("onCreate");
	}

	public void onStart(Activity activity) {
		calls.add("onStart");
	}

	public void onRestart(Activity activity) {
		calls.add("onRestart");
	}

	public void onStop(Activity activity) {
		calls.add("onStop");
	}

	public void onDestroy(Activity activity) {
		calls.add("onDestroy");
	}

	public void onNewIntent(Intent intent) {
		calls.add("onNewIntent");
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		calls.add("onActivityResult");
	}

	public void onPause(Activity activity) {
		calls.add("onPause");
	}

	public void onResume(Activity activity) {
		calls.add("onResume");
	}
}
