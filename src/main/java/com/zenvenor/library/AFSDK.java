/*
 * Keeps one shared store of named string values and a table of game-facing names bound to static
 * SDK methods. init must run before anything else: it keeps the activity and copies the settings
 * into the store, and only then starts SDK, so SDK's startup can already read them through
 * getValue. Results go back to the game as decimal message numbers.
 */
package com.zenvenor.library;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;
import com.zenvenor.sdk.SDK;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The bridge between the game and SDK: named values, functions that the game calls by name, and
 * messages back to the game. The channel build fixes its values in assets/sdk.properties.
 */
public class AFSDK {

	/** The game object and method in the game that receive the message numbers. */
	private static final String GAME_OBJECT = "AFSDK";
	private static final String GAME_METHOD = "OnMessage";

	/**
	 * Created when the class loads, so every caller shares the same values and functions.
	 */
	private static final AFSDK instance = new AFSDK();

	/**
	 * Holds the loaded settings and whatever setValue adds; setValue on a loaded key overwrites
	 * it, and an unknown key reads as null.
	 */
	private final Map<String, String> values = new HashMap<>();
	private final Map<String, Method> functions = new HashMap<>();
	/**
	 * Stays null until init runs, so getContext returns null before it and callFunction or
	 * ToastMessage need init first.
	 */
	private Activity mActivity = null;

	public static AFSDK getInstance() {
		return instance;
	}

	/** Called by the game's activity: keeps it, loads the settings and starts SDK. */
	public void init(Activity activity) {
		mActivity = activity;
		Properties settings = new Properties();
		// Reads through a UTF-8 reader because Properties.load on a raw stream would decode
		// ISO-8859-1 and garble non-Latin values.
		try (Reader reader = new InputStreamReader(activity.getAssets().open("sdk.properties"), StandardCharsets.UTF_8)) {
			settings.load(reader);
		} catch (IOException e) {
			// A missing or unreadable file ends init before SDK starts.
			throw new IllegalStateException("sdk.properties not readable", e);
		}
		for (String key : settings.stringPropertyNames()) {
			values.put(key, settings.getProperty(key));
		}
		SDK.globalInit();
		SDK.androidOnCreate();
	}

	public Context getContext() {
		return mActivity;
	}

	public String getValue(String key) {
		return values.get(key);
	}

	public void setValue(String key, String value) {
		values.put(key, value);
	}

	/** The game's function name will call the static method of SDK with that name. */
	public void registerFunction(String name, String method) {
		// getMethods also lists inherited public methods. When several overloads share the name,
		// each one overwrites the last, and the final entry in getMethods' unspecified order wins.
		// No match leaves the name unbound.
		for (Method candidate : SDK.class.getMethods()) {
			if (candidate.getName().equals(method)) {
				functions.put(name, candidate);
			}
		}
	}

	/** Runs a registered function on the UI thread; a name never registered does nothing. */
	public void callFunction(String name, final Object... args) {
		final Method method = functions.get(name);
		if (method == null) {
			return;
		}
		// runOnUiThread runs the task at once when called on the UI thread, and otherwise posts it
		// to the main looper.
		mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// The null receiver limits this to static methods. The args array must fit the
					// parameters; boxed Integers unbox to int parameters.
					method.invoke(null, args);
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				} catch (InvocationTargetException e) {
					// Rethrows with the SDK method's own exception as the cause, not the
					// reflection wrapper.
					throw new RuntimeException(e.getCause());
				}
			}
		});
	}

	public void sendEmptyMessage(int what) {
		// The number goes out as text, for example 1002 becomes "1002".
		UnityPlayer.UnitySendMessage(GAME_OBJECT, GAME_METHOD, String.valueOf(what));
	}

	public void ToastMessage(String text) {
		Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
	}
}
