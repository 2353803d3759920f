// Stand-in for the Yandex Mobile Ads SDK (not to be had here): loads always fail.
package com.yandex.mobile.ads.nativeads;

import com.yandex.mobile.ads.common.AdRequestError;

public interface NativeAdLoadListener {
    void onAdLoaded(NativeAd nativeAd);

    void onAdFailedToLoad(AdRequestError adRequestError);
}
