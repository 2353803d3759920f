// Stand-in for the Yandex Mobile Ads SDK (not to be had here): loads always fail.
package com.yandex.mobile.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.yandex.mobile.ads.common.AdRequest;

public class BannerAdView extends FrameLayout {
    public BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    // no ad and no listener to tell: the banner stays empty
    public void loadAd(AdRequest adRequest) {
    }
}
