/*
 * Runs MediaPlayerService and MediaPlayerNotificationService together over the served music feed.
 * Robolectric's media player shadow decodes the two songs, and the main looper is idled by hand to
 * move time on. The tests check play order and progress, the ongoing notification's views and tap
 * intent, its buttons, and how it follows pauses, song changes and a connectivity broadcast.
 */
package com.zalralor.mediaplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalralor.Feeds;
import com.zalralor.app_827.R;
import com.zalralor.app_827.home.Home;
import com.zalralor.app_827.music.MusicDetail;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.helpers.PrefManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
	/**
	 * The notification is looked up under this id, the hash of the notification service's TAG.
	 */
	private static final int NOTIFICATION_ID = MediaPlayerNotificationService.TAG.hashCode();
	private Application app;
	private ServiceController<MediaPlayerService> playerController;
	private ServiceController<MediaPlayerNotificationService> notifierController;
	private MediaPlayerService player;
	/**
	 * Collects each progress callback as "percent% elapsed, " so the order can be checked as one
	 * string.
	 */
	private final StringBuilder progress = new StringBuilder();
	private final MediaPlayerObserverAdapter progressObserver = new MediaPlayerObserverAdapter() {
		@Override
		public void handleProgressChanged(int percent, String elapsed) {
			progress.append(percent).append("% ").append(elapsed).append(", ");
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Feeds.serve();
		Feeds.decodeSongs();
		// Creating the player queues the notification service start, which the next statement
		// takes, so the player must be created first.
		playerController = Robolectric.buildService(MediaPlayerService.class).create();
		player = playerController.get();
		// the host's part: create the notification service that the player started
		notifierController = Robolectric.buildService(MediaPlayerNotificationService.class,
				shadowOf(app).getNextStartedService()).create();
		// The playlist loads from the feed on a fetch thread, so tests start only after both songs
		// are in.
		Feeds.await(() -> player.getPlaylistCount() == 2);
	}

	@After
	public void tearDown() {
		// Observers are registered through a static method, so the test removes its own.
		MediaPlayerService.unRegisterObserver(progressObserver);
		notifierController.destroy();
		playerController.destroy();
	}

	private static void idle(long millis) {
		// Advances the main looper's clock, running whatever falls due. With the 100 ms prepare
		// delay set in decodeSongs, idle(100) turns a loading song into a playing one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	private String title() {
		return player.getCurrentPlayingItem().getValue(R.string.K_TITLE);
	}

	private Notification posted() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION_ID);
	}

	private static View shown(Notification notification, int id) {
		// Inflates the RemoteViews into a new view tree on each call, as a host would.
		return notification.contentView.apply(RuntimeEnvironment.getApplication(), new FrameLayout(RuntimeEnvironment.getApplication())).findViewById(id);
	}

	private static String text(Notification notification, int id) {
		return ((TextView) shown(notification, id)).getText().toString();
	}

	/** Waits for the song's downloaded art (the sample image is 32 px wide) and gives the size of the posted views. */
	private int postedSizeWithArt() throws Exception {
		// Width 32 marks the downloaded art, as opposed to the icon shown before it.
		Feeds.await(() -> posted() != null && ((BitmapDrawable) ((ImageView) shown(posted(), R.id.thumbnail)).getDrawable()).getBitmap().getWidth() == 32);
		Parcel parcel = Parcel.obtain();
		// The parcel size measures what the RemoteViews carries. Equal sizes for the same song
		// show that actions do not pile up.
		posted().contentView.writeToParcel(parcel, 0);
		int size = parcel.dataSize();
		parcel.recycle();
		return size;
	}

	/** Taps a button of the notification as shown; the host hands the intent to the service. */
	private void tap(int button) {
		// After cancel nothing may be posted under the id, so the last foreground notification is
		// used instead.
		Notification shownNow = posted() != null ? posted() : shadowOf(notifierController.get()).getLastForegroundNotification();
		shown(shownNow, button).performClick();
		// The button's pending intent only queues a service start. The test delivers it by hand,
		// then idles 200 ms so the player reacts.
		notifierController.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		idle(200);
	}

	@Test
	public void playerPlaysTheFeedInTurn() {
		MediaPlayerService.registerObserver(progressObserver);
		player.startStreaming();
		// The song stays loading until the 100 ms prepare delay passes.
		assertEquals(MediaPlayerStates.LOADING, player.getPlayerState());
		idle(100);
		assertEquals(MediaPlayerStates.PLAYING, player.getPlayerState());
		assertEquals("Night Drive", title());
		idle(3000);
		// Each song is 10 s long, so 3 s in gives 30% and 0:03.
		assertEquals("30% 0:03", player.getProgress() + "% " + player.getElapsedTime());
		assertTrue(progress.toString(), progress.toString().startsWith("0% 0:00, 10% 0:01, 20% 0:02, 30% 0:03"));
		player.pause();
		idle(2000);
		// Two paused seconds leave the elapsed time at 0:03.
		assertEquals(MediaPlayerStates.PAUSED + " 0:03", player.getPlayerState() + " " + player.getElapsedTime());
		player.resume();
		assertTrue(player.isPlaying());
		player.playNextItem();
		idle(100);
		assertEquals("Morning Light", title());
		// From the last song, next wraps to the first, and previous wraps back.
		player.playNextItem();
		assertEquals("Night Drive", title());
		player.playPrevItem();
		assertEquals("Morning Light", title());
		// 100 ms to prepare, the full 10 s song, then 100 ms for the next one to prepare.
		idle(100 + 10000 + 100);
		// the song ended: the player moved on to the next one
		assertEquals("Night Drive", title());
		assertTrue(player.isPlaying());
	}

	@Test
	public void playingPostsTheOngoingNotificationThatOpensTheSong() throws Exception {
		player.startStreaming();
		idle(100);
		Notification notification = shadowOf(notifierController.get()).getLastForegroundNotification();
		assertEquals("Now playing: Night Drive - The Morrows", notification.tickerText.toString());
		// FLAG_ONGOING_EVENT keeps the notification from being swiped away while playing.
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Night Drive", text(notification, R.id.track));
		assertEquals("The Morrows", text(notification, R.id.artist));
		assertEquals(View.VISIBLE, shown(notification, R.id.next_button).getVisibility());
		assertEquals(View.VISIBLE, shown(notification, R.id.pause_button).getVisibility());
		// the thumbnail replaces the icon once downloaded (the sample image is 32 px wide)
		Feeds.await(() -> ((BitmapDrawable) ((ImageView) shown(notification, R.id.thumbnail)).getDrawable()).getBitmap().getWidth() == 32);
		Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MusicDetail.class.getName(), tap.getComponent().getClassName());
		assertEquals("1 The Morrows Night Drive", tap.getStringExtra(IntentExtras.get("guid")) + " "
				+ tap.getStringExtra(IntentExtras.get("artist")) + " " + tap.getStringExtra(IntentExtras.get("song")));
		// without a music section the tap opens Home
		PrefManager.get().setBoolean("has_music_section", false);
		player.playNextItem();
		idle(100);
		tap = shadowOf(posted().contentIntent).getSavedIntent();
		assertEquals(Home.class.getName(), tap.getComponent().getClassName());
		assertEquals("Morning Light", tap.getStringExtra(IntentExtras.get("song")));
	}

	@Test
	public void notificationButtonsDriveThePlayer() {
		player.startStreaming();
		idle(100);
		tap(R.id.pause_button);
		assertEquals(MediaPlayerStates.PAUSED, player.getPlayerState());
		tap(R.id.play_button);
		assertTrue(player.isPlaying());
		tap(R.id.next_button);
		assertEquals("Morning Light", title());
		assertTrue(player.isPlaying());
		tap(R.id.cancel_button);
		// Cancel pauses the player, removes the notification and ends the foreground state.
		assertEquals(MediaPlayerStates.PAUSED, player.getPlayerState());
		assertNull(posted());
		assertTrue(shadowOf(notifierController.get()).isForegroundStopped());
	}

	@Test
	public void notificationFollowsThePlayer() throws Exception {
		player.startStreaming();
		idle(100);
		int firstSize = postedSizeWithArt();
		player.pause();
		assertEquals(View.VISIBLE, shown(posted(), R.id.play_button).getVisibility());
		assertEquals(View.GONE, shown(posted(), R.id.pause_button).getVisibility());
		player.playNextItem();
		// While the next song prepares, the track shows the loading string.
		assertEquals(app.getString(R.string.loading), text(posted(), R.id.track));
		idle(100);
		assertEquals("Morning Light", text(posted(), R.id.track));
		postedSizeWithArt();
		// back to the first song: the views hold that song alone, not every earlier one
		player.playNextItem();
		idle(100);
		assertEquals(firstSize, postedSizeWithArt());
		// A connectivity broadcast removes the notification; idle(0) runs what is already due on
		// the main looper.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertNull(posted());
	}
}
