/*
 * Keeps a foreground notification in step with the media player's state and turns taps on its
 * buttons into player commands. An observer registered on MediaPlayerHelper in onCreate receives
 * each state change and creates, rebuilds, updates or removes the notification. Button taps come
 * back to onStartCommand as intents carrying the ACTION_ strings. From Honeycomb on, the
 * notification uses a custom layout with play, pause, next and cancel buttons. Older versions get
 * plain title and text, and there the notification is removed rather than shown in a paused or
 * loading state. The observer, the builders and the thumbnail task share mBuilder, notification
 * and notificationPlayer.
 */
package com.zalralor.mediaplayer;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zalralor.app_827.R;
import com.zalralor.app_827.home.Home;
import com.zalralor.app_827.music.MusicDetail;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.App;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.Versions;
import com.zalralor.models.DataRow;

public class MediaPlayerNotificationService extends AbstractService {
	/**
	 * TAG's hashCode is also the single notification id used by startForeground, notify and
	 * cancel, so every post replaces the same notification.
	 */
	public static final String TAG = MediaPlayerNotificationService.class.getName() ;
	/**
	 * These actions are sent back to this service by the notification buttons' PendingIntents and
	 * are handled in onStartCommand.
	 */
	public static final String ACTION_PLAY 	= "com.zalralor.app_827.ACTION_PLAY";
	public static final String ACTION_PAUSE = "com.zalralor.app_827.ACTION_PAUSE";
	public static final String ACTION_CANCEL = "com.zalralor.app_827.ACTION_CANCEL";
    public static final String ACTION_NEXT = "com.zalralor.app_827.ACTION_NEXT";

	private MediaPlayerHelper mediaPlayerHelper;
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	private WifiManager.WifiLock wifiLock;
	private NotificationCompat.Builder mBuilder ;
	/**
	 * Non-null while a notification is posted or cleared to loading; removeNotification sets it to
	 * null, and most observer callbacks do nothing while it is null.
	 */
	private Notification notification;
	private NotificationManager notificationMan;
	/**
	 * Layout from the latest rebuild; show and hide calls edit it in place and appear only after
	 * updateNotification reposts the notification.
	 */
	private RemoteViews notificationPlayer;

	@Override
	public void onCreate() {
		super.onCreate();
		this.mediaPlayerHelper = new MediaPlayerHelper();
		// Player state changes reach the notification only through this observer.
		this.mediaPlayerHelper.registerObserver(observer);
		this.notificationMan = (NotificationManager) App.get().getSystemService(NOTIFICATION_SERVICE);
		Log.d(TAG, "onCreate()");
	}

	@Override
	public void onDestroy() {
		// Removing the notification also releases the Wi-Fi lock before the observer is
		// unregistered.
		removeNotification();
		mediaPlayerHelper.unRegisterObserver(observer);
		stopSelf();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
	    if ( intent != null ) {
			// Lookup action and use it to trigger media player actions
			String action = intent.getAction() ;
			if ( ACTION_PLAY.equals( action ) ) {
				if ( !mediaPlayerHelper.isPlaying() )
					mediaPlayerHelper.togglePlay() ;
			} else if ( ACTION_PAUSE.equals( action ) ) { 
				if ( mediaPlayerHelper.isPlaying() )
					mediaPlayerHelper.togglePlay() ;
			} else if ( ACTION_NEXT.equals( action ) ) {
                mediaPlayerHelper.playNextItem();
            } else if ( ACTION_CANCEL.equals( action ) ) {
				mediaPlayerHelper.pause();
				removeNotification();
			}
	    }
	    //We want this service to continue running until it is explicitly
	    //stopped, so return sticky.
	    return START_STICKY ;
	  }

	/**
	 * Only edits the layout; the caller must call updateNotification to show the change.
	 */
	private void showPlay() { 
		if ( notificationPlayer != null ) { 
			notificationPlayer.setViewVisibility(R.id.pause_button, View.GONE );
			notificationPlayer.setViewVisibility(R.id.play_button, View.VISIBLE );
		}
	}

	private void showPause() {
		if ( notificationPlayer != null ) {
			notificationPlayer.setViewVisibility(R.id.play_button, View.GONE );
			notificationPlayer.setViewVisibility(R.id.pause_button, View.VISIBLE );
		}
	}

	/**
	 * Requires mBuilder from createNotification and a current item. Request code 0 with
	 * FLAG_UPDATE_CURRENT reuses one PendingIntent, so each rebuild replaces the earlier song's
	 * extras. A tap opens MusicDetail when the has_music_section preference is set, otherwise
	 * Home.
	 */
	private void buildNotification() {
        DataRow currentItem = mediaPlayerHelper.getCurrentPlayingItem();
		String guid = currentItem.getValue(R.string.K_GUID);
		String songTitle = currentItem.getValue(R.string.K_TITLE);
		String artist = currentItem.getValue(R.string.K_ARTIST);
		String thumbUrl = currentItem.getValue(R.string.K_THUMBNAIL);

		CharSequence tickerText = buildTickerText(artist, songTitle);
		mBuilder.setTicker(tickerText);
		if ( Versions.minHoneycomb() ) {
			mBuilder.setContent(buildNotificationPlayer(artist, songTitle, thumbUrl));
		} else { 
			mBuilder.setContentTitle(tickerText);
			mBuilder.setContentText(artist);
		}
		Class<?> screenClass = Home.class;
		if (prefMan.getBoolean("has_music_section"))
			screenClass = MusicDetail.class;
		Intent notificationIntent =	new Intent(this, screenClass);
		notificationIntent.putExtra(IntentExtras.get("guid"), guid);
		notificationIntent.putExtra(IntentExtras.get("artist"), artist);
		notificationIntent.putExtra(IntentExtras.get("song"), songTitle);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentIntent(contentIntent);
		notification = mBuilder.build();
	}
	
	/**
	 * Shows a loading placeholder and posts it; the null thumbnail URL means no download starts.
	 */
	private void clearNotification() { 
		if ( Versions.minHoneycomb() ) { 
			mBuilder.setContent(buildNotificationPlayer("",getString(R.string.loading),null));
		} else {			
			mBuilder.setContentTitle(getString(R.string.loading));
			mBuilder.setContentText("");
		}
		notification = mBuilder.build();
		updateNotification();
	}

	/**
	 * For title "Song" and artist "Band" this yields the now_playing text followed by " Song -
	 * Band".
	 */
	private String buildTickerText(String artist, String songTitle) {
		return Strings.build(getResources().getString(R.string.now_playing), " ", songTitle, " ", "-"," ", artist);
	}

	private RemoteViews buildNotificationPlayer(String artist, String songTitle, String thumbUrl) { 
		// A new RemoteViews for every rebuild, so earlier songs' texts and bitmaps are not kept;
		// show and hide calls made elsewhere edit the current one.
		notificationPlayer = new RemoteViews(getApplicationContext().getPackageName(), R.layout.notification_player);
		notificationPlayer.setTextViewText(R.id.track, songTitle);
		notificationPlayer.setTextViewText(R.id.artist, artist);
		notificationPlayer.setImageViewResource(R.id.thumbnail, R.drawable.notification_icon);

		// The default icon is shown at once and replaced by the downloaded bitmap when
		// DownloadThumbnail finishes.
		if ( !Utils.isEmpty(thumbUrl) )
			new DownloadThumbnail().execute(thumbUrl);

		if ( mediaPlayerHelper.isPlaying() )
			showPause();
		else 
			showPlay();

        // Next is shown only when there is something to skip to, so a playlist of one item hides
        // it.
        if ( mediaPlayerHelper.getPlaylistCount() > 1)
            notificationPlayer.setViewVisibility( R.id.next_button, View.VISIBLE);
        else
            notificationPlayer.setViewVisibility( R.id.next_button, View.GONE);

		// All four PendingIntents use request code 0 but differ in action, so the system keeps
		// them apart and each button sends its own action.
		Intent playIntent = new Intent (this, MediaPlayerNotificationService.class); 
		playIntent.setAction(ACTION_PLAY);
		PendingIntent playPendingIntent = PendingIntent.getService(this, 0, playIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.play_button, playPendingIntent);

		Intent pauseIntent = new Intent (this, MediaPlayerNotificationService.class);
		pauseIntent.setAction(ACTION_PAUSE);
		PendingIntent pausePendingIntent = PendingIntent.getService(this, 0, pauseIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.pause_button, pausePendingIntent);

        Intent nextIntent = new Intent(this, MediaPlayerNotificationService.class);
        nextIntent.setAction(ACTION_NEXT);
        PendingIntent nextPendingIntent = PendingIntent.getService(this, 0, nextIntent, 0);
        notificationPlayer.setOnClickPendingIntent(R.id.next_button, nextPendingIntent);

		Intent closeIntent = new Intent (this, MediaPlayerNotificationService.class);
		closeIntent.setAction(ACTION_CANCEL);
		PendingIntent closePendingIntent = PendingIntent.getService(this, 0, closeIntent, 0);
		notificationPlayer.setOnClickPendingIntent(R.id.cancel_button, closePendingIntent);
		return notificationPlayer;
	}

	/**
	 * Runs on the first PLAYING state. If it throws before notification is assigned, notification
	 * stays null and the next PLAYING tries again. Exceptions are only logged.
	 */
	private void createNotification() {
		try {
			mBuilder = new NotificationCompat.Builder(this);
			mBuilder.setSmallIcon(R.drawable.notification_icon);
			mBuilder.setWhen(System.currentTimeMillis()); 
			mBuilder.setOngoing(true); //Keeps the notification from being swiped away
			buildNotification();
			startForeground(TAG.hashCode(), notification);
			WifiManager wMan = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			// A full Wi-Fi lock keeps the radio on while the device sleeps, so streaming can
			// continue.
			wifiLock = wMan.createWifiLock(WifiManager.WIFI_MODE_FULL,
					"mediaPlayerServiceLock");
			if (!wifiLock.isHeld())
				wifiLock.acquire();
		} catch (Exception e) {
            Log.e(TAG, "Error in createNotification", e);
        }
	}

	/**
	 * Nulling notification makes the next PLAYING state create a fresh notification. The lock is
	 * released only while held, so a second call does not release it again.
	 */
	private void removeNotification() {
		stopForeground(true);
		notificationMan.cancel(TAG.hashCode());
		notification = null;
		
		if ((wifiLock != null) && wifiLock.isHeld())
			wifiLock.release(); 
	}

	/**
	 * Callbacks that arrive after removal do not post the notification again.
	 */
	private void updateNotification() {
		if ( notification != null )
			notificationMan.notify(TAG.hashCode(), notification); 
	}
	
	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
		@Override
		public void handleStateChanged(MediaPlayerStates playState) {
            Log.d(TAG, "********* New Play State " + playState);
			switch (playState){
			case PAUSED:
			case COMPLETED: 
			case IDLE:
				makeControlsForPausedState() ;
				break ;
			case PLAYING:
				makeControlsForPlayingState() ;
				break ;
			case LOADING:
				makeControlsForLoadingState() ;
				break ;
			case REFRESH_TITLE: 
				updatePlayerContent(false);
				break ;
			case DESTROYED: 
				updatePlayerContent(true);
				break ;
			case SHOW_NEXT : 
				showNextControls() ;
				break ;
			case HIDE_NEXT :
				hideNextControls() ;
				break ;
			default:
				makeControlsForLoadingState();
			}
		}

		private void hideNextControls() { 
			if ( notificationPlayer != null ) { 
				notificationPlayer.setViewVisibility(R.id.next_button, View.GONE);
				updateNotification() ;
			}
		}
		
		private void showNextControls() { 
			if ( notificationPlayer != null ) {
				notificationPlayer.setViewVisibility(R.id.next_button, View.VISIBLE);
				updateNotification() ;				
			}
		}


		/**
		 * With clear set, a posted notification becomes a loading placeholder from Honeycomb on
		 * and is removed on older versions. Otherwise it is rebuilt from the current item and
		 * reposted.
		 */
		private void updatePlayerContent(boolean clear) { 
			if ( notification != null ) {
				if (clear) { 
					if ( Versions.minHoneycomb() ) 
						clearNotification();
					else 
						removeNotification();
				} else { 					
					buildNotification() ;
					updateNotification() ;
				}
			}
		}
		
		private void makeControlsForLoadingState() {
			updatePlayerContent(true) ;
		}
		
		private void makeControlsForPausedState() {
			if (notification != null){
				if ( Versions.minHoneycomb() ) { 
					showPlay();
					updateNotification();				
				} else { 					
					removeNotification() ;
				}
			}
		}	

		/**
		 * Later PLAYING states on older versions leave the posted notification unchanged. From
		 * Honeycomb on, the rebuild picks pause or play from isPlaying.
		 */
		private void makeControlsForPlayingState() {
			if (notification == null) { 
	    		  //First time playing a song, create and build a notification
	    		  createNotification();
			} else { 
				if ( Versions.minHoneycomb() ) { 
					showPause(); 
					updatePlayerContent(false);
				}
			}
		}	

		@Override
		public void handleNetworkStateChanged(boolean networkState) {
			// Runs for any network change, whatever the value of networkState, and always ends by
			// removing the notification.
			makeControlsForPausedState();
			removeNotification() ;
		}
	}

	/**
	 * The image is fetched off the main thread, and onPostExecute applies it on the main thread.
	 */
	private class DownloadThumbnail extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... params) {
			return ImageAccess.get().getImage(params[0]) ;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// A bitmap that arrives after the notification was removed is dropped, so the
			// notification is not posted again.
			if ( result != null && notificationPlayer != null && notification != null ) { 
				notificationPlayer.setImageViewBitmap(R.id.thumbnail, result); 
				updateNotification();
			}
		}
	}
}
