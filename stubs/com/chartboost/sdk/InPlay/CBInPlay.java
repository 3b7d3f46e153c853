// Stand-in for the Chartboost SDK's InPlay ads: one cached ad per location, shown once.
package com.chartboost.sdk.InPlay;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class CBInPlay {
    private static final Map<String, CBInPlay> cache = new HashMap<String, CBInPlay>();
    private final String location;

    private CBInPlay(String location) {
        this.location = location;
    }

    /**
     * Caches at once, without the network fetch the SDK makes before an ad is ready.
     */
    public static void cacheInPlay(String location) {
        cache.put(location, new CBInPlay(location));
        Log.i("ChartboostStub", "cacheInPlay " + location);
    }

    public static CBInPlay getInPlay(String location) {
        return cache.remove(location);
    }

    public void show() {
        Log.i("ChartboostStub", "InPlay show " + location);
    }
}
