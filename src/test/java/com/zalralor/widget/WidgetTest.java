/*
 * Robolectric tests for the home-screen widget. Each test places a widget with a chosen layout,
 * and host() then plays the launcher's part: it runs every service the widget starts, idles the
 * main looper and waits for feed fetches. Assertions read the views last applied to that widget
 * id, and taps fire the click actions attached to them. The services map keeps service instances
 * across host() calls within one test, and tearDown destroys them. tearDown also restores
 * music.json, because the stream test rewrites it.
 */
package com.zalralor.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zalralor.Feeds;
import com.zalralor.app_827.R;
import com.zalralor.app_827.recentactivity.RecentActivity;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.helpers.App;
import com.zalralor.mediaplayer.MediaPlayerService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Both shadows apply to every test, so provider-wide updates reach the placed widget and implicit
 * service intents are accepted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WidgetTest.ComponentUpdatingAppWidgetManager.class, WidgetTest.TargetSdkServiceIntents.class})
public class WidgetTest {

	/** Routes an update by provider to the provider's widgets, as the launcher does. */
	@Implements(AppWidgetManager.class)
	public static class ComponentUpdatingAppWidgetManager extends ShadowAppWidgetManager {
		/**
		 * Expands the provider to its widget ids and applies the views to each of them, so that
		 * getViewFor(widgetId) also shows updates the app sends by ComponentName.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	/** Android refuses implicit service intents only from target SDK 21 on; the app targets 19. */
	@Implements(className = "android.app.ContextImpl")
	public static class TargetSdkServiceIntents extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// The target comes from the running application's info, so raising the manifest target
			// to 21 or above brings back the default check.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	private Application app;
	private AppWidgetManager manager;
	private int widgetId;
	// Keyed by service class name, one instance per class. Insertion order is kept, so tearDown
	// destroys the services in the order they were created.
	private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

	@Before
	public void setUp() throws Exception {
		// Both are fetched per test, because each test runs against its own application instance.
		app = RuntimeEnvironment.getApplication();
		manager = AppWidgetManager.getInstance(app);
		Feeds.serve();
		Feeds.decodeSongs();
	}

	@After
	public void tearDown() throws Exception {
		// Destroys every service that host() created during this test.
		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
		// Copies the pristine feed over the served one, undoing the stream URL swap.
		// REPLACE_EXISTING is needed because the target file always exists.
		Files.copy(new File("stubs/feeds/music.json").toPath(), new File(Feeds.serve(), "music.json").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
	}

	/** The host's part: creates each started service, or hands the intent to the running one. */
	private void host() throws Exception {
		// Drains the queue of started-service intents, one per call. An intent that a service
		// starts during startCommand is queued too, so this same loop still handles it.
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			// Resolves the intent, explicit or implicit, to the declared service class. This
			// requires the service to be in the manifest.
			String name = app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			// Only the first intent for a class creates the service. Later intents reuse the
			// running instance, as Android does.
			if (!services.containsKey(name))
				services.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
			// Delivers the intent with flags 0 and a fixed startId of 1.
			services.get(name).withIntent(intent).startCommand(0, 1);
		}
		// Runs work posted up to 200 ms of simulated time ahead, then blocks until the background
		// feed fetches finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Feeds.awaitFetches();
	}

	private void place(int layout) throws Exception {
		// Creating the widget runs the provider's update for the new id. host() then runs the
		// services that update started.
		widgetId = shadowOf(manager).createWidget(MoroWidgetProvider.class, layout);
		host();
		// The player service exists only when the music section is configured. In that case the
		// test waits until both songs of the playlist are loaded.
		if (MediaPlayerService.get() != null)
			Feeds.await(() -> MediaPlayerService.get().getPlaylistCount() == 2);
	}

	private View shown(int id) {
		// Renders the RemoteViews last applied to this widget id, so each call reflects the newest
		// update.
		return shadowOf(manager).getViewFor(widgetId).findViewById(id);
	}

	private String text(int id) {
		return ((TextView) shown(id)).getText().toString();
	}

	private void tap(int id) throws Exception {
		// Fires the PendingIntent attached to the view. host() then runs any service the click
		// started.
		shown(id).performClick();
		host();
	}

	private ViewGroup rows() {
		return (ViewGroup) shown(R.id.activity_wrapper);
	}

	private String row(int index) {
		return ((TextView) rows().getChildAt(index).findViewById(R.id.activity_content)).getText().toString();
	}

	@Test
	public void placedWidgetShowsThePlayerAndUpToEightUserRows() throws Exception {
		place(R.layout.morowidget_provider);
		assertNotNull(MediaPlayerService.get());
		assertEquals(View.VISIBLE, shown(R.id.play_button).getVisibility());
		// The four asserted rows cover user rows with and without a nickname. Rows 4, 6 and 7 are
		// only counted.
		assertEquals(8, rows().getChildCount());
		assertEquals("Loved the show!", row(0));
		assertEquals("Checked in at the venue", row(1));
		assertEquals("Cleo commented on a photo", row(2));
		assertEquals("Liked Night Drive", row(3));
		assertEquals("Fay earned a badge", row(5));
		TextView nickname = rows().getChildAt(0).findViewById(R.id.nickname);
		assertEquals("Ana " + View.VISIBLE, nickname.getText() + " " + nickname.getVisibility());
		assertNotNull(((ImageView) rows().getChildAt(0).findViewById(R.id.activity_icon)).getDrawable());
	}

	@Test
	public void withoutMusicSectionTheWidgetShowsTheFeedOnly() throws Exception {
		// The application is set before the config is read, so that ConfigManager.get() works on
		// this test's app.
		App.set(app);
		// Dropping the music section means no player service is started and only the feed layout
		// is shown.
		ConfigManager.get().getControllerToSectionMap().remove("MusicViewController");
		place(R.layout.morowidget_feedonly_provider);
		assertNull(MediaPlayerService.get());
		assertNull(shown(R.id.play_button));
		// With no track to show, the artist field shows the app name.
		assertEquals(app.getString(R.string.app_name), text(R.id.artist_name));
		assertEquals(8, rows().getChildCount());
	}

	@Test
	public void tabsSwitchTheRowsAndRefreshReloads() throws Exception {
		place(R.layout.morowidget_provider);
		tap(R.id.official_activity_button);
		assertEquals(3, rows().getChildCount());
		assertEquals("New album out Friday", row(0));
		assertEquals("Tour dates announced", row(1));
		// Official rows hide the nickname view, unlike the user rows.
		assertEquals(View.GONE, rows().getChildAt(0).findViewById(R.id.nickname).getVisibility());
		tap(R.id.user_activity_button);
		assertEquals(8, rows().getChildCount());
		assertEquals("Loved the show!", row(0));
		shown(R.id.refresh_button).performClick();
		// Delivers only the refresh intent, by hand, to the update service that is already
		// running, without idling. This lets the interim loading row be checked before host()
		// completes the reload. The update service must already exist here, or get() returns null.
		services.get(MoroWidgetUpdateService.class.getName())
				.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		assertEquals(app.getString(R.string.loading), row(0));
		host();
		assertEquals(8, rows().getChildCount());
	}

	@Test
	public void playerButtonsDriveThePlayerAndTrackInfoFollowsIt() throws Exception {
		place(R.layout.morowidget_provider);
		tap(R.id.play_button);
		assertTrue(MediaPlayerService.get().isPlaying());
		assertEquals("Night Drive The Morrows Late Hours",
				text(R.id.track_title) + " " + text(R.id.artist_name) + " " + text(R.id.album_name));
		assertEquals(View.VISIBLE, shown(R.id.pause_button).getVisibility());
		assertEquals(View.GONE, shown(R.id.play_button).getVisibility());
		tap(R.id.pause_button);
		// On failure, the message shows the player state.
		assertTrue(MediaPlayerService.get().getPlayerState().toString(), !MediaPlayerService.get().isPlaying());
		assertEquals(View.VISIBLE, shown(R.id.play_button).getVisibility());
		tap(R.id.next_btn);
		assertEquals("Morning Light", text(R.id.track_title));
		tap(R.id.previous_btn);
		assertEquals("Night Drive", text(R.id.track_title));
	}

	@Test
	public void shoutCastStreamShowsItsStreamTitle() throws Exception {
		// a ShoutCast station: 16 audio bytes, then a metadata block with the title
		HttpServer station = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		station.createContext("/", exchange -> {
			// The 29-character title string is padded to 32 bytes. The length byte written below
			// is 32 / 16 = 2, because ICY metadata length counts 16-byte blocks.
			byte[] meta = String.format("%-32s", "StreamTitle='Live at Lisbon';").getBytes();
			exchange.getResponseHeaders().set("icy-metaint", "16");
			// A length of 0 sends the body chunked, as a live stream has no known length.
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(new byte[16]);
				out.write(meta.length / 16);
				out.write(meta);
			}
		});
		station.start();
		String stream = "http://localhost:" + station.getAddress().getPort() + "/live";
		// Lets the shadow player prepare this URL, giving it a 10000 ms duration and a 100 ms
		// preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(10000, 100));
		File music = new File(Feeds.serve(), "music.json");
		// Points the first song at the local station. This must happen before place() loads the
		// playlist, and tearDown restores the file.
		Files.write(music.toPath(), new String(Files.readAllBytes(music.toPath()))
				.replace("http://localhost:8927/night_drive.mp3", stream).getBytes());
		try {
			place(R.layout.morowidget_provider);
			tap(R.id.play_button);
			// The title arrives from the stream's metadata, so the test polls rather than
			// asserting at once.
			Feeds.await(() -> text(R.id.track_title).equals("Live at Lisbon"));
			assertTrue(MediaPlayerService.get().getMpegStream());
		} finally {
			// Stops the station even if an assertion fails, freeing the port.
			station.stop(0);
		}
	}

	@Test
	public void rowTapOpensTheLinkedScreenWithItsGuidOrRecentActivity() throws Exception {
		place(R.layout.morowidget_provider);
		rows().getChildAt(0).findViewById(R.id.activity_content).performClick();
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(RecentActivity.class.getName(), opened.getComponent().getClassName());
		// Row 0 carries guid 42. Row 1 opens the same screen without any guid extra.
		assertEquals("42", opened.getStringExtra(IntentExtras.get("guid")));
		rows().getChildAt(1).findViewById(R.id.activity_icon).performClick();
		opened = shadowOf(app).getNextStartedActivity();
		assertEquals(RecentActivity.class.getName(), opened.getComponent().getClassName());
		assertNull(opened.getStringExtra(IntentExtras.get("guid")));
	}
}
