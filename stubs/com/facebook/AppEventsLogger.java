// Stand-in for Facebook app events, which HUMarketing reaches by reflection: no network.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
    public static void activateApp(Context context, String applicationId) {
        Log.i("FacebookStub", "activateApp " + applicationId);
    }
}
