/*
 * Base activity for screens, sharing their setup. It stores the application context, reads a
 * category id from the launching intent, and loads the config and menu singletons. It ties
 * lifecycle events to an optional ad network, session analytics and foreground/background checks.
 * Subclasses must let onCreate run through super before using confMan, menuHelper or categoryId.
 * The data callbacks are empty, and a background image appears only when a subclass supplies a
 * non-empty URL.
 */
package com.zalralor.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import com.actionbarsherlock.internal.view.menu.MenuItemWrapper;
import com.zalralor.adnetwork.AdNetworkHelper;
import com.zalralor.adnetwork.IAdNetwork;
import com.zalralor.app_827.R;
import com.zalralor.config.ConfigManager;
import com.zalralor.constants.IntentExtras;
import com.zalralor.events.OnDataReadyListener;
import com.zalralor.helpers.App;
import com.zalralor.helpers.MenuHelper;
import com.zalralor.helpers.Strings;
import com.zalralor.helpers.Utils;
import com.zalralor.helpers.ViewBuilder;
import com.zalralor.session.Session;
import com.zalralor.session.SessionTracker;

@SuppressWarnings("unused")
public  abstract class AbstractActivity extends Activity implements OnDataReadyListener {

	public static final String TAG_ABS_ACTIVITY = AbstractActivity.class.getName();
	
	//instance variables //
	protected Context context;
	protected boolean    initialized;
	/**
	 * Set in onPause and cleared in onResume.
	 */
	protected boolean    isPaused;
	protected Bundle   extras;
	/**
	 * Left null here; a subclass must set it before onStart for an analytics session to be opened.
	 */
	protected String serviceUrl;
	protected int currentOrientation;
	/**
	 * Never null after processExtras, since it defaults to "0" when the intent lacks this extra.
	 */
	protected String categoryId;
	
	protected ConfigManager confMan;			
	private MenuHelper menuHelper;
	/**
	 * Stays null unless a subclass calls initAdNetwork, which is why every lifecycle use checks
	 * for null.
	 */
	protected IAdNetwork adNetwork;
	
	/**
	 * Built while the activity is constructed on the main thread, so work posted to it runs on the
	 * UI thread.
	 */
	protected Handler handler = new Handler();
	
	//image used for background image on screens
	protected ImageView backgroundImageView;
	
	@Override
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG_ABS_ACTIVITY, Strings.build("onCreate() for ", this.getClass().getSimpleName()));
        
        getWindow().setFormat(PixelFormat.RGBA_8888);		//turn on alpha channel
        // Must come before App.get() on the next line, which returns the context stored here.
        App.set(this.getApplicationContext());   			// set a hold at the application level for accessing the Context
        context = App.get(); 								// get the context at this level					
        currentOrientation = Utils.getScreenOrientation();
        String concreteClass = this.getClass().getSimpleName();  //get this child's class loaded from the framework     

        initConfigManager(); //initialize the ConfigManager  

        // Compared by simple class name, so any subclass named NotificationServicePopup skips
        // these window flags and the foreground/background checks in onResume and onStop.
        if (! concreteClass.equals("NotificationServicePopup")) // don't apply these flags to NotificationServicePopup
        	ViewBuilder.setWindowFlags(this);	
        
        processExtras(); 
    }

	@Override
	protected void onNewIntent(Intent receivedIntent){
		Log.i(TAG_ABS_ACTIVITY, Strings.build(
				"Receiving new Intent via onNewIntent() in class: ", getClass()
						.getSimpleName()));
		// Replaces the stored intent first so processExtras reads the new extras. If the new
		// intent carries no extras at all, the earlier categoryId is kept.
		setIntent(receivedIntent);
		processExtras();
	}
		
	private void processExtras() {
		extras = this.getIntent().getExtras();
		if (extras != null) {
			categoryId = extras.getString(IntentExtras.get("categoryId"));
		}
		if (categoryId == null) {
			categoryId = "0";
		}
	}
    
    // initialize the ConfigManager and the MenuHelper
    protected void initConfigManager() {
            confMan = ConfigManager.get();
        menuHelper = MenuHelper.get();
    }
    
    protected void initAdNetwork() {
    	adNetwork = AdNetworkHelper.getAdNetwork(this);
	}
    
    protected void requestAd() {
		if (adNetwork != null)
			adNetwork.requestAd();
	}
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
	    Activity parent = this.getParent();
	    // Inside a tab host the parent activity builds the menu, so the tabs share its options
	    // menu.
	    if (parent instanceof AbstractTabActivityII) {
	        return ((AbstractTabActivityII) parent).onCreateOptionsMenu(menu);
	    }
    	return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// MenuHelper takes ActionBarSherlock items, so the framework item is wrapped.
		menuHelper.handleMenuOption(new MenuItemWrapper(item), this);
		return super.onOptionsItemSelected(item);
	}
    
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(confMan!=null && confMan.isCore()){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //lock to portrait
		}
    }

	@Override
    protected void onPause() {
		super.onPause();		
		isPaused = true;
		if(adNetwork!=null){
			adNetwork.pause();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Utils.accelerometerCheck(this);
		isPaused = false;
		if(adNetwork!=null){
			adNetwork.resume();
		}
		//Time-based Analytics
		if(!this.getClass().getSimpleName().equals("NotificationServicePopup")){
			App.applicationToForegroundCheck();
		}
    }

	//for analytics
	@Override
	protected void onStart() {
		super.onStart();
		
		// No session opens when serviceUrl is null or empty, and onStop then has nothing to stop.
		if (!Utils.isEmpty(serviceUrl)) {
			session = SessionTracker.get().newSession(serviceUrl, getClass());
		}
	}
	//for analytics
	@Override	
	protected void onStop() {
		super.onStop();		
		
		//stop session
		if (session != null) {
			SessionTracker.get().stopSession(session);
		}
		//track application to background check
		if(!this.getClass().getSimpleName().equals("NotificationServicePopup")){
			App.applicationToBackgroundCheck();
		}
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		//cleanup adNetwork
		if(adNetwork!=null){
			adNetwork.destroy();
		}
	}
	

	//for analytics
	private Session session;
	
	/**
	 * Empty defaults so subclasses override only the overloads they use.
	 */
	@Override
	public void onDataReady(Object dataModel) {}

	@Override
	public void onDataReady(Object dataModel, String type) {}

	@Override
	public void onDataReady(Object dataModel, String type, Object arg) {}

	@Override
	public void onDataError(Exception e) {}

	@Override
	public void onDataError(Exception e, String type) {}

	@Override
	public void onDataError(Exception e, String type, Object arg) {}
	
	/**
	 * True only when a subclass overrides getBackgroundImageUrl to return a non-empty URL.
	 */
	public boolean hasBackgroundImage(){
		return !Utils.isEmpty(getBackgroundImageUrl());
	}
	
	protected String getBackgroundImageUrl(){
		return "";
	}
	
	/**
	 * Call after the content view is set, since findViewById needs the layout to contain
	 * R.id.background_image.
	 */
	protected void initBackground(){
		if(hasBackgroundImage() ){
			backgroundImageView = (ImageView)findViewById(R.id.background_image);
			ViewBuilder.backgroundImage(getBackgroundImageUrl(), backgroundImageView);
		}
	}
}
