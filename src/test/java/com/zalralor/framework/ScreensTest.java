/*
 * Builds the app's activities under Robolectric and checks them through ShadowLog entries, started
 * intents and views. It covers tab wiring from the launcher, intent extras, the menu, the
 * orientation lock, ad network calls, analytics sessions and what the recent activity and music
 * detail screens show. tab() builds a tab's screen with Home as its parent, and logs() gives one
 * tag's messages in the order they were logged.
 */
package com.zalralor.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalralor.Feeds;
import com.zalralor.adnetwork.StandInAdNetwork;
import com.zalralor.app_827.R;
import com.zalralor.app_827.home.Home;
import com.zalralor.app_827.music.MusicDetail;
import com.zalralor.app_827.recentactivity.RecentActivity;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.session.SessionTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Screens fetch feeds on creation, so the server must be up; serve starts it once per JVM.
		Feeds.serve();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/**
	 * Builds song extras with keys from IntentExtras.get, the same keys the screens read.
	 */
	private static Intent song(String song, String artist) {
		return new Intent().putExtra(IntentExtras.get("song"), song).putExtra(IntentExtras.get("artist"), artist);
	}

	/** Does the tab host's part: builds the screen that a tab's content intent names. */
	private static Activity tab(Activity home, String tag) throws Exception {
		Intent content = shadowOf(shadowOf(((Home) home).getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		ActivityController<? extends Activity> c = Robolectric.buildActivity(
				Class.forName(content.getComponent().getClassName()).asSubclass(Activity.class), content);
		shadowOf(c.get()).setParent(home);
		return c.setup().get();
	}

	@Test
	public void launcherOpensHomeWithATabPerSection() throws Exception {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// Here the tab tags equal the screens' simple class names.
		assertTrue(tab(home, "RecentActivity") instanceof RecentActivity);
		assertTrue(tab(home, "MusicDetail") instanceof MusicDetail);
	}

	@Test
	public void categoryIdComesFromTheIntentAndANewIntent() {
		String key = IntentExtras.get("categoryId");
		ActivityController<MusicDetail> c = Robolectric.buildActivity(MusicDetail.class,
				new Intent(app, MusicDetail.class).putExtra(key, "7")).setup();
		assertEquals("7", c.get().categoryId);
		// A new intent on the running screen replaces categoryId.
		c.newIntent(new Intent().putExtra(key, "9"));
		assertEquals("9", c.get().categoryId);
		c.newIntent(song("Night Drive", "The Morrows"));
		// Song extras with no category id reset categoryId to "0".
		assertEquals("0", c.get().categoryId);
	}

	@Test
	public void tabScreenShowsHostMenuAndHomeOpensHome() throws Exception {
		Home home = Robolectric.buildActivity(Home.class).setup().get();
		Activity tab = tab(home, "MusicDetail");
		Menu menu = new RoboMenu(tab);
		// The menu must be built before its home item can be found and selected.
		assertTrue(tab.onCreateOptionsMenu(menu));
		tab.onOptionsItemSelected(menu.findItem(R.id.menu_home));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(Home.class.getName(), started.getComponent().getClassName());
		// CLEAR_TOP returns to the Home already on the stack instead of adding another.
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void coreAppIsLockedBackToPortrait() {
		ActivityController<MusicDetail> c = Robolectric.buildActivity(MusicDetail.class).setup();
		Configuration landscape = new Configuration(app.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// Even after a landscape change, the requested orientation stays portrait.
		c.configurationChange(landscape);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, c.get().getRequestedOrientation());
	}

	@Test
	public void recentActivityDrivesTheAdNetwork() {
		// setup logs requestAd and resume; each later pause and resume logs once; stop logs
		// nothing; destroy logs destroy.
		Robolectric.buildActivity(RecentActivity.class).setup().pause().resume().pause().stop().destroy();
		List<String> calls = new ArrayList<String>();
		for (String message : logs(StandInAdNetwork.TAG)) {
			// Removes the screen name so only the call names are compared.
			calls.add(message.replace(" for RecentActivity", ""));
		}
		assertEquals(Arrays.asList("requestAd", "resume", "pause", "resume", "pause", "destroy"), calls);
	}

	@Test
	public void analyticsSessionRunsFromStartToStopAndTimeInFrontIsLogged() {
		ActivityController<RecentActivity> c = Robolectric.buildActivity(RecentActivity.class).setup();
		assertEquals(Arrays.asList("Session started for RecentActivity at http://localhost:8927/recentactivity.json"),
				logs(SessionTracker.TAG));
		// a screen that resumes in time keeps the app in front
		c.pause().stop().restart().resume();
		// Idling 3 s runs any delayed posted work. Since the screen resumed, no background message
		// may appear.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(logs(App.TAG).toString(), logs(App.TAG).stream().noneMatch(m -> m.contains("background")));
		c.pause().stop();
		// With the screen left stopped, the same 3 s lets the background message be logged.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		List<String> sessions = logs(SessionTracker.TAG);
		// The latest session message must end this screen's session.
		assertTrue(sessions.toString(), sessions.get(sessions.size() - 1).startsWith("Session ended for RecentActivity after "));
		List<String> app = logs(App.TAG);
		// The message gives the time in front as whole milliseconds.
		assertTrue(app.get(app.size() - 1).matches("Application to background after [0-9]+ ms in front"));
		c.restart().resume();
		// Resuming again logs the return to the foreground as the latest App message.
		assertEquals("Application to foreground", logs(App.TAG).get(logs(App.TAG).size() - 1));
	}

	@Test
	public void recentActivityShowsBackgroundImageAndUserRows() throws Exception {
		RecentActivity screen = Robolectric.buildActivity(RecentActivity.class).setup().get();
		ListView list = screen.findViewById(R.id.activity_list);
		ImageView background = screen.findViewById(R.id.background_image);
		// The list and the background image both come from fetches, so the test waits for both.
		Feeds.await(() -> list.getAdapter() != null && background.getDrawable() != null);
		// The served recent activity feed yields ten rows, in feed order.
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("Ana commented", list.getAdapter().getItem(0));
	}

	@Test
	public void musicDetailShowsTheSongANotificationTapCarries() {
		ActivityController<MusicDetail> c = Robolectric.buildActivity(MusicDetail.class,
				song("Night Drive", "The Morrows").setClass(app, MusicDetail.class)).setup();
		TextView track = c.get().findViewById(R.id.track);
		assertEquals("Night Drive", track.getText().toString());
		assertEquals("The Morrows", ((TextView) c.get().findViewById(R.id.artist)).getText().toString());
		// onNewIntent updates the same track view, so a tap on a running screen shows the new
		// song.
		c.newIntent(song("Morning Light", "The Morrows"));
		assertEquals("Morning Light", track.getText().toString());
	}
}
