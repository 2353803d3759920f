// Stand-in for the Yandex Mobile Ads SDK (not to be had here): loads always fail.
package com.yandex.mobile.ads.nativeads;

public interface NativeAdAssets {
    String getTitle();

    String getCallToAction();
}
