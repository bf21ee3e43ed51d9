/*
 * Checks the two screens at launch. The splash activity must start the game activity and finish
 * once the splash delay has passed. The game activity must be full screen, pass onCreate, onStart
 * and onResume to the channel SDK, and show the loading screen with an animating bar. The Sdk call
 * list is shared, so the second test reads only calls made after its own launch.
 */
package com.brivinix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.brivinix.main.GameRun;
import com.brivinix.main.LoadingView;
import com.brivinix.main.ResUtils;
import com.brivinix.main.dfh3Activity;
import com.yaowanvivo.GameSplashActivity;
import com.yaowanvivo.Sdk;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherSplashHandsOverToTheGameAndFinishes() {
		// setup runs the splash through create, start and resume, and nothing may be started
		// before the delay passes.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(null, shadowOf(splash).getNextStartedActivity());

		// Advancing the main looper clock by SPLASH_MILLIS runs the delayed onSplashStop, which
		// must start dfh3Activity and finish the splash.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GameSplashActivity.SPLASH_MILLIS));

		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(dfh3Activity.class.getName(), started.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void mainScreenShowsTheLoadingScreenWithTheChannelSdkStarted() {
		final List<String> calls = Sdk.getInstance().calls;
		final int before = calls.size();
		final dfh3Activity[] started = new dfh3Activity[1];
		GameRun.awaitEngineOrDialog(new Runnable() {
			public void run() {
				started[0] = GameRun.launch().get();
			}
		});
		dfh3Activity activity = started[0];

		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// Exactly these three calls must arrive, in this order; init is not among them.
		assertEquals("[onCreate, onStart, onResume]", calls.subList(before, calls.size()).toString());
		// The loading screen is the first child of the activity's root view.
		LoadingView loading = (LoadingView) GameRun.rootView(activity).getChildAt(0);
		assertEquals("游戏加载中...", GameRun.loadingText(loading).getText().toString());
		final View fore = ((ViewGroup) loading.findViewById(ResUtils.getId(activity, "progress"))).getChildAt(0);
		// A width change seen by waitFor shows the bar's animation is running while the game
		// loads.
		final int width = fore.getLayoutParams().width;
		GameRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return fore.getLayoutParams().width != width;
			}
		});
	}

	@After
	public void finish() {
		GameRun.finish();
	}
}
