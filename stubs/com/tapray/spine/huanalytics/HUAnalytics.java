// Stand-in for the HUAnalytics SDK: no network; the app key is kept for the events that follow.
package com.tapray.spine.huanalytics;

import android.content.Context;
import android.util.Log;

public class HUAnalytics {
    static String appId;

    public static void initWithAppKey(Context context, String id, String appKey) {
        appId = id;
        Log.i("HUAnalyticsStub", "initWithAppKey " + id);
    }
}
