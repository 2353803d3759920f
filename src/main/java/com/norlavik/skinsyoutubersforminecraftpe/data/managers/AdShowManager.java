package com.norlavik.skinsyoutubersforminecraftpe.data.managers;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

/**
 * Asks MainActivity for a full screen ad: IMMEDIATELY shows one now, STANDARD counts toward one.
 */
public class AdShowManager {
    public enum STATUS {
        IMMEDIATELY,
        STANDARD
    }

    private static final MutableLiveData<STATUS> mShowAds = new MutableLiveData<>();

    public static void showAds(STATUS status) {
        mShowAds.setValue(status);
    }

    public static LiveData<STATUS> getShowAds() {
        return mShowAds;
    }

    public static void resetAds() {
        mShowAds.setValue(null);
    }
}
