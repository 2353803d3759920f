// Stand-in for the Google Mobile Ads SDK (not to be had here): loads always fail.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final AdListener mAdListener;
    private boolean mLoading;

    private AdLoader(AdListener adListener) {
        mAdListener = adListener;
    }

    public boolean isLoading() {
        return mLoading;
    }

    /**
     * Unlike the SDK, which requests ads, this always posts a failure to the main looper and
     * ignores the request and count.
     */
    public void loadAds(AdRequest adRequest, int maxNumberOfAds) {
        mLoading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                mLoading = false;
                if (mAdListener != null)
                    mAdListener.onAdFailedToLoad(new LoadAdError(3, "No ads here"));
            }
        });
    }

    public static class Builder {
        private AdListener mAdListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener adListener) {
            mAdListener = adListener;
            return this;
        }

        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(mAdListener);
        }
    }
}
