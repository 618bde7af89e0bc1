/*
 * Robolectric test of the app-selection screen. It installs three fake launcher apps and opens the
 * screen through the main screen's button. It then reads each list row back as text, toggles check
 * boxes, and checks which package names end up in the app's preferences. Rows are rebuilt through
 * the adapter each time, so assertions see the adapter's state, not an old view.
 */
package calnovex.notificationforfitbit.applist;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import calnovex.notificationforfitbit.MainActivityTest;
import calnovex.notificationforfitbit.R;
import calnovex.notificationforfitbit.StartApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectAppTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = context.getSharedPreferences("private preference", Context.MODE_PRIVATE);

    @Before
    public void installApps() {
        // Each fake app needs a package, an activity, and a MAIN/LAUNCHER filter on that activity,
        // or a launcher query would not list it. Labels are set as nonLocalizedLabel so they read
        // back unchanged.
        ShadowPackageManager packages = shadowOf(context.getPackageManager());
        for (String label : new String[] {"Mail", "Chat", "Photos"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + label.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = label;
            ActivityInfo activity = new ActivityInfo();
            activity.packageName = info.packageName;
            activity.name = info.packageName + ".Main";
            activity.applicationInfo = info.applicationInfo;
            packages.installPackage(info);
            packages.addOrUpdateActivity(activity);
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            packages.addIntentFilterForActivity(new ComponentName(info.packageName, activity.name), filter);
        }
    }

    private static ListView list(SelectApp activity) {
        // Assumes the ListView is the first child of the content frame.
        return (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static List<String> rows(SelectApp activity) {
        ListView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate a fresh row every time. Each row
            // becomes "label package checked", for example "Chat com.example.chat false", and each
            // row must show an icon.
            View row = list.getAdapter().getView(i, null, list);
            assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);
            rows.add(((TextView) row.findViewById(R.id.label)).getText() + " "
                    + ((TextView) row.findViewById(R.id.pname)).getText() + " "
                    + ((CheckBox) row.findViewById(R.id.checkBox)).isChecked());
        }
        return rows;
    }

    private static void clickBox(SelectApp activity, int position) {
        ListView list = list(activity);
        // The click lands on a freshly built row, so it only has an effect if the box's listener
        // updates state the adapter keeps.
        list.getAdapter().getView(position, null, list).findViewById(R.id.checkBox).performClick();
    }

    @Test
    public void listsLauncherAppsByLabelAndStoresTheChoiceWhenClosed() throws Exception {
        // Photos starts selected, so its row must show true.
        pref.edit().putBoolean("com.example.photos", true).commit();
        Activity main = StartApp.launch().get();
        MainActivityTest.click(main.getWindow().getDecorView(), "Select apps");
        ActivityController<SelectApp> controller =
                Robolectric.buildActivity(SelectApp.class, shadowOf(main).getNextStartedActivity()).setup();
        SelectApp activity = controller.get();
        String self = "calnovex.notificationforfitbit";
        // The app itself is listed too, labelled with its activity's class name. The expected
        // order follows the labels, ignoring case.
        assertEquals(Arrays.asList(self + ".MainActivity " + self + " false", "Chat com.example.chat false",
                "Mail com.example.mail false", "Photos com.example.photos true"), rows(activity));

        // After clicks on rows 0, 1 and 3, the check filter is expected to leave only Chat. The
        // app's own package is expected to be stored as false.
        clickBox(activity, 0);
        clickBox(activity, 1);
        clickBox(activity, 3);
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(R.id.checked));
        assertEquals(Arrays.asList("Chat com.example.chat true"), rows(activity));
        assertFalse(pref.getBoolean(self, true));
        // Choosing the same item a second time brings back all four rows.
        activity.onOptionsItemSelected(menu.findItem(R.id.checked));
        assertEquals(4, list(activity).getAdapter().getCount());

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
        // The choice is stored when the activity closes. Checked packages become true, and
        // unchecked ones are removed rather than stored as false, as Photos and Mail show.
        controller.pause().stop().destroy();
        assertTrue(pref.getBoolean("com.example.chat", false));
        assertFalse(pref.contains("com.example.photos"));
        assertFalse(pref.contains("com.example.mail"));
    }
}
