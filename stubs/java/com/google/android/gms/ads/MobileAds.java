// Stand-in for the Google Mobile Ads SDK (not to be had here): loads always fail.
package com.google.android.gms.ads;

public class MobileAds {
    private static RequestConfiguration sRequestConfiguration = new RequestConfiguration.Builder().build();

    public static RequestConfiguration getRequestConfiguration() {
        return sRequestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration requestConfiguration) {
        sRequestConfiguration = requestConfiguration;
    }
}
