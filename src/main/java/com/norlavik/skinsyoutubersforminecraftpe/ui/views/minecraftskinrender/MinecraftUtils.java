package com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;

public class MinecraftUtils {

    /**
     * Ends the game's background process, so it reads the new skin pack when opened again.
     * Needs the KILL_BACKGROUND_PROCESSES permission.
     */
    public static void killMinecraft(Activity activity) {
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        am.killBackgroundProcesses("com.mojang.minecraftpe");
    }
}
