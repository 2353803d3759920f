// Stand-in for the Google Mobile Ads SDK (not to be had here): loads always fail.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Carries the builder's values unchanged; unlike the SDK class, it has no getTestDeviceIds(), so
 * the test device list can only be read back through toBuilder().
 */
public class RequestConfiguration {
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE = 0;
    public static final int TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE = 1;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE = 0;
    public static final int TAG_FOR_UNDER_AGE_OF_CONSENT_TRUE = 1;
    public static final String MAX_AD_CONTENT_RATING_G = "G";
    public static final String MAX_AD_CONTENT_RATING_PG = "PG";
    public static final String MAX_AD_CONTENT_RATING_T = "T";
    public static final String MAX_AD_CONTENT_RATING_MA = "MA";

    private final int mTagForChildDirectedTreatment, mTagForUnderAgeOfConsent;
    private final String mMaxAdContentRating;
    private final List<String> mTestDeviceIds;

    private RequestConfiguration(Builder builder) {
        mTagForChildDirectedTreatment = builder.mTagForChildDirectedTreatment;
        mTagForUnderAgeOfConsent = builder.mTagForUnderAgeOfConsent;
        mMaxAdContentRating = builder.mMaxAdContentRating;
        mTestDeviceIds = builder.mTestDeviceIds;
    }

    public int getTagForChildDirectedTreatment() {
        return mTagForChildDirectedTreatment;
    }

    public int getTagForUnderAgeOfConsent() {
        return mTagForUnderAgeOfConsent;
    }

    public String getMaxAdContentRating() {
        return mMaxAdContentRating;
    }

    public Builder toBuilder() {
        return new Builder()
                .setTagForChildDirectedTreatment(mTagForChildDirectedTreatment)
                .setTagForUnderAgeOfConsent(mTagForUnderAgeOfConsent)
                .setMaxAdContentRating(mMaxAdContentRating)
                .setTestDeviceIds(mTestDeviceIds);
    }

    public static class Builder {
        // -1 and null mean unset
        private int mTagForChildDirectedTreatment = -1, mTagForUnderAgeOfConsent = -1;
        private String mMaxAdContentRating;
        private List<String> mTestDeviceIds = new ArrayList<>();

        /**
         * Stores any int, whereas the SDK's builder accepts only -1, 0 or 1 here.
         */
        public Builder setTagForChildDirectedTreatment(int tag) {
            mTagForChildDirectedTreatment = tag;
            return this;
        }

        public Builder setTagForUnderAgeOfConsent(int tag) {
            mTagForUnderAgeOfConsent = tag;
            return this;
        }

        public Builder setMaxAdContentRating(String rating) {
            mMaxAdContentRating = rating;
            return this;
        }

        public Builder setTestDeviceIds(List<String> ids) {
            mTestDeviceIds = ids;
            return this;
        }

        public RequestConfiguration build() {
            return new RequestConfiguration(this);
        }
    }
}
