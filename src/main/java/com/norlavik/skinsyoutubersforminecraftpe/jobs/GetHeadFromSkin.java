/*
 * Downloads one skin by its numeric id, cuts out the front of its head and stores that image in
 * the cache folder BackgroundAssets. GeneratePreviewImage reads this folder and tiles every file
 * in it into the preview background. Older-format skins are converted first so the head can be
 * taken from the current layout.
 */
package com.norlavik.skinsyoutubersforminecraftpe.jobs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GetHeadFromSkin extends Worker {
    public GetHeadFromSkin(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // get id
        int id = getInputData().getInt("id", 0);
        try {
            // For id 17 the URL is MyConfig.URL_SKINS followed by "17.png".
            URL url = new URL(MyConfig.URL_SKINS + id + ".png");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.connect();
            InputStream input = new BufferedInputStream(connection.getInputStream());
            // decoding stream data back into image Bitmap that android understands
            Bitmap skin = BitmapFactory.decodeStream(input);
            // isOldSkin and convertSkin bring an older skin layout into the one getHeadFrontOfSkin
            // reads.
            if (SkinRender.isOldSkin(skin)) skin = SkinRender.convertSkin(skin);
            if (skin != null) {
                Bitmap head = SkinRender.getHeadFrontOfSkin(skin);
                // The file is named after this work request's id, not the skin id, so every run
                // adds a new file, and the same skin fetched twice appears twice in the grid.
                putBitmapInDiskCache(String.valueOf(getId()), head, getApplicationContext());
            } else {
                // An undecodable response is only logged, and the job still reports success.
                Log.e("GetHeadFromSkin", "null bitmap id: " + String.valueOf(id));
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Connection or read errors end the job with failure and write no file.
            return Result.failure();
        }
        return Result.success();
    }

    private static void putBitmapInDiskCache(String nameFile, Bitmap bitmap, Context c) {
        // Define the folder
        File folder = c.getCacheDir();
        folder = new File(folder, "BackgroundAssets");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        // WEBP_LOSSLESS exists only from API 30, so older versions save a JPEG at quality 100
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            File file = new File(folder, nameFile + ".webp");
            try {
                // Compress and write the bitmap to the file
                FileOutputStream ostream = new FileOutputStream(file);
                // For lossless WebP the quality value sets compression effort rather than image
                // loss.
                bitmap.compress(Bitmap.CompressFormat.WEBP_LOSSLESS, 0, ostream);
                ostream.flush();
                ostream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GetHeadFromSkin", "fail");
            }
        } else {
            File file = new File(folder, nameFile + ".jpg");
            try {
                // Compress and write the bitmap to the file
                FileOutputStream ostream = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
                ostream.flush();
                ostream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("GetHeadFromSkin", "fail");
            }
        }
    }
}
