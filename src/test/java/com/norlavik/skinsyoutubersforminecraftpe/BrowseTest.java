/*
 * One Robolectric test of the skin grid. It checks that the first card's preview arrives from the
 * server at its cropped width, and that a drag on the fast scroller moves the grid to about its
 * middle. It also checks that the position saved in PreferencesManager brings a new MainActivity
 * back to the same place. touch sends one motion event to a view and then advances the looper so
 * the scroller can react.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 2: the grid shows the server's previews; the fast scroller drags through it; the position is kept. */
public class BrowseTest extends AppTest {

    @Test
    public void gridShowsPreviewsScrollsAndReopensAtKeptPosition() throws Exception {
        MainActivity activity = startMain();
        final RecyclerView grid = activity.findViewById(R.id.recycle);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        // previews come from the server, cropped by the card's transformation (565x260 -> 400x200)
        final ImageView first = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.skinPreview);
        waitFor(() -> first.getDrawable() instanceof BitmapDrawable);
        // A width of 400 shows that the card's transformation was applied, so the raw 565-wide
        // image was not set.
        assertEquals(400, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth());

        // drag the fast scroller's handle to the middle of its track
        View scroller = activity.findViewById(R.id.fast_scroller);
        View handle = activity.findViewById(R.id.fastscroller_handle);
        // Touching at the handle's centre and 1 px below its top puts the down event on the handle
        // itself.
        float x = handle.getX() + handle.getWidth() / 2f;
        touch(scroller, MotionEvent.ACTION_DOWN, x, handle.getY() + 1);
        touch(scroller, MotionEvent.ACTION_MOVE, x, scroller.getHeight() / 2f);
        touch(scroller, MotionEvent.ACTION_UP, x, scroller.getHeight() / 2f);
        int position = ((GridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPosition();
        // Half the track's height should show about item (MAX_SKINS + 1) / 2. The slack of 2 items
        // absorbs rounding between track position and grid rows.
        assertTrue("position " + position, Math.abs(position - (MyConfig.MAX_SKINS + 1) / 2) <= 2);
        int kept = PreferencesManager.getInstance().getCurrentPosition();
        // Scrolling must already have saved the position, within the same slack as the visible
        // one.
        assertTrue("kept " + kept, Math.abs(kept - position) <= 2);

        // the next start opens at the kept position
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView grid2 = again.findViewById(R.id.recycle);
        assertTrue(Math.abs(((GridLayoutManager) grid2.getLayoutManager()).findFirstVisibleItemPosition() - kept) <= 1);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The down time and the event time are both the current uptime, and the meta state is 0.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
    }
}
