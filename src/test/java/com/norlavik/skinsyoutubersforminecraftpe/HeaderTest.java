/*
 * Checks the drawer header background made of skin heads. On start, GetHeadFromSkin work fetches
 * the heads and GeneratePreviewImage tiles them 9 wide and 6 high into background.jpg in the
 * cache, which the header then shows. The stub skins server in mServer is stopped so that every
 * head fetch fails, then restarted on the same port. A background file written with a fresh update
 * time keeps a start from generating a new one, which gives the long-press and share tests a known
 * image to begin with. Work is looked up by tag in WorkManager to wait for it to fail or finish.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.mikepenz.materialdrawer.AccountHeader;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.GeneratePreviewImage;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.GetHeadFromSkin;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import skinsserver.SkinsServer;

/** Job 15: the drawer header made of skin heads (BackgroundManager, GetHeadFromSkin, GeneratePreviewImage). */
public class HeaderTest extends AppTest {

    @Test
    public void startTilesNineBySixHeadsIntoHeaderAndTriesAgainAfterFailedHead() throws Exception {
        // no head can be fetched: the chain fails, nothing is tiled and the next start tries again
        int port = mServer.getAddress().getPort();
        // Stopping the stub server makes every head download fail; the port is kept so the server
        // can come back at the same address the app uses.
        mServer.stop(0);
        try {
            MainActivity a = startMain();
            // Waits until every work item under both tags has failed, so the missing
            // background.jpg is checked after the chain has ended rather than before it ran.
            waitFor(() -> allFailed(GetHeadFromSkin.class.getName()) && allFailed(GeneratePreviewImage.TAG));
            assertFalse(new File(a.getCacheDir(), "background.jpg").exists());
        } finally {
            // Restarted in finally, so a failed assertion doesn't leave later tests without the
            // server.
            mServer = SkinsServer.start(port, new File("stubs/server/data"));
        }
        // A second start, with the server back up, must retry and produce the grid.
        MainActivity a = startMain();
        assertGridShown(header(a));
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("GeneratePreviewImage");
        // The last GeneratePreviewImage log line must report 54, the same as the 9 × 6 heads of
        // the grid.
        assertEquals("File size: 54", log.get(log.size() - 1).msg);
        // The downloaded head assets are removed after tiling, which leaves their folder empty.
        assertEquals(0, new File(a.getCacheDir(), "BackgroundAssets").list().length);
    }

    @Test
    public void longPressOnExitMakesNewBackground() throws Exception {
        // A fresh background means the start makes none of its own, so any grid that appears later
        // comes from the long press.
        oldBackground();
        MainActivity a = startMain();
        ImageView header = header(a);
        // Waits for the existing background to be shown before the long press.
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable);
        Drawer drawer = field(MainActivity.class, a, "mDrawer");
        int exit = drawer.getPosition((IDrawerItem) field(MainActivity.class, a, "mDrawerExit"));
        // The drawer is opened and the exit row is scrolled into view, so its view holder exists
        // for the long click.
        drawer.openDrawer();
        drawer.getRecyclerView().scrollToPosition(exit);
        waitFor(() -> drawer.getRecyclerView().findViewHolderForAdapterPosition(exit) != null);
        drawer.getRecyclerView().findViewHolderForAdapterPosition(exit).itemView.performLongClick();
        // The header must now hold a 9 by 6 grid, which the 8x8 seeded image cannot match.
        assertGridShown(header);
    }

    @Test
    public void headerTapSharesBackgroundThroughFileProvider() throws Exception {
        byte[] jpg = oldBackground();
        MainActivity a = startMain();
        // The tap starts a chooser whose EXTRA_INTENT carries the send intent.
        header(a).performClick();
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The receiving app is granted read access to the content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertEquals("com.norlavik.skinsyoutubersforminecraftpe.provider", uri.getAuthority());
        // The stream served for the URI has the same bytes as the file written by oldBackground.
        assertArrayEquals(jpg, a.getContentResolver().openInputStream(uri).readAllBytes());
    }

    // a background made today: the start makes none
    private static byte[] oldBackground() throws Exception {
        // Marks the background as updated now, so the start treats it as current.
        PreferencesManager.getInstance().setTimeUpdateBackground(System.currentTimeMillis());
        File file = new File(MyApp.getAppContext().getCacheDir(), "background.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 8x8 JPEG, far smaller than a tiled grid, so a newly made grid can be told
            // apart by its size.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The bytes are read back from disk to compare with what the provider serves.
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Work infos are fetched by tag and read through the future's blocking get.
     */
    private static boolean allFailed(String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(MyApp.getAppContext()).getWorkInfosByTag(tag).get();
        for (WorkInfo info : infos)
            if (info.getState() != WorkInfo.State.FAILED) return false;
        // True only when there is at least one item and every item has failed; an empty list gives
        // false, so a chain that hasn't been enqueued yet doesn't pass.
        return !infos.isEmpty();
    }

    // the header shows a 9x6 grid of heads
    private static void assertGridShown(ImageView header) throws Exception {
        // WorkManager's first start in a JVM can take longer than waitFor's limit
        WorkManager.getInstance(MyApp.getAppContext()).getWorkInfosByTag(GeneratePreviewImage.TAG).get();
        // Renders a head from a blank 64x64 skin to learn one head's pixel size; the header bitmap
        // must be 9 heads wide and 6 heads high.
        Bitmap head = SkinRender.getHeadFrontOfSkin(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888));
        waitFor(() -> header.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) header.getDrawable()).getBitmap().getWidth() == 9 * head.getWidth());
        assertEquals(6 * head.getHeight(), ((BitmapDrawable) header.getDrawable()).getBitmap().getHeight());
    }

    private static ImageView header(MainActivity a) throws Exception {
        // The AccountHeader's background ImageView is where the tiled bitmap is shown.
        return ((AccountHeader) field(MainActivity.class, a, "header")).getHeaderBackgroundView();
    }
}
