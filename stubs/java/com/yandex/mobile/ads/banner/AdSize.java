// Stand-in for the Yandex Mobile Ads SDK (not to be had here): loads always fail.
package com.yandex.mobile.ads.banner;

public class AdSize {
    private AdSize() {
    }

    public static AdSize stickySize(int width) {
        return new AdSize();
    }
}
