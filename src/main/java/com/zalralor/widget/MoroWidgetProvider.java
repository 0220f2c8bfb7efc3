/*
 * On each widget update, registers the application context with App and then starts the services
 * the widget needs. The media player service starts only when the configuration has a music
 * section; the widget update service always starts. getMediaStreamer lets widget code reach the
 * running player.
 */
package com.zalralor.widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.mediaplayer.MediaPlayerService;

/**
 * The home-screen widget: its service builds and updates the views.
 */
public class MoroWidgetProvider extends AppWidgetProvider {

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		App.set(context.getApplicationContext());
		// A null ConfigManager skips the player, but the widget update service still starts.
		ConfigManager confMan = ConfigManager.get();
		// The player starts first, so the widget service finds it when it sets up.
		if (confMan != null && confMan.hasSection("MusicViewController"))
			context.startService(new Intent(context, MediaPlayerService.class));
		context.startService(new Intent(context, MoroWidgetUpdateService.class));
	}

	/**
	 * The running media player, or null.
	 */
	public static MediaPlayerService getMediaStreamer() {
		return MediaPlayerService.get();
	}
}
