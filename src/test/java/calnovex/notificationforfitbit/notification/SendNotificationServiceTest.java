/*
 * Runs SendNotificationService twice with a title and a message. The first run sets a delay and
 * accessError, and checks that the notification's title view shows the access-error text. The
 * second run has no delay extra, and checks that nothing new is posted.
 */
package calnovex.notificationforfitbit.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import calnovex.notificationforfitbit.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SendNotificationServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void accessErrorShowsItsTextAndAMissingDelayPostsNothing() {
        ShadowNotificationManager notifications =
                shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        Intent intent = new Intent(context, SendNotificationService.class)
                .putExtra("title", "Ann").putExtra("msg", "Lunch?");

        // The intent is copied so the delay and accessError extras stay out of the second run.
        Robolectric.buildService(SendNotificationService.class,
                new Intent(intent).putExtra("delay", "20000").putExtra("accessError", true)).create().startCommand(0, 1);
        View view = notifications.getAllNotifications().get(0).contentView.apply(context, null);
        assertEquals("通知へのアクセスが無効です",
                ((TextView) view.findViewById(R.id.ntf_title_text)).getText().toString());

        Robolectric.buildService(SendNotificationService.class, intent).create().startCommand(0, 1);
        // The count stays at one, from the first run only, because an intent with no "delay" posts
        // nothing.
        assertEquals(1, notifications.size());
    }
}
