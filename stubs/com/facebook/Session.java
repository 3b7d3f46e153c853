// Stand-in for Facebook sign-in's session. No sign-in happens here: there is an active session
// only when one is set.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class Session {
    private static Session active = null;

    public static Session getActiveSession() {
        return active;
    }

    public static void setActiveSession(Session session) {
        active = session;
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.i("FacebookStub", "onActivityResult " + requestCode + " " + resultCode);
        return true;
    }
}
