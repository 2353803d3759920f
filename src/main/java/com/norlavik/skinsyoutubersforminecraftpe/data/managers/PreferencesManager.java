/*
 * Lazily built singleton over the SharedPreferences file named MyConfig.DATABASE. It needs MyApp's
 * context to be set before the first getInstance. Favorites and the top list are stored as
 * comma-separated id strings. getList parses such a string on every read, and putList rewrites the
 * whole string, saving with apply. Server-like marks use one boolean key per skin. Theme, list
 * position and update times are single values with fixed defaults.
 */
package com.norlavik.skinsyoutubersforminecraftpe.data.managers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.util.Pair;

import com.norlavik.skinsyoutubersforminecraftpe.MyApp;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.util.ArrayList;

/**
 * The app's kept state: favorites, likes sent to the server, the top list, theme, list position
 * and update times.
 */
public class PreferencesManager {
    private static final String FAVORITES = "favorites";
    private static final String LIKE_SERVER = "like_server_";
    private static final String TOP_SKINS = "top_skins";
    private static final String TIME_UPDATE_TOP = "time_update_top";
    private static final String TIME_UPDATE_BACKGROUND = "time_update_background";
    private static final String NIGHT_MODE = "night_mode";
    private static final String CURRENT_POSITION = "current_position";

    private static PreferencesManager mInstance;
    private final SharedPreferences mPreferences;

    private PreferencesManager() {
        mPreferences = MyApp.getAppContext().getSharedPreferences(MyConfig.DATABASE, Context.MODE_PRIVATE);
    }

    public static PreferencesManager getInstance() {
        if (mInstance == null) {
            mInstance = new PreferencesManager();
        }
        return mInstance;
    }

    /**
     * Returns the build constant; nothing is stored under this value.
     */
    public int getMaxSkins() {
        return MyConfig.MAX_SKINS;
    }

    // favorites, in the order liked
    public ArrayList<Integer> getAllFavorites() {
        return getList(FAVORITES);
    }

    public boolean checkFavoritesLike(int id) {
        return getAllFavorites().contains(id);
    }

    public void setFavoritesLike(int id) {
        ArrayList<Integer> favorites = getAllFavorites();
        // Duplicates are ignored, so each id appears at most once and the list stays in the order
        // the skins were liked.
        if (!favorites.contains(id)) {
            favorites.add(id);
            putList(FAVORITES, favorites);
        }
    }

    public void setFavoritesDislike(int id) {
        ArrayList<Integer> favorites = getAllFavorites();
        // The value is boxed so remove(Object) deletes the id itself. With the int overload, id 5
        // in [2, 5] would be taken as index 5 and throw. An id that isn't present leaves the list
        // unchanged.
        favorites.remove(Integer.valueOf(id));
        putList(FAVORITES, favorites);
    }

    // mark of a like already sent to the server
    public boolean checkLikesForServer(int id) {
        // Id 12 uses the key "like_server_12"; an absent key reads as false.
        return mPreferences.getBoolean(LIKE_SERVER + id, false);
    }

    public void setLikesForServer(int id) {
        mPreferences.edit().putBoolean(LIKE_SERVER + id, true).apply();
    }

    /**
     * Removing the key reads back the same as false.
     */
    public void cancelLikesForServer(int id) {
        mPreferences.edit().remove(LIKE_SERVER + id).apply();
    }

    // top skins, most liked first
    public void addTopSkins(ArrayList<Integer> ids) {
        ArrayList<Integer> top = getTopSkins();
        // Appends without checking for duplicates, so adding the same ids twice stores them twice.
        // Only clearTopItems empties the list.
        top.addAll(ids);
        putList(TOP_SKINS, top);
    }

    public ArrayList<Integer> getTopSkins() {
        return getList(TOP_SKINS);
    }

    public int getTopCountSkins() {
        return getTopSkins().size();
    }

    public void clearTopItems() {
        mPreferences.edit().remove(TOP_SKINS).apply();
    }

    /**
     * first: the skin is in the top list; second: its 0-based rank.
     */
    public Pair<Boolean, Integer> ifSkinInTop100(int id) {
        // With top [7, 3, 9], id 3 gives (true, 1) and id 4 gives (false, -1).
        int rank = getTopSkins().indexOf(id);
        return new Pair<>(rank != -1, rank);
    }

    public long getTimeUpdateTop() {
        // 0 means no update has been recorded yet; the same holds for the background time.
        return mPreferences.getLong(TIME_UPDATE_TOP, 0L);
    }

    public void setTimeUpdateTop(long time) {
        mPreferences.edit().putLong(TIME_UPDATE_TOP, time).apply();
    }

    public long getTimeUpdateBackground() {
        return mPreferences.getLong(TIME_UPDATE_BACKGROUND, 0L);
    }

    public void setTimeUpdateBackground(long time) {
        mPreferences.edit().putLong(TIME_UPDATE_BACKGROUND, time).apply();
    }

    /**
     * An AppCompatDelegate mode, day (MODE_NIGHT_NO) until the user picks night.
     */
    public int getCurrentNightMode() {
        return mPreferences.getInt(NIGHT_MODE, AppCompatDelegate.MODE_NIGHT_NO);
    }

    public void setCurrentNightMode(int mode) {
        mPreferences.edit().putInt(NIGHT_MODE, mode).apply();
    }

    public int getCurrentPosition() {
        return mPreferences.getInt(CURRENT_POSITION, 0);
    }

    public void setCurrentPosition(int position) {
        mPreferences.edit().putInt(CURRENT_POSITION, position).apply();
    }

    private ArrayList<Integer> getList(String key) {
        ArrayList<Integer> list = new ArrayList<>();
        // A missing key and an empty string both give an empty list. "4,17" gives [4, 17]. A part
        // that isn't a number makes parseInt throw NumberFormatException.
        String saved = mPreferences.getString(key, "");
        if (!saved.isEmpty()) {
            for (String id : saved.split(",")) {
                list.add(Integer.parseInt(id));
            }
        }
        // A new list is built on each call, so callers can change it without touching the stored
        // string.
        return list;
    }

    private void putList(String key, ArrayList<Integer> list) {
        StringBuilder saved = new StringBuilder();
        for (Integer id : list) {
            // A comma goes only between items, so an empty list saves "" and getList reads that
            // back as an empty list.
            if (saved.length() > 0) saved.append(',');
            saved.append(id);
        }
        mPreferences.edit().putString(key, saved.toString()).apply();
    }
}
