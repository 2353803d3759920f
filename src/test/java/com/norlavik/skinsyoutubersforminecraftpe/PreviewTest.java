/*
 * Tests the skin preview end to end and provides the static helpers that LikeTest reuses: start,
 * open, text, loaded and click. The test opens a preview while the server is down, restarts the
 * server on the same port with one changed data row, and waits for the preview's retries to load
 * it. It then checks, in order: the shown info, the 64x32-to-64x64 texture conversion, the run
 * modes, rotation, zoom and the view counter. The renderer is reached through the private
 * mRenderer field by reflection. A finally block restores the server with the default data.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.ui.adapters.RandomSkinsAdapter;
import com.norlavik.skinsyoutubersforminecraftpe.ui.fragments.PreviewSkin;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.MinecraftSkinRenderer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.Config;

import skinsserver.SkinsServer;

/** Job 3: a tap on a card opens the skin's preview: info, converted texture, modes, zoom, retry. */
public class PreviewTest extends AppTest {

    /**
     * The splash fragment covers the grid, so callers wait for it to close before touching the
     * grid.
     */
    static MainActivity start() throws Exception {
        MainActivity a = startMain();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("splash") == null);
        return a;
    }

    /**
     * Grid position and skin id are used as the same number here. Scrolling first ensures the
     * holder at that position is bound before it is clicked.
     */
    static PreviewSkin open(MainActivity a, int id) throws Exception {
        RecyclerView grid = a.findViewById(R.id.recycle);
        grid.scrollToPosition(id);
        waitFor(() -> grid.findViewHolderForAdapterPosition(id) != null);
        ((RandomSkinsAdapter.ItemViewHolderRandom) grid.findViewHolderForAdapterPosition(id)).mImageView.performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("preview") != null);
        return (PreviewSkin) a.getSupportFragmentManager().findFragmentByTag("preview");
    }

    static String text(Fragment f, int id) {
        return ((TextView) f.requireView().findViewById(id)).getText().toString();
    }

    /**
     * A failed info load leaves the views count GONE, so a visible count together with an
     * invisible progress bar means the info arrived.
     */
    static void loaded(PreviewSkin p) throws Exception {
        waitFor(() -> p.requireView().findViewById(R.id.count_views_card_item).getVisibility() == View.VISIBLE
                && p.requireView().findViewById(R.id.progressBar).getVisibility() == View.INVISIBLE);
    }

    /**
     * 100 ms of main-looper time lets posted work and short animations run after the click.
     */
    static void click(Fragment f, int id) {
        f.requireView().findViewById(id).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Passes once the Y rotation changes on its own, meaning the model is auto-spinning.
     */
    private static void spins(MinecraftSkinRenderer r) throws Exception {
        float y = r.getYRotation();
        waitFor(() -> r.getYRotation() != y);
    }

    /**
     * The xhdpi density decides how many pixels the drag below covers.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    public void previewShowsInfoModesZoomAndRetriesUntilServerIsBack() throws Exception {
        MainActivity a = start();
        int port = mServer.getAddress().getPort();
        // The server is stopped before the preview opens, so the first texture and info requests
        // fail.
        mServer.stop(0);
        try {
            PreviewSkin p = open(a, 23);
            // The renderer is private, so it is read by reflection to inspect its texture, modes
            // and rotation.
            Field f = PreviewSkin.class.getDeclaredField("mRenderer");
            f.setAccessible(true);
            MinecraftSkinRenderer r = (MinecraftSkinRenderer) f.get(p);
            // The bitmap shown before loading is kept, to prove later that the loaded texture
            // replaced it.
            Bitmap placeholder = r.mTexture;
            // server down: texture and info fail, and are asked again every 4 s
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
            assertEquals(View.GONE, p.requireView().findViewById(R.id.count_views_card_item).getVisibility());
            // Without info, the title falls back to "Skin " followed by the id.
            assertEquals("Skin 23", text(p, R.id.title_preview_name));

            // back with an author and 1200 downloads for skin 23
            Path data = Files.createTempDirectory("skins");
            for (String d : new String[]{"skins", "previews", "teach"}) {
                Files.createSymbolicLink(data.resolve(d), Paths.get("stubs/server/data", d).toAbsolutePath());
            }
            // The appended row gives skin 23 five likes, 1200 downloads and an author name, which
            // are read back below.
            Files.writeString(data.resolve("skins.csv"), Files.readString(Paths.get("stubs/server/data/skins.csv")) + "\n23,5,1200,0,Ana Tester\n");
            // The same port keeps MyConfig.ServerIp valid, and the preview's next retry reaches
            // the new server.
            mServer = SkinsServer.start(port, data.toFile());
            loaded(p);
            assertEquals("Ana Tester", text(p, R.id.title_preview_name));
            assertEquals("5", text(p, R.id.count_likes_card_item));
            // 1200 downloads are shown in short form as 1.2K.
            assertEquals("1.2K", text(p, R.id.count_download_card_item));
            // Saved for the final check, where reopening adds one view.
            int views = Integer.parseInt(text(p, R.id.count_views_card_item));

            // the old 64x32 skin is shown converted to 64x64, its left leg made from the right one
            assertNotSame(placeholder, r.mTexture);
            assertEquals(64, r.mTexture.getHeight());
            // Shifting the pixel right by 24 bits leaves its alpha, so a non-zero value means the
            // new left leg at (20, 52) was filled in rather than left transparent.
            assertNotEquals(0, r.mTexture.getPixel(20, 52) >>> 24);

            // run: runs, runs fast, stands
            boolean[][] modes = {{true, false}, {true, true}, {false, false}};
            for (boolean[] m : modes) {
                click(p, R.id.preview_button_run);
                assertEquals(m[0], r.mCharacter.mRunning);
                assertEquals(m[1], r.mSuperRun);
            }

            // rotate: auto-spin stops, a drag turns the model, rotate again spins it from X = 0
            spins(r);
            click(p, R.id.preview_button_rotate);
            float y = r.getYRotation();
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertEquals(y, r.getYRotation(), 0);
            View gl = p.requireView().findViewById(R.id.skinRender);
            // The drag is 40 dp across and 20 dp down. The model turns half a degree per dp, so Y
            // gains 20 and X becomes 10.
            float d = a.getResources().getDisplayMetrics().density;
            gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            gl.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10 + 40 * d, 10 + 20 * d, 0));
            assertEquals(y + 20, r.getYRotation(), 0.01);
            assertEquals(10, r.getXRotation(), 0.01);
            click(p, R.id.preview_button_rotate);
            // The second press resets X to 0 and starts spinning again.
            assertEquals(0, r.getXRotation(), 0);
            spins(r);

            // zoom shows the 2D front and back; closing it brings the spinning model back
            click(p, R.id.preview_zoom);
            // The zoom is a child fragment of the preview, not of the activity.
            waitFor(() -> p.getChildFragmentManager().findFragmentByTag("full_zoom") != null);
            Fragment full = p.getChildFragmentManager().findFragmentByTag("full_zoom");
            // The 3D view is hidden while the 2D zoom is shown.
            assertEquals(View.INVISIBLE, gl.getVisibility());
            assertNotNull(((ImageView) full.requireView().findViewById(R.id.full_skin_front)).getDrawable());
            assertNotNull(((ImageView) full.requireView().findViewById(R.id.full_skin_back)).getDrawable());
            click(full, R.id.full_skin_close);
            waitFor(() -> p.getChildFragmentManager().findFragmentByTag("full_zoom") == null);
            assertEquals(View.VISIBLE, gl.getVisibility());
            spins(r);

            // each open counts a view on the server
            click(p, R.id.close_preview_skin);
            waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("preview") == null);
            PreviewSkin again = open(a, 23);
            loaded(again);
            assertEquals(views + 1, Integer.parseInt(text(again, R.id.count_views_card_item)));
        } finally {
            // The server running the edited data is stopped, and the default data folder is served
            // again on the same port.
            mServer.stop(0);
            mServer = SkinsServer.start(port, new File("stubs/server/data"));
        }
    }
}
