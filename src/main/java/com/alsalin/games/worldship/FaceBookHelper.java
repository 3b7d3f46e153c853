package com.alsalin.games.worldship;

import android.app.Activity;
import android.content.Intent;

import com.facebook.Session;
import com.ralbefen.HUMarketing.HUMarketing;

public class FaceBookHelper {
	
	public static void init(Activity app) {
		HUMarketing.facebook(app, "YOUR_FACEBOOK_APP_ID");
	}
	
	/**
	 * Hands an activity result on to the active Facebook session, when there is one.
	 */
	public static void onActivityResult(Activity app, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(app, requestCode, resultCode, data);
		}
	}
}
