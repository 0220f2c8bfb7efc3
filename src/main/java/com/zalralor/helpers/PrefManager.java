/*
 * Reads and writes booleans in the default shared preferences. They are looked up through App's
 * context on each call, so changes made by App.set are followed.
 */
package com.zalralor.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's shared preferences.
 */
public class PrefManager {
	private static final PrefManager instance = new PrefManager();

	public static PrefManager get() {
		return instance;
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(App.get());
	}

	public boolean getBoolean(String key) {
		// A missing key reads as false.
		return prefs().getBoolean(key, false);
	}

	public void setBoolean(String key, boolean value) {
		// commit writes synchronously on the calling thread.
		prefs().edit().putBoolean(key, value).commit();
	}
}
