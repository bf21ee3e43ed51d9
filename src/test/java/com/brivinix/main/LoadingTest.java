/*
 * Drives the loading screen of a launched game activity under Robolectric and checks how load
 * progress becomes the text and the width of the bar's foreground view. It also checks how the
 * looping progress view reports to its listener. Each test gets an activity from the @Before
 * launch and ends with GameRun.finish in @After. Timing checks mix real sleeps with main-looper
 * idling, so an animation step posted earlier can run before a value is read. A width that stays
 * the same across two idles shows the animation has stopped.
 */
package com.brivinix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J9, J10: the loading screen's progress and the progress views. */
@RunWith(RobolectricTestRunner.class)
public class LoadingTest {

	/**
	 * Set inside the Runnable given to GameRun.awaitEngineOrDialog, so it is a field rather than a
	 * local, which the anonymous class could only read and not assign.
	 */
	private dfh3Activity activity;

	@Before
	public void launch() {
		GameRun.awaitEngineOrDialog(new Runnable() {
			public void run() {
				activity = GameRun.launch().get();
			}
		});
	}

	@After
	public void finish() {
		GameRun.finish();
	}

	/**
	 * Sleeps the test thread for real time, then runs the tasks the main looper has due, so work
	 * posted by timers or animations gets its turn before the next assertion.
	 */
	private static void idleMillis(long millis) throws InterruptedException {
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void loadProgressShowsAsPercentOnTheLoadingScreen() throws Exception {
		LoadingView loading = GameRun.loadingView(activity);
		// The progress container's first child is the foreground whose layout width follows
		// progress; 272dp is the full width the assertions use.
		final View fore = ((ViewGroup) loading.findViewById(ResUtils.getId(activity, "progress"))).getChildAt(0);

		// Progress stops the animation; a step it had already posted may still land.
		activity.setLoadProgress(1, 2);
		idleMillis(100);
		// 30 of 120 is 25%, so the text reads 25% and the foreground is a quarter of 272dp.
		activity.setLoadProgress(30, 120);
		assertEquals("更新版本中:25%", GameRun.loadingText(loading).getText().toString());
		assertEquals(ResUtils.dip2px(272) / 4, fore.getLayoutParams().width);
		// Another idle leaves the width at a quarter, showing no animation step moves it once
		// progress has arrived.
		idleMillis(100);
		assertEquals(ResUtils.dip2px(272) / 4, fore.getLayoutParams().width);

		GameLoadingView gameLoading = new GameLoadingView(activity, loading);
		// onGameZipUpdateProgress takes a percent directly: 40 shows as 40%.
		gameLoading.onGameZipUpdateProgress(40);
		assertEquals("更新版本中:40%", GameRun.loadingText(loading).getText().toString());
		// 150 still gives exactly the full 272dp, so the width goes no further than the bar.
		gameLoading.onProgress(150);
		assertEquals(ResUtils.dip2px(272), fore.getLayoutParams().width);

		// A finished package update starts the animation again.
		gameLoading.onGameZipUpdateSuccess();
		assertEquals("", GameRun.loadingText(loading).getText().toString());
		// The width right after success is the baseline; waitFor passes once an animation step
		// changes it.
		final int width = fore.getLayoutParams().width;
		GameRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return fore.getLayoutParams().width != width;
			}
		});
	}

	@Test
	public void progressLoadingViewReportsLoopingProgressUntilStopped() throws Exception {
		DFHProgressLoadingView view = new DFHProgressLoadingView(activity, Robolectric.buildAttributeSet().build());
		// The view must already have a drawable when built from an empty attribute set.
		assertNotNull(view.getDrawable());
		// Each report is kept as {isFinish, progress} for the checks below.
		final List<Object[]> reports = new ArrayList<Object[]>();
		OnLoadingFinshedListener listener = new OnLoadingFinshedListener() {
			public void onLoadingFinshedListener(Boolean isFinish, int progress, int maxWidth) {
				reports.add(new Object[]{isFinish, progress});
			}
		};

		view.start(listener);
		// Three reports show the loop has ticked; the first must be unfinished and the second must
		// have moved past the first.
		GameRun.waitFor(new BooleanSupplier() {
			public boolean getAsBoolean() {
				return reports.size() >= 3;
			}
		});
		assertEquals(Boolean.FALSE, reports.get(0)[0]);
		assertTrue((Integer) reports.get(1)[1] > (Integer) reports.get(0)[1]);

		// setProgress(100) reports at once, with no idle between: the last report is finished with
		// progress 100.
		view.setProgress(100);
		assertEquals(Boolean.TRUE, reports.get(reports.size() - 1)[0]);
		assertEquals(100, reports.get(reports.size() - 1)[1]);

		// After stop, a first idle lets any step already queued land; the count taken then must
		// not grow over a second idle.
		view.stop();
		idleMillis(100);
		int count = reports.size();
		idleMillis(100);
		assertEquals(count, reports.size());
	}
}
