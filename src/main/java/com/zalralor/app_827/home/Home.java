/*
 * Builds the tab host from the config's section map. Each value is a screen class name, which is
 * resolved by reflection into an activity class inside the app package. A name with no matching
 * class is logged and skipped, so the remaining tabs still appear.
 */
package com.zalralor.app_827.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TabHost;

import com.zalralor.framework.AbstractTabActivityII;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;

/**
 * The launcher: one tab per configured section, each the section's screen.
 */
public class Home extends AbstractTabActivityII {
	public static final String TAG = Home.class.getName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// Tab order is the hashtable's iteration order. The tag and the visible label are both the
		// bare class name.
		for (String className : confMan.getControllerToSectionMap().values()) {
			try {
				// Worked example: "MusicDetail" resolves to the app package plus
				// ".music.MusicDetail", and "Home" resolves to the package plus ".home.Home".
				Class<?> screen = Class.forName(Strings.build(getPackageName(), ".", Utils.prependSubPkgName(className)));
				tabHost.addTab(tabHost.newTabSpec(className).setIndicator(className)
						.setContent(new Intent(this, screen)));
			} catch (ClassNotFoundException e) {
				Log.e(TAG, Strings.build("No screen for section ", className), e);
			}
		}
	}
}
