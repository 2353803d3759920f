// Stand-in for the Yandex Mobile Ads SDK (not to be had here): loads always fail.
package com.yandex.mobile.ads.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.yandex.mobile.ads.common.AdRequestError;

public class NativeAdLoader {
    private NativeAdLoadListener mListener;

    public NativeAdLoader(Context context) {
    }

    public void setNativeAdLoadListener(NativeAdLoadListener listener) {
        mListener = listener;
    }

    /**
     * Unlike the SDK, this never loads: a set listener only gets a posted failure.
     */
    public void loadAd(NativeAdRequestConfiguration configuration) {
        final NativeAdLoadListener listener = mListener;
        if (listener == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdFailedToLoad(new AdRequestError(4, "No ads here"));
            }
        });
    }
}
