// Stand-in for the Google consent SDK (not to be had here): updates always fail, status stays UNKNOWN.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
