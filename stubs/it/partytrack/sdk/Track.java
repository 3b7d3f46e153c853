// Stand-in for the PartyTrack SDK, which HUMarketing reaches by reflection: no network.
package it.partytrack.sdk;

import android.content.Context;
import android.util.Log;

public class Track {
    public static void start(Context context, int appId, String appKey) {
        Log.i("PartyTrackStub", "start " + appId);
    }
}
