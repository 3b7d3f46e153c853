// Stand-in for the SponsorPay SDK, which HUMarketing reaches by reflection: no network.
package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

public class SponsorPay {
    public static void start(String appId, String userId, String securityToken, Activity activity) {
        Log.i("SponsorPayStub", "start " + appId + " " + userId);
    }
}
