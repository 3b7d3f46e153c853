// Stand-in for the GOCPA tracker, which HUMarketing reaches by reflection: no network.
package com.gocpa.android.sdk;

import android.content.Context;
import android.util.Log;

public class GocpaTracker {
    private static final GocpaTracker instance = new GocpaTracker();

    public static GocpaTracker getInstance(Context context) {
        return instance;
    }

    public void reportDevice() {
        Log.i("GocpaStub", "reportDevice " + GocpaUtil.appId + " " + GocpaUtil.advertiserId + " " + GocpaUtil.referral);
    }
}
