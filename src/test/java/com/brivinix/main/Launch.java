/*
 * Plays the whole launch once and prints what it finds instead of asserting: serves the game
 * folder, starts the manifest's launcher activity, follows the activity it starts next, grants any
 * permission prompt, lets the engine's load time pass, then reports any dialog, the loading text
 * and the root view's children and draws the window to a PNG. The native graphics mode lets
 * drawing produce real pixels for the saved image.
 */
package com.brivinix.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import gameserver.GameServer;

import java.io.FileOutputStream;
import java.time.Duration;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: `mvn -B test -Dtest=Launch`. Does the host's part: serves stubs/gameserver/www as the
 * game's server, launches the manifest's Application and launcher activity, allows the permission
 * prompt, runs until the engine view stands under the loading screen, prints what the screen shows
 * and saves it as target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

	@Test
	public void launch() throws Exception {
		// The server is stopped in the finally block even when the launch fails.
		GameServer server = GameServer.start(GameServer.FOLDER, 80);
		try {
			System.out.println("Application: " + RuntimeEnvironment.getApplication().getClass().getName());
			Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			Activity splash = start(launcher);
			// Advances the main looper clock three seconds so the splash can start the next
			// activity.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

			// The activity the splash started, which is built next with that same intent.
			final Intent next = shadowOf(splash).getNextStartedActivity();
			System.out.println("Splash finished: " + splash.isFinishing());
			GameRun.awaitEngineOrDialog(new Runnable() {
				public void run() {
					dfh3Activity game = (dfh3Activity) start(next);
					ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
					if (request != null) {
						System.out.println("Permission prompt: allowed " + String.join(", ", request.requestedPermissions));
						shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
						// A new int array is all zeros, which equals PERMISSION_GRANTED for every
						// requested permission.
						game.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
								new int[request.requestedPermissions.length]);
					}
				}
			});
			// Taken from the activity's static context, as started inside the action above.
			dfh3Activity game = dfh3Activity.getContext();
			// Advances past the engine's load time so its loading work has landed before the
			// report.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(EgretGameEngine.LOAD_MILLIS + 100));

			if (GameRun.shownDialog() != null) {
				System.out.println("Dialog: " + GameRun.message(GameRun.shownDialog()));
			}
			LoadingView loading = GameRun.loadingView(game);
			if (loading != null) {
				System.out.println("Loading text: " + GameRun.loadingText(loading).getText());
			}
			RelativeLayout rootView = GameRun.rootView(game);
			for (int i = 0; i < rootView.getChildCount(); i++) {
				System.out.println("rootView child " + i + ": " + rootView.getChildAt(i).getClass().getName());
			}

			View screen = game.getWindow().getDecorView();
			// The bitmap is sized to the laid-out window.
			Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(bitmap));
			FileOutputStream out = new FileOutputStream("target/screen.png");
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("Screen saved: target/screen.png (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
		} finally {
			server.stop();
		}
	}

	private static Activity start(Intent intent) {
		try {
			// The class named by the intent's component is built with that intent, so whichever
			// activity the manifest or splash names is started.
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
