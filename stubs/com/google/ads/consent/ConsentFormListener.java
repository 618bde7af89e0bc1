// Stand-in for the consent SDK's form callback: no consent service is rebuilt here.
// a() is called when the form has loaded, b() when it is shown.
package com.google.ads.consent;

public interface ConsentFormListener {
    void a();

    void b();

    void onConsentFormClosed(ConsentStatus consentStatus, Boolean userPrefersAdFree);

    void onConsentFormError(String errorDescription);
}
