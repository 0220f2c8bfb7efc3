/*
 * Acts on options menu choices for any activity. Only the home item does anything: it returns to
 * Home.
 */
package com.zalralor.helpers;

import android.app.Activity;
import android.content.Intent;

import com.actionbarsherlock.view.MenuItem;
import com.zalralor.app_827.R;
import com.zalralor.app_827.home.Home;

/**
 * Performs the options menu's items for every screen.
 */
public class MenuHelper {
	private static final MenuHelper instance = new MenuHelper();

	public static MenuHelper get() {
		return instance;
	}

	public void handleMenuOption(MenuItem item, Activity activity) {
		if (item.getItemId() == R.id.menu_home) {
			Intent intent = new Intent(activity, Home.class);
			// CLEAR_TOP finishes the screens above an existing Home in the back stack instead of
			// stacking another copy on top.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activity.startActivity(intent);
		}
	}
}
