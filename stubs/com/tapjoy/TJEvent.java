// Stand-in for the Tapjoy SDK's event: content is available once Tapjoy is connected.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TJEvent {
    private final String name;
    private final TJEventCallback callback;
    private boolean autoPresent = true;

    public TJEvent(Context context, String name, TJEventCallback callback) {
        this.name = name;
        this.callback = callback;
    }

    public void enableAutoPresent(boolean autoPresent) {
        this.autoPresent = autoPresent;
    }

    public void send() {
        Log.i(TapjoyConnect.TAG, "send event " + name);
        if (!TapjoyConnect.connected()) {
            callback.sendEventFail(this, new TJError(0, "Tapjoy is not connected"));
            return;
        }
        // Always reports content as available, while the SDK reports whether its server had
        // content for the event.
        callback.sendEventCompleted(this, true);
        if (autoPresent) showContent();
    }

    public void showContent() {
        Log.i(TapjoyConnect.TAG, "showContent " + name);
        callback.contentDidShow(this);
    }
}
