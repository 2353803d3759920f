/*
 * Turns skin bitmaps into a Minecraft skin pack on one background thread and reports the result
 * through LiveData. For each bitmap, makePack writes a PNG, adds an entry to skins.json and adds a
 * line to the language file. It then writes the manifest with new UUIDs, zips the folder and posts
 * the FileProvider uri together with the skin id. mJobDoing is set by callers through setJobDoing
 * and cleared in the job's finally, on success and on failure alike. Observers clear the posted
 * value with resetUriAfterCreatePack.
 */
package com.norlavik.skinsyoutubersforminecraftpe.jobs;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Pair;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender;
import com.norlavik.skinsyoutubersforminecraftpe.utils.ZipFolderToMcPack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Builds a skin pack folder in files/packs, zips it to .mcpack and posts its content uri
 * with the skin id.
 */
public class MakeSkinPack {
    /**
     * One thread runs jobs one at a time in the order they were sent, so two packs never write
     * files at the same moment.
     */
    private static final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private static final MutableLiveData<Pair<Uri, Integer>> mUriAfterCreatePack = new MutableLiveData<>();
    /**
     * Volatile, because the worker clears it while other threads read it.
     */
    private static volatile boolean mJobDoing = false;

    public static void setJobDoing() {
        mJobDoing = true;
    }

    public static boolean isJobDoing() {
        return mJobDoing;
    }

    public static LiveData<Pair<Uri, Integer>> getUriAfterCreatePack() {
        return mUriAfterCreatePack;
    }

    public static void resetUriAfterCreatePack() {
        // setValue must be called on the main thread, unlike the postValue the worker uses.
        mUriAfterCreatePack.setValue(null);
    }

    public static void makePack(final String name, final String id, final Context context, final ArrayList<Bitmap> bitmaps) {
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Folder name doubles as the pack's localization key: keep it file-safe
                    String pack = (name + "_" + id).replaceAll("[^A-Za-z0-9_]", "_");
                    File folder = new File(context.getFilesDir(), "packs/" + pack);
                    // mkdirs also creates packs/<pack>; an existing folder is reused, so a rebuild
                    // with the same name and id overwrites its files.
                    new File(folder, "texts").mkdirs();

                    JSONArray skins = new JSONArray();
                    StringBuilder lang = new StringBuilder("skinpack." + pack + "=" + name + "\n");
                    for (int i = 0; i < bitmaps.size(); i++) {
                        String skin = "skin" + i;
                        // Bitmap i is saved as skin<i>.png: skin0.png, skin1.png and so on.
                        FileOutputStream out = new FileOutputStream(new File(folder, skin + ".png"));
                        bitmaps.get(i).compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();

                        JSONObject entry = new JSONObject();
                        entry.put("localization_name", skin);
                        // Skins that SkinRender takes for the wide-arm shape get the humanoid
                        // geometry; all others get the slim geometry.
                        entry.put("geometry", SkinRender.isSteveSkin(bitmaps.get(i)) ? "geometry.humanoid.custom" : "geometry.humanoid.customSlim");
                        entry.put("texture", skin + ".png");
                        entry.put("type", "free");
                        skins.put(entry);
                        // For the example above, the first line is "skin.My_Skin__42.skin0=My
                        // Skin! 42".
                        lang.append("skin.").append(pack).append(".").append(skin).append("=").append(name).append(" ").append(id).append("\n");
                    }
                    JSONObject skinsJson = new JSONObject();
                    skinsJson.put("skins", skins);
                    skinsJson.put("serialize_name", pack);
                    skinsJson.put("localization_name", pack);

                    JSONObject header = new JSONObject();
                    header.put("name", name);
                    // New UUIDs on every build make each pack a separate pack, even when built
                    // twice from the same skin.
                    header.put("uuid", UUID.randomUUID().toString());
                    header.put("version", version());
                    JSONObject module = new JSONObject();
                    module.put("type", "skin_pack");
                    module.put("uuid", UUID.randomUUID().toString());
                    module.put("version", version());
                    JSONObject manifest = new JSONObject();
                    manifest.put("format_version", 1);
                    manifest.put("header", header);
                    manifest.put("modules", new JSONArray().put(module));

                    write(new File(folder, "manifest.json"), manifest.toString(2));
                    write(new File(folder, "skins.json"), skinsJson.toString(2));
                    write(new File(folder, "texts/en_US.lang"), lang.toString());

                    // When zipping returns null, nothing is posted, and the finally block still
                    // clears the flag.
                    File mcpack = ZipFolderToMcPack.zipFolder(folder);
                    if (mcpack != null) {
                        Uri uri = FileProvider.getUriForFile(context, "com.norlavik.skinsyoutubersforminecraftpe.provider", mcpack);
                        // postValue because this runs on the worker thread. A non-numeric id
                        // throws here and lands in the catch, so nothing is posted.
                        mUriAfterCreatePack.postValue(new Pair<>(uri, Integer.valueOf(id)));
                    }
                } catch (Exception e) {
                    // Any failure is only printed; observers get no value, and isJobDoing becomes
                    // false.
                    e.printStackTrace();
                } finally {
                    mJobDoing = false;
                }
            }
        });
    }

    private static JSONArray version() {
        // Gives [1, 0, 0], used as both the header and the module version.
        return new JSONArray().put(1).put(0).put(0);
    }

    private static void write(File file, String text) throws Exception {
        FileWriter writer = new FileWriter(file);
        writer.write(text);
        writer.close();
    }
}
