/*
 * Checks the drawer's favourites and top-100 items: their badges, and the toolbar title and grid
 * contents after each item is tapped. It also checks how the top list is fetched, the rank mark on
 * a skin's preview, and the update panel that appears after 12 hours. Expected top lists come from
 * querying the skins server directly with server(), and the grid's contents are read from the
 * adapter's mItems through shown(). Taps are followed by a looper idle so the list swap and the
 * views settle before the assertions.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.ui.adapters.RandomSkinsAdapter;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: the favourites and top 100 lists of the drawer. */
public class DrawerListsTest extends DrawerTestBase {

    private String badge(String item) throws Exception {
        // row() first scrolls the drawer row into view so that its view holder, and with it the
        // badge view, exists.
        return ((TextView) row(item).findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_badge)).getText().toString();
    }

    private String title() {
        return ((Toolbar) mActivity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    @Test
    public void favouritesListInOrderLikedWithBadge() throws Exception {
        start();
        // Likes 41, then 40; the list must keep that liking order rather than sort by id.
        PreferencesManager.getInstance().setFavoritesLike(41);
        PreferencesManager.getInstance().setFavoritesLike(40);
        // the user opens the drawer (Robolectric draws no frames, so no slide animation)
        com.mikepenz.materialdrawer.Drawer drawer = get("mDrawer");
        // Opened with animate set to false so the rows are laid out without needing frames.
        drawer.getDrawerLayout().openDrawer(drawer.getSlider(), false);
        // The badge counts the two likes.
        assertEquals("2", badge("mDrawerFavorites"));

        tap("mDrawerFavorites");
        assertEquals(mActivity.getString(R.string.title_favorites), title());
        assertEquals(Arrays.asList(41, 40), shown());
    }

    @Test
    public void topListFetchedAtFirstStartInServerOrderWithTopMark() throws Exception {
        // Likes skin 40 on the server first, so the server's top list is expected to contain it
        // for the card tap further down.
        server("act=likes&id=40");
        start();
        // The first start fetches the top list in the background; waiting on the stored count
        // keeps the assertions from running before it arrives.
        waitFor(() -> PreferencesManager.getInstance().getTopCountSkins() > 0);
        // Queried after the app's own fetch, so both lists reflect the same server order.
        ArrayList<Integer> top = server("act=gettoplikes&limit=100");
        assertEquals(top, PreferencesManager.getInstance().getTopSkins());
        assertEquals(String.valueOf(top.size()), badge("mDrawerTop100"));

        tap("mDrawerTop100");
        assertEquals(mActivity.getString(R.string.title_top), title());
        assertEquals(top, shown());

        // the user taps the card of skin 40 in the list
        int rank = top.indexOf(40);
        // rank is the 0-based index of skin 40; the grid is scrolled to it so that its holder
        // exists for the click.
        RecyclerView grid = mActivity.findViewById(R.id.recycle);
        grid.scrollToPosition(rank);
        idle(1);
        ((RandomSkinsAdapter.ItemViewHolderRandom) grid.findViewHolderForAdapterPosition(rank)).mImageView.performClick();
        idle(1);
        DialogFragment preview = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag("preview");
        TextView mark = preview.getDialog().findViewById(R.id.content_top_skin);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // The mark is 1-based: rank 0 shows "TOP 1".
        assertEquals("TOP " + (rank + 1), mark.getText().toString());
    }

    /** Rules: the update panel waits 12 hours; an update replaces the list; the rank is 0-based. */
    @Test
    public void updatePanelAfterTwelveHoursReplacesList() throws Exception {
        PreferencesManager prefs = PreferencesManager.getInstance();
        // Seeds a stored top list of 40 and 42 before the activity starts.
        prefs.addTopSkins(new ArrayList<>(Arrays.asList(40, 42)));
        // 43,100,000 ms is 100,000 ms short of 12 hours (43,200,000 ms), so the panel stays
        // hidden.
        prefs.setTimeUpdateTop(System.currentTimeMillis() - 43_100_000L);
        start();
        View panel = mActivity.findViewById(R.id.type_info_card);
        tap("mDrawerTop100");
        assertEquals(Arrays.asList(40, 42), shown());
        assertEquals(View.GONE, panel.getVisibility());

        // 43,300,000 ms is 100,000 ms past 12 hours, so the next tap shows the panel.
        prefs.setTimeUpdateTop(System.currentTimeMillis() - 43_300_000L);
        tap("mDrawerTop100");
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Likes 41 on the server so that the refreshed list is expected to include it.
        server("act=likes&id=41");
        mActivity.findViewById(R.id.card_update_button).performClick();
        // The panel hides when the update finishes; after that both the stored list and the shown
        // list equal the server's list, not the seeded one.
        waitFor(() -> panel.getVisibility() == View.GONE);
        ArrayList<Integer> top = server("act=gettoplikes&limit=100");
        assertEquals(top, prefs.getTopSkins());
        assertEquals(top, shown());
        assertEquals(mActivity.getString(R.string.successful_update), ShadowToast.getTextOfLatestToast());

        // ifSkinInTop100 gives a pair of a found flag and a 0-based rank; 42, from the seeded
        // list, is no longer found after the replacement.
        assertEquals(0, (int) prefs.ifSkinInTop100(top.get(0)).second);
        assertEquals(top.indexOf(41), (int) prefs.ifSkinInTop100(41).second);
        assertFalse(prefs.ifSkinInTop100(42).first);
    }
}
