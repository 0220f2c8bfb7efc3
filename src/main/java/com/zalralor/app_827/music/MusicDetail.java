/*
 * Shows a track and artist pair, taken from the intent extras when a song is named there and
 * otherwise from the player's current item.
 */
package com.zalralor.app_827.music;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zalralor.app_827.R;
import com.zalralor.constants.IntentExtras;
import com.zalralor.framework.AbstractActivity;
import com.zalralor.mediaplayer.MediaPlayerHelper;
import com.zalralor.models.DataRow;

/**
 * The song a notification tap names, or, as a tab, the player's current item.
 */
public class MusicDetail extends AbstractActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.music_detail);
		showSong();
	}

	@Override
	protected void onNewIntent(Intent receivedIntent) {
		super.onNewIntent(receivedIntent);
		// Refreshes both labels when the running screen is brought to the front with a new intent.
		showSong();
	}

	private void showSong() {
		// Extras may be null. Both keys carry the package prefix that IntentExtras.get adds.
		String song = extras == null ? null : extras.getString(IntentExtras.get("song"));
		String artist = extras == null ? null : extras.getString(IntentExtras.get("artist"));
		DataRow item = new MediaPlayerHelper().getCurrentPlayingItem();
		// The player is consulted only when no song extra came. With neither source, both labels
		// get null, which TextView shows as empty text.
		if (song == null && item != null) {
			song = item.getValue(R.string.K_TITLE);
			artist = item.getValue(R.string.K_ARTIST);
		}
		((TextView) findViewById(R.id.track)).setText(song);
		((TextView) findViewById(R.id.artist)).setText(artist);
	}
}
