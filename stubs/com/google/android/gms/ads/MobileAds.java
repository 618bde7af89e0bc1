// Stand-in for the ad SDK's entry point: no ad service is rebuilt here, so there is nothing to
// initialize.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing here, unlike the SDK's initialize.
     */
    public static void initialize(Context context, String applicationId) {
    }
}
