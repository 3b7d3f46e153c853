// Stand-in for the MobileAppTracker SDK: no network; one tracker, its calls logged.
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {
    private static final String TAG = "MobileAppTrackerStub";
    private static MobileAppTracker instance = null;

    /**
     * The conversion key is ignored here, unlike in the SDK, which uses it with the advertiser id
     * for its tracking requests.
     */
    public static void init(Context context, String advertiserId, String conversionKey) {
        instance = new MobileAppTracker();
        Log.i(TAG, "init " + advertiserId);
    }

    public static MobileAppTracker getInstance() {
        return instance;
    }

    public void setGoogleAdvertisingId(String adId, boolean isLimitAdTrackingEnabled) {
        Log.i(TAG, "setGoogleAdvertisingId " + adId);
    }

    public void setAndroidId(String androidId) {
        Log.i(TAG, "setAndroidId " + androidId);
    }

    public void setReferralSources(Activity activity) {
        Log.i(TAG, "setReferralSources");
    }

    public void measureSession() {
        Log.i(TAG, "measureSession");
    }
}
