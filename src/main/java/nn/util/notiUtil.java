/*
 * Builds and posts one notification per call and creates the notification channel on first use on
 * Android 8 and later. The id serves both as the notification id and as the PendingIntent request
 * code. Posting the same id again therefore replaces the notification and updates its pending
 * intent, while different ids keep separate intents. Any failure is logged and swallowed, so
 * callers never see an exception.
 */
package nn.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Posts the app's status bar notifications. A touch on one opens the given activity.
 */
public class notiUtil {
	public static final String CHANNEL_ID = "gs_default";
	private static final String CHANNEL_NAME = "Notice";

	/**
	 * Posts (or replaces) notification id.
	 * @param cls activity that a touch on the notification opens
	 * @param ticker ticker text, title and text the notification shows
	 */
	@SuppressWarnings("deprecation")
	public static void show(Context ctx, Class<?> cls, CharSequence ticker, CharSequence title,
			CharSequence text, int id) {
		try {
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			if (nm == null) return;

			Notification.Builder bld;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// A channel persists once it is created, so it is made only when the lookup finds
				// none.
				if (nm.getNotificationChannel(CHANNEL_ID) == null) {
					NotificationChannel ch = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
							NotificationManager.IMPORTANCE_DEFAULT);
					nm.createNotificationChannel(ch);
				}
				bld = new Notification.Builder(ctx, CHANNEL_ID);
			} else {
				bld = new Notification.Builder(ctx);
			}

			Intent it = new Intent(ctx, cls);
			// Clear-top together with single-top reuses an existing instance of the activity
			// instead of stacking a new one.
			it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			int flags = PendingIntent.FLAG_UPDATE_CURRENT;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) flags |= PendingIntent.FLAG_IMMUTABLE;
			PendingIntent pi = PendingIntent.getActivity(ctx, id, it, flags);

			int icon = ctx.getApplicationInfo().icon;
			// A small icon is required, so an app that has no icon resource falls back to a
			// platform drawable.
			if (icon == 0) icon = android.R.drawable.stat_notify_chat;

			bld.setSmallIcon(icon)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(text)
				.setContentIntent(pi)
				.setWhen(System.currentTimeMillis());

			Notification n = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) ? bld.build() : bld.getNotification();
			nm.notify(id, n);
		} catch (Exception e) {
			logUtil.w("notiUtil.show", e);
		}
	}
}
