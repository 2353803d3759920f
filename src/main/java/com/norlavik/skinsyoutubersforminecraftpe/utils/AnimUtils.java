package com.norlavik.skinsyoutubersforminecraftpe.utils;

import android.view.View;
import android.widget.ImageView;

public class AnimUtils {

    /**
     * Shrinks the image view to nothing, swaps its image to drawableRes and grows it back.
     */
    public static void AnimZooming(final View view, final int drawableRes) {
        view.animate().scaleX(0f).scaleY(0f).setDuration(MyConfig.ANIM_ZOOM_TIME).withEndAction(new Runnable() {
            @Override
            public void run() {
                ((ImageView) view).setImageResource(drawableRes);
                view.animate().scaleX(1f).scaleY(1f).setDuration(MyConfig.ANIM_ZOOM_TIME);
            }
        });
    }
}
