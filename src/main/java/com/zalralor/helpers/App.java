/*
 * All state is static, so every screen and service shares one context and one foreground clock.
 * The background step runs on a handler bound to the main looper.
 */
package com.zalralor.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

/**
 * Holds the application context and tracks, for time-based analytics, how long the app stays in
 * the foreground. A screen that stops sends the app to the background only if no screen resumes
 * within BACKGROUND_DELAY.
 */
public class App {
	public static final String TAG = App.class.getName();
	/**
	 * In milliseconds. A screen that resumes within this window cancels the pending background
	 * step.
	 */
	private static final long BACKGROUND_DELAY = 2000;

	private static Context context;
	private static boolean inForeground;
	private static long foregroundSince;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Posted with a delay by the background check and cancelled by the foreground check, so a
	 * switch between screens never counts as leaving.
	 */
	private static final Runnable toBackground = new Runnable() {
		@Override
		public void run() {
			if (inForeground) {
				inForeground = false;
				// Example: the app came to the front at 10000 ms and this runs at 75000 ms, so it
				// logs 65000 ms.
				long millis = SystemClock.elapsedRealtime() - foregroundSince;
				Log.i(TAG, Strings.build("Application to background after ", String.valueOf(millis), " ms in front"));
			}
		}
	};

	public static void set(Context c) {
		context = c;
	}

	public static Context get() {
		return context;
	}

	public static void applicationToForegroundCheck() {
		// Cancels every pending background step, including those posted by several stops.
		handler.removeCallbacks(toBackground);
		// Only the first call after going to the background restarts the clock. Later calls while
		// in front keep the original start.
		if (!inForeground) {
			inForeground = true;
			foregroundSince = SystemClock.elapsedRealtime();
			Log.i(TAG, "Application to foreground");
		}
	}

	public static void applicationToBackgroundCheck() {
		// Each call posts one more delayed run. The inForeground guard lets only the first of them
		// log.
		handler.postDelayed(toBackground, BACKGROUND_DELAY);
	}
}
