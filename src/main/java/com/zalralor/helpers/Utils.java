/*
 * Static helpers for emptiness tests, orientation checks and turning a screen name into its class
 * path.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.provider.Settings;

import java.util.Collection;

public class Utils {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static int getScreenOrientation() {
		return App.get().getResources().getConfiguration().orientation;
	}

	/**
	 * Follows the system auto-rotate setting: off keeps the screen as it is, on lets it rotate.
	 */
	public static void accelerometerCheck(Activity activity) {
		// A missing setting reads as 0 and counts as auto-rotate off.
		boolean autoRotate = Settings.System.getInt(activity.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
		// UNSPECIFIED lets the system choose the orientation. NOSENSOR ignores the physical
		// sensor.
		activity.setRequestedOrientation(autoRotate ? ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				: ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
	}

	/**
	 * A screen class lives in a sub-package named after it, less a trailing "Detail":
	 * "MusicDetail" gives "music.MusicDetail".
	 */
	public static String prependSubPkgName(String name) {
		// A name without the suffix is kept whole, so "Home" gives "home.Home". Only the
		// sub-package part is lowercased.
		String subPkg = name.endsWith("Detail") ? name.substring(0, name.length() - "Detail".length()) : name;
		return Strings.build(subPkg.toLowerCase(), ".", name);
	}
}
