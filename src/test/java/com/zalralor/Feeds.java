/*
 * The helpers share nothing but the system property that marks the server as running. Tests call
 * serve from setUp, and await polls a condition while draining the main looper.
 */
package com.zalralor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zalralor.dataaccess.DataThreadNetwork;
import com.zalralor.stubs.FeedServer;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Serves a copy of the sample feeds (stubs/feeds) on the port the app's config names, once per
 * test run, lets the player decode its songs, and waits for work that runs on fetch threads.
 */
public class Feeds {
	private static final String FOLDER = "test.feeds.folder";

	public static synchronized File serve() throws IOException {
		// The marker is a system property, which the whole JVM shares. So the copy is made and the
		// server started once, and synchronized keeps two callers from doing both twice.
		if (System.getProperty(FOLDER) == null) {
			// Serving a copy lets tests add files such as empty.json without changing stubs/feeds.
			File copy = Files.createTempDirectory("feeds").toFile();
			for (File file : new File("stubs/feeds").listFiles()) {
				Files.copy(file.toPath(), new File(copy, file.getName()).toPath());
			}
			FeedServer.start(8927, copy);
			System.setProperty(FOLDER, copy.getPath());
		}
		return new File(System.getProperty(FOLDER));
	}

	/** The device can decode the music feed's two songs: 10 s each, ready 100 ms after prepare. */
	public static void decodeSongs() {
		for (String song : new String[] {"night_drive", "morning_light"}) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://localhost:8927/" + song + ".mp3"),
					new ShadowMediaPlayer.MediaInfo(10000, 100));
		}
	}

	public static void await(Callable<Boolean> condition) throws Exception {
		// Up to 100 tries 50 ms apart, about 5 s. Each try idles the main looper so work posted
		// there is delivered.
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the condition still does not hold after the last try.
		assertTrue(condition.call());
	}

	/** Waits until no feed fetch runs and the main looper has run what the fetches posted. */
	public static void awaitFetches() throws Exception {
		// Threads are matched by the DataThreadNetwork.TAG name prefix, so this also holds at once
		// when no fetch started.
		await(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().startsWith(DataThreadNetwork.TAG)));
	}
}
