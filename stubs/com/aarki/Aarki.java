// Stand-in for the Aarki ad SDK: no network. It keeps the registered flag and the fetched
// interstitial placements, and answers each call through its listener.
package com.aarki;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

public class Aarki {
    private static final String TAG = "AarkiStub";
    private static boolean registered = false;
    private static final Set<String> interstitials = new HashSet<String>();

    public enum Status { OK, NotAvailable, AppNotRegistered }

    public interface AarkiListener {
        void onFinished(Status status);
    }

    public static String version() {
        return "stand-in";
    }

    public static void registerApp(Context context, String clientSecretKey, String userId, AarkiListener listener) {
        registered = true;
        Log.i(TAG, "registerApp " + clientSecretKey);
        listener.onFinished(Status.OK);
    }

    public static void fetchInterstitialAd(String placement, AarkiListener listener) {
        if (registered) interstitials.add(placement);
        Log.i(TAG, "fetchInterstitialAd " + placement);
        listener.onFinished(registered ? Status.OK : Status.AppNotRegistered);
    }

    public static void showAds(Activity activity, String placement, AarkiListener listener) {
        Log.i(TAG, "showAds " + placement);
        listener.onFinished(registered ? Status.OK : Status.AppNotRegistered);
    }

    public static void showInterstitialAd(Activity activity, String placement, AarkiListener listener) {
        Log.i(TAG, "showInterstitialAd " + placement);
        if (!registered) {
            listener.onFinished(Status.AppNotRegistered);
        } else {
            listener.onFinished(interstitials.remove(placement) ? Status.OK : Status.NotAvailable);
        }
    }
}
