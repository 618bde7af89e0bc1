/*
 * Lets the user pick launchable apps and stores each choice in the "private preference"
 * SharedPreferences, keyed by package name. loadApps or loadCheckedApps queries the launcher
 * activities sorted by display name, then fills apps together with the static checkedStates array,
 * which matches apps index for index. AppAdapter shows that list and writes checkbox clicks
 * straight into checkedStates. saveSelection turns the array back into preferences, both when the
 * menu switches lists and in onDestroy. The app's own package is never stored as selected.
 */
package calnovex.notificationforfitbit.applist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import calnovex.notificationforfitbit.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectApp extends AppCompatActivity {

    /**
     * Indexed like apps, so checkedStates[i] is the checkbox of apps.get(i); both must be rebuilt
     * together, as loadApps and loadCheckedApps do.
     */
    static boolean[] checkedStates;
    List<AppInfo> apps;

    /**
     * Cached row views, stored as the row's tag so that recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView labelView;
        ImageView iconView;
        TextView packageNameView;
        CheckBox checkBox;
    }

    private static class AppAdapter extends ArrayAdapter<AppInfo> {
        private final LayoutInflater inflater;

        public AppAdapter(Context context, List<AppInfo> aInfo) {
            super(context, R.layout.app_list);
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            addAll(aInfo);
        }

        /**
         * A recycled view brings its holder through the tag. The checkbox state and the click
         * listener are reset on every bind because the row may have shown another position before.
         */
        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder viewHolder = new ViewHolder();
            if (view == null) {
                view = this.inflater.inflate(R.layout.app_list, parent, false);
                viewHolder.labelView = view.findViewById(R.id.label);
                viewHolder.iconView = view.findViewById(R.id.icon);
                viewHolder.packageNameView = view.findViewById(R.id.pname);
                viewHolder.checkBox = view.findViewById(R.id.checkBox);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            AppInfo info = getItem(position);
            viewHolder.labelView.setText(info.label);
            viewHolder.iconView.setImageDrawable(info.icon);
            viewHolder.packageNameView.setText(info.packageName);
            viewHolder.checkBox.setChecked(checkedStates[position]);
            // The listener captures this position, so a click updates the entry of the app the row
            // now shows.
            viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean isChecked = ((CheckBox) v).isChecked();

                    if (isChecked) {
                        checkedStates[position] = true;
                    } else {
                        checkedStates[position] = false;
                    }
                }
            });

            return view;
        }
    }

    private static class AppInfo {
        String label;
        Drawable icon;
        String packageName;
        boolean checked = false;
    }

    /**
     * Saves the current list's checkboxes first, because both loaders replace apps and
     * checkedStates and would otherwise drop unsaved clicks.
     */
    private void applySelection(boolean checked) {
        saveSelection();

        if (checked) {
            loadCheckedApps();
        } else {
            loadApps();
        }
        showAppList();
    }

    /**
     * Writes true for each checked entry and removes the key for each unchecked one, with the own
     * package written as false. A package with several launcher activities appears more than once,
     * and the last occurrence wins: checked at index 2 but unchecked at index 5 ends with the key
     * removed. When run from the checked-only list, apps not shown keep their stored values.
     */
    private void saveSelection() {
        SharedPreferences sharedPreferences = getSharedPreferences("private preference", MODE_PRIVATE);
        for (int i = 0; i < checkedStates.length; i++) {
            if (checkedStates[i]) {
                // This app itself is never stored as selected
                if ("calnovex.notificationforfitbit".equals(apps.get(i).packageName))
                    sharedPreferences.edit().putBoolean(apps.get(i).packageName, false).commit();
                else
                    sharedPreferences.edit().putBoolean(apps.get(i).packageName, true).commit();
            } else {
                sharedPreferences.edit().remove(apps.get(i).packageName).commit();
            }
        }
    }

    /**
     * Lists every launcher activity sorted by display name, with no filtering; an entry starts
     * checked only when its package is stored as true.
     */
    private void loadApps() {
        PackageManager manager = getPackageManager();
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
        Collections.sort(availableActivities, new ResolveInfo.DisplayNameComparator(manager));

        SharedPreferences sharedPreferences = getSharedPreferences("private preference", MODE_PRIVATE);
        // Sized to the query result so it stays parallel to apps; entries default to false.
        checkedStates = new boolean[availableActivities.size()];

        apps = new ArrayList<>();
        for (int i = 0; i < availableActivities.size(); i++) {
            AppInfo ai = new AppInfo();
            ai.label = availableActivities.get(i).loadLabel(manager).toString();
            ai.icon = availableActivities.get(i).loadIcon(manager);
            ai.packageName = availableActivities.get(i).activityInfo.packageName;

            if (sharedPreferences.getBoolean(ai.packageName, false)) {
                if ("calnovex.notificationforfitbit".equals(availableActivities.get(i).activityInfo.packageName))
                    ai.checked = false;
                else
                    ai.checked = true;

                checkedStates[i] = ai.checked;
            }

            apps.add(ai);
        }
    }

    /**
     * Runs the same launcher query as loadApps, but keeps only apps whose package is stored as
     * true, then marks every kept entry checked.
     */
    private void loadCheckedApps() {
        PackageManager manager = this.getPackageManager();
        Intent mainIntent = new Intent();
        mainIntent.setAction(Intent.ACTION_MAIN);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> availableActivities = manager.queryIntentActivities(mainIntent, PackageManager.MATCH_ALL);
        Collections.sort(availableActivities, new ResolveInfo.DisplayNameComparator(manager));

        SharedPreferences sharedPreferences = getSharedPreferences("private preference", MODE_PRIVATE);
        apps = new ArrayList<>();

        for (int i = 0; i < availableActivities.size(); i++) {
            AppInfo ai = new AppInfo();
            ai.label = availableActivities.get(i).loadLabel(manager).toString();
            ai.icon = availableActivities.get(i).loadIcon(manager);
            ai.packageName = availableActivities.get(i).activityInfo.packageName;

            if (sharedPreferences.getBoolean(ai.packageName, false)) {
                if ("calnovex.notificationforfitbit".equals(availableActivities.get(i).activityInfo.packageName))
                    ai.checked = false;
                else
                    ai.checked = true;

                apps.add(ai);
            }
        }

        // Sized after filtering, so the indexes follow the shorter list; for example, 3 saved apps
        // out of 40 launchers give an array of length 3.
        checkedStates = new boolean[apps.size()];
        for (int i = 0; i < apps.size(); i++) {
            checkedStates[i] = true;
        }
    }

    /**
     * Replaces the whole content view with a new ListView each time, so no adapter state survives
     * a list switch.
     */
    private void showAppList() {
        ListView appListView = new ListView(this);
        appListView.setAdapter(new AppAdapter(this, apps));

        setContentView(appListView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This layout is shown only until showAppList replaces it below.
        setContentView(R.layout.app_list);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loadApps();
        showAppList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.app_list_option, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Saves the checkbox state when the screen closes, including after finish() from the up
        // button.
        saveSelection();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            case R.id.checked:
                // The item's check state chooses the list: checked shows only saved apps and
                // unchecked shows all of them; each switch first saves the current list.
                item.setChecked(!item.isChecked());
                applySelection(item.isChecked());
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
