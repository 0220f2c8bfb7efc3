/*
 * Base service. On creation it stores the application context in App, then looks up the config and
 * preferences, which both read through that context. The handler binds to the looper of the thread
 * that constructs the service.
 */
package com.zalralor.framework;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zalralor.config.ConfigManager;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PrefManager;

/**
 * Base for services: the app context, config and preferences, and a handler on the main thread.
 */
public abstract class AbstractService extends Service {
	protected Context context;
	protected ConfigManager confMan;
	protected PrefManager prefMan;
	protected Handler handler = new Handler();

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come before ConfigManager.get, which checks App's context and reads resources
		// through it.
		App.set(getApplicationContext());
		context = App.get();
		confMan = ConfigManager.get();
		prefMan = PrefManager.get();
	}

	/**
	 * The service is only started, never bound, so binding returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
