/*
 * Runs the local test channel end to end. A static GameServer on GameServer.FOLDER, port 80,
 * serves the whole class. Each test switches the static SdkCfg.SD_TYPE to the empty channel first,
 * and finish puts the main channel back so later test classes start with it. The test logs in on
 * two activity starts and expects the same eight-character uid, kept in shared preferences, then
 * one logout reply.
 */
package com.brivinix.sdk.empty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.brivinix.main.GameRun;
import com.brivinix.main.dfh3Activity;
import com.brivinix.sdk.SdkCfg;

import gameserver.GameServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J24: the local test channel, chosen by SdkCfg before the activity starts. */
@RunWith(RobolectricTestRunner.class)
public class EmptySdkImplTest {

	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = GameServer.start(GameServer.FOLDER, 80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void chooseLocalTestChannel() {
		SdkCfg.SD_TYPE = SdkCfg.empty;
	}

	@After
	public void finish() {
		GameRun.finish();
		SdkCfg.SD_TYPE = SdkCfg.main;
	}

	/**
	 * Calls showlogin through GameRun, then parses the first onLoginSuccess message sent for that
	 * activity.
	 */
	private static JSONObject login(dfh3Activity activity) throws Exception {
		GameRun.call(activity, "showlogin", "");
		return new JSONObject(GameRun.sent(activity, "onLoginSuccess").get(0));
	}

	@Test
	public void localLoginKeepsOneGeneratedUidAndLogsOut() throws Exception {
		dfh3Activity activity = GameRun.start().get();
		assertEquals("http://h5.cdn.studio.example/game/", GameRun.engine(activity).getOptions().get("egret.runtime.updateUrl"));

		JSONObject login = login(activity);
		String uid = login.getString("uid");
		// The uid must be eight lowercase letters or digits; it is also the assertion's message on
		// failure.
		assertTrue(uid, uid.matches("[a-z0-9]{8}"));
		assertTrue(login.getBoolean("IsApkTest"));
		assertEquals("temp", login.getString("platform"));
		assertEquals(uid, activity.getSharedPreferences("SP", Context.MODE_PRIVATE).getString("NativeUID", ""));

		// A second start must reuse the stored NativeUID, so its login carries the same uid rather
		// than a new one.
		dfh3Activity again = GameRun.start().get();
		assertEquals(uid, login(again).getString("uid"));

		GameRun.call(again, "logout", "");
		assertEquals(1, GameRun.sent(again, "onLogoutSuccess").size());
	}
}
