/*
 * Saves a skin image into the shared pictures collection in two stages, with one notification slot
 * for progress. startDownload takes the bitmap and runs on a background thread. It posts a
 * "Downloading..." notification, writes the bitmap as a PNG into the app cache and enqueues this
 * worker with only the name and timestamp as input. doWork decodes that cache file and saves it
 * through MediaStore on Android 10 and later, or into a public folder on older versions. It then
 * replaces the notification with one that opens the saved image. The timestamp links the cache
 * file, the unique work name and the saved file name.
 */
package com.norlavik.skinsyoutubersforminecraftpe.jobs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.norlavik.skinsyoutubersforminecraftpe.R;
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Worker that saves a skin to the shared Pictures folder and then posts a "downloaded"
 * notification. It reads the skin from the cache file that startDownload wrote for its timestamp.
 */
public class DownloadBitmapToGallery extends Worker {
    /**
     * Notification channel id, and also the prefix of each unique work name and tag: work for
     * timestamp "42" is named this string followed by "42".
     */
    public static final String CHANNEL = "youtubers_skins_for_minecraft_2";
    /**
     * Both notifications use this id, so the finished one replaces the progress one; downloads
     * that run together also overwrite each other in this single slot.
     */
    public static final int NOTIFICATION_ID = 7831;
    /**
     * Used as the subfolder under Pictures (or DCIM) and as the MediaStore description of the
     * saved image.
     */
    public static final String FOLDER_NAME = "Skins YouTubers(Studio)";
    /**
     * The cache file of a download is its timestamp plus this name, because the job input only
     * carries the name and timestamp.
     */
    private static final String NAME_SOURCE = "cachesoruce.png";


    public DownloadBitmapToGallery(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }


    /**
     * Writes the bitmap as a PNG into the cache directory and overwrites any file of that name.
     * PNG ignores the quality value. Failures are only printed, so doWork later finds no readable
     * file and returns failure.
     */
    private static void uploadFileToCache(Context context, Bitmap bitmap, String nameFile) {
        File file = new File(context.getCacheDir(), nameFile);
        OutputStream output = null;
        try {
            output = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
            output.flush();
            output.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the progress notification under NOTIFICATION_ID, which setNotificationDownload later
     * reuses to replace it.
     */
    private static void preNotification(Context c, String name) {
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(c, CHANNEL);
        NotificationManager mNotifyMgr =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26. Clearing the sound makes notifications on this channel
        // silent; setNotificationDownload registers the same channel again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, c.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }
        mBuilder
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setLargeIcon(BitmapFactory.decodeResource(c.getResources(), R.drawable.placeholder))
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle("Skin: " + name)
                .setContentText("Downloading...");
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }

    /**
     * Returns at once; all steps run in order on a new single-thread executor, off the caller's
     * thread.
     */
    public static void startDownload(String name, Context c, Bitmap bitmap, String timestamp) {
        Executor executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                preNotification(c, name);
                // The cache file must be complete before the work is enqueued, because doWork
                // reads it by the same timestamp-based name.
                uploadFileToCache(c, bitmap, timestamp + NAME_SOURCE);
                Data.Builder data = new Data.Builder();
                data.putString("name", name);
                data.putString("timestamp", timestamp);
                OneTimeWorkRequest downloadBitmapJob =
                        new OneTimeWorkRequest.Builder(DownloadBitmapToGallery.class).addTag(CHANNEL + timestamp)
                                .setInputData(data.build()).build();
                // With REPLACE, a second call with the same timestamp cancels unfinished work of
                // that name and runs the new request instead.
                WorkManager.getInstance(c).enqueueUniqueWork(CHANNEL + timestamp,
                        ExistingWorkPolicy.REPLACE,
                        downloadBitmapJob);
            }
        });
    }


    @NonNull
    @Override
    public Result doWork() {
        String name = getInputData().getString("name");
        String timestamp = getInputData().getString("timestamp");

        // load the skin saved to the cache by startDownload
        File filePath = new File(getApplicationContext().getCacheDir(), timestamp + NAME_SOURCE);
        // decodeFile returns null when the cache file is missing or cannot be decoded, and the job
        // then fails without a notification.
        Bitmap bitmap = BitmapFactory.decodeFile(filePath.getPath());
        if (bitmap == null) return Result.failure();
        // The front and back renders are combined only as the large icon of the finished
        // notification; the saved image is the raw skin bitmap.
        Bitmap skinSides = SkinRender.overlay(SkinRender.renderBodyFront(bitmap), SkinRender.renderBackFront(bitmap));
        Uri uri = null;

        // From Android 10 the image goes through MediaStore into Pictures/FOLDER_NAME, with no
        // direct file path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            long currentTimeMillis = System.currentTimeMillis();

            // add to gallery
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, "SKIN: " + name);
            // For name "Steve" and timestamp "42" the saved file is "Steve_42.png".
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name + "_" + timestamp + ".png");
            values.put(MediaStore.Images.Media.DESCRIPTION, FOLDER_NAME);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");

            // DATE_ADDED and DATE_MODIFIED take seconds while DATE_TAKEN takes milliseconds, so
            // 5500 ms is stored as 5 in the first two.
            values.put(MediaStore.MediaColumns.DATE_ADDED, currentTimeMillis / 1000);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, currentTimeMillis / 1000);
            values.put(MediaStore.Images.Media.DATE_TAKEN, currentTimeMillis);

            values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + FOLDER_NAME);
            // While IS_PENDING is 1, the new row is hidden from other apps until the update below
            // clears it.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);

            final ContentResolver resolver = getApplicationContext().getContentResolver();

            uri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);

            // write the image data
            OutputStream output = null;
            try {
                output = resolver.openOutputStream(uri);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                output.flush();
                output.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // clear the pending flag
            values.clear();
            // Clearing the flag publishes the image; this runs even when writing the data threw,
            // because the exceptions above are only printed.
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
        } else {
            // Before Android 10 the file is written directly, into Pictures or into DCIM when
            // Pictures does not exist.
            File galleryPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            if (!galleryPath.exists()) {
                galleryPath = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath());
            }
            final File fileFolder = new File(galleryPath, FOLDER_NAME);
            if (!fileFolder.exists()) {
                // mkdir creates only this last folder level, whose parent was checked to exist
                // above.
                fileFolder.mkdir();
            }

            final File file = new File(fileFolder, name + "_" + timestamp + ".png");
            try {
                OutputStream output = new FileOutputStream(file);
                try {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                    output.flush();
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // A content URI from the FileProvider with this authority lets the viewing app
                // read the file through the read permission granted in the notification intent.
                uri = FileProvider.getUriForFile(getApplicationContext(), "com.norlavik.skinsyoutubersforminecraftpe.provider", file);

                // the file is only scanned when it could be opened for writing
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{file.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            // The scan result is only logged; the notification does not wait for
                            // it.
                            public void onScanCompleted(String path, Uri uri) {
                                Log.i("ExternalStorage", "Scanned " + path + ":");
                                Log.i("ExternalStorage", "-> uri=" + uri);
                            }
                        });
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Fails when the output file cannot be created, so no finished notification is
                // posted.
                return Result.failure();
            }
        }

// show notification
        setNotificationDownload(skinSides, name, uri, getApplicationContext());

        // Reports the saved image's URI under the key "uriString".
        return Result.success(createOutputData(uri));
    }

    private Data createOutputData(Uri data) {
        return new Data.Builder().putString("uriString", data.toString()).build();
    }


    /**
     * Posts the finished notification. Tapping it opens the saved image with a viewer app, which
     * gets read access to the URI.
     */
    private static void setNotificationDownload(Bitmap bitmap, String name, Uri path, Context c) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setData(path);
        PendingIntent activity;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23. FLAG_CANCEL_CURRENT with request code 0
            // cancels the pending intent of any earlier download notification, so only the newest
            // one carries a live intent.
            activity = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT);
        } else {
            activity = PendingIntent.getActivity(c, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        NotificationCompat.Builder mBuilder;

        NotificationManager mNotifyMgr =
                (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL, c.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setSound(null, null);
            mNotifyMgr.createNotificationChannel(notificationChannel);
        }

        mBuilder = new NotificationCompat.Builder(c, CHANNEL);

        mBuilder.setContentIntent(activity)
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setLargeIcon(bitmap)
                .setWhen(System.currentTimeMillis()).setAutoCancel(true)
                .setContentTitle(c.getString(R.string.notify_skin_downloaded) + " " + name)
                .setContentText(c.getString(R.string.skin_downloaded_notify));
        // Same id as preNotification, so this replaces the "Downloading..." notification.
        mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
    }


}
