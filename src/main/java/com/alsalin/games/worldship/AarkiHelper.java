/*
 * Wraps the Aarki ad SDK around a single placement. register stores the activity, registers the
 * app, and only after registration reports OK does it fetch an interstitial. showAds and
 * showInterstitial are instance methods but read the static activity, so register must run first
 * or they pass null. Every SDK result arrives asynchronously through an AarkiListener and is only
 * logged; any status a listener does not test is ignored.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.util.Log;

import com.aarki.Aarki;

public class AarkiHelper {
	private final static String LOG_TAG = "WarShip_Aarki";
    /**
     * Stays null until register runs. After that it is the activity that both show methods hand to
     * the SDK.
     */
    private static Activity app = null;

    public static void register(Activity _app) {
    	app = _app;
		Log.i(LOG_TAG, "Loading Aarki v. " + Aarki.version());
    	// Registration completes asynchronously. The interstitial fetch is chained from the OK
    	// callback so that it never starts before the app is registered. A failed registration
    	// only logs, and nothing retries it.
    	Aarki.registerApp(app.getApplicationContext(), "YOUR_AARKI_CLIENT_SECRET_KEY", null,
                new Aarki.AarkiListener() {
                    public void onFinished(Aarki.Status status) {
                        if ( status == Aarki.Status.OK ) {
                            Log.i(LOG_TAG, "App registered");
              				fetchInterstitial();
                        } else {
                            Log.e(LOG_TAG, "This app was not registered in Aarki. Check your network connection and the client security key (clientSecretKey parameter).");
                        }
                    }
                });
    }
    
    public static void fetchInterstitial() {
        // Asks the SDK to prepare an interstitial for the placement that showInterstitial later
        // uses. The outcome only reaches the log; statuses other than the three tested produce no
        // output.
        Aarki.fetchInterstitialAd("F7E9BA0671B48287AA", new Aarki.AarkiListener() {
            public void onFinished(Aarki.Status status) {
                if ( status == Aarki.Status.OK ) {
                    Log.i(LOG_TAG, "Interstitial is available");
                } else if ( status == Aarki.Status.NotAvailable ) {
                    Log.i(LOG_TAG, "Interstitial is not available");
                } else if ( status == Aarki.Status.AppNotRegistered ) {
                	Log.i(LOG_TAG, "This app was not registered in Aarki. Call registerApp to register in Aarki.");
                }
            }
        });
    }
    
    /**
     * Shows an ad for the placement and logs the result.
     */
    public void showAds() {
    	
        // Reuses the same placement name as the interstitial calls. A NotAvailable result is not
        // tested here, so it goes unlogged.
        Aarki.showAds(app,
                "F7E9BA0671B48287AA", /*placementName*/
                new Aarki.AarkiListener() {
                    public void onFinished(Aarki.Status status) {
                        if ( status == Aarki.Status.OK ) {
                            // success
                        	Log.i(LOG_TAG, "Ad showed");
                        } else if ( status == Aarki.Status.AppNotRegistered ) {
                        	Log.i(LOG_TAG, "This app was not registered in Aarki. Call registerApp to register in Aarki.");
                        }
                    }
                });    
    }
    
    /**
     * Relies on an earlier fetchInterstitial for that placement; when nothing is ready, the
     * listener logs NotAvailable and shows nothing.
     */
    public void showInterstitial() {
        // check if the interstitial is available, and show it if so
        Aarki.showInterstitialAd(app,
                "F7E9BA0671B48287AA", /*placementName*/
                new Aarki.AarkiListener() {
                    public void onFinished(Aarki.Status status) {
                        if ( status == Aarki.Status.OK ) {
                        	Log.i(LOG_TAG, "Interstitial ad shown");
           
                        } else if ( status == Aarki.Status.NotAvailable ) {
                        	Log.i(LOG_TAG, "Interstitial is not available");
                        } else if ( status == Aarki.Status.AppNotRegistered ) {
                        	Log.i(LOG_TAG, "This app was not registered in Aarki. Call registerApp to register in Aarki.");
                        }
                    }
                });    	
    }
}
