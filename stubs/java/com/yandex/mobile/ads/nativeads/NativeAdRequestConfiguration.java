// Stand-in for the Yandex Mobile Ads SDK (not to be had here): loads always fail.
package com.yandex.mobile.ads.nativeads;

public class NativeAdRequestConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public NativeAdRequestConfiguration build() {
            return new NativeAdRequestConfiguration();
        }
    }
}
