// Stand-in for the Yandex Mobile Ads SDK (not to be had here): loads always fail.
package com.yandex.mobile.ads.common;

public class AdRequestError {
    private final String mDescription;

    public AdRequestError(int code, String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
