/*
 * Gives typed access to the root view and the three loading images of layout splash_loading. The
 * views are found once by id in the constructor, and only the static inflate builds an instance.
 * Because inflate passes no parent, the root's layout parameters take effect only once a parent
 * adds it.
 */
package com.norlavik.skinsyoutubersforminecraftpe.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.norlavik.skinsyoutubersforminecraftpe.R;

/**
 * View binding of layout splash_loading, written by hand as the build generates none.
 */
public final class SplashLoadingBinding {
    @NonNull
    private final View rootView;
    @NonNull
    public final ImageView addNewCommunityLoad1;
    @NonNull
    public final ImageView addNewCommunityLoad2;
    @NonNull
    public final ImageView addNewCommunityLoad3;

    private SplashLoadingBinding(@NonNull View rootView) {
        this.rootView = rootView;
        // findViewById returns null if the layout lacks an id, even though the fields are marked
        // non-null.
        addNewCommunityLoad1 = rootView.findViewById(R.id.add_new_community_load_1);
        addNewCommunityLoad2 = rootView.findViewById(R.id.add_new_community_load_2);
        addNewCommunityLoad3 = rootView.findViewById(R.id.add_new_community_load_3);
    }

    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static SplashLoadingBinding inflate(@NonNull LayoutInflater inflater) {
        return new SplashLoadingBinding(inflater.inflate(R.layout.splash_loading, null, false));
    }
}
