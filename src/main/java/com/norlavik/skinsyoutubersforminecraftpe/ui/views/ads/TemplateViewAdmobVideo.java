/*
 * Wraps an AdMob native ad in a themed frame that shows only a headline, a call-to-action and a
 * media view. Every constructor runs init, which inflates the layout into this view, caches the
 * child views and tints them with one color taken from the current theme. setNativeAd relies on
 * those cached views: it registers them with the NativeAdView, fills them from the ad and then
 * hands over the ad.
 */
package com.norlavik.skinsyoutubersforminecraftpe.ui.views.ads;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.graphics.drawable.DrawableCompat;

import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.card.MaterialCardView;

public class TemplateViewAdmobVideo extends FrameLayout {

    private TextView primaryView;
    private NativeAdView nativeAdView;
    private AppCompatTextView callToActionView;
    private MediaView mediaView;
    private MaterialCardView frameView;


    public TemplateViewAdmobVideo(Context context) {
        super(context);
        init();
    }

    public TemplateViewAdmobVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TemplateViewAdmobVideo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * True when the store text is non-empty and the advertiser text is null or empty.
     */
    private boolean adHasOnlyStore(NativeAd nativeAd) {
        String store = nativeAd.getStore();
        String advertiser = nativeAd.getAdvertiser();
        return (!TextUtils.isEmpty(store) && TextUtils.isEmpty(advertiser));
    }

    public void setNativeAd(NativeAd ad) {
        String headline = ad.getHeadline();
        String cta = ad.getCallToAction();
        MediaContent mediaContent = ad.getMediaContent();

        // The asset views are registered before nativeAdView.setNativeAd, so the SDK can attach
        // click handling and impression tracking to them.
        nativeAdView.setCallToActionView(callToActionView);
        nativeAdView.setHeadlineView(primaryView);
        nativeAdView.setMediaView(mediaView);

        mediaView.setMediaContent(mediaContent);


        callToActionView.setText(cta);
        primaryView.setText(headline);

        nativeAdView.setNativeAd(ad);
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.admob_native_video, this);
        nativeAdView = findViewById(R.id.native_ad_view);
        primaryView = findViewById(R.id.primary);
        callToActionView = findViewById(R.id.cta_video);
        mediaView = findViewById(R.id.ad_media);
        frameView = findViewById(R.id.container_ads_frame);

        // One theme color drives the badge background and text, the card stroke, the headline and
        // the call-to-action, so all of them follow the theme.
        int color = resolveColor(R.attr.colorDarkTheme);

        // Wrapping lets DrawableCompat apply the tint across API levels.
        Drawable wrappedDrawable = DrawableCompat.wrap(AppCompatResources.getDrawable(getContext(),R.drawable.gnt_rounded_corners_shape));
        DrawableCompat.setTint(wrappedDrawable,color);

        TextView adMsg = findViewById(R.id.ad_notification_view);
        adMsg.setBackground(wrappedDrawable);

        adMsg.setTextColor(color);
        frameView.setStrokeColor(color);
        primaryView.setTextColor(color);
        callToActionView.setTextColor(color);

        //underline text
        callToActionView.setPaintFlags(callToActionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    /**
     * resolveAttribute follows references because its last argument is true, so data holds the
     * final color value rather than a resource id.
     */
    private int resolveColor(int attr) {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(attr, typedValue, true);
        return typedValue.data;
    }

}
