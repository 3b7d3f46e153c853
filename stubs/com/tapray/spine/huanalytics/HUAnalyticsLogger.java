// Stand-in for the HUAnalytics SDK's event logger: no network; each event is logged.
package com.tapray.spine.huanalytics;

import android.util.Log;

import java.util.Map;

public class HUAnalyticsLogger {
    private static void send(String name, Map<String, ?> event) {
        Log.i("HUAnalyticsStub", HUAnalytics.appId + " " + name + " " + event);
    }

    public static void characterSignup(Map<String, ?> event) {
        send("characterSignup", event);
    }

    public static void characterSignin(Map<String, ?> event) {
        send("characterSignin", event);
    }

    public static void pay(Map<String, ?> event) {
        send("pay", event);
    }
}
