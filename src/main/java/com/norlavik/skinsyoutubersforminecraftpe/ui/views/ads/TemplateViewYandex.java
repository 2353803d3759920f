/*
 * Inflates a layout with two text views into this FrameLayout and fills them from a Yandex native
 * ad's assets. The constructor must run before setNativeAd, because it looks up the views that
 * setNativeAd writes into.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.views.ads;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.yandex.mobile.ads.nativeads.NativeAd;
import com.yandex.mobile.ads.nativeads.NativeAdAssets;

/**
 * Shows a Yandex native ad's title and call to action.
 */
public class TemplateViewYandex extends FrameLayout {
    private TextView mTitle;
    private TextView mCallToAction;

    public TemplateViewYandex(Context context) {
        super(context);
        // Passing true for attachToRoot makes the inflated views children of this frame, so
        // findViewById on this view can reach them.
        LayoutInflater.from(context).inflate(R.layout.yandex_native, this, true);
        mTitle = findViewById(R.id.yandex_native_title);
        mCallToAction = findViewById(R.id.yandex_native_call_to_action);
    }

    public void setNativeAd(NativeAd nativeAd) {
        NativeAdAssets assets = nativeAd.getAdAssets();
        mTitle.setText(assets.getTitle());
        mCallToAction.setText(assets.getCallToAction());
    }
}
