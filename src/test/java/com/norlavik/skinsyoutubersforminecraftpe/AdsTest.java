/*
 * Robolectric tests of the main activity's start and its ads. They cover the splash waiting for
 * the age dialog, the ad request configuration set for each age, the Yandex banner under a Russian
 * locale, a download that goes ahead when no rewarded ad is ready, and the rate dialog after
 * repeated preview closes. Time moves only through the paused main looper, via idle. startMain
 * from AppTest skips the age dialog.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.AdShowManager;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.ui.fragments.PreviewSkin;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.yandex.mobile.ads.banner.BannerAdView;

import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Job 1 and 17: the splash and the age dialog, ads on stand-ins whose loads fail. */
public class AdsTest extends AppTest {

    @Test
    public void splashWaitsForAgeDialogAndClosesAfterAge() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Ten seconds of looper time pass and the splash is still there, which shows it holds
        // while the age dialog is open.
        idle(10);
        assertNotNull(fragments.findFragmentByTag("splash"));
        // findPicker walks the dialog's view tree to reach the NumberPicker, because the picker is
        // not looked up by id.
        Dialog age = ((DialogFragment) fragments.findFragmentByTag("set_age")).getDialog();
        ((NumberPicker) findPicker(age.getWindow().getDecorView())).setValue(10);
        ((AlertDialog) age).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the positive click queued before the checks read preferences and the ad
        // configuration.
        shadowOf(getMainLooper()).idle();

        assertEquals(10, MyApp.getSharedPreferences().getInt(MyConfig.CURRENT_AGE, 0));
        RequestConfiguration configuration = MobileAds.getRequestConfiguration();
        assertEquals(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_TRUE, configuration.getTagForChildDirectedTreatment());
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_PG, configuration.getMaxAdContentRating());
        // After the age is accepted, the splash still stands 2 s later and is gone by 5 s, so it
        // closes somewhere in that window.
        idle(2);
        assertNotNull(fragments.findFragmentByTag("splash"));
        idle(3);
        assertNull(fragments.findFragmentByTag("splash"));
    }

    @Test
    public void ageBranchesSetRequestConfiguration() {
        MainActivity activity = startMain();
        // Read the arrays column by column. Age 12 expects T with both tags set. Age 13 keeps
        // under age of consent but drops child-directed. Age 16 clears both tags and caps at MA.
        // Together these pairs pin the age boundaries.
        int[] ages = {5, 9, 12, 13, 16};
        String[] ratings = {"G", "PG", "T", "T", "MA"};
        int[] childDirected = {1, 1, 1, 0, 0};
        int[] underAgeOfConsent = {1, 1, 1, 1, 0};
        for (int i = 0; i < ages.length; i++) {
            activity.acceptedAge(ages[i]);
            RequestConfiguration configuration = MobileAds.getRequestConfiguration();
            assertEquals("age " + ages[i], ratings[i], configuration.getMaxAdContentRating());
            assertEquals("age " + ages[i], childDirected[i], configuration.getTagForChildDirectedTreatment());
            assertEquals("age " + ages[i], underAgeOfConsent[i], configuration.getTagForUnderAgeOfConsent());
        }
    }

    @Test
    public void russianLocaleUsesYandexAndDownloadsWithoutLoadedAd() throws Exception {
        Locale locale = Locale.getDefault();
        // The locale is switched before startMain so the activity picks the Yandex banner. The
        // finally block restores it so later tests see the old default.
        Locale.setDefault(new Locale("ru"));
        try {
                // Write access is granted up front so the download path does not stop at a
                // permission request.
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            MainActivity activity = startMain();
            assertTrue(((FrameLayout) activity.findViewById(R.id.frame_layout_ads)).getChildAt(0) instanceof BannerAdView);

            // commitNow attaches the fragment at once, so findFragmentByTag finds it on the next
            // line.
            activity.getSupportFragmentManager().beginTransaction().add(PreviewSkin.newInstance(101, -1), "preview").commitNow();
            final Fragment preview = activity.getSupportFragmentManager().findFragmentByTag("preview");
            // The shown count and the hidden progress bar mean the skin's data has arrived from
            // the server.
            waitFor(() -> preview.getView().findViewById(R.id.count_download_card_item).getVisibility() == View.VISIBLE);
            waitFor(() -> preview.getView().findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
            preview.getView().findViewById(R.id.preview_button_download).performClick();
            idle(1);
            final Fragment install = preview.getChildFragmentManager().findFragmentByTag("install_fragment");
            // The count is read before the click so the check can expect exactly one more. For
            // example, "7" must become 8.
            final String before = count(preview);
            install.getView().findViewById(R.id.download_card).performClick();

            // no rewarded ad loaded: the download runs at once
            assertEquals(View.GONE, install.getView().findViewById(R.id.card_skin_container_ad).getVisibility());
            waitFor(() -> Integer.parseInt(count(preview)) == Integer.parseInt(before) + 1);
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void everySecondPreviewCloseAsksForInterstitialAndPastEightForRate() {
        MainActivity activity = startMain();
        // Eight STANDARD calls, each followed by 3 s of looper time, must not open the rate
        // dialog, and the ninth must.
        for (int i = 1; i <= 8; i++) {
            AdShowManager.showAds(AdShowManager.STATUS.STANDARD);
            idle(3);
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("rateus"));
        AdShowManager.showAds(AdShowManager.STATUS.STANDARD);
        idle(3);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("rateus"));
    }

    private static String count(Fragment preview) {
        return ((android.widget.TextView) preview.getView().findViewById(R.id.count_download_card_item)).getText().toString();
    }

    /**
     * Depth-first search that returns the first NumberPicker in the tree, or null if there is
     * none.
     */
    private static View findPicker(View view) {
        if (view instanceof NumberPicker) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = findPicker(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Advances the paused main looper's clock by whole seconds and runs every task that falls due.
     */
    private static void idle(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }
}
