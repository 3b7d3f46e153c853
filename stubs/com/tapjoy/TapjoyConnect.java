// Stand-in for the Tapjoy SDK's connection: no network. The connect request makes the instance
// that the other calls use, and the notifiers are called back as the SDK would.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;

import java.util.Hashtable;

public class TapjoyConnect {
    static final String TAG = "TapjoyStub";
    private static TapjoyConnect instance = null;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        requestTapjoyConnect(context, appId, secretKey, null, null);
    }

    public static void requestTapjoyConnect(Context context, String appId, String secretKey,
            Hashtable<String, String> flags, TapjoyConnectNotifier notifier) {
        instance = new TapjoyConnect();
        Log.i(TAG, "requestTapjoyConnect " + appId + " " + flags);
        // Success is reported at once, on the calling thread, and connectFail is never called; the
        // SDK connects over the network and reports either one later.
        if (notifier != null) notifier.connectSuccess();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    static boolean connected() {
        return instance != null;
    }

    public void actionComplete(String actionId) {
        Log.i(TAG, "actionComplete " + actionId);
    }

    public void showOffers() {
        Log.i(TAG, "showOffers");
    }

    public void enableDisplayAdAutoRefresh(boolean enable) {
        Log.i(TAG, "enableDisplayAdAutoRefresh " + enable);
    }

    public void getDisplayAd(Activity activity, TapjoyDisplayAdNotifier notifier) {
        Log.i(TAG, "getDisplayAd");
        notifier.getDisplayAdResponse(new View(activity));
    }
}
