// Stand-in for the KuADCPA SDK, which HUMarketing reaches by reflection: no network.
package com.kuadcpa;

import android.content.Context;
import android.util.Log;

public class KuADCPA {
    private static String appId;

    public static void initialize(Context context, String id, String appSecret) {
        appId = id;
    }

    public static void startTracking() {
        Log.i("KuADCPAStub", "startTracking " + appId);
    }
}
