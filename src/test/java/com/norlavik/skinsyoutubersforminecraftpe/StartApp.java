/*
 * Starts MainActivity under Robolectric with native graphics at a fixed phone size, against the
 * server set by -Dskins.server. It lets about five seconds pass, then prints the toolbar title,
 * the grid's item count and every drawer item that has a badge. Finally it draws the whole window
 * into target/screenshots/start.png. start() makes one pass in that order, and printBadges() walks
 * the view tree recursively.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * Starts the app as its host would (README): MyApp and MainActivity against the server at
 * -Dskins.server, lets the main looper run, prints what the screen shows and writes a screenshot.
 * Not one of the tests: run it by name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // frames on the clock's own pace (the splash animates without end)
        ShadowChoreographer.setPaused(true);
        // setup() creates, starts, resumes and makes the activity visible, so the decor view gets
        // laid out.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each round advances looper time by 100 ms and also sleeps 100 ms of real time, so
        // background network threads can answer while posted work keeps running. That is about
        // five seconds of each.
        for (int i = 0; i < 50; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        System.out.println("toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        System.out.println("grid items: " + ((RecyclerView) activity.findViewById(R.id.recycle)).getAdapter().getItemCount());
        printBadges(activity.getWindow().getDecorView());

        View decor = activity.getWindow().getDecorView();
        // The bitmap takes the decor's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // The result of mkdirs() is ignored. It is false when the folder already exists, which is
        // fine.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    // drawer items with a badge: "name: badge"
    private static void printBadges(View view) {
        // findViewById also matches the view itself and any descendant, so every ancestor of a
        // drawer row finds these ids too.
        TextView badge = view.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_badge);
        TextView name = view.findViewById(com.mikepenz.materialdrawer.R.id.material_drawer_name);
        // The check that the badge's grandparent is this view picks out the row itself, so each
        // item prints once and its ancestors do not print it.
        if (view instanceof ViewGroup && badge != null && name != null && badge.getParent().getParent() == view) {
            System.out.println("drawer: " + name.getText() + ": " + badge.getText());
        } else if (view instanceof ViewGroup) {
            // Views that are not the row are searched child by child, depth first.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printBadges(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
