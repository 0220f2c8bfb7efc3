/*
 * Follows the path a device would: the manifest's launch intent picks the first screen, each
 * configured section's tab intent picks its screen, and the services started by the widget
 * provider are then created by hand. Tab screens get Home as their parent before setup, so they
 * run as embedded tabs. Results are printed to standard out rather than asserted, apart from the
 * waits.
 */
package com.zalralor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zalralor.app_827.R;
import com.zalralor.app_827.home.Home;
import com.zalralor.config.ConfigManager;
import com.zalralor.stubs.FeedServer;
import com.zalralor.widget.MoroWidgetProvider;
import com.zalralor.widget.WidgetTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;

/**
 * Starts the app under Robolectric, its host: the feed stand-in serves stubs/feeds, the launcher
 * screen opens from the manifest with its tabs, the widget is placed, and what each shows is
 * printed. Run it by name: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTest.ComponentUpdatingAppWidgetManager.class)
public class StartApp {

	/**
	 * Reads a TextView's text by id. The cast throws when the id names another view type.
	 */
	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void start() throws Exception {
		// Serves stubs/feeds itself instead of going through Feeds.serve, so this run leaves the
		// shared folder property unset.
		FeedServer.start(8927, new File("stubs/feeds"));
		Application app = RuntimeEnvironment.getApplication();
		// The launcher class is read from the manifest, so the test follows whichever activity it
		// names.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		System.out.println("Launcher screen: " + home.getClass().getSimpleName());
		// the host's part: build each tab's screen (the tags are the configured section names)
		for (String section : ConfigManager.get().getControllerToSectionMap().values()) {
			TabHost.TabSpec spec = shadowOf(((Home) home).getTabHost()).getSpecByTag(section);
			Intent content = shadowOf(spec).getContentAsIntent();
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
			// Setting the parent before setup lets the tab screen see Home from its first
			// lifecycle call.
			shadowOf(screen.get()).setParent(home);
			Activity tab = screen.setup().get();
			System.out.println("Tab " + shadowOf(spec).getIndicatorLabel() + ":");
			// Matched by simple name because that class is not imported here. Its list fills from
			// a fetch, so the adapter is awaited before rows are read.
			if (tab.getClass().getSimpleName().equals("RecentActivity")) {
				ListView list = tab.findViewById(R.id.activity_list);
				Feeds.await(() -> list.getAdapter() != null);
				for (int row = 0; row < list.getAdapter().getCount(); row++) {
					System.out.println("  " + list.getAdapter().getItem(row));
				}
			} else {
				// Other tabs show the track view, which is empty because no song was started.
				System.out.println("  song: '" + text(tab, R.id.track) + "' (nothing playing)");
			}
		}

		AppWidgetManager manager = AppWidgetManager.getInstance(app);
		// createWidget runs the provider's onUpdate, which only queues service starts.
		int widgetId = shadowOf(manager).createWidget(MoroWidgetProvider.class, R.layout.morowidget_provider);
		// the host's part: create the services that the widget's provider started
		for (Intent started; (started = shadowOf(app).getNextStartedService()) != null;) {
			Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(Service.class), started)
					.create().startCommand(0, 1);
		}
		// Waits for the widget service's fetch threads to finish, so the views read below hold
		// fetched rows.
		Feeds.awaitFetches();
		ViewGroup widget = (ViewGroup) shadowOf(manager).getViewFor(widgetId);
		System.out.println("Widget: " + ((TextView) widget.findViewById(R.id.official_activity_button)).getText()
				+ " | " + ((TextView) widget.findViewById(R.id.user_activity_button)).getText());
		ViewGroup rows = widget.findViewById(R.id.activity_wrapper);
		// Each child of activity_wrapper is one activity row with a nickname and a content text.
		for (int row = 0; row < rows.getChildCount(); row++) {
			System.out.println("  " + ((TextView) rows.getChildAt(row).findViewById(R.id.nickname)).getText() + ": "
					+ ((TextView) rows.getChildAt(row).findViewById(R.id.activity_content)).getText());
		}
	}
}
