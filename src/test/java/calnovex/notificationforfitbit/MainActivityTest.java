/*
 * Robolectric tests of the main screen. Each test starts the app through StartApp.launch, then
 * drives views, menus, dialogs and broadcasts. They read the app's preference file "private
 * preference" to check what the screen stored. After clicks they idle the main looper, so posted
 * work finishes before the assertions run. The notification test also runs SendNotificationService
 * directly with the intent the screen started, then waits for the posted notification to go away.
 */
package calnovex.notificationforfitbit;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.Switch;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import calnovex.notificationforfitbit.notification.SendNotificationService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * This is the same file the app writes. Robolectric gives each test a fresh application, so
     * each test starts from the defaults.
     */
    private final SharedPreferences pref = RuntimeEnvironment.getApplication()
            .getSharedPreferences("private preference", Context.MODE_PRIVATE);

    private static MainActivity launch() throws Exception {
        return (MainActivity) StartApp.launch().get();
    }

    /**
     * Walks the view tree depth first and clicks every Button whose text equals the given text,
     * not only the first one. If no button matches, nothing happens.
     */
    public static void click(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                click(((ViewGroup) root).getChildAt(i), text);
        }
    }

    @Test
    public void launcherOpensMainScreenWithSwitchAndActionBar() throws Exception {
        MainActivity activity = launch();
        assertTrue(activity.findViewById(R.id.switch1) instanceof Switch);
        assertNotNull(activity.getSupportActionBar());
    }

    @Test
    public void forwardingSwitchAndItsRowStoreTheStateAndANewLaunchShowsIt() throws Exception {
        Switch notificationSwitch = launch().findViewById(R.id.switch1);
        assertFalse(notificationSwitch.isChecked());

        ((View) notificationSwitch.getParent()).performClick();
        // Clicking the switch's parent row is expected to flip the switch. Idling lets any work
        // posted by the click run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(notificationSwitch.isChecked());
        assertTrue(pref.getBoolean("notification", false));

        notificationSwitch.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.getBoolean("notification", true));

        // Writes true directly and launches again. This checks that a new screen reads the stored
        // state rather than a default.
        pref.edit().putBoolean("notification", true).commit();
        assertTrue(((Switch) launch().findViewById(R.id.switch1)).isChecked());
    }

    @Test
    public void testNotificationButtonPostsANotificationThatOpensMainScreenAndGoesAfterTheDelay() throws Exception {
        MainActivity activity = launch();
        click(activity.getWindow().getDecorView(), "Test notification");

        Intent intent = shadowOf(activity).getNextStartedService();
        assertNotNull(intent.getStringExtra("title"));
        assertEquals("Test", intent.getStringExtra("msg"));
        assertEquals("20000", intent.getStringExtra("delay"));

        // The delay is cut to "300" to keep the wait short. It stays a string, like the value the
        // screen sent.
        Robolectric.buildService(SendNotificationService.class, intent.putExtra("delay", "300"))
                .create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("my_channel_01", notification.getChannelId());
        assertEquals("Test", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.contentView.apply(activity.getApplicationContext(), null).findViewById(R.id.ntf_icon_img_view));
        // The channel's sound URI is expected to end with the resource id of raw/ninja.
        assertTrue(manager.getNotificationChannel("my_channel_01").getSound().toString().endsWith("/" + R.raw.ninja));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Polls up to 50 times every 100 ms, about 5 s in all. With a delay of 300, the test
        // expects the notification gone within that time.
        for (int i = 0; i < 50 && shadowOf(manager).size() > 0; i++)
            Thread.sleep(100);
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void notificationAccessButtonOpensListenerSettings() throws Exception {
        MainActivity activity = launch();
        click(activity.getWindow().getDecorView(), "Notification access");

        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void broadcastMessageIsForwardedOnlyWhileMainScreenIsResumed() throws Exception {
        // The controller is kept so the same activity can be paused later.
        ActivityController<?> controller = StartApp.launch();
        Context context = RuntimeEnvironment.getApplication();
        Intent message = new Intent("com.example.sms3.ACTION_RECEIVED")
                .putExtra("title", "Ann").putExtra("msg", "Lunch?");

        context.sendBroadcast(message);
        // Idling delivers the broadcast to whatever receiver is registered while the activity is
        // resumed.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SendNotificationService.class.getName(), intent.getComponent().getClassName());
        assertEquals("Ann", intent.getStringExtra("title"));
        assertEquals("Lunch?", intent.getStringExtra("msg"));
        assertEquals("20000", intent.getStringExtra("delay"));

        // After pause, the test expects no receiver to answer, so no further service start is
        // recorded.
        controller.pause();
        context.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }

    @Test
    public void consentFormOpensOnFirstLaunchAndTheChoiceDecidesTheAdRequest() throws Exception {
        MainActivity activity = launch();
        // Before any choice, the request carries npa "1", which asks for non-personalized ads.
        assertEquals("1", activity.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(pref.getBoolean("consentStatus", true));
        assertEquals("1", activity.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // Resetting the record means any dialog seen next must come from the next launch. The test
        // expects none once a choice is stored.
        ShadowAlertDialog.reset();
        activity = launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A PopupMenu only serves to obtain a Menu to fill with the activity's options. Its first
        // item is expected to reopen the consent form.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.getItem(0));
        form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(pref.getBoolean("consentStatus", false));
        // With personalized consent, the request has no AdMobAdapter extras bundle at all, not npa
        // "0".
        assertNull(activity.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class));
    }
}
