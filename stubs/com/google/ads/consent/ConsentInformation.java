// Stand-in for the consent SDK's status store: no consent server is asked. The status is the one
// the consent form last set, kept in this stand-in's own SharedPreferences, UNKNOWN until then.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private final SharedPreferences preferences;

    private ConsentInformation(Context context) {
        preferences = context.getSharedPreferences("consent information", Context.MODE_PRIVATE);
    }

    public static ConsentInformation getInstance(Context context) {
        // This stub builds a new object on every call, unlike the SDK's single shared instance.
        // The instances still agree because the status lives in SharedPreferences.
        return new ConsentInformation(context.getApplicationContext());
    }

    /** Answers later on the main thread, as a reply from a server would arrive. */
    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        final ConsentStatus consentStatus =
                ConsentStatus.valueOf(preferences.getString("status", ConsentStatus.UNKNOWN.name()));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onConsentInfoUpdated(consentStatus);
            }
        });
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString("status", consentStatus.name()).commit();
    }

    /** Whether the user may be where consent is asked for: nothing tells the location, so true. */
    public boolean e() {
        return true;
    }
}
