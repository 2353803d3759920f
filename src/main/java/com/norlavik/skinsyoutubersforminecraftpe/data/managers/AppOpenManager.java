/*
 * Adds a splash over MainActivity and, when asked, covers it with an app-open ad. Registering for
 * activity lifecycle callbacks lets onActivityCreated add a SplashFragment under the "splash" tag
 * whenever MainActivity is freshly created. showAdIfAvailable loads an ad, and the load callback
 * looks the splash up by that same tag. If the splash is still there, the callback stops it from
 * dismissing itself and shows the ad, and the splash then closes once the ad appears or fails.
 * mAppOpenAd holds the loaded ad until the ad is dismissed, a load fails or destroyAds clears it.
 * The other lifecycle callbacks do nothing.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.ui.fragments.SplashFragment;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * App-open ad: a fresh start of MainActivity is covered by the splash, which closes itself on its
 * countdown, or once a loaded app-open ad is on screen.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    /**
     * Used both to add the splash and to find it again when the ad loads, so the two must match.
     */
    private static final String SPLASH = "splash";

    private AppOpenAd mAppOpenAd;

    public AppOpenManager(Application application) {
        application.registerActivityLifecycleCallbacks(this);
    }

    public void destroyAds() {
        mAppOpenAd = null;
    }

    public void showAdIfAvailable(final Activity activity) {
        // Each call starts a new load, and the result arrives later in the callback, when the
        // splash may already be gone. The activity must be a FragmentActivity, because the
        // callback casts it to one.
        AppOpenAd.load(activity, MyConfig.OPEN_ADS, MyConfig.getAds(activity), AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
            @Override
            public void onAdLoaded(AppOpenAd appOpenAd) {
                mAppOpenAd = appOpenAd;
                final SplashFragment splash = (SplashFragment) ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(SPLASH);
                // If the splash has already closed on its countdown or the activity is finishing,
                // the ad is stored but not shown.
                if (splash == null || activity.isFinishing())
                    return;
                //Splash waits for the ad and closes once it is on screen
                splash.blockDismiss();
                // The callback is attached before show so that the splash hears about the ad
                // appearing or failing.
                mAppOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdShowedFullScreenContent() {
                        splash.dismissWhenShowingOpenAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        // A failed show also dismisses the splash, so a blocked splash never stays
                        // on screen.
                        splash.dismissWhenShowingOpenAd();
                    }

                    @Override
                    public void onAdDismissedFullScreenContent() {
                        mAppOpenAd = null;
                    }
                });
                mAppOpenAd.show(activity);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                mAppOpenAd = null;
            }
        });
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, Bundle savedInstanceState) {
        // A saved state means the activity is being recreated, and the fragment manager brings
        // back the splash it already had, so adding another would stack two.
        // commitAllowingStateLoss avoids an exception if the state has already been saved.
        if (savedInstanceState == null && activity instanceof MainActivity) {
            ((MainActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(new SplashFragment(), SPLASH)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
