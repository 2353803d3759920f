// Stand-in for the Google Mobile Ads SDK (not to be had here): loads always fail.
package com.google.android.gms.ads;

public class AdError {
    private final String mMessage;

    public AdError(int code, String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
