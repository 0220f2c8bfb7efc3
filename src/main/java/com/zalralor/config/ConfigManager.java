/*
 * Reads the JSON config from a raw resource into one process-wide instance and indexes its
 * sections by controller name. It then answers lookups for URLs and flags. The instance is rebuilt
 * whenever App holds a different context than the one it was read with. Each read also records in
 * preferences whether a music section exists.
 */
package com.zalralor.config;

import android.content.Context;
import android.util.Log;

import com.zalralor.app_827.R;
import com.zalralor.helpers.App;
import com.zalralor.helpers.PrefManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Scanner;

/**
 * The app's configuration, read once per application from res/raw/config.json. Sections map a
 * controller name to the class name of its screen.
 */
public class ConfigManager {
	public static final String TAG = ConfigManager.class.getName();
	/**
	 * The section whose url feeds the media player's playlist.
	 */
	private static final String MUSIC_CONTROLLER = "MusicViewController";
	private static ConfigManager instance;

	private final Context context;
	private final JSONObject config;
	/**
	 * Maps a controller name to its screen class name. Home builds its tabs from the values.
	 */
	private final Hashtable<String, String> controllerToSection = new Hashtable<String, String>();
	private String musicUrl;

	/**
	 * Null when the config cannot be read.
	 */
	public static synchronized ConfigManager get() {
		// Rebuilds whenever App.get() returns a context other than the stored one. A failed read
		// returns null but leaves the old instance in place, so the next call tries again.
		if (instance == null || instance.context != App.get()) {
			try {
				instance = new ConfigManager(App.get());
			} catch (JSONException e) {
				Log.e(TAG, "Could not read config", e);
				return null;
			}
		}
		return instance;
	}

	private ConfigManager(Context context) throws JSONException {
		this.context = context;
		// The \A delimiter makes next() return the whole resource as a single token.
		Scanner scanner = new Scanner(context.getResources().openRawResource(R.raw.config), "UTF-8");
		config = new JSONObject(scanner.useDelimiter("\\A").next());
		scanner.close();
		JSONObject sections = config.getJSONObject("sections");
		// A section without a "class" string makes getString throw, which fails the whole read and
		// makes get() return null.
		for (Iterator<String> names = sections.keys(); names.hasNext();) {
			String controller = names.next();
			JSONObject section = sections.getJSONObject(controller);
			controllerToSection.put(controller, section.getString("class"));
			if (MUSIC_CONTROLLER.equals(controller))
				musicUrl = section.optString("url");
		}
		// Runs after the loop so the flag covers every section. It also needs App's context,
		// because PrefManager reads preferences through it.
		PrefManager.get().setBoolean("has_music_section", hasSection(MUSIC_CONTROLLER));
	}

	/**
	 * A missing "core" key reads as false.
	 */
	public boolean isCore() {
		return config.optBoolean("core");
	}

	public boolean hasSection(String controller) {
		return controllerToSection.containsKey(controller);
	}

	/**
	 * A missing key yields optString's default instead of throwing.
	 */
	public String getRecentActivityUrl() {
		return config.optString("recent_activity_url");
	}

	public String getBackgroundImageUrl() {
		return config.optString("background_image_url");
	}

	/**
	 * Null unless the config has a music section.
	 */
	public String getMusicUrl() {
		return musicUrl;
	}

	/**
	 * Returns the live table, not a copy.
	 */
	public Hashtable<String, String> getControllerToSectionMap() {
		return controllerToSection;
	}
}
