// Stand-in for the Google Mobile Ads SDK (not to be had here): loads always fail.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class AdRequest {
    private final Map<Class<?>, Bundle> mExtras;

    private AdRequest(Map<Class<?>, Bundle> extras) {
        mExtras = extras;
    }

    public Bundle getNetworkExtrasBundle(Class<?> adapterClass) {
        return mExtras.get(adapterClass);
    }

    public static class Builder {
        private final Map<Class<?>, Bundle> mExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            mExtras.put(adapterClass, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(mExtras);
        }
    }
}
