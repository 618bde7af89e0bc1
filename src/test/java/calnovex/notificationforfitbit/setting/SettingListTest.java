/*
 * Robolectric test of the schedule screen, opened from the main screen's Schedule button. It flips
 * each weekday box, the time-limit switch and both time pickers. After each step it checks what
 * the screen stored in the shared preferences and what its buttons show.
 */
package calnovex.notificationforfitbit.setting;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.google.ads.mediation.admob.AdMobAdapter;

import calnovex.notificationforfitbit.MainActivityTest;
import calnovex.notificationforfitbit.R;
import calnovex.notificationforfitbit.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingListTest {

    private final SharedPreferences pref = RuntimeEnvironment.getApplication()
            .getSharedPreferences("private preference", Context.MODE_PRIVATE);

    private static void pickTime(Button button, int hour, int minute) {
        // Opens the button's time picker, sets the time and confirms. It then idles the looper so
        // the listener's work is done before the caller checks anything.
        button.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void storesDaysTimeLimitAndTimes() throws Exception {
        Activity main = StartApp.launch().get();
        MainActivityTest.click(main.getWindow().getDecorView(), "Schedule");
        SettingList activity = Robolectric.buildActivity(SettingList.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // No consent is stored yet, so the schedule screen's ad is non-personalized too.
        assertEquals("1", activity.buildAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));

        // The boxes run from Sunday to Saturday, so index i + 1 matches the "week" keys 1 to 7.
        int[] days = {R.id.schedule_su, R.id.schedule_mo, R.id.schedule_tu, R.id.schedule_we,
                R.id.schedule_th, R.id.schedule_fr, R.id.schedule_sa};
        for (int i = 0; i < days.length; i++) {
            CheckBox box = activity.findViewById(days[i]);
            // Every day starts checked. One click stores false at once, without leaving the
            // screen.
            assertTrue(box.isChecked());
            box.performClick();
            assertFalse(pref.getBoolean("week" + (i + 1), true));
        }

        Switch timeSwitch = activity.findViewById(R.id.schedule_time_switch1);
        Button from = activity.findViewById(R.id.from_button);
        Button to = activity.findViewById(R.id.to_button);
        // By default the time limit is off and both time buttons are disabled.
        assertFalse(timeSwitch.isChecked() || from.isEnabled() || to.isEnabled());
        ((View) timeSwitch.getParent()).performClick();
        assertTrue(pref.getBoolean("fromToSwith", false));
        assertTrue(timeSwitch.isChecked() && from.isEnabled() && to.isEnabled());
        pickTime(from, 7, 5);
        pickTime(to, 21, 30);
        // Times are stored and shown zero-padded as HH:mm, so 7:05 becomes "07:05".
        assertEquals("07:05", pref.getString("fromTime", null));
        assertEquals("21:30", pref.getString("toTime", null));
        assertEquals("07:05", from.getText().toString());
        assertEquals("21:30", to.getText().toString());
        // Clicking the switch itself turns the limit off and disables both buttons again.
        timeSwitch.performClick();
        assertFalse(pref.getBoolean("fromToSwith", true));
        assertFalse(from.isEnabled() || to.isEnabled());

        // The Up button is expected to finish the screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }
}
