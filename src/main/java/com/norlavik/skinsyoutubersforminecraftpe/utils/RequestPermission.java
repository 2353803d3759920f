/*
 * Asks the user for write access to external storage, using one fixed request code.
 */
package com.norlavik.skinsyoutubersforminecraftpe.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;

import androidx.core.app.ActivityCompat;

public class RequestPermission {
    /**
     * The activity gets this code back in onRequestPermissionsResult, which lets it match the
     * answer to this request.
     */
    private static final int REQUEST_WRITE_EXTERNAL = 101;

    /**
     * Asks the activity for WRITE_EXTERNAL_STORAGE; the context is the activity.
     */
    public static void setWriteExternalPermission(Context context) {
        ActivityCompat.requestPermissions((Activity) context,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL);
    }
}
