/*
 * Drives a running game activity through the runtime interfaces its scripts call, the back key and
 * the activity lifecycle, and checks what each call leaves behind: replies sent to the game, SDK
 * state, views, dialogs, intents, toasts and log lines. One local game server is shared by every
 * test in the class, started before the first test and stopped after the last. Each test starts
 * its own activity through GameRun and tears it down afterwards. The private helpers shorten
 * GameRun's calls for the current activity, and logged filters the SdkImpl tag's log output by
 * substring.
 */
package com.brivinix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.yaowanvivo.Platform;
import com.yaowanvivo.Sdk;
import com.yaowanvivo.User;
import com.yaowanvivo.entity.GameRoleInfo;

import gameserver.GameServer;

import java.util.ArrayList;
import java.util.List;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** J11-J14, J16-J19, J21, J22 (J15 and the reload of J11 are in SdkImplTest and HotUpdateTest): the game's calls, the back key and the lifecycle, on a running game. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {

	/**
	 * Shared by all tests in the class; it serves GameServer.FOLDER on port 80 from before the
	 * first test until after the last.
	 */
	private static GameServer server;

	/**
	 * Kept beside the activity so the lifecycle test can drive pause, resume, stop and destroy
	 * through it.
	 */
	private ActivityController<dfh3Activity> controller;
	private dfh3Activity activity;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start(GameServer.FOLDER, 80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startGame() {
		// GameRun.start grants permissions and blocks until an engine view or a dialog shows, so
		// each test begins on a game that has finished its hot update.
		controller = GameRun.start();
		activity = controller.get();
	}

	@After
	public void finish() {
		// Pauses, stops and destroys every activity the test started, so no watchdog or loading
		// animation leaks into the next test.
		GameRun.finish();
	}

	private void call(String name, String msg) {
		GameRun.call(activity, name, msg);
	}

	private List<String> sent(String name) {
		return GameRun.sent(activity, name);
	}

	/**
	 * Returns, in log order, every SdkImpl message containing text; counts therefore include all
	 * matching entries logged earlier in the same test.
	 */
	private static List<String> logged(String text) {
		List<String> found = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SdkImpl")) {
			if (item.msg.contains(text)) {
				found.add(item.msg);
			}
		}
		return found;
	}

	@Test
	public void quitGameWithNothingEndsTheGame() {
		// Fetched before the call so the stopped state of this same engine can be checked
		// afterwards.
		final EgretGameEngine engine = GameRun.engine(activity);
		// quitGame with an empty message is expected to ask the process to end; exits traps that
		// request so the test JVM keeps running.
		assertTrue(GameRun.exits(new Runnable() {
			public void run() {
				engine.callRuntimeInterface("quitGame", "");
			}
		}));
		assertTrue(engine.isStopped());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void getConfigAnswersWithTheSdkConfig() throws Exception {
		call("getConfig", "");
		// The onGetConfig reply is a JSON string; only the first reply is parsed.
		JSONObject config = new JSONObject(sent("onGetConfig").get(0));
		assertEquals("quickhunfu", config.getString("platform"));
		assertTrue(config.getBoolean("IsCustomer"));
		assertTrue(config.getBoolean("IS_OFFICIALLOGIN"));
	}

	@Test
	public void loadTipThenDestroySplashShowsTheGame() {
		call("setLoadTip", "正在进入游戏");
		assertEquals("正在进入游戏", GameRun.loadingText(GameRun.loadingView(activity)).getText().toString());

		// The second destroySplash and the late setLoadTip must do nothing harmful once the
		// loading view is gone.
		call("destroySplash", "");
		call("destroySplash", "");
		call("setLoadTip", "late");
		assertNull(GameRun.loadingView(activity));
		// A single child shows the loading screen was removed from the root, not merely hidden.
		assertEquals(1, GameRun.rootView(activity).getChildCount());
		assertSame(GameRun.engineView(activity), GameRun.rootView(activity).getChildAt(0));
		assertEquals(View.VISIBLE, GameRun.engineView(activity).getVisibility());
	}

	@Test
	public void showloginAnswersLoginThenPushIdAndShowloginViewLogsInAgain() throws Exception {
		call("showlogin", "");
		// Each entry is a name and message pair in send order, so indexes 0 and 1 check that the
		// login answer comes before the push id.
		List<String[]> calls = GameRun.engine(activity).sent;
		assertEquals("onLoginSuccess", calls.get(0)[0]);
		assertEquals("onGetPushId", calls.get(1)[0]);
		assertEquals(User.STUB_UID, new JSONObject(calls.get(0)[1]).getString("uid"));
		JSONObject push = new JSONObject(calls.get(1)[1]);
		assertEquals("", push.getString("pushId"));
		assertEquals(activity.getPackageName(), push.getString("appName"));

		call("showloginView", "");
		assertEquals(2, sent("onLoginSuccess").size());
		// The two login replies are expected to differ rather than repeat the same text.
		assertFalse(sent("onLoginSuccess").get(0).equals(sent("onLoginSuccess").get(1)));
	}

	@Test
	public void roleInfoAndPaymentReachTheSdkAndBadJsonIsIgnored() {
		String role = "{\"serverID\":\"7\",\"serverName\":\"S7\",\"gameRoleName\":\"hero\",\"gameRoleID\":\"r1\","
				+ "\"gameRoleBalance\":\"100\",\"vipLevel\":\"2\",\"gameRoleLevel\":\"30\",\"partyId\":\"p1\","
				+ "\"partyName\":\"guild\",\"roleCreateTime\":\"1559600000\",\"sex\":\"1\",\"isCreate\":false}";
		call("setGameRoleInfo", role);
		// The game's JSON keys land under the SDK's own keys, for example serverID as ServerID,
		// gameRoleLevel as GameUserLevel and sex as GameRoleGender; isCreate false leaves
		// isRoleCreated false.
		GameRoleInfo info = User.getInstance().getGameRoleInfo();
		assertEquals("7", info.get("ServerID"));
		assertEquals("hero", info.get("GameRoleName"));
		assertEquals("30", info.get("GameUserLevel"));
		assertEquals("1", info.get("GameRoleGender"));
		assertFalse(User.getInstance().isRoleCreated());
		// Truncated JSON is ignored, so the very same role info object stays in place.
		call("setGameRoleInfo", "{\"serverID\":");
		assertSame(info, User.getInstance().getGameRoleInfo());

		// The payment is expected to fail, logging one line that carries the order id and the
		// failure message.
		call("payment", "{\"cpOrderID\":\"ORDER-1\",\"goodsName\":\"gold\",\"count\":\"10\",\"amount\":\"6.0\",\"goodsId\":\"g1\"}");
		assertEquals(1, logged("支付失败:pay failed,cpOrderID:ORDER-1,message:unpaid").size());
		// Malformed payment JSON adds no second failure line, so the substring count stays at one.
		call("payment", "{\"cpOrderID\":");
		assertEquals(1, logged("支付失败").size());
	}

	@Test
	public void copyContentFillsTheClipboard() {
		call("copyContent", "INVITE-42");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("INVITE-42", clipboard.getText().toString());
		// A toast confirms the copy alongside the clipboard text.
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void versionUpdateOpensTheUrlAndHideBottomUiMenuGoesImmersive() {
		// versionUpdate is expected to hand the address to a view intent rather than download it
		// itself.
		call("versionUpdate", "http://h5.cdn.studio.example/game.apk");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://h5.cdn.studio.example/game.apk"), intent.getData());

		call("hideBottomUIMenu", "");
		// Only the three immersive bits are masked and compared, so other visibility flags may be
		// set as well.
		int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
		int immersive = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		assertEquals(immersive, flags & immersive);
	}

	/**
	 * Scans the root's children; fails if more than one WebView is present and returns null when
	 * there is none.
	 */
	private WebView webView() {
		ViewGroup rootView = GameRun.rootView(activity);
		WebView found = null;
		for (int i = 0; i < rootView.getChildCount(); i++) {
			if (rootView.getChildAt(i) instanceof WebView) {
				assertNull("one web view at a time", found);
				found = (WebView) rootView.getChildAt(i);
			}
		}
		return found;
	}

	@Test
	public void openWebSitePlacesOneWebViewScaledFromTheGameAndCloseRemovesIt() {
		call("openWebSite", "{\"url\":\"http://h5.cdn.studio.example/notice.html\",\"x\":100,\"y\":200,\"width\":375,\"height\":300}");
		WebView web = webView();
		// Game coordinates are scaled from a 750-wide layout; on a 1080-pixel-wide screen rate is
		// 1.44, so width 375 becomes 540 and x 100 becomes 144, each truncated by the int cast.
		float rate = activity.getResources().getDisplayMetrics().widthPixels / 750.0f;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) web.getLayoutParams();
		assertEquals((int) (375 * rate), params.width);
		assertEquals((int) (300 * rate), params.height);
		assertEquals((int) (100 * rate), params.leftMargin);
		assertEquals((int) (200 * rate), params.topMargin);
		assertEquals("http://h5.cdn.studio.example/notice.html", shadowOf(web).getLastLoadedUrl());

		// A followed link stays inside the web view.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://h5.cdn.studio.example/next.html"));
		// The followed link was loaded into the same web view.
		assertEquals("http://h5.cdn.studio.example/next.html", shadowOf(web).getLastLoadedUrl());

		// A second open while one is showing, and an open with broken JSON, are both ignored: the
		// same view remains and it still shows the followed link.
		call("openWebSite", "{\"url\":\"http://h5.cdn.studio.example/other.html\",\"x\":0,\"y\":0,\"width\":750,\"height\":750}");
		call("openWebSite", "{\"url\":");
		assertSame(web, webView());
		assertEquals("http://h5.cdn.studio.example/next.html", shadowOf(web).getLastLoadedUrl());

		// After closing, broken JSON still opens nothing, so no view appears.
		call("closeWebSite", "");
		assertNull(webView());
		call("openWebSite", "{\"url\":");
		assertNull(webView());
	}

	@Test
	public void backKeyAsksBeforeExiting() {
		// The back key is consumed and answered with a confirmation dialog instead of closing the
		// activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog dialog = GameRun.shownDialog();
		assertEquals("您确定要退出游戏吗?", GameRun.message(dialog));
		assertEquals("返回", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// The negative button dismisses the dialog and the game keeps running.
		GameRun.click(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		final AlertDialog confirm = GameRun.shownDialog();
		assertEquals("确定", confirm.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Confirming asks the process to end, which exits traps.
		assertTrue(GameRun.exits(new Runnable() {
			public void run() {
				GameRun.click(confirm, AlertDialog.BUTTON_POSITIVE);
			}
		}));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backKeyGoesThroughTheSdkExitWhenItHasItsOwnDialog() {
		// With the SDK showing its own exit dialog, back skips the activity's dialog and goes
		// straight to the SDK exit; the finally block resets the flag because the Platform
		// instance outlives this test.
		Platform.getInstance().setShowExitDialog(true);
		try {
			assertTrue(GameRun.exits(new Runnable() {
				public void run() {
					activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				}
			}));
			assertNull(GameRun.shownDialog());
			assertTrue(activity.isFinishing());
		} finally {
			Platform.getInstance().setShowExitDialog(false);
		}
	}

	@Test
	public void lifecycleReachesTheSdkAndTheEngine() {
		// The SDK's call list already holds the callbacks from setup, so only entries added after
		// this size are compared.
		List<String> calls = Sdk.getInstance().calls;
		int before = calls.size();
		EgretGameEngine engine = GameRun.engine(activity);
		controller.pause();
		assertTrue(engine.isPaused());
		controller.resume();
		assertFalse(engine.isPaused());
		// restart is expected to forward both onRestart and onStart, and the result below is
		// forwarded as onActivityResult.
		controller.pause().stop().restart().newIntent(new Intent());
		activity.onActivityResult(2, 0, null);
		controller.resume().pause().stop().destroy();
		assertEquals("[onPause, onResume, onPause, onStop, onRestart, onStart, onNewIntent, onActivityResult, onResume,"
				+ " onPause, onStop, onDestroy]", calls.subList(before, calls.size()).toString());
	}
}
