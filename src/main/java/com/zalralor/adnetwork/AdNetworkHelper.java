/*
 * Builds the ad network a screen uses, a new one for each call.
 */
package com.zalralor.adnetwork;

import android.app.Activity;

public class AdNetworkHelper {

	public static IAdNetwork getAdNetwork(Activity activity) {
		return new StandInAdNetwork(activity);
	}
}
