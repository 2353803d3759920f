package com.norlavik.skinsyoutubersforminecraftpe;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import androidx.core.content.FileProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.work.impl.WorkManagerImpl;

import com.norlavik.skinsyoutubersforminecraftpe.data.managers.AdShowManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.managers.PreferencesManager;
import com.norlavik.skinsyoutubersforminecraftpe.data.recivers.ApplicationSelectorReceiver;
import com.norlavik.skinsyoutubersforminecraftpe.jobs.MakeSkinPack;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import com.sun.net.httpserver.HttpServer;

import skinsserver.SkinsServer;

/**
 * Base of the app's tests: the stand-in skins server runs on a free port (the app's setting
 * skins.server points at it), and library singletons that outlive a Robolectric test are dropped
 * after each one, so the next MyApp starts them anew.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static HttpServer mServer;

    @Before
    public void startServer() throws Exception {
        // frames come on the clock's own pace, so an endless animation doesn't run the clock on
        ShadowChoreographer.setPaused(true);
        if (mServer == null) {
            // one server a sandbox, on a free port; the app reads the setting when MyConfig loads
            mServer = SkinsServer.start(0, new File("stubs/server/data"));
            System.setProperty("skins.server", "http://127.0.0.1:" + mServer.getAddress().getPort() + "/");
        }
    }

    @After
    public void resetSingletons() throws Exception {
        setStatic(WorkManagerImpl.class, "sDefaultInstance", null);
        setStatic(WorkManagerImpl.class, "sDelegatedInstance", null);
        setStatic(Picasso.class, "singleton", null);
        setStatic(PreferencesManager.class, "mInstance", null);
        Field paths = FileProvider.class.getDeclaredField("sCache");
        paths.setAccessible(true);
        ((Map<?, ?>) paths.get(null)).clear();
        // activities of a finished test are never destroyed: drop their observers of the app's static LiveData
        for (LiveData<?> data : Arrays.asList(AdShowManager.getShowAds(), MakeSkinPack.getUriAfterCreatePack(),
                ApplicationSelectorReceiver.updateDownloadCount())) {
            Field f = LiveData.class.getDeclaredField("mObservers");
            f.setAccessible(true);
            List<Observer> observers = new ArrayList<>();
            for (Map.Entry<Observer, ?> entry : (Iterable<Map.Entry<Observer, ?>>) f.get(data)) {
                observers.add(entry.getKey());
            }
            for (Observer observer : observers) {
                data.removeObserver(observer);
            }
        }
    }

    /**
     * Runs the main looper (and with it Retrofit's and Picasso's deliveries) until the condition
     * holds, 60 s at most.
     */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 60_000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertTrue("condition not met in 60 s", condition.call());
    }

    /** A start after the first one: the age is already set. */
    protected static MainActivity startMain() {
        MyApp.getSharedPreferences().edit().putBoolean(MyConfig.SHOW_AGE_DIALOG, false).commit();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The app starts again in the same process, as after it was ended (its Picasso goes with it). */
    protected static void restartApp() throws Exception {
        setStatic(Picasso.class, "singleton", null);
        RuntimeEnvironment.getApplication().onCreate();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
