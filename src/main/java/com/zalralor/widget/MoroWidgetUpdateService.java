/*
 * Drives a home-screen app widget from a service: it builds RemoteViews with a media player strip
 * (unless the config lacks a music section) and a list of recent activity rows, then pushes them
 * through AppWidgetManager. Button taps come back as service intents, and onStartCommand routes
 * their actions to play, skip, tab-switch and refresh handlers. Recent activity is fetched through
 * DataAccess; the listener stores the model, and buildRecentActivityContent renders up to eight
 * rows of the selected list into the shared remoteViews. Player state reaches the widget through a
 * registered observer whose callbacks switch the play/pause buttons and the track text. Playback
 * calls and tab rebuilds are posted to handler, so a loading state is pushed to the widget first.
 */
package com.zalralor.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.IBinder;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.zalralor.app_827.R;
import com.zalralor.app_827.home.Home;
import com.zalralor.app_827.recentactivity.RecentActivity;
import com.zalralor.app_827.recentactivity.RecentActivityModel;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.constants.MediaPlayerStates;
import com.zalralor.dataaccess.DataAccess;
import com.zalralor.dataaccess.ImageAccess;
import com.zalralor.events.OnDataReadyAdapter;
import com.zalralor.framework.AbstractService;
import com.zalralor.helpers.App;
import com.zalralor.helpers.FileSystemAccessor;
import com.zalralor.helpers.Keys;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.UrlUtils;
import com.zalralor.helpers.Utils;
import com.zalralor.mediaplayer.MediaPlayerObserverAdapter;
import com.zalralor.mediaplayer.MediaPlayerService;
import com.zalralor.models.DataRow;

import java.util.Hashtable;
import java.util.List;

public class MoroWidgetUpdateService extends AbstractService {
	public final static String TAG 					= MoroWidgetUpdateService.class.getName();	
	/**
	 * Each action is attached to a widget button by firstTimeSetup and routed back by
	 * onStartCommand; the strings only need to differ from each other, since PendingIntents with
	 * request code 0 are told apart by their action.
	 */
	private static final String ACTION_PLAY 		= "com.zalralor.app_827.ACTION_PLAY";
	private static final String ACTION_NEXT 		= "com.zalralor.app_827.ACTION_NEXT";
	private static final String ACTION_PREV 		= "com.zalralor.app_827.ACTION_PREV";
	private static final String ACTION_OFFICIALACTIVITY 	= "com.zalralor.app_827.ACTION_OFFICIALACTIVITY";
	private static final String ACTION_USERACTIVITY 		= "com.zalralor.app_827.ACTION_USERACTIVITY";
	private static final String ACTION_REFRESH 		= "com.zalralor.app_827.ACTION_REFRESH";
	
	/**
	 * Static, so it is shared across service instances; updateMediaStreamer re-reads it from
	 * MoroWidgetProvider, and it may be null when no player exists.
	 */
	private static MediaPlayerService mediaPlayerService	= null;
	private ComponentName thisWidget;
	private RemoteViews remoteViews;
	private RecentActivityReadyListener recentActivityListener = new RecentActivityReadyListener();
	private MediaPlayerObserverImpl observer = new MediaPlayerObserverImpl();
	/**
	 * Last state the observer acted on; handleStateChanged ignores repeats of it.
	 */
	private MediaPlayerStates currState = MediaPlayerStates.LOADING;
	/**
	 * Model from the latest fetch; while it is null, builds render no rows.
	 */
	private RecentActivityModel activityDataModel;
	/**
	 * Cached feed address; because it is static, it is read from the config once per process.
	 */
	private static String feedUrl = null;	
	/**
	 * Gate for button actions: onStartCommand acts only while this is at most 2, and stopLoading
	 * lowers it by one without going below zero.
	 */
	private static byte servicesLoading				= 0;	
	/**
	 * True when the config has no MusicViewController section; picks the feed-only layout and
	 * skips all player handling.
	 */
	private static boolean noMusic = false;
	/**
	 * Selects which list of the model is rendered: "official" when true, "users" when false.
	 */
	private static boolean officialActivitySelected	= false;
	
	@Override
	public void onCreate() {
		super.onCreate();
				
		// Builds the views once per instance; later full setups come only from onStartCommand.
		if (remoteViews == null && thisWidget == null)	{
			
			thisWidget = new ComponentName(this, MoroWidgetProvider.class);

			firstTimeSetup();	
		}		
	}
	
	/**
	 * Fetches the player from the widget provider afresh on each call, so callers see a player
	 * created or dropped since the last call; returns whether one is available.
	 */
	private boolean updateMediaStreamer() {
		
		mediaPlayerService = MoroWidgetProvider.getMediaStreamer();			
		
		return mediaPlayerService != null;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		super.onStartCommand(intent, flags, startId);	
		
		// With START_STICKY the system may restart the service with a null intent; in that case
		// only onCreate's setup has run.
		if (intent != null)	{
			
			String action = intent.getAction();
			
			// Every button action below is ignored while servicesLoading is above 2.
			if (ACTION_PLAY.equals(action))	{
				
				if (servicesLoading <= 2)
					playButton();
			
			} else if (ACTION_NEXT.equals(action))	{
									
				if (servicesLoading <= 2)
					nextButton();			
			
			} else if (ACTION_PREV.equals(action))	{
									
				if (servicesLoading <= 2)
					prevButton();			
			
			} else if (ACTION_REFRESH.equals(action))	{
									
				// Shows the loading row at once, then starts a new fetch whose listener replaces
				// it.
				if (servicesLoading <= 2)	{
					loadingRecentActivity(true);
					getRecentActivity();
				}
			
			} else if (ACTION_OFFICIALACTIVITY.equals(action))	{
				
				if (servicesLoading <= 2)			
					officialActivityButton();
			
			} else if (ACTION_USERACTIVITY.equals(action))	{
				
				if (servicesLoading <= 2)			
					userActivityButton();
			
			} else {
				
				// Any other action, including a null one, rebuilds the whole widget from scratch.
				firstTimeSetup();
			}
		}
		
		return START_STICKY;
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}	
	
	/**
	 * Resumes when the player reports PAUSED; otherwise starts a new stream.
	 */
	Runnable playMediaRunnable = new Runnable(){
		@Override
		public void run() {
			
			if (mediaPlayerService.getPlayerState() == MediaPlayerStates.PAUSED) {
				
				mediaPlayerService.resume();
			
			} else {
			
				mediaPlayerService.startStreaming();
			}
		}		
	};

	Runnable pauseMediaRunnable = new Runnable(){
		@Override
		public void run() {			
			mediaPlayerService.pause();			
		}		
	};
	
	/**
	 * Both tab runnables set the flag before building, so the build renders the chosen list from
	 * the model already held, without a new fetch.
	 */
	Runnable loadOfficialActivity = new Runnable(){
		@Override
		public void run() {	
			officialActivitySelected = true;
			buildRecentActivityContent(true);
		}		
	};
	
	Runnable loadUserActivity = new Runnable(){
		@Override
		public void run() {	
			officialActivitySelected = false;
			buildRecentActivityContent(true);
		}		
	};
	
	/**
	 * Counts one finished step; at 0 the counter stays at 0, so the byte never wraps below zero.
	 */
	private void stopLoading() {
		
		if (servicesLoading != 0)
			--servicesLoading;
		
		if (servicesLoading <= 0) {
			
			//TODO: clear servicesLoading divider.
		}
		
	}
	
	@Override
	public void onDestroy() {		
		super.onDestroy();

		//remove updater
		handler.removeCallbacks(activityUpdater);

		mediaPlayerService = null;
		// Unregistering the observer stops player callbacks from reaching this destroyed
		// instance's views.
		MediaPlayerService.unRegisterObserver(observer);		
	}

	private Runnable activityUpdater;
	
	/**
	 * Rebuilds remoteViews from nothing, wires every button to a service PendingIntent, then shows
	 * the user tab and starts a fetch; any earlier view state, such as which play button was
	 * visible, is lost.
	 */
	private void firstTimeSetup() {
		
		//re-initialise the config if it is missing
		if (confMan == null)	{
			App.set(getApplicationContext());
			confMan = ConfigManager.get();	
		}
		
		noMusic = !confMan.hasSection("MusicViewController");
		
		if (noMusic) {
			//Set up the feed-only layout
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);			
			remoteViews.setTextViewText(R.id.artist_name, getString(R.string.app_name));			
		
		} else {
			//Set up the player layout and the click listeners for its views
			remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
			
			// The observer is registered only in player mode, so feed-only widgets get no player
			// callbacks.
			MediaPlayerService.registerObserver(observer);		
			updateMediaStreamer();			
			
			//Set the logo
			Intent intent = new Intent(context, Home.class);
			// FLAG_UPDATE_CURRENT keeps a single PendingIntent for Home and refreshes its extras
			// on each setup.
			PendingIntent pendingIntent = PendingIntent.getActivity(context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			remoteViews.setImageViewResource(R.id.logo, R.drawable.icon);
			remoteViews.setOnClickPendingIntent(R.id.logo, pendingIntent);
			makeControlsForLoadingState(false);		
			
			//handle play/pause button			
			Intent startIntent = new Intent();
			startIntent.setAction(ACTION_PLAY);
			// Flags 0 reuse any existing PendingIntent for the same action unchanged; the play and
			// pause buttons both send ACTION_PLAY, and playButton decides which to do.
			PendingIntent piStart = PendingIntent.getService(this, 0, startIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.play_button, piStart);
			remoteViews.setOnClickPendingIntent(R.id.pause_button, piStart);			
			
			//handle back button			
			startIntent = new Intent();
			startIntent.setAction(ACTION_PREV);
			piStart = PendingIntent.getService(this, 0, startIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.previous_btn, piStart);
			
			//handle next button			
			startIntent = new Intent();
			startIntent.setAction(ACTION_NEXT);
			piStart = PendingIntent.getService(this, 0, startIntent, 0);
			remoteViews.setOnClickPendingIntent(R.id.next_btn, piStart);
		}		

		//handle official activity button			
		Intent startIntent = new Intent();
		startIntent.setAction(ACTION_OFFICIALACTIVITY);
		PendingIntent piStart = PendingIntent.getService(this, 0, startIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.official_activity_button, piStart);
		
		// Both tab labels start NORMAL; userActivityButton below then makes the user label bold.
		SpannableString spanString = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
	    spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanString.length(), 0);
		remoteViews.setTextViewText(R.id.official_activity_button, spanString);
		
		//handle user activity button
		Intent userActivityIntent = new Intent();
		userActivityIntent.setAction(ACTION_USERACTIVITY);
		PendingIntent piUserActivity = PendingIntent.getService(this, 0, userActivityIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.user_activity_button, piUserActivity);
		
		spanString = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
	    spanString.setSpan(new StyleSpan(Typeface.NORMAL), 0, spanString.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, spanString);
		
		//handle refresh activity
		Intent refreshIntent = new Intent();
		refreshIntent.setAction(ACTION_REFRESH);
		PendingIntent piRefresh = PendingIntent.getService(this, 0, refreshIntent, 0);
		remoteViews.setOnClickPendingIntent(R.id.refresh_button, piRefresh);

		// Show the User's recent activities first:
		userActivityButton();	
		
		//populate content
		getRecentActivity();
		
		updateAppWidget();		
	}
	
	private void getRecentActivity() {
		
		// Get the feed url
		if (feedUrl == null) {
			
			//re-initialise the config if it is missing
			if (confMan == null)	{
				App.set(getApplicationContext());
				confMan = ConfigManager.get();	
			}
			
			feedUrl = confMan.getRecentActivityUrl();	
		}

		// Each call starts a fresh fetch; its result or its error arrives in
		// recentActivityListener, which rebuilds the rows either way.
		DataAccess.newInstance().getFreshData(feedUrl, "RecentActivity", recentActivityListener, null);
	}
	
	private class RecentActivityReadyListener extends OnDataReadyAdapter{

		@Override
		public void onDataReady(Object data)
		{			
			// A null result clears the model, so the next builds render no rows.
			activityDataModel = (RecentActivityModel) data;	
			
			// Only non-null models are written to the "recent_activity" file.
			if (activityDataModel != null)
				FileSystemAccessor.get().putObjectToFile("recent_activity", activityDataModel);
			
			// Fresh data always shows the user list, since the flag is cleared before the content
			// is built; the user tab is highlighted with it.
			if (officialActivitySelected) {
				officialActivitySelected = false;
				userActivityButton();
			}
			
			if (!noMusic) {
				// When a player exists but is not playing, the observer is forced into PAUSED so
				// the play button shows; the progress call then moves it to PLAYING if playback
				// has started meanwhile.
				if (updateMediaStreamer() && !mediaPlayerService.isPlaying()) {
				
					//try to show play button 
					observer.handleStateChanged(MediaPlayerStates.PAUSED);
					observer.handleProgressChanged(mediaPlayerService.getProgress(), mediaPlayerService.getElapsedTime());
				}
				
			}
			
			buildRecentActivityContent(true);
		}

		@Override
		public void onDataError(Exception e)	{
			
			// The loading row gives way to the rows already loaded, if any.
			buildRecentActivityContent(true);
		}
	}
	
	// Rows are built on the fetch thread and on the main thread, one build at a time.
	private synchronized void buildRecentActivityContent(boolean refreshView) {		
		
		// Each build counts as one finished step for servicesLoading.
		stopLoading();
		
		// If remoteViews was dropped, it is recreated in the layout matching noMusic, so the build
		// never writes to null views.
		if (remoteViews == null) {
			
			if (noMusic)
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_feedonly_provider);
			else 
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_provider);
		}
		
		// Clearing first keeps rows from the previous build, or the loading row, from stacking
		// with the new rows.
		remoteViews.removeAllViews(R.id.activity_wrapper);
		
		if (activityDataModel != null) {
		
			List<DataRow> activityList;
			
			if (officialActivitySelected) {
				
				activityList = activityDataModel.getRecentActivity("official");
			
			} else {
			
				activityList = activityDataModel.getRecentActivity("users");	
			}
			
			// counter numbers the rows from 1 and doubles as each row's PendingIntent request
			// code; the loop breaks right after the eighth row is added, so a list of 12 shows
			// rows 1 to 8.
			int counter = 1;
			// Create a new view for each activity
			for(DataRow row : activityList) {				
				
				String iconUrl = row.getValue(Keys.get(R.string.K_TWO_X));								

				RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);				
				
				String str_activity;
				
				// Comments show their message, or the summary when the message is empty; other
				// rows show detail text, then title text, then summary, so a row with empty detail
				// and empty title shows its summary.
				if (row.getValue(R.string.K_TYPE).equals("comment"))	{
					
					if (Utils.isEmpty(row.getValue(R.string.K_MESSAGE)))
						str_activity = row.getValue(R.string.K_SUMMARY);
					else 
						str_activity = row.getValue(R.string.K_MESSAGE);	
					
				} else {
					
					if (Utils.isEmpty(row.getValue(R.string.K_DETAIL_TEXT)))
						str_activity = row.getValue(R.string.K_TITLE_TEXT);
					else	
						str_activity = row.getValue(R.string.K_DETAIL_TEXT);	
					
					if (Utils.isEmpty(str_activity))
						str_activity = row.getValue(R.string.K_SUMMARY);					
				}

				remoteRowViews.setTextViewText(R.id.activity_content, str_activity);
				
				remoteRowViews.setTextColor(R.id.activity_content, Color.WHITE);
				
				String username = row.getValue(R.string.K_NAME);
				
				//check if nick is available and show
				if (!Utils.isEmpty(username)) {
					
					remoteRowViews.setTextViewText(R.id.nickname, username);
					
					remoteRowViews.setTextColor(R.id.nickname, Color.WHITE);
					
					remoteRowViews.setViewVisibility(R.id.nickname, View.VISIBLE);
				}
				
				// A bitmap is set only for a non-empty icon URL; other rows keep the layout's
				// image.
				if (!Utils.isEmpty(iconUrl)) {
				
					Bitmap bm = ImageAccess.get().getImage(iconUrl);	
				
					remoteRowViews.setBitmap(R.id.activity_icon, "setImageBitmap", bm);
				}
				
				String link = row.getValue(R.string.K_LINK);				
					
				//handle click event
				if (!Utils.isEmpty(link)) {
					
					// Rows with a link open its target; rows without one open the RecentActivity
					// screen.
					// The row number as request code keeps each row's PendingIntent, and its
					// extras, apart from the other rows'.
					Intent intent = buildLaunchIntent(link);
					PendingIntent pi = PendingIntent.getActivity(context, counter, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_content, pi);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, pi);
				
				} else {
					
					Intent intent = new Intent(context, RecentActivity.class);				    
					PendingIntent pi = PendingIntent.getActivity(context, counter, intent, PendingIntent.FLAG_UPDATE_CURRENT);				
					remoteRowViews.setOnClickPendingIntent(R.id.activity_content, pi);
					remoteRowViews.setOnClickPendingIntent(R.id.activity_icon, pi);					
				}				
				
				remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
				
				if (counter == 8) {
					
					break;
				}
				
				++counter;
			}
		}
		
		if (refreshView) {
			
			updateAppWidget();	
		}
	}
	
	/**
	 * Pushes the whole current remoteViews to every instance of the widget provider; a
	 * NullPointerException is logged, and the widget keeps its last views.
	 */
	private void updateAppWidget() {
		
		try	{
			AppWidgetManager manager = AppWidgetManager.getInstance(getApplicationContext());			
			manager.updateAppWidget(thisWidget, remoteViews);
		
		} catch (NullPointerException e) {
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Replaces all rows with a single loading row; unlike buildRecentActivityContent, this needs
	 * remoteViews to exist already.
	 */
	private synchronized void loadingRecentActivity(boolean refreshView) {	
		
		remoteViews.removeAllViews(R.id.activity_wrapper);

		RemoteViews remoteRowViews = new RemoteViews(context.getPackageName(), R.layout.morowidget_row);				
		
		remoteRowViews.setTextViewText(R.id.activity_content, getString(R.string.loading));				
		
		remoteViews.addView(R.id.activity_wrapper, remoteRowViews);
			
		if (refreshView) {
			
			updateAppWidget();
		}
	}	
	
	/**
	 * Does nothing without a player or a network; otherwise it toggles on the player's own
	 * isPlaying, not on currState.
	 */
	private void playButton() {		
		
		if (updateMediaStreamer()) {
			
			if (mediaPlayerService.isNetworkUp()) {
				
				if (mediaPlayerService.isPlaying())
					pause();
				else
					play();	
			}			
		}
	}
	
	private void prevButton() {		
		
		if (updateMediaStreamer() && mediaPlayerService.isNetworkUp()) {
		
			// Track text is cleared to a loading title before the skip; the observer fills it
			// again when the new item reports its state.
			makeControlsForLoadingState(true);			
			mediaPlayerService.playPrevItem();
		}	
	}
	
	private void nextButton() {		
		
		if (updateMediaStreamer() && mediaPlayerService.isNetworkUp()) {
		
			makeControlsForLoadingState(true);			
			mediaPlayerService.playNextItem();
		}	
	}
	
	/**
	 * The buttons flip and the progress indicator is pushed at once; the player call runs later on
	 * handler, after this update has gone out.
	 */
	private void pause() {
		
		makeControlsForPausedState(false);
		makeLoadingControls(true);
		handler.postDelayed(pauseMediaRunnable, 0);
	}
	
	private void play()	{
		
		makeControlsForPlayingState(false);
		makeLoadingControls(true);
		handler.postDelayed(playMediaRunnable, 0);
	}

	/**
	 * bReset clears the three text views; otherwise they are filled from the player's current
	 * item, and any exception is logged with the views keeping whatever was set so far.
	 */
	private void updateTrackInfo(boolean bReset, boolean refreshView) {
		
		//update track information
		try	{
			if (bReset)	{			
				
				remoteViews.setTextViewText(R.id.artist_name, "");
		        remoteViews.setTextViewText(R.id.track_title, "");
		        remoteViews.setTextViewText(R.id.album_name, "");
		        
		        if (refreshView)
		        	AppWidgetManager.getInstance(getApplicationContext()).updateAppWidget(thisWidget, remoteViews);        
			
			} else if (updateMediaStreamer()) {
				
				DataRow dataRow = mediaPlayerService.getCurrentPlayingItem();
				
				//set artist name
				remoteViews.setTextViewText(R.id.artist_name, dataRow.getValue(R.string.K_ARTIST));
				
				//set song title
				if (mediaPlayerService.getMpegStream() && !mediaPlayerService.getShoutCastSongTitle().isEmpty()) {
					
					remoteViews.setTextViewText(R.id.track_title, mediaPlayerService.getShoutCastSongTitle());
				
				} else {
					
					remoteViews.setTextViewText(R.id.track_title, dataRow.getValue(R.string.K_TITLE));
				}

				//set album name
				remoteViews.setTextViewText(R.id.album_name, dataRow.getValue(R.string.K_ALBUM));
				
				//update
				if (refreshView)
					updateAppWidget();
		        
			}
		
		} catch (Exception e) {
			
			Log.e(TAG, "", e);
		}
	}
	
	/**
	 * Switching tabs only restyles the labels, shows a loading row, pushes, then posts the
	 * rebuild; it fetches nothing.
	 */
	private void officialActivityButton() {		
		// highlight the official tab, dim the user tab
		SpannableString officialText = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
		officialText.setSpan(new StyleSpan(Typeface.BOLD), 0, officialText.length(), 0);
		SpannableString userText = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
		userText.setSpan(new StyleSpan(Typeface.NORMAL), 0, userText.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, userText);
		remoteViews.setTextViewText(R.id.official_activity_button, officialText);
		remoteViews.setInt(R.id.official_activity_button, "setTextColor", Color.WHITE);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor", 0xBDBDBDBD);
		loadingRecentActivity(false);		
		updateAppWidget();		
		handler.postDelayed(loadOfficialActivity, 0);
	}	
	
	/**
	 * Mirror of officialActivityButton for the user list; it also runs during setup and after a
	 * fetch while the official tab was selected.
	 */
	private void userActivityButton() {		
		// highlight the user tab, dim the official tab
		SpannableString officialText = new SpannableString(getString(R.string.official) + " " + getString(R.string.recent_activity));
		officialText.setSpan(new StyleSpan(Typeface.NORMAL), 0, officialText.length(), 0);
		SpannableString userText = new SpannableString(getString(R.string.user) + " " + getString(R.string.recent_activity));
		userText.setSpan(new StyleSpan(Typeface.BOLD), 0, userText.length(), 0);
		remoteViews.setTextViewText(R.id.user_activity_button, userText);
		remoteViews.setTextViewText(R.id.official_activity_button, officialText);
		remoteViews.setInt(R.id.official_activity_button, "setTextColor", 0xBDBDBDBD);
		remoteViews.setInt(R.id.user_activity_button, "setTextColor", Color.WHITE);
		loadingRecentActivity(false);		
		updateAppWidget();		
		handler.postDelayed(loadUserActivity, 0);
	}
	
	/**
	 * Only shows the progress indicator; the player buttons keep their visibility.
	 */
	private void makeLoadingControls(boolean refreshView)	{
		
		Log.d(TAG, "makeLoadingControls()");
		
		//show the progress indicator while items load
		remoteViews.setViewVisibility(R.id.progress_container, View.VISIBLE);
		
		if (refreshView)
			updateAppWidget();
	}
	
	/**
	 * Each of these state methods counts one finished step and hides the progress indicator.
	 */
	private void makeControlsForPlayingState(boolean refreshView) {
		
		Log.d(TAG, "makeControlsForPlayingState()");
		
		//show pause button

		stopLoading();
		
		remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.GONE);
		remoteViews.setViewVisibility(R.id.pause_button, View.VISIBLE);
		
		if (refreshView)
			updateAppWidget();
	}
	
	private void makeControlsForPausedState(boolean refreshView) {
		
		Log.d(TAG, "makeControlsForPausedState()");
		
		//show play button

		stopLoading();
		
		remoteViews.setViewVisibility(R.id.progress_container, View.GONE);
		remoteViews.setViewVisibility(R.id.play_button, View.VISIBLE);
		remoteViews.setViewVisibility(R.id.pause_button, View.GONE);
			
		if (refreshView)
			updateAppWidget();
	}
	
	/**
	 * Clears artist and album, sets the loading title and shows progress, and pushes only when
	 * asked.
	 */
	private void makeControlsForLoadingState(boolean refreshView) {
		
		remoteViews.setTextViewText(R.id.artist_name, "");
        remoteViews.setTextViewText(R.id.album_name, "");
        remoteViews.setTextViewText(R.id.track_title, getString(R.string.loading));
        
        makeLoadingControls(false);
        
        if (refreshView)
        	updateAppWidget();
	}
	
	private class MediaPlayerObserverImpl extends MediaPlayerObserverAdapter {
		
		@Override
		public void handleProgressChanged(int progressState, String time) {
			
			// Catches a missed PLAYING event: once progress arrives while the player is playing,
			// the state switch runs as if PLAYING had been reported.
			if (mediaPlayerService.isPlaying()) {	
				
				if (currState != MediaPlayerStates.PLAYING) {
				
					handleStateChanged(MediaPlayerStates.PLAYING);				
				}
			}			
		}
		
		@Override
		public void handleStateChanged(MediaPlayerStates newState) {			
			
			Log.d(TAG, "handleStateChanged: " + newState);
			
			// Repeats of currState are ignored, so each state's view work runs once per change;
			// LOADING and DESTROYED only record the state.
			if (currState != newState) {
				
				currState = newState;
				
				switch(newState) {
				case LOADING:
					break;
				case IDLE:
					// IDLE fills the text without a push and lets makeControlsForPausedState push
					// once.
					updateTrackInfo(false, false);
					makeControlsForPausedState(true);
					break;
				case PLAYING:					
					// Controls are set without a push, so updateTrackInfo sends the buttons and
					// the text in one update.
					makeControlsForPlayingState(false);
					updateTrackInfo(false, true);
					break;
				case PAUSED:
					makeControlsForPausedState(false);
					updateTrackInfo(false, true);
					break;
				case COMPLETED:					
					stopLoading();
					updateTrackInfo(false, true);					
					break;
				case REFRESH_TITLE:
					updateTrackInfo(false, true);
					break;
				case DESTROYED:					
					break;
				default:					
					// Any state not listed is treated as playing.
					makeControlsForPlayingState(true);
				}
			}
		}
		
		@Override
		public void handleNetworkStateChanged(boolean isNetworkUp)
		{
			// The isNetworkUp value is not checked: any network change while PLAYING pauses
			// playback.
			if (updateMediaStreamer() && currState == MediaPlayerStates.PLAYING) {
				pause();
			}
		}
	}
	
	/**
	 * Returns a RecentActivity intent unless UrlUtils.isMoroUrl accepts the link and it names a
	 * configured controller; then it targets that activity class. For example, if the text after
	 * the first 7 characters is "Name?id=5", it splits into "Name" and "id=5", and "5" is passed
	 * as the guid extra.
	 */
	private Intent buildLaunchIntent(String action) {			
	        
		Hashtable<String, String> controllerMap		= confMan.getControllerToSectionMap();
		String guid 								= null;
		String className 							= null;
		Class<?> classToStart 						= null;
		Intent intent = new Intent(context, RecentActivity.class);	
        try {          
            if (UrlUtils.isMoroUrl(action)) {					

                String subStr = action.substring(7);
                subStr = Strings.removeSpaces(subStr);        
                String[] actionParams = subStr.split("\\?");
                String controllerName = actionParams[0];

                className = confMan.getControllerToSectionMap().get(controllerName);
                
                //check config manager to see if there is a controller by this name
                if (Utils.isEmpty(className)) {                	
					className = controllerMap.get(controllerName);
				} else {
					
					// The query value is read only when the first lookup found a class, and only
					// the text between the first and second "=" is kept.
					if (actionParams.length > 1 && !Utils.isEmpty(actionParams[1])) {					
						
						String[] params = actionParams[1].split("=");
	                	
	                	if (params.length > 1) {								                		
	                		guid = params[1];
	                	}
					}
				}
                
                // If the class cannot be loaded, the exception leaves intent as the RecentActivity
                // fallback built above.
                if (!Utils.isEmpty(className)) {
                    classToStart = Class.forName(Strings.build(context.getPackageName(), ".", Utils.prependSubPkgName(className))); 
                    intent = new Intent(context, classToStart);
                
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  

                    if (!Utils.isEmpty(guid)) {
                    	
                    	intent.putExtra(IntentExtras.get("guid"), guid);
                    }
                }                
            }

        } catch (Exception e) {        	
        	
        	Log.e(TAG, "Error starting activity", e);        	
        }
        
        return intent;
	}
}
