// Stand-in for the Google consent SDK (not to be had here): updates always fail, status stays UNKNOWN.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {
    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
