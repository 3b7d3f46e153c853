/*
 * Turns an alarm broadcast into a status-bar notification. All five settings arrive as string
 * extras on the intent: package_name, icon, app_name, msg and id.
 */
package com.alsalin.games.worldship;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the TUISONG alarm that Worldship.send schedules and posts its notification under the
 * "id" extra; a tap opens the app.
 */
public class NotificationReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("package_name"));
		// With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
		// PendingIntent, whose extras are updated each time.
		PendingIntent pi = PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(Integer.parseInt(intent.getStringExtra("icon")))
				.setContentTitle(intent.getStringExtra("app_name"))
				.setContentText(intent.getStringExtra("msg"))
				.setContentIntent(pi)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The icon and id extras are parsed as ints, so a missing or non-numeric value throws
		// NumberFormatException. Reusing an id replaces the notification already shown under it.
		nm.notify(Integer.parseInt(intent.getStringExtra("id")), notification);
	}
}
