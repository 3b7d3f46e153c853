/*
 * Sets up the MobileAppTracker attribution SDK and reports sessions to it. initWithKey initialises
 * the tracker with the advertiser id and conversion key and keeps its singleton. It then resolves
 * a device identifier on a background thread, since the advertising id lookup blocks. onResume
 * sets referral sources and measures a session, so initWithKey must run first.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.mobileapptracker.MobileAppTracker;

import java.io.IOException;

public class MobileAppHelper {
	public static Activity sApp = null;
	public static Context sContext = null;
	public static MobileAppTracker sMobileAppTracker = null;
	
	public static void initWithKey(Activity app, String advertiserId, String conversionKey) {

		sApp = app;
		sContext = sApp.getBaseContext();

		// Initialize the tracker and keep a reference to it for later use.
		MobileAppTracker.init(sContext, advertiserId, conversionKey);
		sMobileAppTracker = MobileAppTracker.getInstance();
		
		Log.d("Mobile app", "Mobile app tracking init success!");

		new Thread(new Runnable() {
			public void run() {
				try {
					// Use the Google Play Services advertising ID when available.
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(sContext);
					sMobileAppTracker.setGoogleAdvertisingId(
							adInfo.getId(),
							adInfo.isLimitAdTrackingEnabled());
				} catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | NullPointerException e) {
					// Fall back to the Android ID.
					sMobileAppTracker.setAndroidId(Settings.Secure.getString(sContext.getContentResolver(), Settings.Secure.ANDROID_ID));
				}
			}
		}).start();
	}
	
	public static void onResume() {
		sMobileAppTracker.setReferralSources(sApp);
		sMobileAppTracker.measureSession();		
	}
}
