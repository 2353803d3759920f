/*
 * Builds a darkened grid image from every bitmap in the cache folder BackgroundAssets and stores
 * it as background.jpg in the cache. doWork decodes the files and tiles them with
 * combineImageIntoOneFlexWidth. It then drops Picasso's cached copy of background.jpg with
 * invalidateImage and writes the new image with putBitmapInDiskCache. It returns failure when the
 * folder yields no files.
 */
package com.norlavik.skinsyoutubersforminecraftpe.jobs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class GeneratePreviewImage extends Worker {
    public static final String TAG = "generate_preview_image";

    public GeneratePreviewImage(Context context, WorkerParameters params) {
        super(context, params);

    }

    @NonNull
    @Override
    public Result doWork() {

        //get bitmaps for images
        File[] files = new File(getApplicationContext().getCacheDir(), "BackgroundAssets").listFiles();
        ArrayList<Bitmap> arrayList = new ArrayList<>();
        for (File f : files)
            arrayList.add(BitmapFactory.decodeFile(f.getPath()));
        Log.e("GeneratePreviewImage", "File size: " + String.valueOf(files.length));

        if (arrayList.size() > 0) {

            Bitmap bitmap = combineImageIntoOneFlexWidth(arrayList);
            invalidateImage(getApplicationContext());
            putBitmapInDiskCache(getApplicationContext(), bitmap);

            return Result.success();
        }
        return Result.failure();
    }

    // combine images into one grid, 9 per row
    private Bitmap combineImageIntoOneFlexWidth(ArrayList<Bitmap> arrayList) {
        int size = arrayList.size();
        int seek = 0;
        int h = 0;
        int w = arrayList.get(0).getWidth();
        int width = arrayList.get(0).getWidth();
        int height = arrayList.get(0).getHeight();

        // The canvas is 9 tiles wide and 6 tiles high, all sized like the first image, so tiles
        // after the 54th fall below the canvas and are not visible.
        Bitmap temp = Bitmap.createBitmap(width * 9, height * 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);
        for (int i = 0; i < size; i++) {
            w += width;
            // Tile i lands in column i % 9 and row i / 9. At i = 0 and at i = 9 the row starts: w
            // resets to 0, and seek becomes 0 and then one tile height.
            if (i % 9 == 0) {
                seek = h * height;
                h++;
                w = 0;
            }
            canvas.drawBitmap(arrayList.get(i), w, seek, null);
        }
        // Drawn after all tiles, so this translucent black tints the whole grid, including empty
        // cells.
        canvas.drawColor(Color.parseColor("#70000000"));

        return temp;
    }

    public void putBitmapInDiskCache(Context context, Bitmap bitmap) {
        // Define the file
        File file = new File(context.getCacheDir(), "background" + ".jpg");
        try {
            file.createNewFile();
            // Compress and write the bitmap to the file
            FileOutputStream ostream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, ostream);
            ostream.flush();
            ostream.close();
        } catch (Exception ignored) {

        }
    }

    public void invalidateImage(Context context) {
        File file = new File(context.getCacheDir(), "background" + ".jpg");
        // Removes Picasso's cached copy of the file, so the next load reads the image written
        // after this call.
        Picasso.get().invalidate(file);
    }




}
