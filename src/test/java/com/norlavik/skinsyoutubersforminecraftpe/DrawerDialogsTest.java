/*
 * Drives MainActivity's drawer items that open dialogs and checks what each dialog does to
 * preferences, the theme or the started store intent: the instructions photo pager, the
 * night-theme switch, the age picker, the rate prompt and the back-press exit dialog. Dialogs are
 * looked up by fragment tag through dialog(), and press() clicks an AlertDialog button, then runs
 * the looper for a second so the dismissal and its follow-up work settle. Several tests start the
 * activity twice to check that a choice lasts across starts. The night test also clears
 * AppCompat's static delegate set and restarts the app.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 11-14: instructions gallery, theme switch, age dialog, rate dialog. */
public class DrawerDialogsTest extends DrawerTestBase {

    /**
     * Returns null once the dialog has been dismissed and removed, which the tests use as their
     * check that it closed.
     */
    private DialogFragment dialog(String tag) {
        return (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Throws if the tagged dialog is gone or is not an AlertDialog; the one-second idle lets the
     * dismissal and any started activity reach the fragment manager and the shadow.
     */
    private void press(String tag, int button) {
        ((AlertDialog) dialog(tag).getDialog()).getButton(button).performClick();
        idle(1);
    }

    @Test
    public void instructionsPageThroughSevenImages() throws Exception {
        start();
        tap("mDrawerInstructions");
        ViewPager2 pager = dialog("preview_photo").requireView().findViewById(R.id.photo_pager);
        // The gallery holds exactly seven pages.
        assertEquals(7, pager.getAdapter().getItemCount());
        // Each page is shown without smooth scrolling, and the test waits until its holder exists
        // and its ImageView has a drawable, so every image must really load, not only be counted.
        for (int i = 0; i < 7; i++) {
            pager.setCurrentItem(i, false);
            // The lambda needs an effectively final copy of the loop index.
            final int page = i;
            waitFor(() -> {
                // ViewPager2 keeps its pages in an inner RecyclerView, its first child, so the
                // page holder is found there by adapter position.
                RecyclerView.ViewHolder h = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(page);
                return h != null && ((ImageView) h.itemView).getDrawable() != null;
            });
        }
        dialog("preview_photo").requireView().findViewById(R.id.photo_close).performClick();
        idle(1);
        // The close button must remove the fragment, not only hide it.
        assertNull(dialog("preview_photo"));
    }

    private static boolean night(MainActivity a) {
        // Masks uiMode so that its other bits, such as the UI type, don't affect the night check.
        return (a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    private CompoundButton themeSwitch() throws Exception {
        return row("mDrawerTheme").findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_switch);
    }

    @Test
    public void nightThemeKeptAndAppliedAtNextStart() throws Exception {
        start();
        idle(8); // the splash has closed
        // the switch recreates the activity: Robolectric's recreate wants its frames at once
        ShadowChoreographer.setPaused(false);
        // Frames are unpaused only around this click, so the activity recreation that follows it
        // can complete.
        themeSwitch().performClick();
        idle(1);
        // Frames are paused again for the rest of the test.
        ShadowChoreographer.setPaused(true);
        // The choice is stored in PreferencesManager, and the activity the controller now holds is
        // already in night mode.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, PreferencesManager.getInstance().getCurrentNightMode());
        assertTrue(night(mController.get()));

        // restart: the app ends (with it the activities earlier tests of this JVM left), starts anew, opens its activity
        mController.pause().stop().destroy();
        ((ArraySet<?>) field(AppCompatDelegate.class, null, "sActivityDelegates")).clear();
        // After the restart, the default night mode must already come from the stored preference,
        // before any activity exists.
        restartApp();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        start();
        assertTrue(night(mActivity));
        // The switch shows the stored mode rather than its default unchecked state.
        assertTrue(themeSwitch().isChecked());
        // Each custom colour attribute must resolve in the night theme, so a night theme lacking
        // any one of them fails here.
        for (int attr : new int[]{R.attr.colorAccentTheme, R.attr.colorBackgroundCardSkin, R.attr.colorBackgroundDrawerItem,
                R.attr.colorBackgroundGravView, R.attr.colorDarkTheme, R.attr.colorSkinItem, R.attr.colorTextDrawer}) {
            assertTrue(mActivity.getTheme().resolveAttribute(attr, new TypedValue(), true));
        }
        mController.pause().stop().destroy(); // no night activity left for the next test's day start
    }

    @Test
    public void ageAskedAtFirstStartOnlyAndFromConsentItem() throws Exception {
        // Built directly rather than through start(), so SHOW_AGE_DIALOG is not set to false and
        // the age dialog appears as it does on a first start.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time give the age dialog fragment time to be added.
        idle(2);
        ((NumberPicker) ((ViewGroup) dialog("set_age").getDialog().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setValue(20);
        // The picker was set to 20 on the line above; confirming must close the dialog and store
        // 20 under CURRENT_AGE, where the default 0 would mean nothing was stored.
        press("set_age", DialogInterface.BUTTON_POSITIVE);
        assertNull(dialog("set_age"));
        assertEquals(20, MyApp.getSharedPreferences().getInt(MyConfig.CURRENT_AGE, 0));

        // A second start must not ask again, yet the consent item must still open the age dialog.
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(1);
        assertNull(dialog("set_age"));
        tap("mDrawerGDPR");
        assertNotNull(dialog("set_age"));
    }

    @Test
    public void rateOpensStoreAndIsNotOfferedAgain() throws Exception {
        start();
        // 55 seconds of looper time pass before the rate dialog is expected to be showing.
        idle(55);
        press("rateus", DialogInterface.BUTTON_POSITIVE);
        // The positive button starts a store intent for this package's details page.
        assertEquals("market://details?id=" + mActivity.getPackageName(), shadowOf(mActivity).getNextStartedActivity().getDataString());

        // After a positive answer, the next start with the same wait offers no rate dialog.
        start();
        idle(55);
        assertNull(dialog("rateus"));
    }

    @Test
    public void backOffersExitDialogAndFeedbackOpensStore() throws Exception {
        start();
        String store = "market://details?id=" + mActivity.getPackageName();
        // The back press shows a plain AlertDialog rather than a tagged fragment, so the dialog is
        // read from ShadowDialog.
        mActivity.onBackPressed();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1);
        // The exit dialog's positive button opens the same store page as the feedback item.
        assertEquals(store, shadowOf(mActivity).getNextStartedActivity().getDataString());

        tap("mDrawerFeedBack");
        assertEquals(store, shadowOf(mActivity).getNextStartedActivity().getDataString());
    }
}
