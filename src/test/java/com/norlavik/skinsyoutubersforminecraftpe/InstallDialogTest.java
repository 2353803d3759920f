/*
 * Exercises the install dialog that opens from a skin preview: saving the skin to the gallery,
 * building a .mcpack skin pack and offering it through a chooser, and handing the skin to a
 * separate editor app. openInstall sets up a later start with the game package installed and
 * optional storage permission, and taps a grid card. It then waits for the preview's texture and
 * download count, and taps download, which adds install_fragment as a child of the preview. Saved
 * and packed images are compared with the stub server's PNG files through serverSkin, and download
 * counts are checked both on the server and in the preview. Work runs through WorkManager, so
 * waitFor polls for each result.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.norlavik.skinsyoutubersforminecraftpe.data.viewmodel.MainViewModel;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.DownloadBitmapToGallery;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.MakeSkinPack;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8, 9 and 10: the install dialog's download, install and edit cards. */
public class InstallDialogTest extends AppTest {
    /**
     * The Robolectric application, used for granting permissions, installing packages, the content
     * resolver and system services.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    private MainActivity mActivity;
    /**
     * The preview fragment's root view, set by openInstall; shownDownloads reads the counter
     * inside it.
     */
    private View mPreview;

    /** Taps skin id in the grid and, once its texture is in, the preview's download button. */
    private View openInstall(int id, boolean permission) throws Exception {
        // Turns off the age dialog so it doesn't cover the grid.
        MyApp.getSharedPreferences().edit().putBoolean(MyConfig.SHOW_AGE_DIALOG, false).commit();
        // Without the grant, the cards only ask for the permission, as the last test checks.
        if (permission) shadowOf(mApp).grantPermissions(WRITE_EXTERNAL_STORAGE);
        PackageInfo game = new PackageInfo();
        // Registers the game's package so that the app finds it installed.
        game.packageName = "com.mojang.minecraftpe";
        shadowOf(mApp.getPackageManager()).installPackage(game);
        mActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView grid = mActivity.findViewById(R.id.recycle);
        // The skin id is also used as the adapter position; scrolling to it makes its holder
        // exist.
        grid.scrollToPosition(id);
        waitFor(() -> grid.findViewHolderForAdapterPosition(id) != null);
        grid.findViewHolderForAdapterPosition(id).itemView.findViewById(R.id.skinPreview).performClick();
        waitFor(() -> preview() != null && preview().getView() != null);
        mPreview = preview().getView();
        // Ready when the progress bar has gone and the download counter is visible, meaning the
        // texture and the count have loaded.
        waitFor(() -> mPreview.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE
                && mPreview.findViewById(R.id.count_download_card_item).getVisibility() == View.VISIBLE);
        mPreview.findViewById(R.id.preview_button_download).performClick();
        // The install dialog is a child of the preview fragment, which is why install() looks in
        // the preview's child fragment manager.
        waitFor(() -> install() != null && install().getView() != null);
        return install().getView();
    }

    private Fragment preview() {
        return mActivity.getSupportFragmentManager().findFragmentByTag("preview");
    }

    private Fragment install() {
        return preview().getChildFragmentManager().findFragmentByTag("install_fragment");
    }

    private int shownDownloads() {
        // Parses the preview's counter, so it throws if the text is not a plain integer.
        return Integer.parseInt(((TextView) mPreview.findViewById(R.id.count_download_card_item)).getText().toString());
    }

    private static int serverDownloads(int id) throws Exception {
        String json = new String(new URL(MyConfig.ServerIp + "project/api.php?act=get_new&id=" + id).openStream().readAllBytes());
        // Pulls the downloads value out of the server's JSON with a regex; if the field is
        // missing, the whole string stays and parseInt throws.
        return Integer.parseInt(json.replaceAll(".*\"downloads\":\"(\\d+)\".*", "$1"));
    }

    private static Bitmap serverSkin(int id) {
        // Picks the stub PNG by id % 4: 60 and 64 give 0-classic, 61 gives 1-classic and 62 gives
        // 2-slim.
        return BitmapFactory.decodeFile("stubs/server/data/skins/" + new String[]{"0-classic", "1-classic", "2-slim"}[id % 4] + ".png");
    }

    /** The chooser MainActivity starts once the pack is built. */
    private Intent chooser() throws Exception {
        // Peeks first so that waiting doesn't consume the intent, then takes it.
        waitFor(() -> shadowOf(mActivity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser;
    }

    private Map<String, byte[]> unzip(Uri uri) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        ZipInputStream zip = new ZipInputStream(mApp.getContentResolver().openInputStream(uri));
        // Reads every zip entry into a name-to-bytes map; an entry that repeats a name overwrites
        // the earlier one.
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) files.put(e.getName(), zip.readAllBytes());
        return files;
    }

    @Test
    public void downloadSavesToGalleryNotifiesAndCounts() throws Exception {
        View install = openInstall(60, true);
        // The first MediaStore insert is expected to get row id 1; that row's output stream is
        // redirected into png so the written bytes can be checked.
        Uri entry = Uri.withAppendedPath(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), "1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        shadowOf(mApp.getContentResolver()).registerOutputStreamSupplier(entry, () -> png);
        // Both counts are taken before the tap, to check that each rises by exactly one.
        int server = serverDownloads(60), shown = shownDownloads();

        install.findViewById(R.id.download_card).performClick();
        TextView label = install.findViewById(R.id.card_skin_install_text);
        // The label switches to the open-gallery text once the save finishes.
        waitFor(() -> label.getText().equals(mApp.getString(R.string.open_gallery)));

        // The insert carries a relative path under Pictures and the PNG MIME type.
        ContentValues values = shadowOf(mApp.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Pictures/" + DownloadBitmapToGallery.FOLDER_NAME, values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals("image/png", values.getAsString(MediaStore.MediaColumns.MIME_TYPE));
        // The saved PNG decodes to the same pixels as the server's skin file (60 % 4 = 0, so
        // 0-classic).
        assertTrue(serverSkin(60).sameAs(BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())));
        NotificationManager nm = mApp.getSystemService(NotificationManager.class);
        // The notification title is the downloaded text followed by the skin id.
        assertEquals(mApp.getString(R.string.notify_skin_downloaded) + " 60",
                shadowOf(nm).getNotification(DownloadBitmapToGallery.NOTIFICATION_ID).extras.getString("android.title"));
        assertEquals(server + 1, serverDownloads(60));
        assertEquals(shown + 1, shownDownloads());

        // the card now opens the saved image
        install.findViewById(R.id.download_card).performClick();
        // The second tap opens the saved entry's URI with ACTION_VIEW instead of saving again.
        Intent open = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(entry, open.getData());
    }

    @Test
    public void downloadsInQuickSuccessionEachSaveTheirOwnSkin() throws Exception {
        // Two MediaStore rows, 1 and 2, each write to their own buffer, so the two saves can't be
        // mixed up.
        Map<String, ByteArrayOutputStream> pngs = new HashMap<>();
        for (String id : new String[]{"1", "2"}) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            pngs.put(id, png);
            shadowOf(mApp.getContentResolver()).registerOutputStreamSupplier(Uri.withAppendedPath(
                    MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), id), () -> png);
        }
        // Starts both saves at once with different timestamps; each runs as unique work named
        // CHANNEL plus its timestamp.
        DownloadBitmapToGallery.startDownload("0", mApp, serverSkin(0), "first");
        DownloadBitmapToGallery.startDownload("2", mApp, serverSkin(2), "second");
        WorkManager work = WorkManager.getInstance(mApp);
        for (String timestamp : new String[]{"first", "second"}) {
            // Waits until exactly one work item with that name exists and it has finished.
            waitFor(() -> work.getWorkInfosForUniqueWork(DownloadBitmapToGallery.CHANNEL + timestamp).get().size() == 1
                    && work.getWorkInfosForUniqueWork(DownloadBitmapToGallery.CHANNEL + timestamp).get().get(0).getState().isFinished());
            WorkInfo info = work.getWorkInfosForUniqueWork(DownloadBitmapToGallery.CHANNEL + timestamp).get().get(0);
            // The work reports the MediaStore URI it wrote to, and the URI's last segment picks
            // the buffer to check.
            ByteArrayOutputStream png = pngs.get(Uri.parse(info.getOutputData().getString("uriString")).getLastPathSegment());
            // "first" must hold skin 0 and "second" skin 2, so neither save wrote the other's
            // bitmap.
            assertTrue(timestamp, serverSkin(timestamp.equals("first") ? 0 : 2).sameAs(BitmapFactory.decodeByteArray(png.toByteArray(), 0, png.size())));
        }
    }

    @Test
    public void rewardedAdThatFailsToShowIsDroppedAndNextTapDownloads() throws Exception {
        View install = openInstall(63, true);
        // An array, so the anonymous ad can change the count.
        final int[] shows = {0};
        // A fake RewardedAd that reports a failure through the app's callback each time it is
        // shown.
        RewardedAd ad = new RewardedAd() {
            private FullScreenContentCallback mCallback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                mCallback = callback;
            }

            @Override
            public void show(Activity activity, OnUserEarnedRewardListener listener) {
                shows[0]++;
                mCallback.onAdFailedToShowFullScreenContent(new AdError(0, "can't show"));
            }
        };
        ((MutableLiveData<RewardedAd>) new ViewModelProvider(mActivity).get(MainViewModel.class).getRewardedAd()).setValue(ad);
        // The fake ad is set in the activity's MainViewModel before the taps: the first tap shows
        // it and the show fails, the second must go straight to the download.
        install.findViewById(R.id.download_card).performClick();
        install.findViewById(R.id.download_card).performClick();
        // Only one show happened, so the ad that failed was dropped.
        assertEquals(1, shows[0]);
        TextView label = install.findViewById(R.id.card_skin_install_text);
        // The second tap's download completes without an ad.
        waitFor(() -> label.getText().equals(mApp.getString(R.string.open_gallery)));
    }

    @Test
    public void installOpensPackInChooserAndChosenAppCountsDownload() throws Exception {
        View install = openInstall(61, true);
        int server = serverDownloads(61), shown = shownDownloads();

        // The tap shows the collect_pack toast and calls ActivityManager for the game package,
        // which the shadow records as its background package.
        install.findViewById(R.id.install_card).performClick();
        assertEquals(mApp.getString(R.string.collect_pack), ShadowToast.getTextOfLatestToast());
        assertEquals("com.mojang.minecraftpe", shadowOf(mApp.getSystemService(ActivityManager.class)).getBackgroundPackage());
        Intent chooser = chooser();
        Intent pack = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The pack is served through the app's FileProvider under packs/, named from the category
        // and the skin id.
        assertEquals("content://com.norlavik.skinsyoutubersforminecraftpe.provider/packs/Youtubers2021_61.mcpack", pack.getData().toString());
        assertEquals(".mcpack", pack.getType());
        // skins.json names the humanoid custom geometry.
        assertTrue(new String(unzip(pack.getData()).get("skins.json")).contains("\"geometry.humanoid.custom\""));
        assertEquals(mApp.getString(R.string.skin_collected), ShadowToast.getTextOfLatestToast());

        // the system tells the chooser's sender (Android 15's extra name) which app was picked
        IntentSender sender = chooser.getParcelableExtra("android.intent.extra.CHOOSER_RESULT_INTENT_SENDER");
        // Sends a result that names the game as the chosen app; after it, the preview counter and
        // the server count each rise by one.
        sender.sendIntent(mApp, 0, new Intent().putExtra(Intent.EXTRA_CHOSEN_COMPONENT,
                new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity")), null, null);
        waitFor(() -> shownDownloads() == shown + 1);
        assertEquals(server + 1, serverDownloads(61));
    }

    @Test
    public void skinPackHoldsSlimSkinAndOneBuildRunsAtATime() throws Exception {
        // Skin 62 maps to the 2-slim stub skin.
        View install = openInstall(62, true);
        // a build in flight: the tap does nothing
        MakeSkinPack.setJobDoing();
        install.findViewById(R.id.install_card).performClick();
        // Two seconds of looper time would be enough for a toast or a chooser to appear if the tap
        // had done anything.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ShadowToast.shownToastCount());
        assertNull(shadowOf(mActivity).getNextStartedActivity());
        // a failed build clears the flag too
        MakeSkinPack.makePack("x", "62", mApp, new ArrayList<>(Collections.singletonList((Bitmap) null)));
        waitFor(() -> !MakeSkinPack.isJobDoing());

        // With the flag cleared, this tap runs a real build.
        install.findViewById(R.id.install_card).performClick();
        Map<String, byte[]> pack = unzip(((Intent) chooser().getParcelableExtra(Intent.EXTRA_INTENT)).getData());
        // Exactly the four entries read below: the manifest, skins.json, the texture and the en_US
        // language file.
        assertEquals(4, pack.size());
        JSONObject manifest = new JSONObject(new String(pack.get("manifest.json")));
        JSONObject header = manifest.getJSONObject("header"), module = manifest.getJSONArray("modules").getJSONObject(0);
        assertEquals(1, manifest.getInt("format_version"));
        assertEquals("skin_pack", module.getString("type"));
        // The header and the module need distinct UUIDs.
        assertNotEquals(header.getString("uuid"), module.getString("uuid"));
        assertEquals("[1,0,0]", header.getJSONArray("version").toString());
        assertEquals("[1,0,0]", module.getJSONArray("version").toString());
        JSONArray skins = new JSONObject(new String(pack.get("skins.json"))).getJSONArray("skins");
        assertEquals(1, skins.length());
        // customSlim, because 62 % 4 = 2 selects the slim stub skin.
        assertEquals("geometry.humanoid.customSlim", skins.getJSONObject(0).getString("geometry"));
        assertEquals("free", skins.getJSONObject(0).getString("type"));
        String texture = skins.getJSONObject(0).getString("texture");
        assertTrue(serverSkin(62).sameAs(BitmapFactory.decodeByteArray(pack.get(texture), 0, pack.get(texture).length)));
        String lang = new String(pack.get("texts/en_US.lang"));
        // The pack's name key is the category plus the skin id, and each skin's key contains its
        // localization_name.
        assertTrue(lang, lang.contains("skinpack.Youtubers2021_62=Youtubers2021\n"));
        assertTrue(lang, lang.contains("skin.Youtubers2021_62." + skins.getJSONObject(0).getString("localization_name") + "="));
        // A successful build leaves the flag cleared as well.
        assertFalse(MakeSkinPack.isJobDoing());
    }

    @Test
    public void editSendsSkinAsBase64ElseOffersStore() throws Exception {
        View install = openInstall(64, true);
        // With the editor resolvable, the tap sends the skin PNG in an extra as NO_WRAP Base64.
        install.findViewById(R.id.edit_card).performClick();
        Intent edit = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.norlavik.skineditorforminecraftpe.Skins", edit.getAction());
        byte[] png = Base64.decode(edit.getStringExtra("from_other_b64"), Base64.NO_WRAP);
        assertTrue(serverSkin(64).sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));

        // no editor installed: the store dialog
        shadowOf(mApp).checkActivities(true);
        // With checkActivities(true), an intent that no activity resolves fails to start, so the
        // tap shows the install-editor dialog instead.
        install.findViewById(R.id.edit_card).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.install_skin_editor), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // Turned off again so that the store intent from the positive button can start.
        shadowOf(mApp).checkActivities(false);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("market://details?id=com.norlavik.skineditorforminecraftpe", shadowOf(mActivity).getNextStartedActivity().getDataString());
    }

    @Test
    public void withoutPermissionEachCardOnlyAsksForIt() throws Exception {
        View install = openInstall(65, false);
        ShadowActivity activity = shadowOf(mActivity);
        while (activity.getNextStartedActivity() != null) ; // the start's own request
        // Each card tap must make a new request for WRITE_EXTERNAL_STORAGE only; assertNotSame
        // tells the new request apart from the one before it.
        for (int card : new int[]{R.id.install_card, R.id.download_card}) {
            Object asked = activity.getLastRequestedPermission();
            install.findViewById(card).performClick();
            assertNotSame(asked, activity.getLastRequestedPermission());
            assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, activity.getLastRequestedPermission().requestedPermissions);
        }
        // After two more seconds nothing else may have happened: no toast, no pack build, no
        // started activity and no download notification.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, ShadowToast.shownToastCount());
        assertFalse(MakeSkinPack.isJobDoing());
        assertNull(activity.getNextStartedActivity());
        assertNull(shadowOf(mApp.getSystemService(NotificationManager.class)).getNotification(DownloadBitmapToGallery.NOTIFICATION_ID));
    }
}
