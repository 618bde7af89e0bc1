/*
 * Turns each received broadcast into a start of SendNotificationService, copying its title and msg
 * extras and adding a fixed delay.
 */
package calnovex.notificationforfitbit.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import calnovex.notificationforfitbit.notification.SendNotificationService;

/**
 * Forwards the message a "com.example.sms3.ACTION_RECEIVED" broadcast carries as a notification,
 * the way GetNotificationService forwards one. MainActivity registers it while it is resumed.
 */
public class SmsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent sendIntent = new Intent(context, SendNotificationService.class);
        sendIntent.putExtra("title", intent.getStringExtra("title"));
        sendIntent.putExtra("msg", intent.getStringExtra("msg"));
        // The delay goes out as the string "20000", not as a number. A missing title or msg extra
        // is passed on as null.
        sendIntent.putExtra("delay", "20000");
        context.startService(sendIntent);
    }
}
