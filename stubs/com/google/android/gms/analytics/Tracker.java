// Stand-in for a Google Analytics tracker: each hit is logged with the screen name set before it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String name) {
        screenName = name;
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalyticsStub", trackingId + " " + hit + " screen=" + screenName);
    }
}
