package com.alsalin.games.worldship;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.InPlay.CBInPlay;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

/**
 * Static wrapper around the Chartboost SDK. init must run first. The Activity passed to init
 * should forward its lifecycle callbacks to the same-named methods here.
 */
public class ChartboostHelper {
    // This TAG is used as a log key for all logs generated from this class.
    private static final String TAG = "Chartboost";
    
    /**
     * Logs every Chartboost event; all "should" callbacks allow the action.
     */
    private static ChartboostDelegate delegate = new ChartboostDelegate() {
        /**
         * Called before requesting an interstitial.
         */
    	@Override
        public boolean shouldRequestInterstitial(String location) {
            // location may be null, so it is logged as the text "null". The same guard appears in
            // most callbacks below.
            Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
            // Returning true lets the SDK go ahead with the request. Returning false here would
            // stop every interstitial request.
            return true;
        }

        /**
         * Called before an interstitial will be displayed on the screen.
         */
    	@Override
        public boolean shouldDisplayInterstitial(String location) {
            Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called after an interstitial has been received and cached.
         */
    	@Override
        public void didCacheInterstitial(String location) {
            Log.i(TAG, "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
        }                                          

        /**
         * Called after an interstitial has attempted to load but failed.
         */
    	@Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
            Log.i(TAG, "DID FAIL TO LOAD INTERSTITIAL '" + (location != null ? location : "null") +  " Error: " + error.name());
        }

        /**
         * Called after an interstitial has been dismissed.
         */
    	@Override
        public void didDismissInterstitial(String location) {
            Log.i(TAG, "DID DISMISS INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called after an interstitial has been closed.
         */
    	@Override
        public void didCloseInterstitial(String location) {
            Log.i(TAG, "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called after a user clicked on an interstitial.
         */
    	@Override
        public void didClickInterstitial(String location) {
            Log.i(TAG, "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
        }
        
        /**
         * Called after an interstitial has been displayed on the screen.
         */
    	@Override
        public void didDisplayInterstitial(String location) {
            Log.i(TAG, "DID DISPLAY INTERSTITIAL: " + (location != null ? location : "null"));
        }

        /**
         * Called before requesting the more apps page.
         */
    	@Override
        public boolean shouldRequestMoreApps(String location) {
            Log.i(TAG, "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
            return true;
        }

        /**
         * Called before the more apps page will be displayed on the screen.
         */
    	@Override
        public boolean shouldDisplayMoreApps(String location) {
            Log.i(TAG, "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
            return true;
        }
        
        /**
         * Called after a more apps page has attempted to load but failed.
         */
    	@Override
        public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {
        	Log.i(TAG, "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") +  " Error: " + error.name());
        }
        
        /**
         * Called after the more apps page has been received and cached.
         */
    	@Override
        public void didCacheMoreApps(String location) {
            Log.i(TAG, "DID CACHE MORE APPS: " + (location != null ? location : "null"));
        }                                          

        /**
         * Called after the more apps page has been dismissed.
         */
    	@Override
        public void didDismissMoreApps(String location) {
        	Log.i(TAG, "DID DISMISS MORE APPS " + (location != null ? location : "null"));
        }

        /**
         * Called after the more apps page been closed.
         */
    	@Override
        public void didCloseMoreApps(String location) {
            Log.i(TAG, "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
        }

        /**
         * Called after the more apps page has been clicked. 
         */
    	@Override
        public void didClickMoreApps(String location) {
            Log.i(TAG, "DID CLICK MORE APPS: " + (location != null ? location : "null"));
        }
        
        /**
         * Called after the more apps page has been displayed on the screen.
         */
    	@Override
        public void didDisplayMoreApps(String location) {
            Log.i(TAG, "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
        }

        /**
         * Called when a click could not be recorded.
         */
    	@Override
        public void didFailToRecordClick(String uri, CBError.CBClickError error) {
        	Log.i(TAG, "DID FAILED TO RECORD CLICK " + (uri != null ? uri : "null") + ", error: " + error.name());    	    
        }
        
        /**
         *
         * Called before a video has been displayed on the screen.
         *
         */
    	@Override
        public boolean shouldDisplayRewardedVideo(String location) {
            Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location != null ? location : "null")));
            return true;
        }
        
        /**
         *
         * Called after a rewarded video has been loaded and cached.
         * 
         */
    	@Override
        public void didCacheRewardedVideo(String location) {
        	Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location != null ? location : "null")));	    
        }                                          
        
        /**
         *
         * Called after a video has attempted to load but failed.
         * 
         * @param location The location for the Chartboost impression type.
         * @param error The reason for the error.
         *
         */
    	@Override
        public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
            Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location != null ? location : "null"),error.name()));
        }
        
        /**
         *
         * Called after a video has been dismissed.
         * 
         */
    	@Override
        public void didDismissRewardedVideo(String location) {
        	Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location != null ? location : "null")));
        }
        
        /**
         *
         * Called after a video has been closed.
         * 
         */
    	@Override
        public void didCloseRewardedVideo(String location) {
        	Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", (location != null ? location : "null")));
        }
        
        /**
         *
         * Called after a video has been clicked.
         * 
         */
    	@Override
        public void didClickRewardedVideo(String location) {
        	Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'", (location != null ? location : "null")));
        }
        
        /**
         *
         * Called after a rewarded video has been viewed completely and user is eligible for reward.
         * 
         */
    	@Override
        public void didCompleteRewardedVideo(String location, int reward) {
        	// reward is only logged here. Nothing is granted to the player in this class.
        	Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d", (location != null ? location : "null"), reward));	    
        }
        
        /**
         *
         * Called after a rewarded video has been displayed on the screen.
         * 
         */
    	@Override
        public void didDisplayRewardedVideo(String location) {
            Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
        }
        
    };
    
    /**
     * The app ID and signature are set first, then logging and the delegate, so the delegate is
     * attached before onCreate runs.
     */
    public static void init(Activity app) {
        Chartboost.startWithAppId(app, "YOUR_CHARTBOOST_APP_ID", "YOUR_CHARTBOOST_APP_SIGNATURE");
        // Level ALL sends all SDK logging to logcat, whatever BuildConfig.DEBUG says.
        Chartboost.setLoggingLevel(CBLogging.Level.ALL);
        Chartboost.setDelegate(delegate);
        Chartboost.onCreate(app);
    }
    
    /**
     * Each lifecycle method forwards the matching Activity callback, using the same Activity that
     * was passed to init.
     */
    public static void onStart(Activity app) {
        // ***REQUIRED***
        Chartboost.onStart(app);
    }

    // ***REQUIRED***
    public static void onStop(Activity app) {
        Chartboost.onStop(app);
    }

    // ***REQUIRED***
    public static void onPause(Activity app) {

        Chartboost.onPause(app);
    }

    
    public static void onResume(Activity app) {
        // ***REQUIRED***
        Chartboost.onResume(app);

    }

    // Returns whether Chartboost handled the back press
    public static boolean onBackPressed() {
        // The host's back handling should run its default action only when this returns false.
        return Chartboost.onBackPressed();
    }
    
    // ***REQUIRED***
    public static void onDestroy(Activity app) {
        // ***REQUIRED***
        Chartboost.onDestroy(app);
    }

    // onLoadInterstitial shows the interstitial for the given location.
    public static void onLoadInterstitial(String stype) {
        String message = "Loading Interstitial";

        // The cache check changes only the log message. showInterstitial is called whether or not
        // an ad is cached.
        if(Chartboost.hasInterstitial(stype))
        {
            // Display a cached ad
            message = "Loading Interstitial From Cache";
        }
        
        Log.i(TAG, message);
        Chartboost.showInterstitial(stype);
    }
    
    // onPreloadInterstitial preloads a interstitial
    public static void onPreloadInterstitial() {
        Log.i(TAG, "Preloading Interstitial Ad");
        // The location is fixed to "Leaderboard". Preloading helps onLoadInterstitial only when
        // that method is called with the same string.
        Chartboost.cacheInterstitial("Leaderboard");
    }
    
    // onMoreApps shows the more apps page.
    public static void onMoreApps() {
        String message = "Loading More Apps";
        
        // "Game Screen" must match the location used in onPreloadMoreApps, or the cached page is
        // not found.
        if(Chartboost.hasMoreApps("Game Screen")) {
            // Display a cached more apps page
            message = "Loading More Apps From Cache";
        }
        
        Log.i(TAG, message);
        Chartboost.showMoreApps("Game Screen");
    }
    
    // onPreloadMoreApps preloads a more apps
    public static void onPreloadMoreApps()
    {
        Log.i(TAG, "Preloading More apps Ad");
        Chartboost.cacheMoreApps("Game Screen");
    }
    
    // onLoadVideo shows the rewarded video.
    public static void onLoadVideo() {
        String message = "Loading Rewarded Interstitial";
        
        // "Achievements" must match onPreloadVideo for the cached video to be used.
        if(Chartboost.hasRewardedVideo("Achievements"))
        {
            // Display a cached video
            message = "Loading Rewarded Interstitial From Cache";
        }
        Log.i(TAG, message);
        Chartboost.showRewardedVideo("Achievements"); 
    }
    
    // onPreloadVideo preloads a video interstitial.
    public static void onPreloadVideo() {
        Log.i(TAG, "Preloading Rewarded Interstitial Ad");
        Chartboost.cacheRewardedVideo("Achievements");
    }
    
    @SuppressLint("ClickableViewAccessibility") public static void onInPlayButtonClick()
    {
        Log.i(TAG, "Loading InPlay");
        
        // getInPlay can return null, for example before onPreloadInPlayButtonClick has cached one
        // for "Game Over". In that case nothing is shown.
        CBInPlay inPlay = CBInPlay.getInPlay("Game Over");
        
        if (inPlay != null) inPlay.show();
    }
    
    public static void onPreloadInPlayButtonClick()
    {
        Log.i(TAG, "Preloading InPlay");
        
        // Uses the same "Game Over" location that onInPlayButtonClick reads back.
        CBInPlay.cacheInPlay("Game Over");
    }
}
