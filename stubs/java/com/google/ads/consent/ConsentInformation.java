// Stand-in for the Google consent SDK (not to be had here): updates always fail, status stays UNKNOWN.
package com.google.ads.consent;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    private static ConsentInformation sInstance;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (sInstance == null)
            sInstance = new ConsentInformation();
        return sInstance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, final ConsentInfoUpdateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailedToUpdateConsentInfo("No consent service here");
            }
        });
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.UNKNOWN;
    }
}
