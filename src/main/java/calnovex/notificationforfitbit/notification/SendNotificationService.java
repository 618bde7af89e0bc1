/*
 * Posts a notification built from the "title" and "msg" extras using the custom_notification
 * layout, then cancels it after "delay" milliseconds with a Timer. On Android O and later it first
 * registers the "my_channel_01" channel at high importance, with the raw ninja sound played as
 * alarm audio. Each start takes a new id from a static counter, so notifications from successive
 * starts can stand side by side, and each one has its own timed cancel. The notificationId field
 * holds only the latest id, which is the one onDestroy cancels. Any failure skips posting, and
 * START_STICKY is still returned.
 */
package calnovex.notificationforfitbit.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.widget.RemoteViews;

import calnovex.notificationforfitbit.MainActivity;
import calnovex.notificationforfitbit.R;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class SendNotificationService extends Service {

    // Notification identifier
    private static final AtomicInteger idCounter = new AtomicInteger(0);

    // Timer
    private Timer timer = new Timer();

    // Notification
    private NotificationManager notificationManager;

    /**
     * Overwritten on every start, so it holds only the most recently posted id.
     */
    private int notificationId;


    public static int nextNotificationId() {
        // Incremented atomically before it is returned, so the first id is 1 and concurrent
        // callers never receive the same id.
        return idCounter.incrementAndGet();
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public void onDestroy() {

        super.onDestroy();

        if (notificationManager != null) {
            // Removes only the last posted notification; earlier ones still depend on their own
            // timer tasks.
            notificationManager.cancel(notificationId);
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {

            // Send a notification.
            notificationManager =
                    (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

            // A missing "delay" extra gives null and parseInt throws. So does the null intent that
            // Android passes when it restarts a sticky service. In both cases the catch skips
            // posting.
            final int delayMillis = Integer.parseInt(intent.getStringExtra("delay"));
            RemoteViews ntf_view;

            // Both branches inflate the same layout; the "accessError" branch additionally puts
            // its fixed message in the title view.
            if(intent.getBooleanExtra("accessError", false))
            {
                ntf_view = new RemoteViews(getPackageName(), R.layout.custom_notification);
                ntf_view.setTextViewText(R.id.ntf_title_text, "通知へのアクセスが無効です");
            }
            else
                ntf_view = new RemoteViews(getPackageName(), R.layout.custom_notification);

            // カスタムレイアウトのアイコンをリソースより設定
            ntf_view.setImageViewResource(R.id.ntf_icon_img_view,R.drawable.ic_action_name);

            // Notification.Builder を使用する
            Notification.Builder builder;
            Notification notify;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AudioAttributes audioAttributes = new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_ALARM)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build();

                NotificationChannel channel = new NotificationChannel("my_channel_01","testNotification", NotificationManager.IMPORTANCE_HIGH);
                // Builds an android.resource URI from the package name and the raw resource id, so
                // the channel plays the bundled sound.
                channel.setSound(Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"+ getPackageName() + "/" + R.raw.ninja), audioAttributes);
                // Called on every start; registering an id that already exists does not replace
                // that channel's sound or importance.
                notificationManager.createNotificationChannel(channel);

                builder = new Notification.Builder(this,"my_channel_01")
                        // カスタムViewをセットする
                        .setCustomContentView(ntf_view)
                        // 通知エリアに表示される文言を設定
                        .setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("msg"))

                        // アイコンを設定
                        .setSmallIcon(R.drawable.ic_action_name)

                        // 通知時刻を表示
                        .setWhen(System.currentTimeMillis())

                        // 通知タップした時の動作を設定
                        .setContentIntent(PendingIntent.getActivity(this, 1,
                                new Intent(this, MainActivity.class),
                                PendingIntent.FLAG_CANCEL_CURRENT));

                notify = builder
                        // 通知タップしたらすぐ消す
                        .setAutoCancel(true)
                        .build();



            }
            else {
                builder = new Notification.Builder(this)
                        // カスタムViewをセットする
                        .setContent(ntf_view)
                        // 通知エリアに表示される文言を設定
                        .setContentTitle(intent.getStringExtra("title"))
                        .setContentText(intent.getStringExtra("msg"))

                        // アイコンを設定
                        .setSmallIcon(R.drawable.ic_action_name)

                        // 通知時刻を表示
                        .setWhen(System.currentTimeMillis())

                        // 通知タップした時の動作を設定
                        .setContentIntent(PendingIntent.getActivity(this, 1,
                                new Intent(this, MainActivity.class),
                                PendingIntent.FLAG_CANCEL_CURRENT));

                notify = builder
                        // 通知タップしたらすぐ消す
                        .setAutoCancel(true)
                        .build();
            }

            // Kept final so the TimerTask cancels exactly the notification posted here, even after
            // later starts have changed notificationId.
            final int id = nextNotificationId();
            this.notificationId = id;

            notificationManager.notify(id, notify);
            // With the default delay of 20000, the notification is removed about 20 seconds after
            // it is posted, unless the user has tapped it first.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    notificationManager.cancel(id);
                }
            }, delayMillis);
        }
        catch(Exception e){
        }

        // Asks the system to recreate the service if it is killed; the restart then arrives with a
        // null intent.
        return START_STICKY;
    }

}
