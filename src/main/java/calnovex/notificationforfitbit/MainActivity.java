/*
 * Runs the main screen. It asks the Google consent SDK for the user's ad consent, shows banner and
 * interstitial ads, and hosts buttons that open the app picker, the settings list, the system
 * notification-listener settings, or start a test notification. The consent result is kept as the
 * "consentStatus" boolean in the "private preference" SharedPreferences, and each ad request is
 * built from that value through buildAdRequest and AdRequestFactory. The same file holds the
 * "notification" flag, which the switch and onClickL1 keep in step.
 */
package calnovex.notificationforfitbit;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentFormListener;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import calnovex.notificationforfitbit.applist.SelectApp;
import calnovex.notificationforfitbit.notification.SendNotificationService;
import calnovex.notificationforfitbit.setting.SettingList;
import calnovex.notificationforfitbit.sms.SmsReceiver;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;

public class MainActivity extends AppCompatActivity {
    /**
     * Created anew in each onResume and unregistered in onPause, so the two callbacks must stay
     * paired.
     */
    SmsReceiver smsReceiver = null;
    IntentFilter smsIntentFilter;
    private Switch notificationSwitch;
    private AdView adView;
    private Timer timer = new Timer();
    private InterstitialAd interstitialAd = null;

    /**
     * Every caller of createConsentForm assigns this field before using the form, because the
     * listener's a() callback reaches the form through this field and not through a local.
     */
    private ConsentForm consentForm;

    /**
     * Uses the home_page string as the privacy URL; if that string is not a valid URL, the
     * exception is printed and null goes to the builder.
     */
    private ConsentForm createConsentForm(Context context) {

        URL privacyUrl = null;

        try {

            privacyUrl = new URL(getResources().getString(R.string.home_page));

        } catch (MalformedURLException e) {

            e.printStackTrace();

        }

        return new ConsentForm.Builder(context, privacyUrl)

                .withListener(new ConsentFormListener() {

                    @Override

                    public void a() {

                        consentForm.b();

                    }

                    @Override

                    public void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree) {

                        SharedPreferences sharedPreferences = getSharedPreferences("private preference", MODE_PRIVATE);

                        // A status other than PERSONALIZED or NON_PERSONALIZED leaves the stored
                        // flag unchanged, so buildAdRequest keeps the previous value, which
                        // defaults to non-personalized where consent is asked for.
                        switch (consentStatus) {
                            // A stored true means personalized, which is the value buildAdRequest
                            // hands straight to AdRequestFactory.
                            case PERSONALIZED:
                                sharedPreferences.edit().putBoolean("consentStatus", true).commit();
                                break;
                            case NON_PERSONALIZED:
                                sharedPreferences.edit().putBoolean("consentStatus", false).commit();
                                break;
                        }

                        // Both the banner and the interstitial are reloaded so the new choice
                        // takes effect at once; onCreate assigns adView and interstitialAd.
                        adView.loadAd(buildAdRequest());
                        // Reload ads.
                        interstitialAd.loadAd(buildAdRequest());
                    }

                    @Override

                    public void onConsentFormError(String errorDescription) {

                    }

                    @Override

                    public void b() {

                    }

                })

                .a()

                .b()

                .build();

    }

    /**
     * Fetches the consent status for the site_id publisher id asynchronously. A form is built and
     * a() is called on it only when ConsentInformation.e() is true and the status is UNKNOWN;
     * known statuses and failures do nothing.
     */
    public void requestConsentInfo() {

        ConsentInformation consentInformation = ConsentInformation.getInstance(this);

        String[] publisherIds = {getResources().getString(R.string.site_id)};

        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override

            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                if (ConsentInformation.getInstance(MainActivity.this.getApplicationContext()).e()) {

                    switch (consentStatus) {
                        case UNKNOWN:

                            consentForm = createConsentForm(MainActivity.this);
                            consentForm.a();
                            break;

                        case NON_PERSONALIZED:

                            break;

                        case PERSONALIZED:

                            break;

                    }

                }

            }

            @Override

            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }

        });

    }

    /**
     * If "consentStatus" was never written, the request is built as personalized only where no
     * consent is asked for.
     */
    public AdRequest buildAdRequest() {
        SharedPreferences sharedPreferences = getSharedPreferences("private preference", MODE_PRIVATE);
        // The stored boolean goes straight to createAdRequest: true gives a plain request and
        // false adds the npa extra. For example, after the user picks NON_PERSONALIZED, the stored
        // false yields a non-personalized request.
        return AdRequestFactory.createAdRequest(sharedPreferences.getBoolean("consentStatus",
                !ConsentInformation.getInstance(getApplicationContext()).e()));
    }

    /**
     * Writes the inverse of the current switch state, then flips the switch. setChecked fires the
     * listener set in onCreate, which writes the same value again, so both paths agree. Example:
     * if the switch is on, a click stores false and turns the switch off.
     */
    public void onClickL1(View view) {
        SharedPreferences sharedPreferences = getSharedPreferences("private preference", MODE_PRIVATE);
        if (notificationSwitch.isChecked())
            sharedPreferences.edit().putBoolean("notification", false).commit();
        else
            sharedPreferences.edit().putBoolean("notification", true).commit();

        notificationSwitch.setChecked(notificationSwitch.isChecked() ? false : true);
    }

    public void onClickTestNotification(View view) {
        // When interstitialAd.a() is true, b() is called on it before anything else happens; the
        // same check comes first in each navigation handler below.
        if (interstitialAd.a()) {
            interstitialAd.b();
        }

        Intent intent = new Intent(this, SendNotificationService.class);
        intent.putExtra("title", "Notification for Fitbit");
        intent.putExtra("msg", "Test");
        // The delay travels as a String extra, not an int, so it has to be read back with a String
        // getter.
        intent.putExtra("delay", "20000");
        this.startService(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_main);

        // The consent request completes asynchronously, so the first banner and interstitial
        // requests below may use an earlier stored "consentStatus" or the default from
        // buildAdRequest.
        requestConsentInfo();

        MobileAds.initialize(this, getResources().getString(R.string.app_id));
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.VISIBLE);

        adView.loadAd(buildAdRequest());

        // interstitialAd is non-null only from here on, and the click handlers and the
        // consent-form callback dereference it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.interstitialAdvertising_id));
        interstitialAd.loadAd(buildAdRequest());

        notificationSwitch = findViewById(R.id.switch1);
        SharedPreferences sharedPreferences = getSharedPreferences("private preference", MODE_PRIVATE);
        // The state is set before the listener is attached, so this initial load does not write
        // back to preferences; the default is off.
        notificationSwitch.setChecked(sharedPreferences.getBoolean("notification", false));
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    getSharedPreferences("private preference", MODE_PRIVATE)
                            .edit().putBoolean("notification", true).commit();
                else
                    getSharedPreferences("private preference", MODE_PRIVATE)
                            .edit().putBoolean("notification", false).commit();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());

        // The options menu is inflated only when ConsentInformation.e() is true; otherwise the
        // activity has no menu items.
        if (consentInformation.e()) {

            getMenuInflater().inflate(R.menu.main_option, menu);

        }

        return true;

    }


    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        timer.cancel();

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        ConsentInformation consentInformation = ConsentInformation.getInstance(getApplicationContext());

        // Any selected item rebuilds the consent form and calls a() on it when
        // ConsentInformation.e() is true; the item id is not checked.
        if (consentInformation.e()) {

            consentForm = createConsentForm(this);

            consentForm.a();

        }

        return true;

    }

    @Override
    protected void onPause() {
        if (adView != null)
            adView.pause();

        super.onPause();
        // Pairs with registerReceiver in onResume; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(smsReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null)
            adView.resume();

        // A fresh receiver on each resume is the same instance that the next onPause unregisters.
        smsReceiver = new SmsReceiver();
        smsIntentFilter = new IntentFilter();
        smsIntentFilter.addAction("com.example.sms3.ACTION_RECEIVED");
        registerReceiver(smsReceiver, smsIntentFilter);
    }

    public void onSelectApp(View view) {
        if (interstitialAd.a()) {
            interstitialAd.b();
        }

        Intent intent = new Intent(this, SelectApp.class);
        startActivity(intent);
    }

    public void onSetting(View view) {
        if (interstitialAd.a()) {
            interstitialAd.b();
        }

        Intent intent = new Intent(this, SettingList.class);
        startActivity(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        adView.setVisibility(View.VISIBLE);
        // The banner is reloaded each time the activity becomes visible, on top of the load in
        // onCreate.
        adView.loadAd(buildAdRequest());
    }

    public void showNotificationAccessSettingMenu(View view) {
        if (interstitialAd.a()) {
            interstitialAd.b();
        }

        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
        startActivity(intent);
    }
}
