// Stand-in for the Yandex Mobile Ads SDK (not to be had here): loads always fail.
package com.yandex.mobile.ads.interstitial;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequest;
import com.yandex.mobile.ads.common.AdRequestError;

public class InterstitialAd {
    private InterstitialAdEventListener mListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setInterstitialAdEventListener(InterstitialAdEventListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the SDK, this never loads: the listener, if set, gets a posted failure.
     */
    public void loadAd(AdRequest adRequest) {
        final InterstitialAdEventListener listener = mListener;
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(new AdRequestError(4, "No ads here"));
            }
        });
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
