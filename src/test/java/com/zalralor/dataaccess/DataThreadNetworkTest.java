/*
 * Calls DataAccess.getFreshData against the served feeds and checks which listener callback fires.
 * A known type with a matching feed gives a typed model and a cache file. Unknown types, empty or
 * missing feeds and a mismatched JSON shape each reach onDataError. A one-slot queue carries the
 * callback's argument back to the test thread.
 */
package com.zalralor.dataaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalralor.Feeds;
import com.zalralor.app_827.R;
import com.zalralor.app_827.music.MusicModel;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.helpers.App;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DataThreadNetworkTest {
	private static final String FEEDS = "http://localhost:8927/";
	private Application app;

	/**
	 * With capacity 1, add throws IllegalStateException if a second callback arrives before the
	 * test polls. So each fetch must produce exactly one result.
	 */
	private final BlockingQueue<Object> results = new ArrayBlockingQueue<Object>(1);
	private final OnDataReadyAdapter listener = new OnDataReadyAdapter() {
		@Override
		public void onDataReady(Object dataModel) {
			results.add(dataModel);
		}

		@Override
		public void onDataError(Exception e) {
			results.add(e);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		App.set(app);
		Feeds.serve();
	}

	/**
	 * Returns null when no callback arrives within 5 s.
	 */
	private Object fetch(String url, String type) throws InterruptedException {
		DataAccess.newInstance().getFreshData(url, type, listener, null);
		return results.poll(5, TimeUnit.SECONDS);
	}

	@Test
	public void knownTypeGivesModelAndCachesItUnderTheKey() throws Exception {
		String url = FEEDS + "music.json";
		MusicModel model = (MusicModel) fetch(url, "Music");
		assertEquals(2, model.getData().size());
		assertEquals("Morning Light", model.getData().get(1).getValue(R.string.K_TITLE));
		// The cache file is named by the URL's String hashCode, in the app's files directory.
		assertTrue(new File(app.getFilesDir(), String.valueOf(url.hashCode())).length() > 0);
	}

	@Test
	public void unknownTypeEmptyFeedAndFailedFetchReachOnDataError() throws Exception {
		// Written into the served temp copy, so stubs/feeds stays unchanged.
		Files.write(new File(Feeds.serve(), "empty.json").toPath(), "[]".getBytes());
		// A type with no model class gives this message rather than a model.
		assertEquals("DataModel is Null", ((Exception) fetch(FEEDS + "music.json", "NoSuchType")).getMessage());
		// A JSON array with no rows is reported as an error, not as an empty model.
		assertEquals("Zero Records", ((Exception) fetch(FEEDS + "empty.json", "Music")).getMessage());
		assertTrue(fetch(FEEDS + "missing.json", "Music") instanceof Exception);
		// a list type given the recent activity feed, an object, fails too
		assertTrue(fetch(FEEDS + "recentactivity.json", "News") instanceof ClassCastException);
	}

	@Test
	public void rulesTheJobsRestOn() throws Exception {
		// Class names gain their lower-case subpackage, for example Home becomes home.Home.
		assertEquals("home.Home", Utils.prependSubPkgName("Home"));
		assertEquals("music.MusicDetail", Utils.prependSubPkgName("MusicDetail"));
		assertEquals("recentactivity.RecentActivity", Utils.prependSubPkgName("RecentActivity"));
		// Only the moro scheme counts as an app URL; an http address does not.
		assertTrue(UrlUtils.isMoroUrl("moro://MusicViewController?guid=1"));
		assertFalse(UrlUtils.isMoroUrl("http://localhost:8927/"));
		MusicModel model = (MusicModel) fetch(FEEDS + "music.json", "Music");
		// A field the row lacks reads as an empty string, never null.
		assertEquals("", model.getData().get(0).getValue("no_such_field"));
	}
}
