/*
 * Wraps the Tapjoy SDK behind static methods for connecting, reporting an action, showing the
 * offer wall, showing banner ads and showing a video event. init sends the connect request with
 * SDK logging turned on and routes success or failure to private hooks, which do nothing. The
 * other static methods reach the SDK through TapjoyConnect.getTapjoyConnectInstance(), so init is
 * expected to run first. A single lazily created instance is the listener for banner ad and offer
 * responses; of these responses, only a banner ad failure is logged.
 */
package com.alsalin.games.worldship;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.tapjoy.TJError;
import com.tapjoy.TJEvent;
import com.tapjoy.TJEventCallback;
import com.tapjoy.TJEventRequest;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectNotifier;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyOffersNotifier;

import java.util.Hashtable;

public class TapJoyHelper implements TapjoyDisplayAdNotifier, TapjoyOffersNotifier {
	private static final String TAG = "TapJoyt";
	/**
	 * Created on the first call to instance() and kept for the life of the process. It is the
	 * object handed to getDisplayAd as the response listener.
	 */
	private static TapJoyHelper helper = null;
	
	public static TapJoyHelper instance()
	{
		if (helper == null)
		{
			helper = new TapJoyHelper();
		}
		return helper;
	}

    public static void init(Activity app) {
        // Only logging is requested; the flags table travels with the connect request.
        Hashtable<String, String> connectFlags = new Hashtable<String, String>();
        connectFlags.put("enable_logging", "true");

        // Request Tapjoy connect
        // app id and sdk secure key
        TapjoyConnect.requestTapjoyConnect(app.getApplicationContext(),
                                "YOUR_TAPJOY_APP_ID",
                                "YOUR_TAPJOY_SECRET_KEY",
                                connectFlags,
                                new TapjoyConnectNotifier() {
                                    public void connectSuccess() {
                                        onConnectSuccess();
                                    }

                                    public void connectFail() {
                                        onConnectFail();
                                    }
                                }
                             );
    }

    /**
     * Reports completion of one fixed action ID to the connected SDK instance.
     */
    public static void actionFreshComplete()
    {
        TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID");
    }

    private static void onConnectSuccess() {
        // Tapjoy connect call succeeded
    }

    private static void onConnectFail() {
        // Tapjoy connect call failed
    }

    public static void showOffers() {
        // Show the offer wall
        TapjoyConnect.getTapjoyConnectInstance().showOffers();
    }

    /**
     * Auto refresh is turned on before the first banner request. Responses arrive at the shared
     * instance's getDisplayAdResponse and getDisplayAdResponseFailed methods.
     */
    public static void showDisplayAds(Activity app) {
        // Enable banner ad auto refresh
        TapjoyConnect.getTapjoyConnectInstance().enableDisplayAdAutoRefresh(true);

        // Get a banner ad
        TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(app, TapJoyHelper.instance());
    }


	/**
	 * Sends a "video_unit" event and shows its content from the callback, and only when the SDK
	 * reports content available. The other callbacks only log or do nothing.
	 */
	public static void showDirectPlayView(Activity app) {
		TJEvent directEvent = new TJEvent(app, "video_unit", new TJEventCallback(){
			@Override
			public void sendEventFail(TJEvent event, TJError error) {
				Log.i(TAG, "Tapjoy send event 'video_unit' failed with error: "+error.message);
			}
			@Override
			public void sendEventCompleted(TJEvent event, boolean contentAvailable) {
				Log.i(TAG, "Tapjoy send event 'video_unit' completed, contentAvailable: "+contentAvailable);
				if (contentAvailable) {
					event.showContent();
				}
			}
			@Override
			public void contentDidShow(TJEvent event) {
				Log.i(TAG, "Tapjoy direct play content did show");
			}
			@Override
			public void contentDidDisappear(TJEvent event) {
				Log.i(TAG, "Tapjoy direct play content did disappear");
			}
			@Override
			public void contentIsReady(TJEvent event, int width) {}
			@Override
			public void didRequestAction(TJEvent event, TJEventRequest request) {}
		});
		// With auto present off, content appears only through the showContent call in
		// sendEventCompleted.
		directEvent.enableAutoPresent(false);
		directEvent.send();
	}

	@Override
	public void getDisplayAdResponse(View view) {

	}

	@Override
	public void getDisplayAdResponseFailed(String error) {
		Log.i(TAG, "getDisplayAd error: " + error);
	}

	@Override
	public void getOffersResponse() {

	}

	@Override
	public void getOffersResponseFailed(String error) {

	}
}
