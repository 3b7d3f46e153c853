// Stand-in for the AppsFlyer tracking SDK: no network; each tracking call is logged with the key
// and currency set before it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyerStub";
    private static String appsFlyerKey;
    private static String currencyCode;

    public static void setAppsFlyerKey(String key) {
        appsFlyerKey = key;
    }

    public static void setCurrencyCode(String code) {
        currencyCode = code;
    }

    public static void sendTracking(Context context) {
        Log.i(TAG, "sendTracking key=" + appsFlyerKey);
    }

    public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
        Log.i(TAG, "sendTrackingWithEvent " + eventName + " " + eventValue + " " + currencyCode + " key=" + appsFlyerKey);
    }
}
