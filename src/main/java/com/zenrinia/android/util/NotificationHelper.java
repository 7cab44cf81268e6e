/*
 * Posts an auto-cancelling status bar notification that launches the given intent as an activity
 * when tapped.
 */
package com.zenrinia.android.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class NotificationHelper {

	public void createNotification(Context context , Intent intent, int resource, String title, String details)
	{
 
		String ns = Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager) context.getSystemService(ns);
		Notification notification = new Notification(resource, title, System.currentTimeMillis());
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so the
		// newest intent's extras are used.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		notification.setLatestEventInfo(context, title, details, pi);
		// A new Notification starts with number 0, so this always shows 1.
		notification.number += 1;
		// The fixed id 0 makes each new notification replace the previous one instead of stacking.
		nm.notify(0, notification);
	}
	
}
