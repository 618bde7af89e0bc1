// Stand-in for the ad SDK's adapter class: no ad service is rebuilt here. Requests use the class
// only as the key of its extras bundle.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
