package com.norlavik.skinsyoutubersforminecraftpe;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.ui.adapters.RandomSkinsAdapter;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Drives MainActivity's drawer as a user would. */
public abstract class DrawerTestBase extends AppTest {
    protected ActivityController<MainActivity> mController;
    protected MainActivity mActivity;

    /** A start after the first one: the age is already set. */
    protected MainActivity start() {
        MyApp.getSharedPreferences().edit().putBoolean(MyConfig.SHOW_AGE_DIALOG, false).commit();
        mActivity = (mController = Robolectric.buildActivity(MainActivity.class).setup()).get();
        idle(1);
        return mActivity;
    }

    protected <T> T get(String name) throws Exception {
        return field(MainActivity.class, mActivity, name);
    }

    /** The drawer's row of the item held in the given field. */
    protected View row(String item) throws Exception {
        Drawer drawer = get("mDrawer");
        int pos = drawer.getPosition((IDrawerItem) get(item));
        drawer.getRecyclerView().scrollToPosition(pos);
        idle(1);
        return drawer.getRecyclerView().findViewHolderForAdapterPosition(pos).itemView;
    }

    protected void tap(String item) throws Exception {
        row(item).performClick();
        idle(1);
    }

    /** Runs the main looper in 100 ms steps, so frames come between them. */
    protected static void idle(long seconds) {
        for (int i = 0; i < seconds * 10; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The ids the grid shows. */
    protected ArrayList<Integer> shown() throws Exception {
        return field(RandomSkinsAdapter.class, ((RecyclerView) mActivity.findViewById(R.id.recycle)).getAdapter(), "mItems");
    }

    /** Asks the skins server directly; gives the numbers of its answer. */
    protected static ArrayList<Integer> server(String query) throws Exception {
        ArrayList<Integer> ids = new ArrayList<>();
        try (InputStream in = new URL(MyConfig.ServerIp + "project/api.php?type=Youtubers2021&" + query).openStream()) {
            Matcher m = Pattern.compile("\\d+").matcher(new String(in.readAllBytes()));
            while (m.find()) ids.add(Integer.parseInt(m.group()));
        }
        return ids;
    }
}
