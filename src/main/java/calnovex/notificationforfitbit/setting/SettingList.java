/*
 * Settings screen for the filters that GetNotificationService applies, with every change committed
 * straight to the "private preference" SharedPreferences. Seven weekday checkboxes write week1 to
 * week7 (Sunday to Saturday). A switch writes "fromToSwith" and enables or disables two buttons,
 * which use time pickers to store "fromTime" and "toTime" as zero-padded "HH:mm". onCreate
 * restores each widget from the stored values before it attaches the listeners, so restoring does
 * not write anything back. A banner ad is loaded with a consent-based request and is paused,
 * resumed and destroyed along with the activity.
 */
package calnovex.notificationforfitbit.setting;

import android.app.TimePickerDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TimePicker;

import com.google.ads.consent.ConsentInformation;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import calnovex.notificationforfitbit.AdRequestFactory;
import calnovex.notificationforfitbit.R;

import java.util.Calendar;

public class SettingList extends AppCompatActivity {

    Switch timeSwitch;
    CheckBox sundayBox;
    CheckBox mondayBox;
    CheckBox tuesdayBox;
    CheckBox wednesdayBox;
    CheckBox thursdayBox;
    CheckBox fridayBox;
    CheckBox saturdayBox;
    /**
     * The from and to buttons are enabled only while timeSwitch is checked.
     */
    Button fromButton;
    Button toButton;
    private AdView adView;


    OnClickListener dayClickListener = (new OnClickListener() {

        @Override
        public void onClick(View v) {
            // By the time onClick runs the checkbox has already toggled, so isChecked() is the new
            // state that gets stored.
            CheckBox chk = (CheckBox)v;
            // Each case's key number equals Calendar.DAY_OF_WEEK for that day, for example Monday
            // gives 2 and so "week2".
            SharedPreferences pref = getSharedPreferences("private preference", MODE_PRIVATE);
            switch (chk.getId()){
                case R.id.schedule_su:
                    pref.edit().putBoolean("week1", chk.isChecked()).commit();
                    break;
                case R.id.schedule_mo:
                    pref.edit().putBoolean("week2", chk.isChecked()).commit();
                    break;
                case R.id.schedule_tu:
                    pref.edit().putBoolean("week3", chk.isChecked()).commit();
                    break;
                case R.id.schedule_we:
                    pref.edit().putBoolean("week4", chk.isChecked()).commit();
                    break;
                case R.id.schedule_th:
                    pref.edit().putBoolean("week5", chk.isChecked()).commit();
                    break;
                case R.id.schedule_fr:
                    pref.edit().putBoolean("week6", chk.isChecked()).commit();
                    break;
                case R.id.schedule_sa:
                    pref.edit().putBoolean("week7", chk.isChecked()).commit();
                    break;
            }

        }
    });

    /**
     * Dereferences both buttons, so it may only be called once they have been found in onCreate.
     */
    private void setTimeButtonsEnabled(boolean flag){
        fromButton.setEnabled(flag);toButton.setEnabled(flag);}

    /**
     * Without a stored "consentStatus" the request is built as personalized only where no consent
     * is asked for, as MainActivity builds it.
     */
    public AdRequest buildAdRequest() {
        SharedPreferences pref = getSharedPreferences("private preference", MODE_PRIVATE);
        return AdRequestFactory.createAdRequest(pref.getBoolean("consentStatus",
                !ConsentInformation.getInstance(getApplicationContext()).e()));
    }

    // 時間指定スイッチの状態を反転させる
    public void onClickL1(View v) {
        SharedPreferences pref = getSharedPreferences("private preference", MODE_PRIVATE);
        // setChecked also fires the change listener set in onCreate, which commits the same value
        // and sets the buttons again.
        if(timeSwitch.isChecked())
        {
            pref.edit().putBoolean("fromToSwith",false).commit();
            timeSwitch.setChecked(false);
            setTimeButtonsEnabled(false);
        }
        else
        {
            pref.edit().putBoolean("fromToSwith", true).commit();
            timeSwitch.setChecked(true);
            setTimeButtonsEnabled(true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings);

        adView = findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);

        adView.loadAd(buildAdRequest());

        // The Up arrow is handled in onOptionsItemSelected by closing this screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        SharedPreferences pref = this.getSharedPreferences("private preference", MODE_PRIVATE);
        sundayBox = findViewById(R.id.schedule_su);
        // Unset days default to checked, which matches the true default GetNotificationService
        // uses.
        sundayBox.setChecked(pref.getBoolean("week1", true));
        mondayBox = findViewById(R.id.schedule_mo);
        mondayBox.setChecked(pref.getBoolean("week2", true));
        tuesdayBox = findViewById(R.id.schedule_tu);
        tuesdayBox.setChecked(pref.getBoolean("week3", true));
        wednesdayBox = findViewById(R.id.schedule_we);
        wednesdayBox.setChecked(pref.getBoolean("week4", true));
        thursdayBox = findViewById(R.id.schedule_th);
        thursdayBox.setChecked(pref.getBoolean("week5", true));
        fridayBox = findViewById(R.id.schedule_fr);
        fridayBox.setChecked(pref.getBoolean("week6", true));
        saturdayBox = findViewById(R.id.schedule_sa);
        saturdayBox.setChecked(pref.getBoolean("week7", true));
        findViewById(R.id.schedule_su).setOnClickListener(dayClickListener);
        findViewById(R.id.schedule_mo).setOnClickListener(dayClickListener);
        findViewById(R.id.schedule_tu).setOnClickListener(dayClickListener);
        findViewById(R.id.schedule_we).setOnClickListener(dayClickListener);
        findViewById(R.id.schedule_th).setOnClickListener(dayClickListener);
        findViewById(R.id.schedule_fr).setOnClickListener(dayClickListener);
        findViewById(R.id.schedule_sa).setOnClickListener(dayClickListener);

        timeSwitch = findViewById(R.id.schedule_time_switch1);
        // Restored before the listener is attached, so loading the saved state does not trigger a
        // write.
        timeSwitch.setChecked(pref.getBoolean("fromToSwith", false));
        timeSwitch.setOnCheckedChangeListener((new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    SharedPreferences pref = getSharedPreferences("private preference", MODE_PRIVATE);
                    pref.edit().putBoolean("fromToSwith",true).commit();
                    setTimeButtonsEnabled(true);
                }else{
                    SharedPreferences pref = getSharedPreferences("private preference", MODE_PRIVATE);
                    pref.edit().putBoolean("fromToSwith",false).commit();
                    setTimeButtonsEnabled(false);
                }

            }
        }));

        fromButton = findViewById(R.id.from_button);
        toButton = findViewById(R.id.to_button);

        // Must follow the two findViewById calls above, or setTimeButtonsEnabled would dereference
        // null buttons.
        setTimeButtonsEnabled(timeSwitch.isChecked());
        // "00:00" is only a display default; nothing is stored until a time is actually picked.
        fromButton.setText(pref.getString("fromTime", "00:00"));
        toButton.setText(pref.getString("toTime","00:00"));


        fromButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The picker opens at the current clock time, not at the stored time.
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        SettingList.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                // %02d pads to two digits, for example 7 and 5 become "07:05", the
                                // form GetNotificationService splits on ":".
                                String hourD = String.format("%02d", hourOfDay);
                                String min = String.format("%02d", minute);
                                String time = hourD + ":" + min;
                                fromButton.setText(time);
                                // commit() writes synchronously, so the listener service sees the
                                // new start time as soon as this returns.
                                getSharedPreferences("private preference", MODE_PRIVATE).edit().putString("fromTime", time).commit();
                            }
                        },
                        hour,
                        minute,
                        true);
                timePickerDialog.setTitle("開始時間選択");
                timePickerDialog.show();

            }
        });

        toButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Calendar calendar = Calendar.getInstance();
                int hour = calendar.get(Calendar.HOUR_OF_DAY);
                int minute = calendar.get(Calendar.MINUTE);

                // Works the same way as the start picker but stores "toTime"; an end earlier than
                // the start means the window runs past midnight.
                TimePickerDialog timePickerDialog = new TimePickerDialog(
                        SettingList.this,
                        new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                String hourD = String.format("%02d", hourOfDay);
                                String min = String.format("%02d", minute);
                                String time = hourD + ":" + min;
                                toButton.setText(time);
                                getSharedPreferences("private preference", MODE_PRIVATE).edit().putString("toTime", time).commit();
                            }
                        },
                        hour,
                        minute,
                        true);
                timePickerDialog.setTitle("終了時間選択");
                timePickerDialog.show();
            }
        });

    }

    @Override
    protected void onDestroy() {
        // Releases the ad view before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // Returns true for the Up arrow after finishing; any other item returns false, so it
            // is not consumed here.
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }

    @Override
    protected void onPause() {
        if (adView != null) {
            // The ad is paused before super.onPause and resumed only after super.onResume.
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        adView.setVisibility(View.VISIBLE);

        // Requests a fresh ad each time the activity becomes visible, and rebuilds the request so
        // any updated consent status is picked up.
        adView.loadAd(buildAdRequest());
    }

}
