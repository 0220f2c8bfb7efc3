/*
 * Resolves a feed field name from its string resource through App's context.
 */
package com.zalralor.helpers;

/**
 * Feed field names are kept as R.string.K_ resources.
 */
public class Keys {

	public static String get(int resId) {
		return App.get().getString(resId);
	}
}
