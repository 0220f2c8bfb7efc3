/*
 * Tells whether a string starts with the app's custom scheme. Null gives false.
 */
package com.zalralor.helpers;

public class UrlUtils {
	public static final String MORO_SCHEME = "moro://";

	public static boolean isMoroUrl(String s) {
		return s != null && s.startsWith(MORO_SCHEME);
	}
}
