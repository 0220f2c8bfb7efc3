/*
 * Other code reaches the player through a static instance that is set in onCreate and cleared in
 * onDestroy. On creation the service fetches the playlist from the music URL in the background and
 * starts the notification service. startStreaming resets the player for the current item,
 * onPrepared moves it to PLAYING, and onCompletion advances to the next item. A thread per item
 * reads stream titles and passes changes to the handler's thread.
 */
package com.zalralor.mediaplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.zalralor.app_827.R;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractDataRowModel;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.Strings;
import com.zalralor.models.DataRow;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The shared media player. It plays the music section's feed in turn (a row's link is the audio
 * URL) and tells its observers every state change, the progress while playing and network
 * changes. A ShoutCast stream's song title is read from the stream's ICY metadata.
 */
public class MediaPlayerService extends AbstractService implements MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener {
	public static final String TAG = MediaPlayerService.class.getName();
	/**
	 * Takes the text between StreamTitle=' and the nearest following "';" in a metadata block.
	 */
	private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';");
	/**
	 * Copy-on-write, so a notify loop keeps iterating safely when an observer registers or
	 * unregisters during a callback.
	 */
	private static final List<MediaPlayerObserverAdapter> observers = new CopyOnWriteArrayList<MediaPlayerObserverAdapter>();
	private static MediaPlayerService instance;

	private MediaPlayer mediaPlayer;
	/**
	 * Replaced whole by the fetch callback on the fetch thread. It stays empty until that arrives,
	 * and startStreaming does nothing meanwhile.
	 */
	private volatile List<DataRow> playlist = new ArrayList<DataRow>();
	/**
	 * Index into playlist. Stepping forward or back wraps around at both ends.
	 */
	private int currentItem;
	private MediaPlayerStates playerState = MediaPlayerStates.IDLE;
	private boolean networkUp;
	/**
	 * The URL now loading or playing. The metadata thread keeps reading only while this equals its
	 * own URL.
	 */
	private volatile String streamUrl;
	/**
	 * Written by the metadata thread and read by callers on other threads.
	 */
	private volatile boolean mpegStream;
	private volatile String shoutCastSongTitle = "";

	/**
	 * The running player, or null.
	 */
	public static MediaPlayerService get() {
		return instance;
	}

	public static void registerObserver(MediaPlayerObserverAdapter observer) {
		if (!observers.contains(observer))
			observers.add(observer);
	}

	public static void unRegisterObserver(MediaPlayerObserverAdapter observer) {
		observers.remove(observer);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Published before any setup, so the helper finds this service from here on.
		instance = this;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		// Read directly, because the receiver ignores the sticky broadcast that registration
		// delivers.
		networkUp = checkNetwork();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Only the one-argument callback is overridden, matching DataAccess's choice for a null
		// arg. A failed fetch leaves the playlist empty.
		DataAccess.newInstance().getFreshData(confMan.getMusicUrl(), "Music", new OnDataReadyAdapter() {
			@Override
			public void onDataReady(Object dataModel) {
				playlist = ((AbstractDataRowModel) dataModel).getData();
			}
		}, null);
		startService(new Intent(this, MediaPlayerNotificationService.class));
	}

	@Override
	public void onDestroy() {
		// Progress ticks and network callbacks stop first. Clearing streamUrl ends the metadata
		// loop at its next check. DESTROYED is sent last, when get() already returns null.
		handler.removeCallbacks(progressUpdater);
		unregisterReceiver(networkReceiver);
		streamUrl = null;
		mediaPlayer.release();
		instance = null;
		setState(MediaPlayerStates.DESTROYED);
		super.onDestroy();
	}

	/**
	 * Stored before notifying, so an observer that calls getPlayerState sees the new state.
	 */
	private void setState(MediaPlayerStates state) {
		playerState = state;
		notifyObservers(state);
	}

	private void notifyObservers(MediaPlayerStates state) {
		for (MediaPlayerObserverAdapter observer : observers) {
			observer.handleStateChanged(state);
		}
	}

	public MediaPlayerStates getPlayerState() {
		return playerState;
	}

	public boolean isPlaying() {
		return playerState == MediaPlayerStates.PLAYING;
	}

	public DataRow getCurrentPlayingItem() {
		// Reads the list once, so a swap between the empty check and get cannot mix two lists.
		List<DataRow> items = playlist;
		return items.isEmpty() ? null : items.get(currentItem);
	}

	public int getPlaylistCount() {
		return playlist.size();
	}

	/**
	 * Loads the current item; PLAYING follows once it is prepared.
	 */
	public void startStreaming() {
		DataRow item = getCurrentPlayingItem();
		if (item == null)
			return;
		// The old title and stream kind are cleared before LOADING is sent. Changing streamUrl
		// also stops any earlier metadata thread.
		streamUrl = item.getValue(R.string.K_LINK);
		mpegStream = false;
		shoutCastSongTitle = "";
		setState(MediaPlayerStates.LOADING);
		try {
			// reset returns the player to idle from any state so a new source can be set.
			// prepareAsync returns at once and onPrepared follows later.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(streamUrl);
			mediaPlayer.prepareAsync();
			new ShoutCastReader(streamUrl).start();
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, Strings.build("Cannot play ", streamUrl), e);
			setState(MediaPlayerStates.IDLE);
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		mp.start();
		// Sent before PLAYING so observers set the next button first. A playlist of one item hides
		// it.
		notifyObservers(playlist.size() > 1 ? MediaPlayerStates.SHOW_NEXT : MediaPlayerStates.HIDE_NEXT);
		setState(MediaPlayerStates.PLAYING);
		// Starts the ticks. The updater removes its own pending run first, so posting again never
		// doubles the tick rate.
		handler.post(progressUpdater);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		setState(MediaPlayerStates.COMPLETED);
		// After the last item the list starts over at the first. A one-item list replays its only
		// item.
		playNextItem();
	}

	public void pause() {
		// Does nothing unless PLAYING. The progress ticks stop at their next run, once isPlaying
		// is false.
		if (isPlaying()) {
			mediaPlayer.pause();
			setState(MediaPlayerStates.PAUSED);
		}
	}

	public void resume() {
		if (playerState == MediaPlayerStates.PAUSED) {
			// Only from PAUSED. This restarts the ticks that pausing ended.
			mediaPlayer.start();
			setState(MediaPlayerStates.PLAYING);
			handler.post(progressUpdater);
		}
	}

	public void playNextItem() {
		int count = playlist.size();
		if (count > 0) {
			// Example with 3 items: index 2 goes to 0.
			currentItem = (currentItem + 1) % count;
			startStreaming();
		}
	}

	public void playPrevItem() {
		int count = playlist.size();
		if (count > 0) {
			// Example with 3 items: (0 + 3 - 1) % 3 = 2, so the first item steps back to the last.
			// Adding count keeps the value from going negative.
			currentItem = (currentItem + count - 1) % count;
			startStreaming();
		}
	}

	private int position() {
		// Only PLAYING and PAUSED mean the player is prepared. Every other state reports 0 instead
		// of asking the player.
		boolean prepared = isPlaying() || playerState == MediaPlayerStates.PAUSED;
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/**
	 * Percent of the current item played.
	 */
	public int getProgress() {
		int position = position();
		// Example: 90000 ms into a 180000 ms item gives 50. The long multiply keeps position times
		// 100 inside range, and a zero position skips the division.
		return position == 0 ? 0 : (int) (position * 100L / mediaPlayer.getDuration());
	}

	/**
	 * Time played of the current item, as "m:ss".
	 */
	public String getElapsedTime() {
		// Example: 125000 ms is 125 seconds, shown as "2:05".
		int seconds = position() / 1000;
		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	private final Runnable progressUpdater = new Runnable() {
		@Override
		public void run() {
			// Clearing first keeps at most one pending run. The loop ends by itself once the state
			// leaves PLAYING.
			handler.removeCallbacks(this);
			if (isPlaying()) {
				for (MediaPlayerObserverAdapter observer : observers) {
					observer.handleProgressChanged(getProgress(), getElapsedTime());
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public boolean isNetworkUp() {
		return networkUp;
	}

	private boolean checkNetwork() {
		NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			// Skips the sticky broadcast that registration delivers. onCreate has already read the
			// network state.
			if (isInitialStickyBroadcast())
				return;
			networkUp = checkNetwork();
			for (MediaPlayerObserverAdapter observer : observers) {
				observer.handleNetworkStateChanged(networkUp);
			}
		}
	};

	/**
	 * True when the current stream is a ShoutCast MPEG stream, one that sends ICY metadata.
	 */
	public boolean getMpegStream() {
		return mpegStream;
	}

	/**
	 * The ShoutCast stream's current title, "" if none.
	 */
	public String getShoutCastSongTitle() {
		return shoutCastSongTitle;
	}

	/**
	 * Asks the stream for ICY metadata; a ShoutCast stream answers with icy-metaint, the number of
	 * audio bytes between two metadata blocks. Reads the blocks while the stream is current.
	 */
	private class ShoutCastReader extends Thread {
		/**
		 * Each startStreaming starts one reader for its URL. The reader ends on its own once
		 * streamUrl changes and its next check runs.
		 */
		private final String url;

		ShoutCastReader(String url) {
			super(Strings.build(TAG, "->ShoutCast"));
			this.url = url;
		}

		@Override
		public void run() {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				connection.setRequestProperty("Icy-MetaData", "1");
				// The request header is set before getHeaderFieldInt connects. The result is 0
				// when the header is missing or not a number.
				int metaInt = connection.getHeaderFieldInt("icy-metaint", 0);
				// Gives up when the stream sends no metadata, or when a newer item started while
				// it was connecting.
				if (metaInt <= 0 || !url.equals(streamUrl))
					return;
				mpegStream = true;
				DataInputStream in = new DataInputStream(connection.getInputStream());
				byte[] audio = new byte[metaInt];
				// Each cycle skips metaInt audio bytes, reads one length byte, then reads that
				// many 16-byte units of metadata. Example: a length byte of 2 means 32 bytes, and
				// 0 means an empty block that never matches.
				while (url.equals(streamUrl)) {
					in.readFully(audio);
					byte[] meta = new byte[in.readUnsignedByte() * 16];
					in.readFully(meta);
					Matcher m = STREAM_TITLE.matcher(new String(meta, "UTF-8"));
					// streamUrl is checked again, so a title read just as the item changed is
					// dropped. Only a changed title notifies.
					if (m.find() && !m.group(1).equals(shoutCastSongTitle) && url.equals(streamUrl)) {
						shoutCastSongTitle = m.group(1);
						// Posted so that observers get REFRESH_TITLE on the handler's thread, like
						// every other notice.
						handler.post(new Runnable() {
							@Override
							public void run() {
								notifyObservers(MediaPlayerStates.REFRESH_TITLE);
							}
						});
					}
				}
				connection.disconnect();
			} catch (IOException e) {
				// A closed or failed connection ends the loop. The title keeps its last value
				// until the next startStreaming clears it.
				Log.i(TAG, Strings.build("ShoutCast metadata ended for ", url), e);
			}
		}
	}
}
