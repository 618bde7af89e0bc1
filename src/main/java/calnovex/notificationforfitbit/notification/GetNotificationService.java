/*
 * Forwards posted status bar notifications to SendNotificationService, but only when the user's
 * stored settings allow it. A posted notification has to pass four checks in turn: the master
 * "notification" flag, the weekday flag "week" plus DAY_OF_WEEK, an optional from–to time window,
 * and finally a flag keyed by the posting app's package name. Every setting is read from the
 * "private preference" SharedPreferences. Any exception, such as an unparsable time string,
 * silently drops that notification.
 */
package calnovex.notificationforfitbit.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import java.util.Calendar;

public class GetNotificationService extends NotificationListenerService{

    private String notificationLabel = "Notification";
    /**
     * Kept as a String because SendNotificationService reads the "delay" extra with getStringExtra
     * and Integer.parseInt; the value is 20000 ms, or 20 seconds.
     */
    private String delayMillis = "20000";

	public GetNotificationService() {
		super();
	}

	@Override
	public void onCreate(){
		super.onCreate();
	}
	@Override
	public void onDestroy(){
		super.onDestroy();
	}
	@Override
	public void onListenerConnected() {
	}

	@TargetApi(Build.VERSION_CODES.N)
	@Override
	public void onListenerDisconnected() {

		// Notification Listener Service が切断された場合、再接続要求を出す
		requestRebind(new ComponentName(this, GetNotificationService.class));
	}

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {

		try {
			SharedPreferences pref = getSharedPreferences("private preference", MODE_PRIVATE);
			if (pref.getBoolean("notification", false) == false) return;
			boolean timeLimit = pref.getBoolean("fromToSwith", false);
			Calendar now = Calendar.getInstance();
			// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which matches the week1 to
			// week7 keys. A day never stored defaults to true, so it is allowed.
			if (!pref.getBoolean("week"+now.get(Calendar.DAY_OF_WEEK), true))return;
			if (timeLimit)
			{
				String stTime = pref.getString("fromTime", "");
				Calendar fromTime = Calendar.getInstance();
				// Times are stored as "HH:mm", for example "22:30", which splits into 22 and 30.
				// If "fromTime" was never stored, the "" default fails to parse and the catch
				// below drops the notification.
				fromTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(stTime.split(":")[0]));
				fromTime.set(Calendar.MINUTE, Integer.parseInt(stTime.split(":")[1]));
				fromTime.set(Calendar.SECOND, 0);
				System.out.println(""+now.getTime().toString() + " : " + fromTime.getTime().toString());
				// Before today's start, now can only be in the window that began yesterday.
				if (now.before(fromTime)) fromTime.add(Calendar.DATE, -1);
				String endTime = pref.getString("toTime","");
				// The end is the first one after the start, so a window can run past midnight.
				Calendar toTime = (Calendar) fromTime.clone();
				toTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(endTime.split(":")[0]));
				toTime.set(Calendar.MINUTE, Integer.parseInt(endTime.split(":")[1]));
				toTime.set(Calendar.SECOND, 0);
				if (toTime.before(fromTime)) toTime.add(Calendar.DATE, 1);
				System.out.println(""+now.getTime().toString() + " : " + toTime.getTime().toString());
				// Example: the window is 22:00 to 06:00 and it is now 02:00. The start is moved
				// back to yesterday at 22:00, and the end becomes yesterday at 06:00, which is
				// before the start, so one day is added to make it today at 06:00. Now is not
				// after that, so the notification goes through.
				if (now.after(toTime)) return;
			}
			// The per-app flag defaults to false, so only apps whose package name was stored as
			// true are forwarded.
			if (pref.getBoolean(sbn.getPackageName(), false))
			{
				// A missing title or text is forwarded as "".
				String title = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE, "").toString().trim();
				String text = sbn.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT, "").toString().trim();
				Intent intent = new Intent(GetNotificationService.this, SendNotificationService.class);
				intent.putExtra("title",title);
				intent.putExtra("msg", text);
				intent.putExtra("delay",delayMillis);
				startService(intent);
			}
		}catch (Exception e){

		}
		
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
	}

}
