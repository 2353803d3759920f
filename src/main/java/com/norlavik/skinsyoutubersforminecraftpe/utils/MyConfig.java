/*
 * Holds the app's shared settings: refresh intervals, preference keys, server URLs, the skin
 * count, ad unit IDs and test device hashes. It also provides two helpers. One shortens large
 * counters, and the other builds the AdMob request. That request reads the CCPA flag from default
 * SharedPreferences and the GDPR consent status from the Consent SDK singleton.
 */
package com.norlavik.skinsyoutubersforminecraftpe.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyConfig {
    public static final long TIME_OF_UPDATE_HOURS = 12L;
    /**
     * 12 hours converted to milliseconds, giving 43,200,000.
     */
    public static final long TIME_OF_UPDATE = TimeUnit.HOURS.toMillis(TIME_OF_UPDATE_HOURS);
    /**
     * Twice the foreground interval, so 24 hours or 86,400,000 ms.
     */
    public static final long TIME_OF_UPDATE_BACKGROUND = TimeUnit.HOURS.toMillis(TIME_OF_UPDATE_HOURS*2);
    /**
     * Can be overridden by the "skins.server" system property. The value must end with a slash
     * because the paths below are appended without a separator.
     */
    public static final String ServerIp = System.getProperty("skins.server", "https://www.skinserver.example/");
    private static final String SAMSUNG_S10E = "A4616B9192AB893985439EDD83757E80";
    private static final String CUSTOM_TABLET_6_0 = "7A2E97422A8AE799E25A37053640FDA7";
    private static final String NEXUS_4 = "305EB9ACAEDDD73ECF56AC7DAA8FA302";
    private static final String HONOR_5A = "759B53076DC0544DEB7A80A185AD7A52";
    private static final String SONY_Z5 = "34E58D91305F4C6CECB5273F00AC1E08";
    public static final String CURRENT_AGE = "current_age";
    public static final String SHOW_AGE_DIALOG = "age_dialog";
    public static final String CCPA_DEFAULT = "ccpa_default";
    public static final String RATE_US = "rate_us";
    public static final long ANIM_ZOOM_TIME = 250;
    public static final String DATABASE = "Youtubers2021";
    public static final String API_PATH = "/project/api.php";
    public static final String URL_SKINS = ServerIp + "youtubers2021/b";
    public static final String URL_SKINS_PREVIEW = ServerIp + "youtubers2021/Skins2d/b";
    public static final int MAX_SKINS = 7287;
    public static final String ADVIEW_ADS_ID = "YOUR_ADMOB_BANNER_ID";


    public static final String INTERSTITIAL_ADS_1 = "YOUR_ADMOB_INTERSTITIAL_ID_1";
    public static final String INTERSTITIAL_ADS_2 = "YOUR_ADMOB_INTERSTITIAL_ID_2";
    public static final String INTERSTITIAL_ADS_3 = "YOUR_ADMOB_INTERSTITIAL_ID_3";



    public static final String YANDEX_BANNER = "YOUR_YANDEX_BANNER_ID";
    public static final String YANDEX_INTERSTITIAL = "YOUR_YANDEX_INTERSTITIAL_ID";
    public static final String YANDEX_NATIVE = "YOUR_YANDEX_NATIVE_ID";
    public static final String YANDEX_REWARDED = "YOUR_YANDEX_REWARDED_ID";


    public static final String NATIVE_ADS_1 = "YOUR_ADMOB_NATIVE_ID";
    public static final String OPEN_ADS = "YOUR_ADMOB_APP_OPEN_ID";
    public static final String REWARDED_AD = "YOUR_ADMOB_REWARDED_ID";


    /**
     * Values of 999 or less are truncated to a plain integer. Larger values are divided by the
     * highest power of 1000 that fits and get a suffix with at most one decimal. For example, 1500
     * gives log10 of about 3.18, divided by 3 that floors to 1, so 1.5 plus "K" becomes "1.5K".
     */
    public static String format(double counter) {
        if(counter <= 999){
            return String.valueOf((int) counter);
        }
        String[] suffix = new String[]{"", "K", "M", "B", "T", "P", "E"};
        // The exponent indexes the suffix array, which covers values up to index 6 ("E"). A value
        // just above 999, such as 999.5, gets index 0 and an empty suffix.
        int value = (int) Math.floor(Math.log10(counter) / Math.log10(1000));
        return String.format("%s%s", new DecimalFormat("#.#").format(counter / Math.pow(1000, value)), suffix[value]);
    }

    public static Bundle getNonPersonalizedAdsBundle() {
        Bundle extras = new Bundle();
        extras.putString("npa", "1");
        return extras;
    }

    /**
     * "rdp" set to 1 asks AdMob for restricted data processing under CCPA.
     */
    private static Bundle getCCPAAdsBundle(){
        Bundle extras = new Bundle();
        extras.putInt("rdp", 1);
        return extras;
    }

    public static List<String> getTestDevices(){
        List<String> ids = new ArrayList<>();
        ids.add(SAMSUNG_S10E);
        ids.add(CUSTOM_TABLET_6_0);
        ids.add(NEXUS_4);
        return ids;
    }

    /**
     * The CCPA preference is checked first and takes precedence over consent status. A
     * NON_PERSONALIZED consent adds "npa"="1". Any other status gets a plain request.
     */
    public static AdRequest getAds(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (preferences.getBoolean(CCPA_DEFAULT, false)) {
            return new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getCCPAAdsBundle())
                    .build();
        }
        ConsentStatus consentStatus = ConsentInformation.getInstance(context).getConsentStatus();
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            return new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, getNonPersonalizedAdsBundle())
                    .build();
        }
        return new AdRequest.Builder().build();
    }
}
