/*
 * A started service that, on each start, reads two saved preferences on a background thread and
 * may post one due-date countdown notification. stopSelf(startId) comes after the try/catch, so
 * the service stops whether a notification was shown, skipped or failed. The static
 * showNotification helper builds and posts the notification, and MessageService reuses it with its
 * own id and target.
 */
package com.lorretix.apps.parenting.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.lorretix.apps.parenting.R;
import com.lorretix.apps.parenting.ui.MainActivity;
import com.lorretix.apps.parenting.util.LorretixUtil;
import com.lorretix.apps.parenting.util.SharedPreferencesUtil;

import java.util.Calendar;

/**
 * Run hourly by the local alarm: in the hour saved as "notify_time", a notification with the days
 * left to the saved due date ("birthday_timestamp", milliseconds); at any other hour nothing.
 */
public class LocalService extends Service {
	private static final String TAG = "LocalService";
	/**
	 * The notification id for this reminder; MessageService posts with 1, so each of the two
	 * replaces only its own earlier notification.
	 */
	private static final int NOTIFY_ID = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		new Thread() {
			public void run() {
				try {
					int notifyTime = SharedPreferencesUtil.getIntValue(LocalService.this, "notify_time");
					long dueTimestamp = SharedPreferencesUtil.getLongValue(LocalService.this, "birthday_timestamp");
					Calendar now = Calendar.getInstance();
					// Fires only when the current hour equals notify_time exactly, and only for a
					// positive timestamp; with notify_time 9, a start at 09:40 notifies and one at
					// 10:05 doesn't.
					if (now.get(Calendar.HOUR_OF_DAY) == notifyTime && dueTimestamp > 0) {
						showNotification(LorretixUtil.daysUntil(dueTimestamp));
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString(), e);
				}
				stopSelf(startId);
			}
		}.start();
		// If the process is killed, the service isn't restarted until the next start.
		return START_NOT_STICKY;
	}

	private void showNotification(int days) {
		// A negative count means the date has passed, so -3 shows the overdue text with 3.
		showNotification(this, NOTIFY_ID, MainActivity.class,
				days >= 0 ? "距离预产期还有" + days + "天" : "已过预产期" + (-days) + "天");
	}

	/**
	 * Posts the app's notification with the text; a tap opens target. Shared with MessageService.
	 */
	static void showNotification(Context context, int id, Class<?> target, String text) {
		Intent intent = new Intent(context, target);
		// Needed because the activity is started from a context that may not be an activity, such
		// as this service.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_notice1)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting again with the same id replaces the earlier notification instead of adding a
		// second one.
		manager.notify(id, notification);
	}
}
