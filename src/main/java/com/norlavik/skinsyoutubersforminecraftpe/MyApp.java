/*
 * Sets up process-wide state when the app starts and hands it out through static getters. onCreate
 * keeps the application context, installs the Picasso singleton, applies the saved night mode,
 * creates the AppOpenManager and starts the CheckNewSkins schedule on a worker thread. The order
 * matters: PreferencesManager reads getAppContext when it is first built, so mContext must be set
 * before anything reaches it. The image-loading lock is a static flag that the grid reads and the
 * fast scroller's hooks can flip.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.norlavik.skinsyoutubersforminecraftpe.data.managers.AppOpenManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.CheckNewSkins;
import com.squareup.picasso.Picasso;

import java.util.Locale;

public class MyApp extends Application implements Configuration.Provider {
    private static Context mContext;
    private static AppOpenManager mOpenAds;
    /**
     * While true (fast scroller dragged) the grid starts no image loads.
     */
    private static boolean mPicassoHolderLocker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: PreferencesManager's constructor, reached on the night-mode line below,
        // and getSharedPreferences both read this field and would get null without it.
        mContext = this;
        // Picasso throws if a singleton already exists, so this must run once and before any
        // Picasso.get() call.
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
        //Apply kept night or day mode
        AppCompatDelegate.setDefaultNightMode(PreferencesManager.getInstance().getCurrentNightMode());
        // The constructor registers lifecycle callbacks, so it must exist before MainActivity is
        // created, or no splash is added.
        mOpenAds = new AppOpenManager(this);

        //Daily new skins notification; startSchedule blocks, so not on the main thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                CheckNewSkins.Companion.startSchedule(WorkManager.getInstance(mContext));
            }
        }).start();
    }

    /**
     * WorkManager starts on demand with this configuration.
     */
    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        // Only WorkManager messages at INFO level or above reach the log.
        return new Configuration.Builder().setMinimumLoggingLevel(Log.INFO).build();
    }

    public static Context getAppContext() {
        return mContext;
    }

    /**
     * This is the default preferences file, not the MyConfig.DATABASE file that PreferencesManager
     * uses; RATE_US and CURRENT_AGE are kept here.
     */
    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(mContext);
    }

    /**
     * Russian device language picks the Yandex ads.
     */
    public static boolean getCheckRus() {
        // Only the language code is compared, so "ru" with any country matches.
        return Locale.getDefault().getLanguage().equals("ru");
    }

    public static AppOpenManager getOpenAds() {
        return mOpenAds;
    }

    public static boolean getPicassoHolderLocker() {
        return mPicassoHolderLocker;
    }

    public static void onPicassoHolderLocker() {
        mPicassoHolderLocker = true;
    }

    public static void offPicassoHolderLocker() {
        mPicassoHolderLocker = false;
    }
}
