/*
 * Tests the drawer's open-skin-by-number dialog on top of DrawerTestBase, which provides start(),
 * tap(), idle() and mActivity. open() taps the drawer item and types the number into the dialog's
 * field. It then presses the positive button and returns the "preview" fragment, or null if none
 * opened. After each try, the latest toast tells whether the input was rejected.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 7: open a skin by its number from the drawer. */
public class OpenSkinByNumberTest extends DrawerTestBase {

    private Fragment open(String number) throws Exception {
        // Clearing old toasts makes sure the toast checked afterwards comes from this attempt.
        ShadowToast.reset();
        tap("mDrawerOpenSkin");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(number);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button run before the fragment is looked up.
        idle(1);
        return mActivity.getSupportFragmentManager().findFragmentByTag("preview");
    }

    @Test
    public void numberOpensItsPreview() throws Exception {
        start();
        // The typed number becomes the preview's "pos" argument.
        assertEquals(45, open("45").requireArguments().getInt("pos"));
    }

    /** Rule: empty, non-numeric and out-of-range input show the error and open nothing. */
    @Test
    public void badNumbersShowError() throws Exception {
        start();
        // Covers an empty string, a non-number, and one past MyConfig.MAX_SKINS.
        for (String bad : new String[]{"", "abc", String.valueOf(MyConfig.MAX_SKINS + 1)}) {
            // The bad input serves as the assertion message, so a failure names the case that
            // broke.
            assertNull(bad, open(bad));
            assertEquals(bad, mActivity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
        }
    }
}
