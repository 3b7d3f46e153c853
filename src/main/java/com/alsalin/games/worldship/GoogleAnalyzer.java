package com.alsalin.games.worldship;

import android.app.Activity;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * Sends screen views to Google Analytics. Until init has made the tracker nothing is sent.
 */
public class GoogleAnalyzer {
	private static Tracker sTracker = null;
	
	public static void init(Activity app) {
		sTracker = GoogleAnalytics.getInstance(app).newTracker("YOUR_GOOGLE_ANALYTICS_ID");
	}
	
	public static void sendScreenTracker(String name) {
		if (sTracker == null) {
			return;
		}
		sTracker.setScreenName(name);
		sTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
}
