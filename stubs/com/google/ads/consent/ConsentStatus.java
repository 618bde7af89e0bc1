// Stand-in for the consent SDK's status: no consent service is rebuilt here.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
