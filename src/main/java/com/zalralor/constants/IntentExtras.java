/*
 * Builds intent extra keys. For example, "song" becomes the R class's package name followed by
 * ".song".
 */
package com.zalralor.constants;

import com.zalralor.app_827.R;
import com.zalralor.helpers.Strings;

/**
 * Intent extra keys carry the app's package in front of their name.
 */
public class IntentExtras {

	public static String get(String name) {
		return Strings.build(R.class.getPackage().getName(), ".", name);
	}
}
