/*
 * Builds the drawer header background as a chained WorkManager job. generateBackground first
 * deletes the old head images in cache/BackgroundAssets, then queues 54 GetHeadFromSkin workers,
 * each with a random skin id. A single GeneratePreviewImage worker runs after them to tile the
 * heads. putBackgroundInToHeader only reads the finished cache/background.jpg.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.managers;

import android.content.Context;
import android.widget.ImageView;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.norlavik.skinsyoutubersforminecraftpe.MyApp;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.GeneratePreviewImage;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.GetHeadFromSkin;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.norlavik.skinsyoutubersforminecraftpe.utils.Randomer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Drawer header background: heads of random skins tiled into cache/background.jpg.
 */
public class BackgroundManager {
    private static final String WORK_NAME = "generate_background";
    // GeneratePreviewImage's grid is 9x6
    private static final int COUNT_HEADS = 9 * 6;

    public static void generateBackground() {
        Context context = MyApp.getAppContext();
        // Old heads would pile up in the grid
        clearBitmaps(context);
        ArrayList<OneTimeWorkRequest> heads = new ArrayList<>();
        for (int i = 0; i < COUNT_HEADS; i++) {
            // Each worker gets its own id, drawn with Randomer between 0 and MyConfig.MAX_SKINS.
            Data data = new Data.Builder().putInt("id", Randomer.getRandomFrom(0, MyConfig.MAX_SKINS)).build();
            heads.add(new OneTimeWorkRequest.Builder(GetHeadFromSkin.class).setInputData(data).build());
        }
        OneTimeWorkRequest generate = new OneTimeWorkRequest.Builder(GeneratePreviewImage.class)
                .addTag(GeneratePreviewImage.TAG).build();
        // The 54 head workers form the first step, and generate runs only after all of them
        // finish. REPLACE cancels an unfinished chain of the same name, so a second call restarts
        // the build rather than running it twice.
        WorkManager.getInstance(context).beginUniqueWork(WORK_NAME, ExistingWorkPolicy.REPLACE, heads)
                .then(generate).enqueue();
    }

    public static void putBackgroundInToHeader(Context context, ImageView view) {
        File file = new File(context.getCacheDir(), "background.jpg");
        // Until a first build finishes there is no file, and the header keeps whatever image it
        // already shows.
        if (file.exists())
            Picasso.get().load(file).into(view);
    }

    public static void clearBitmaps(Context context) {
        File[] files = new File(context.getCacheDir(), "BackgroundAssets").listFiles();
        // listFiles returns null when the folder doesn't exist yet, for example before the first
        // build.
        if (files != null)
            for (File f : files)
                f.delete();
    }
}
