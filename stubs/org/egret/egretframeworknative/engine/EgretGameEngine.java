/*
 * Stand-in for the Egret runtime engine (a game engine is not rebuilt here). It keeps the options,
 * the loading view and the runtime interfaces the activity registers, shows a plain view in one
 * colour in place of the game's canvas, reports the game loaded to the loading view after a short
 * load, and keeps what the activity sends the game, in order.
 * callRuntimeInterface plays the game's scripts calling a registered interface by name.
 */
package org.egret.egretframeworknative.engine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EgretGameEngine {

	public static final int GAME_COLOR = 0xFF2E7D32;
	public static final long LOAD_MILLIS = 500;

	private HashMap<String, Object> options = new HashMap<String, Object>();
	private FrameLayout loadingView;
	private final HashMap<String, Object> interfaces = new HashMap<String, Object>();
	private View gameView;
	private boolean paused = false;
	private boolean stopped = false;

	/** What the activity sent the game through callEgretInterface: {name, param}, in order. */
	public final List<String[]> sent = new ArrayList<String[]>();

	public void game_engine_set_options(HashMap<String, Object> options) {
		this.options = options;
	}

	public void game_engine_set_loading_view(FrameLayout loadingView) {
		this.loadingView = loadingView;
	}

	public void setRuntimeInterface(String name, Object runtimeInterface) {
		interfaces.put(name, runtimeInterface);
	}

	public void game_engine_init(Context context) {
		gameView = new View(context);
		gameView.setBackgroundColor(GAME_COLOR);
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (loadingView != null && !stopped) {
					try {
						loadingView.getClass().getMethod("onProgress", float.class).invoke(loadingView, 100f);
					} catch (ReflectiveOperationException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}, LOAD_MILLIS);
	}

	public View game_engine_get_view() {
		return gameView;
	}

	public void game_engine_onPause() {
		paused = true;
	}

	public void game_engine_onResume() {
		paused = false;
	}

	public void game_engine_onStop() {
		stopped = true;
	}

	public void callEgretInterface(String name, String param) {
		sent.add(new String[]{name, param});
	}

	/** Plays the game's scripts calling the runtime interface registered under name. */
	public void callRuntimeInterface(String name, String msg) {
		Object runtimeInterface = interfaces.get(name);
		if (runtimeInterface == null) {
			throw new IllegalArgumentException("no runtime interface " + name);
		}
		try {
			java.lang.reflect.Method callback = runtimeInterface.getClass().getMethod("callback", String.class);
			callback.setAccessible(true);
			callback.invoke(runtimeInterface, msg);
		} catch (java.lang.reflect.InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) {
				throw (RuntimeException) cause;
			}
			throw new IllegalStateException(cause);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	public HashMap<String, Object> getOptions() {
		return options;
	}

	public FrameLayout getLoadingView() {
		return loadingView;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isStopped() {
		return stopped;
	}
}
