// Stand-in for the ad SDK's full-screen ad: no ad service is rebuilt here. With no ad server it
// never loads, so a() (is it loaded) is always false and b() (show) has nothing to show.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * Empty in this stub, unlike the SDK, which requests an ad.
     */
    public void loadAd(AdRequest adRequest) {
    }

    public boolean a() {
        return false;
    }

    public void b() {
    }
}
