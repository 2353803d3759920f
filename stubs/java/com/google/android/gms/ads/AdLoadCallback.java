// Stand-in for the Google Mobile Ads SDK (not to be had here): loads always fail.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<T> {
    public void onAdLoaded(T ad) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
