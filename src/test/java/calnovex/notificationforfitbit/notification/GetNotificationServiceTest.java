/*
 * Robolectric tests of the notification listener. Each test posts a StatusBarNotification straight
 * into the service and checks whether it started SendNotificationService. Setup turns forwarding
 * on and selects com.example.chat. The tests then vary each preference that gates forwarding: the
 * selected app, the optional time window, the weekday flags and the master switch.
 */
package calnovex.notificationforfitbit.notification;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationListenerService;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GetNotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = context.getSharedPreferences("private preference", Context.MODE_PRIVATE);
    private GetNotificationService service;

    @Before
    public void selectChat() {
        pref.edit().putBoolean("notification", true).putBoolean("com.example.chat", true).commit();
        service = Robolectric.setupService(GetNotificationService.class);
    }

    /** Posts a notification of the package and returns what the service started, if anything. */
    private Intent post(String packageName, String title) {
        // The title and text carry extra spaces so the test can see that the service trims them.
        Notification notification = new Notification.Builder(context, "chat")
                .setContentTitle(title).setContentText(" Lunch? ").build();
        service.onNotificationPosted(new StatusBarNotification(packageName, packageName, 1, null,
                Process.myUid(), 0, notification, Process.myUserHandle(), null, System.currentTimeMillis()));
        // Null when the service started nothing.
        return shadowOf(service).getNextStartedService();
    }

    private void timeLimit(String from, String to) {
        // The key "fromToSwith" must match what the app reads. Times are "HH:mm" strings.
        pref.edit().putBoolean("fromToSwith", true).putString("fromTime", from).putString("toTime", to).commit();
    }

    @Test
    public void forwardsASelectedAppsNotificationWithinTheSchedule() throws Exception {
        Calendar now = Calendar.getInstance();
        // At 23:59, a 00:00 to 23:59 window would not cover the current minute, so the test sleeps
        // into the next one. At 23:59:30 it sleeps 31 s and wakes at 00:00:01.
        if (now.get(Calendar.HOUR_OF_DAY) == 23 && now.get(Calendar.MINUTE) == 59)
            Thread.sleep(61000 - now.get(Calendar.SECOND) * 1000);
        timeLimit("00:00", "23:59");

        Intent intent = post("com.example.chat", "Ann ");
        assertEquals(SendNotificationService.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("title"));
        assertEquals("Lunch?", intent.getStringExtra("msg"));
        assertEquals("20000", intent.getStringExtra("delay"));

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // This window wraps midnight. At 10:xx it runs from 12:00 to 11:00, which still covers
        // now, so the message is forwarded.
        timeLimit(String.format("%02d:00", (hour + 2) % 24), String.format("%02d:00", (hour + 1) % 24));
        assertNotNull(post("com.example.chat", "Ann"));
    }

    @Test
    public void sendsNothingFromAnotherAppOrOutsideTheSchedule() {
        assertNull(post("com.example.mail", "Ann"));

        // With empty times, the test expects nothing to be forwarded.
        timeLimit("", "");
        assertNull(post("com.example.chat", "Ann"));
        String later = String.format("%02d:00", (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 2) % 24);
        // Equal from and to times two hours ahead, such as 12:00 to 12:00 at 10:xx, are expected
        // to exclude the current time.
        timeLimit(later, later);
        assertNull(post("com.example.chat", "Ann"));
        pref.edit().putBoolean("fromToSwith", false).commit();

        // Weekday keys are "week" plus Calendar.DAY_OF_WEEK, from 1 for Sunday to 7 for Saturday.
        // Setting today's key to false blocks forwarding, and removing it restores the default.
        pref.edit().putBoolean("week" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK), false).commit();
        assertNull(post("com.example.chat", "Ann"));
        pref.edit().remove("week" + Calendar.getInstance().get(Calendar.DAY_OF_WEEK)).commit();

        pref.edit().putBoolean("notification", false).commit();
        assertNull(post("com.example.chat", "Ann"));
    }

    @Test
    public void asksToBeReboundOnDisconnect() {
        // Robolectric counts the rebind requests the service makes.
        service.onListenerDisconnected();
        assertEquals(1, ShadowNotificationListenerService.getRebindRequestCount());
    }
}
