/*
 * Starts MainActivity and checks the first screen. While the splash fragment is still showing, the
 * toolbar title is set, the grid holds one item more than MyConfig.MAX_SKINS, and an AdView sits
 * in the banner frame. After eight seconds of main-looper time, the splash has closed on its own.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.time.Duration;

import org.junit.Test;

/** Job 1: the app opens on the all-skins grid with toolbar, drawer and banner slot, under a splash. */
public class StartTest extends AppTest {

    @Test
    public void opensOnAllSkinsUnderSplashThatClosesItself() {
        MainActivity activity = startMain();

        // Checked right after startup, before the looper has advanced, while the splash is still
        // shown.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
        assertEquals(activity.getString(R.string.title_name), ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView grid = activity.findViewById(R.id.recycle);
        assertEquals(MyConfig.MAX_SKINS + 1, grid.getAdapter().getItemCount());
        FrameLayout banner = activity.findViewById(R.id.frame_layout_ads);
        // The banner frame's first child must be the AdView.
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // no app-open ad loads: the splash closes on its countdown
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("splash"));
    }
}
