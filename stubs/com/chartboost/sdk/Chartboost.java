// Stand-in for the Chartboost ad SDK: no network, no ads. It keeps a cache per location and calls
// the delegate back where the SDK would.
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final String TAG = "ChartboostStub";
    private static final Chartboost shared = new Chartboost();
    private static ChartboostDelegate delegate = new ChartboostDelegate() {};
    private static final Set<String> interstitials = new HashSet<String>();
    private static final Set<String> moreApps = new HashSet<String>();
    private static final Set<String> rewardedVideos = new HashSet<String>();

    public static Chartboost sharedChartboost() {
        return shared;
    }

    public void onCreate(Activity activity, String appId, String appSignature, ChartboostDelegate chartboostDelegate) {
        startWithAppId(activity, appId, appSignature);
        if (chartboostDelegate != null) setDelegate(chartboostDelegate);
    }

    public void startSession() {
        Log.i(TAG, "startSession");
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "startWithAppId " + appId);
    }

    public static void setLoggingLevel(CBLogging.Level level) {
        Log.i(TAG, "setLoggingLevel " + level);
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) {
        delegate = chartboostDelegate;
    }

    public static void onCreate(Activity activity) { Log.i(TAG, "onCreate"); }
    public static void onStart(Activity activity) { Log.i(TAG, "onStart"); }
    public static void onResume(Activity activity) { Log.i(TAG, "onResume"); }
    public static void onPause(Activity activity) { Log.i(TAG, "onPause"); }
    public static void onStop(Activity activity) { Log.i(TAG, "onStop"); }
    public static void onDestroy(Activity activity) { Log.i(TAG, "onDestroy"); }

    /** No ad is ever on screen here, so back is never handled. */
    public static boolean onBackPressed() {
        Log.i(TAG, "onBackPressed");
        return false;
    }

    public static boolean hasInterstitial(String location) { return interstitials.contains(location); }
    public static boolean hasMoreApps(String location) { return moreApps.contains(location); }
    public static boolean hasRewardedVideo(String location) { return rewardedVideos.contains(location); }

    public static void cacheInterstitial(String location) {
        if (delegate.shouldRequestInterstitial(location) && interstitials.add(location)) delegate.didCacheInterstitial(location);
    }

    public static void cacheMoreApps(String location) {
        if (delegate.shouldRequestMoreApps(location) && moreApps.add(location)) delegate.didCacheMoreApps(location);
    }

    public static void cacheRewardedVideo(String location) {
        if (rewardedVideos.add(location)) delegate.didCacheRewardedVideo(location);
    }

    /**
     * Without a cached ad this fails at once with NO_AD_FOUND, whereas the SDK requests the ad and
     * shows it once loaded. Here a show also removes that location from the cache.
     */
    public static void showInterstitial(String location) {
        if (!interstitials.remove(location)) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (delegate.shouldDisplayInterstitial(location)) {
            delegate.didDisplayInterstitial(location);
        }
    }

    public static void showMoreApps(String location) {
        if (!moreApps.remove(location)) {
            delegate.didFailToLoadMoreApps(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (delegate.shouldDisplayMoreApps(location)) {
            delegate.didDisplayMoreApps(location);
        }
    }

    public static void showRewardedVideo(String location) {
        if (!rewardedVideos.remove(location)) {
            delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.NO_AD_FOUND);
        } else if (delegate.shouldDisplayRewardedVideo(location)) {
            delegate.didDisplayRewardedVideo(location);
        }
    }
}
