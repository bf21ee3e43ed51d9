/*
 * Test helpers that start dfh3Activity under Robolectric, wait on it, read its private fields by
 * reflection and trap requests to end the process. Every activity created through launch is
 * recorded in a static list so that finish can stop loading animations and destroy each one at the
 * end of a test; start adds granted permissions and a wait for an engine view or dialog. waitFor
 * is the shared polling loop: it drains the main looper, checks a condition and sleeps, failing
 * after 15 seconds. call and click also drain the looper, so work posted to the UI thread has run
 * before assertions.
 */
package com.brivinix.main;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Test helper: runs dfh3Activity as the launcher hands over to it, and reads what it shows. */
public class GameRun {

	/**
	 * Path under the served folder where tests write the hot-update config the activity fetches.
	 */
	public static final String CONFIG = "android/hunfu.php";

	/**
	 * A no-op action for awaitEngineOrDialog when a test only needs to wait.
	 */
	public static final Runnable NOTHING = new Runnable() {
		public void run() {
		}
	};

	/**
	 * Every controller created by launch since the last finish, which clears the list.
	 */
	private static final List<ActivityController<dfh3Activity>> started = new ArrayList<ActivityController<dfh3Activity>>();

	public static void grantPermissions() {
		// Granted before the activity starts, so no permission prompt holds up the start.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/** Starts the activity with the user's permissions granted, and waits for the hot update's end. */
	public static ActivityController<dfh3Activity> start() {
		grantPermissions();
		// A one-element array lets the anonymous Runnable hand the controller back out.
		final ActivityController<dfh3Activity>[] controller = new ActivityController[1];
		awaitEngineOrDialog(new Runnable() {
			public void run() {
				controller[0] = launch();
			}
		});
		return controller[0];
	}

	/** Starts the activity as the splash does; its watchdog and SDK are ended by finish(). */
	public static ActivityController<dfh3Activity> launch() {
		// setup takes the activity through create, start and resume and makes it visible.
		ActivityController<dfh3Activity> controller = Robolectric.buildActivity(dfh3Activity.class).setup();
		started.add(controller);
		return controller;
	}

	/** Pauses and destroys what the test started, so that no watchdog or animation outlives it. */
	public static void finish() {
		for (ActivityController<dfh3Activity> controller : started) {
			// The loading animation is stopped before destroy so it stops posting work after the
			// test.
			if (loadingView(controller.get()) != null) {
				loadingView(controller.get()).stopProgress();
			}
			// Activities a test has already destroyed, such as in the lifecycle test, are skipped.
			if (!controller.get().isDestroyed()) {
				controller.pause().stop().destroy();
			}
		}
		started.clear();
	}

	/** Runs action, then waits until a new engine view or a new dialog shows. */
	public static void awaitEngineOrDialog(Runnable action) {
		// The dialog and engine view from before the action are recorded so that only new ones end
		// the wait; a reload must produce a different engine view.
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Before any activity exists getContext is null; view is then null and any engine view
		// counts as new.
		final View view = dfh3Activity.getContext() == null ? null : engineView(dfh3Activity.getContext());
		action.run();
		waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				View now = engineView(dfh3Activity.getContext());
				// A dialog counts only while it is showing and is not the one recorded before the
				// action.
				return (shownDialog() != null && shownDialog() != before) || (now != null && now != view);
			}
		});
	}

	public static void waitFor(BooleanSupplier condition) {
		// Wall-clock deadline of 15 seconds; downloads on background threads need real time, so
		// the loop sleeps as well as idling the looper.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails the test with "timed out" once the deadline has passed.
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	public static EgretGameEngine engine(dfh3Activity activity) {
		// Reads a private field by its name, so renaming the field makes these helpers throw
		// IllegalStateException.
		return (EgretGameEngine) field(activity, "gameEngine");
	}

	public static View engineView(dfh3Activity activity) {
		return (View) field(activity, "gameEngineView");
	}

	public static RelativeLayout rootView(dfh3Activity activity) {
		// The view id is looked up by resource name through ResUtils.
		return (RelativeLayout) activity.findViewById(ResUtils.getId(activity, "rootView"));
	}

	public static LoadingView loadingView(dfh3Activity activity) {
		return (LoadingView) field(activity, "m_pLoadingView");
	}

	public static TextView loadingText(View loadingView) {
		return (TextView) loadingView.findViewById(ResUtils.getId(loadingView.getContext(), "loading_text"));
	}

	/** Plays the game's scripts calling a runtime interface, then lets the main thread run. */
	public static void call(dfh3Activity activity, String name, String msg) {
		// The looper is drained afterwards so anything the call posted to the main thread has run
		// before the caller asserts.
		engine(activity).callRuntimeInterface(name, msg);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What the activity sent the game under name, in order. */
	public static List<String> sent(dfh3Activity activity, String name) {
		List<String> params = new ArrayList<String>();
		// Keeps only the messages of pairs whose first element equals name, in send order.
		for (String[] call : engine(activity).sent) {
			if (call[0].equals(name)) {
				params.add(call[1]);
			}
		}
		return params;
	}

	public static AlertDialog shownDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is returned only while it is still showing; a dismissed one yields
		// null.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void write(File root, String path, String text) throws Exception {
		File file = new File(root, path);
		// Parent folders are created first; an existing file is overwritten.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs body and tells whether it asked to end the process; the test JVM lives on. */
	public static boolean exits(Runnable body) {
		SecurityManager previous = System.getSecurityManager();
		// A permissive manager that vetoes nothing but exit; any exit request throws ExitCalled
		// out of the exit call.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled();
			}
		});
		try {
			body.run();
			return false;
		} catch (RuntimeException e) {
			// The cause chain is walked because the exit request may arrive wrapped in other
			// runtime exceptions.
			for (Throwable cause = e; cause != null; cause = cause.getCause()) {
				if (cause instanceof ExitCalled) {
					return true;
				}
			}
			// Anything other than an exit request is rethrown unchanged.
			throw e;
		} finally {
			// The previous manager is restored even when body fails.
			System.setSecurityManager(previous);
		}
	}

	/**
	 * A distinct type so only an exit request, and no other SecurityException, counts as one.
	 */
	private static class ExitCalled extends SecurityException {
	}

	private static Object field(Object target, String name) {
		try {
			// getDeclaredField looks only at the runtime class's own fields, not inherited ones.
			java.lang.reflect.Field field = target.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(target);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
