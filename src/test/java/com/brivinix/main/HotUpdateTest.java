/*
 * Runs the activity against a local server whose temporary folder holds a hot-update config and a
 * game folder, and checks each outcome of the startup path: the network check, fetching the
 * config, downloading and unpacking the game package, starting the engine with options from the
 * config, and the watchdog that offers a forced reload when the game never asks for login. Before
 * each test the folder is reset to game version v1, no package file and a config naming the
 * package and update addresses, so tests steer the next start or retry by changing files on the
 * server. Failure tips are dialogs whose confirm button retries.
 */
package com.brivinix.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import gameserver.GameServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.egret.egretframeworknative.engine.EgretGameEngine;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J3-J8: from the network check through the hot update to the engine and its watchdog. */
@RunWith(RobolectricTestRunner.class)
public class HotUpdateTest {

	/**
	 * Package address in the default config; with no game.zip file in the served folder the
	 * installed main.js matches the game folder's, so the package is built from that folder.
	 */
	private static final String GAME = "http://rgzy.dfh3.studio.example/game.zip";
	private static final String UPDATE = "http://rgzy.dfh3.studio.example/update/";

	/**
	 * Temporary folder served for the whole class; tests write and delete files in it between
	 * starts.
	 */
	private static File root;
	private static GameServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		root = Files.createTempDirectory("www").toFile();
		server = GameServer.start(root, 80);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void serveGame() throws Exception {
		// Resets the server to game version v1 with no prebuilt package and a config naming both
		// addresses.
		GameRun.write(root, "game/main.js", "v1");
		new File(root, "game.zip").delete();
		config("{\"code_url\":\"" + GAME + "\",\"update_url\":\"" + UPDATE + "\"}");
	}

	@After
	public void finish() {
		GameRun.finish();
	}

	private static void config(String text) throws Exception {
		GameRun.write(root, GameRun.CONFIG, text);
	}

	/**
	 * Reads main.js from where the activity unpacks the game, under filesDir/egret/local/game.
	 */
	private static String installed(dfh3Activity activity) throws Exception {
		return new String(Files.readAllBytes(new File(activity.getFilesDir(), "egret/local/game/main.js").toPath()),
				StandardCharsets.UTF_8);
	}

	/**
	 * Confirms a failure tip and waits for the engine view or the next tip.
	 */
	private static void retry(final AlertDialog dialog) {
		GameRun.awaitEngineOrDialog(new Runnable() {
			public void run() {
				GameRun.click(dialog, AlertDialog.BUTTON_POSITIVE);
			}
		});
	}

	/**
	 * quitGame with a message reloads the game; the helper waits for the new engine view or a tip.
	 */
	private static void reload(final dfh3Activity activity) {
		GameRun.awaitEngineOrDialog(new Runnable() {
			public void run() {
				GameRun.call(activity, "quitGame", "reload");
			}
		});
	}

	@Test
	public void withoutNetworkTheTipRetriesOnConfirm() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network is saved so it can be restored before the retry.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		dfh3Activity activity = GameRun.launch().get();

		AlertDialog dialog = GameRun.shownDialog();
		assertEquals("网络异常，请检查网络设置！", GameRun.message(dialog));
		// Only the confirm button shows and the dialog cannot be cancelled, so retrying is the
		// only way on.
		assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		// No engine is created while there is no network.
		assertNull(GameRun.engine(activity));

		shadowOf(connectivity).setActiveNetworkInfo(network);
		retry(dialog);
		assertNotNull(GameRun.engineView(activity));
	}

	@Test
	public void hotUpdateDownloadsWithProgressUnzipsAndStartsTheEngine() throws Exception {
		// A leading PHP tag line before the JSON is expected to be skipped; CheckSecond 30 ends up
		// in the activity's field.
		config("<?php ?>\n{\"code_url\":\"" + GAME + "\",\"update_url\":\"" + UPDATE + "\",\"CheckSecond\":30}");
		dfh3Activity activity = GameRun.start().get();
		assertNull(GameRun.shownDialog());
		assertEquals("v1", installed(activity));
		HashMap<String, Object> options = GameRun.engine(activity).getOptions();
		// In the normal mode the loader address is empty and the update address comes from the
		// config.
		assertEquals("", options.get("egret.runtime.loaderUrl"));
		assertEquals(UPDATE, options.get("egret.runtime.updateUrl"));
		assertEquals(30, activity.CheckSecond);

		// A package already downloaded is not fetched again unless the update is forced.
		GameRun.write(root, "game/main.js", "v2");
		final dfh3Activity again = GameRun.start().get();
		assertEquals("v1", installed(again));

		final List<String> texts = new ArrayList<String>();
		// The text watcher is attached inside the action, before waitFor first drains the main
		// looper, so it sees every loading text the forced reload posts.
		GameRun.awaitEngineOrDialog(new Runnable() {
			public void run() {
				GameRun.engine(again).callRuntimeInterface("quitGame", "reload");
				GameRun.loadingText(GameRun.loadingView(again)).addTextChangedListener(new TextWatcher() {
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					public void afterTextChanged(Editable s) {
						texts.add(s.toString());
					}
				});
			}
		});
		assertEquals("v2", installed(again));
		// The full-progress text must appear, and before the text that follows the download.
		assertTrue(texts.toString(), texts.indexOf("更新版本中:100%") >= 0
				&& texts.indexOf("更新版本中:100%") < texts.indexOf("首次进入游戏需加载更多资源,疯狂载入中..."));
	}

	@Test
	public void eachHotUpdateFailureShowsItsTipAndRetriesOnConfirm() throws Exception {
		// A config that is not 200.
		new File(root, GameRun.CONFIG).delete();
		dfh3Activity activity = GameRun.start().get();
		assertEquals("连接服务器失败！", GameRun.message(GameRun.shownDialog()));
		// The server is restored before confirming, so the retry runs the whole check again and
		// succeeds.
		serveGame();
		retry(GameRun.shownDialog());
		assertNotNull(GameRun.engineView(activity));

		// No server at all.
		server.stop();
		activity = GameRun.start().get();
		assertEquals("网络连接失败，请检查网络设置！", GameRun.message(GameRun.shownDialog()));
		server = GameServer.start(root, 80);
		retry(GameRun.shownDialog());
		assertNotNull(GameRun.engineView(activity));

		// A config without code_url.
		config("{\"update_url\":\"" + UPDATE + "\"}");
		activity = GameRun.start().get();
		assertEquals("解析配置失败！", GameRun.message(GameRun.shownDialog()));
		serveGame();
		retry(GameRun.shownDialog());
		assertNotNull(GameRun.engineView(activity));

		// A package that is not there.
		config("{\"code_url\":\"http://rgzy.dfh3.studio.example/missing.zip\",\"update_url\":\"\"}");
		activity = GameRun.start().get();
		assertEquals("下载游戏包失败，点确定重新加载游戏！", GameRun.message(GameRun.shownDialog()));
		serveGame();
		retry(GameRun.shownDialog());
		assertNotNull(GameRun.engineView(activity));
	}

	@Test
	public void aBadPackageIsFetchedAgainOnConfirm() throws Exception {
		// A package file that is not a zip gives the unzip failure tip; deleting it lets the retry
		// fetch the package built from the game folder, which installs v1.
		GameRun.write(root, "game.zip", "not a zip");
		dfh3Activity activity = GameRun.start().get();
		assertEquals("游戏包解压失败，点确定重新加载游戏", GameRun.message(GameRun.shownDialog()));
		new File(root, "game.zip").delete();
		retry(GameRun.shownDialog());
		assertEquals("v1", installed(activity));

		// An entry that would leave the game folder is not written, and the retry is forced too.
		GameRun.write(root, "game/main.js", "v2");
		// A hand-made package whose single entry climbs two folders up.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "game.zip")));
		zip.putNextEntry(new ZipEntry("../../escaped.js"));
		zip.write(1);
		zip.close();
		reload(activity);
		assertEquals("游戏包解压失败，点确定重新加载游戏！", GameRun.message(GameRun.shownDialog()));
		// Nothing is written at that spot outside the game folder.
		assertFalse(new File(activity.getFilesDir(), "egret/escaped.js").exists());
		new File(root, "game.zip").delete();
		// The retry after an unzip failure is forced, so v2 is installed even though a package was
		// fetched before.
		retry(GameRun.shownDialog());
		assertEquals("v2", installed(activity));
	}

	@Test
	public void aDownloadCutOffMidwayIsFetchedAgainOnConfirm() throws Exception {
		// A one-shot server on a free loopback port that breaks its only download midway.
		final ServerSocket cut = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		new Thread(new Runnable() {
			public void run() {
				// It reads the request, promises 100000 bytes, sends 5000, waits, then sets linger
				// to zero so the close resets the connection mid-body; exceptions are dropped as
				// only the client side is checked.
				try (ServerSocket server = cut; Socket socket = server.accept()) {
					socket.getInputStream().read(new byte[4096]);
					OutputStream out = socket.getOutputStream();
					out.write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					out.write(new byte[5000]);
					Thread.sleep(200);
					socket.setSoLinger(true, 0);
				} catch (Exception e) {
				}
			}
		}).start();
		// The config points the package at the cut-off server's port.
		config("{\"code_url\":\"http://rgzy.dfh3.studio.example:" + cut.getLocalPort() + "/game.zip\",\"update_url\":\"" + UPDATE + "\"}");
		dfh3Activity activity = GameRun.start().get();
		assertEquals("下载游戏包失败，点确定重新加载游戏！", GameRun.message(GameRun.shownDialog()));
		serveGame();
		retry(GameRun.shownDialog());
		// The retry succeeds with no further tip and installs v1 from the restored server.
		assertNull(GameRun.shownDialog());
		assertEquals("v1", installed(activity));
	}

	@Test
	public void closeSelfStartsTheEngineOnTheLoaderTheModeNames() throws Exception {
		// Each mode and the loader address it should produce: 1 the config address, 2 empty, 3 a
		// package file name.
		String[][] modes = {
				{"1", "http://rgzy.dfh3.studio.example/android/hunfu.php"},
				{"2", ""},
				{"3", "game_code_190604134630.zip"}};
		for (String[] mode : modes) {
			config("{\"code_url\":\"" + GAME + "\",\"update_url\":\"" + UPDATE + "\",\"closeSelf\":1,\"mode\":" + mode[0] + "}");
			dfh3Activity activity = GameRun.start().get();
			assertEquals(mode[1], GameRun.engine(activity).getOptions().get("egret.runtime.loaderUrl"));
			// With closeSelf set the update address stays empty and nothing is unpacked locally.
			assertEquals("", GameRun.engine(activity).getOptions().get("egret.runtime.updateUrl"));
			assertFalse(new File(activity.getFilesDir(), "egret/local/game/main.js").exists());
		}
	}

	@Test
	public void engineStartsUnderTheLoadingScreenAndARestartReplacesIt() throws Exception {
		dfh3Activity activity = GameRun.start().get();
		EgretGameEngine engine = GameRun.engine(activity);
		View view = GameRun.engineView(activity);
		HashMap<String, Object> options = engine.getOptions();
		// The engine root is filesDir/egret and the game id local, matching the path installed
		// reads.
		assertEquals(new File(activity.getFilesDir(), "egret").getAbsolutePath(), options.get("egret.runtime.egretRoot"));
		assertEquals("local", options.get("egret.runtime.gameId"));
		assertTrue(engine.getLoadingView() instanceof GameLoadingView);
		// The engine view is the root's first child and the loading view lies above it at index 1.
		assertSame(view, GameRun.rootView(activity).getChildAt(0));
		assertTrue(GameRun.rootView(activity).getChildAt(1) instanceof LoadingView);

		// quitGame with text reloads, forced, under a new loading screen even after destroySplash.
		GameRun.call(activity, "destroySplash", "");
		reload(activity);
		assertTrue(engine.isStopped());
		assertNotSame(engine, GameRun.engine(activity));
		assertEquals(-1, GameRun.rootView(activity).indexOfChild(view));
		assertSame(GameRun.engineView(activity), GameRun.rootView(activity).getChildAt(0));
		assertTrue(GameRun.rootView(activity).getChildAt(1) instanceof LoadingView);
		assertFalse(activity.isFinishing());

		// The old game takes the splash away again after a progress report of the reload's download
		// was posted, and before it landed.
		final dfh3Activity running = activity;
		// setLoadProgress runs off the main thread, as a download would, and is joined so its post
		// is queued before destroySplash runs; once both land the loading view must still be
		// there.
		GameRun.engine(activity).callRuntimeInterface("quitGame", "reload");
		Thread download = new Thread(new Runnable() {
			public void run() {
				running.setLoadProgress(1, 2);
			}
		});
		download.start();
		download.join();
		GameRun.engine(activity).callRuntimeInterface("destroySplash", "");
		// NOTHING only waits for the reload's new engine view.
		GameRun.awaitEngineOrDialog(GameRun.NOTHING);
		assertTrue(GameRun.rootView(activity).getChildAt(1) instanceof LoadingView);
	}

	@Test
	public void watchdogOffersAForcedReloadWhenTheGameNeverAsksForLogin() throws Exception {
		// CheckSecond 1 lets the watchdog fire after one second.
		config("{\"code_url\":\"" + GAME + "\",\"update_url\":\"" + UPDATE + "\",\"CheckSecond\":1}");
		final dfh3Activity activity = GameRun.start().get();
		assertNull(GameRun.shownDialog());
		// Waits for the watchdog's tip, since the game never asks for login.
		GameRun.awaitEngineOrDialog(GameRun.NOTHING);
		assertEquals("加载游戏配置失败，点击确定重新加载游戏！", GameRun.message(GameRun.shownDialog()));

		// The reload is forced, and the reloaded game is watched again.
		GameRun.write(root, "game/main.js", "v2");
		retry(GameRun.shownDialog());
		assertEquals("v2", installed(activity));
		// This time the game takes the splash away, and the next reload brings a loading screen back.
		GameRun.call(activity, "destroySplash", "");
		GameRun.awaitEngineOrDialog(GameRun.NOTHING);
		assertEquals("加载游戏配置失败，点击确定重新加载游戏！", GameRun.message(GameRun.shownDialog()));
		retry(GameRun.shownDialog());
		assertTrue(GameRun.rootView(activity).getChildAt(1) instanceof LoadingView);
	}

	@Test
	public void watchdogStopsOnPauseAndAfterLogin() throws Exception {
		config("{\"code_url\":\"" + GAME + "\",\"update_url\":\"" + UPDATE + "\",\"CheckSecond\":1}");
		org.robolectric.android.controller.ActivityController<dfh3Activity> controller = GameRun.start();
		// While paused, waiting past the one-second check and draining the looper shows no tip.
		controller.pause();
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(GameRun.shownDialog());

		// After resume the watchdog runs again and shows its tip.
		controller.resume();
		GameRun.awaitEngineOrDialog(GameRun.NOTHING);
		assertEquals("加载游戏配置失败，点击确定重新加载游戏！", GameRun.message(GameRun.shownDialog()));
		GameRun.shownDialog().dismiss();

		dfh3Activity activity = GameRun.start().get();
		// showlogin counts as the game asking for login, so no tip follows.
		GameRun.call(activity, "showlogin", "");
		Thread.sleep(1500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(GameRun.shownDialog());
	}
}
