// Stand-in for the Google Mobile Ads SDK (not to be had here): loads always fail.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
