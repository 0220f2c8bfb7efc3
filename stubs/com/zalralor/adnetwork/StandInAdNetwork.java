/*
 * Tags each log line with the host activity's simple class name.
 */
package com.zalralor.adnetwork;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the ad service's SDK, which is not here: it shows no ads and only logs each call
 * the screen makes.
 */
public class StandInAdNetwork implements IAdNetwork {
	public static final String TAG = StandInAdNetwork.class.getName();
	private final String screen;

	public StandInAdNetwork(Activity activity) {
		screen = activity.getClass().getSimpleName();
	}

	private void log(String call) {
		Log.i(TAG, call + " for " + screen);
	}

	@Override
	public void requestAd() {
		log("requestAd");
	}

	@Override
	public void pause() {
		log("pause");
	}

	@Override
	public void resume() {
		log("resume");
	}

	@Override
	public void destroy() {
		log("destroy");
	}
}
