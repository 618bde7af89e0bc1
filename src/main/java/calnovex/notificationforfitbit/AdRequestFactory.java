/*
 * Builds an AdMob AdRequest: a plain one when the caller passes true, or one carrying the "npa"
 * extra for non-personalized ads when it passes false.
 */
package calnovex.notificationforfitbit;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public class AdRequestFactory {
    public static AdRequest createAdRequest(boolean isPersonalized) {
        AdRequest.Builder builder;

        if (isPersonalized) {
            builder = new AdRequest.Builder();
        } else {
            Bundle extras = new Bundle();
            // AdMob reads "npa" set to "1" as a request for non-personalized ads.
            extras.putString("npa", "1");
            builder = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
        return builder.build();
    }
}
