/*
 * Tests the main channel against the channel SDK classes. It covers starts with permissions
 * already granted or still to be asked, and the login messages sent to the game after showlogin.
 * It also covers switched, failed and cancelled logins, logout, and permission results.
 * Sdk.getInstance().calls and the Platform notifiers are singletons shared by every test, so each
 * test reads only the calls after its own start. One GameServer serves the class, and each test
 * ends with GameRun.finish.
 */
package com.brivinix.sdk.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.brivinix.main.GameConfig;
import com.brivinix.main.GameRun;
import com.brivinix.main.ResUtils;
import com.brivinix.main.dfh3Activity;
import com.yaowanvivo.Extend;
import com.yaowanvivo.Platform;
import com.yaowanvivo.Sdk;
import com.yaowanvivo.User;

import gameserver.GameServer;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** J23, J25: the main channel over the channel SDK, from the activity's start. */
@RunWith(RobolectricTestRunner.class)
public class SdkImplTest {

	private static final int GRANTED = PackageManager.PERMISSION_GRANTED;
	private static final int DENIED = PackageManager.PERMISSION_DENIED;

	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start(GameServer.FOLDER, 80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void finish() {
		GameRun.finish();
	}

	/** Starts the game without the permissions granted, as on a first start. */
	private static dfh3Activity startAsked() {
		// A one-element array lets the anonymous Runnable hand the launched activity back, as a
		// captured local cannot be reassigned.
		final dfh3Activity[] started = new dfh3Activity[1];
		GameRun.awaitEngineOrDialog(new Runnable() {
			public void run() {
				started[0] = GameRun.launch().get();
			}
		});
		return started[0];
	}

	private static List<String> logins(dfh3Activity activity) {
		return GameRun.sent(activity, "onLoginSuccess");
	}

	@Test
	public void grantedPermissionsInitAndLogInAtOnceAndTheGameGetsTheLoginWhenItAsks() throws Exception {
		// calls keeps growing across tests, so the size before this start marks where its own
		// entries begin.
		List<String> calls = Sdk.getInstance().calls;
		int before = calls.size();
		dfh3Activity activity = GameRun.start().get();
		// With permissions granted, onCreate and then init reach the SDK at start, yet nothing is
		// sent to the game until it calls showlogin.
		assertEquals("onCreate", calls.get(before));
		assertEquals("init", calls.get(before + 1));
		assertTrue(logins(activity).isEmpty());

		GameRun.call(activity, "showlogin", "");
		// The first login message carries the SDK user's uid and name, a non-empty token, switch
		// false, and the build's version and channel facts.
		JSONObject login = new JSONObject(logins(activity).get(0));
		assertEquals(User.STUB_UID, login.getString("uid"));
		assertEquals(User.STUB_USER_NAME, login.getString("userName"));
		assertFalse(login.getString("token").isEmpty());
		assertFalse(login.getBoolean("switch"));
		assertTrue(login.getBoolean("IS_SWITCH"));
		assertFalse(login.getBoolean("IsApkTest"));
		assertEquals("quickhunfu", login.getString("platform"));
		assertEquals("http://hf-platform.dfh3.studio.example/", login.getString("serverCfg"));
		assertEquals(GameConfig.VERSION, login.getString("VERSION"));
		assertEquals(GameConfig.SHOW_VERSION, login.getString("Packaged_Version"));
		assertEquals(String.valueOf(Extend.CHANNEL_TYPE), login.getString("channel"));
		assertEquals("android", login.getString("os"));
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// resolution begins with the screen width in pixels followed by x.
		assertTrue(login.getString("resolution").startsWith(width + "x"));
	}

	@Test
	public void askedPermissionsInitWhenGrantedAndTheLoginReachesTheWaitingGame() {
		dfh3Activity activity = startAsked();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The start asks under request code 1 for READ_PHONE_STATE then WRITE_EXTERNAL_STORAGE, in
		// that order.
		assertEquals(1, request.requestCode);
		assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
		// Only the calls from the last onCreate on belong to this start, and init must be absent
		// from them while the request is open.
		assertFalse(Sdk.getInstance().calls.subList(Sdk.getInstance().calls.lastIndexOf("onCreate"),
				Sdk.getInstance().calls.size()).contains("init"));

		// showlogin before the grant sends nothing; the login must reach the game exactly once,
		// after the code 1 result arrives with both granted.
		GameRun.call(activity, "showlogin", "");
		assertTrue(logins(activity).isEmpty());
		GameRun.grantPermissions();
		activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[]{GRANTED, GRANTED});
		assertEquals(1, logins(activity).size());
	}

	@Test
	public void refusedOrInterruptedPermissionsEndTheGame() {
		// Two cases: both denied, and an empty results array, which Android gives when the request
		// is interrupted; either must end the game.
		for (final int[] results : new int[][]{{DENIED, DENIED}, {}}) {
			final dfh3Activity activity = startAsked();
			final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
			// GameRun.exits must report true for delivering the result.
			assertTrue(GameRun.exits(new Runnable() {
				public void run() {
					activity.onRequestPermissionsResult(1, request.requestedPermissions, results);
				}
			}));
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void switchedAccountFailedAndCancelledLoginsReachTheGame() throws Exception {
		dfh3Activity activity = GameRun.start().get();
		GameRun.call(activity, "showlogin", "");

		// Index 0 is the showlogin login; switching account adds index 1 with switch true.
		User.getInstance().switchAccount(activity);
		assertTrue(new JSONObject(logins(activity).get(1)).getBoolean("switch"));

		// A failed or cancelled login opens the login view again, and that login reaches the game.
		Platform.getInstance().getLoginNotifier().onFailed("network", "");
		// onFailed adds login 3 and onCancel login 4, and that last one is not marked switch.
		assertEquals(3, logins(activity).size());
		Platform.getInstance().getLoginNotifier().onCancel();
		assertEquals(4, logins(activity).size());
		assertFalse(new JSONObject(logins(activity).get(3)).getBoolean("switch"));
	}

	@Test
	public void logoutForgetsTheLoginUntilTheNextOne() {
		dfh3Activity activity = GameRun.start().get();
		GameRun.call(activity, "showlogin", "");
		GameRun.call(activity, "logout", "");
		assertEquals(1, GameRun.sent(activity, "onLogoutSuccess").size());

		// After logout, showlogin sends nothing new and the count stays at the 1 sent before;
		// showloginView opens the login again and sends the second.
		GameRun.call(activity, "showlogin", "");
		assertEquals(1, logins(activity).size());
		GameRun.call(activity, "showloginView", "");
		assertEquals(2, logins(activity).size());
	}

	@Test
	public void permissionResultCodeZeroOpensTheLoginViewOrToastsTheRefusal() {
		dfh3Activity activity = GameRun.start().get();
		GameRun.call(activity, "showlogin", "");
		String[] permissions = {Manifest.permission.READ_PHONE_STATE};

		// ResUtils handles code 0 itself: a grant opens the login view, adding a second login.
		ResUtils.onRequestPermissionsResult(0, permissions, new int[]{GRANTED});
		assertEquals(2, logins(activity).size());

		// A refusal under code 0 shows the refusal toast instead.
		ResUtils.onRequestPermissionsResult(0, permissions, new int[]{DENIED});
		assertEquals("你已拒绝授权，请前往应用中心开启相关权限方可继续游戏", ShadowToast.getTextOfLatestToast());
		// A grant under code 2 adds no login and leaves the count at 2.
		ResUtils.onRequestPermissionsResult(2, permissions, new int[]{GRANTED});
		assertEquals(2, logins(activity).size());
	}
}
