/*
 * Base tab host screen. It stores the application context in App before looking up the config, and
 * inflates the shared tab menu.
 */
package com.zalralor.framework;

import android.app.TabActivity;
import android.os.Bundle;
import android.view.Menu;

import com.zalralor.app_827.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;

/**
 * Base for a screen that hosts other screens as tabs. Its options menu is the one all its tabs
 * show.
 */
@SuppressWarnings("deprecation")
public abstract class AbstractTabActivityII extends TabActivity {
	protected ConfigManager confMan;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.set(getApplicationContext());
		// Null if the config cannot be read.
		confMan = ConfigManager.get();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.tab_menu, menu);
		// Returning true lets the inflated menu show.
		return true;
	}
}
