/*
 * Tests the daily new-skins job: CheckNewSkins is kept as unique WorkManager work under
 * CheckNewSkins.TAG. runDaily() runs the job on the test thread the way WorkManager would. The
 * notification it posts holds 14 head images, and each head's click starts MainActivity with a
 * "skinOpen" id. MainActivity then shows that skin in a "preview" fragment, whether it receives
 * the id at creation or as a new intent while already open. The helpers daily(), scheduled() and
 * awaitScheduled() all read the state of that unique work to find the enqueued run.
 */
package com.norlavik.skinsyoutubersforminecraftpe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.norlavik.skinsyoutubersforminecraftpe.jobs.CheckNewSkins;
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity;
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 16: the daily new-skins notification (CheckNewSkins) and opening a skin from it. */
public class NewSkinsTest extends AppTest {

    @Test
    public void appStartSchedulesDailyRunOnce() throws Exception {
        // Id of the run that the first app start enqueued.
        UUID first = awaitScheduled();
        // the app starts again: the run kept by WorkManager stays the only one
        restartApp();
        // Waits for the app's own log line saying the work already exists, which shows that the
        // second start checked WorkManager and did not enqueue again.
        waitFor(() -> ShadowLog.getLogsForTag("WORK MANAGER").stream().anyMatch(l -> l.msg.equals("ALREADY WORK")));
        assertEquals(1, daily().size());
        // The same id means the kept run was not replaced either.
        assertEquals(first, daily().get(0).getId());
    }

    @Test
    public void dailyRunPostsHeadsAndSchedulesNextEvenWhenOff() throws Exception {
        Context app = MyApp.getAppContext();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Runs the job with notifications on, which is the default state before the setting is
        // switched off below.
        runDaily();
        Notification n = shadowOf(nm).getNotification(CheckNewSkins.NOTIFY_ID);
        // contentView is a RemoteViews layout. apply() inflates it into real views, using a
        // FrameLayout as parent, so that the heads can be counted and clicked.
        ViewGroup heads = (ViewGroup) n.contentView.apply(app, new FrameLayout(app));
        int shown = 0;
        // Every child is treated as an ImageView. Heads without a drawable are not counted.
        for (int i = 0; i < heads.getChildCount(); i++)
            if (((ImageView) heads.getChildAt(i)).getDrawable() != null) shown++;
        assertEquals(14, shown);
        // a head's tap starts MainActivity with that skin's id
        heads.getChildAt(0).performClick();
        Intent head = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), head.getComponent().getClassName());
        // -1 is the default value, so any value of 0 or more proves the extra was set.
        assertTrue(head.getIntExtra("skinOpen", -1) >= 0);

        // commit() writes the setting synchronously, so the next run already sees it as off.
        MyApp.getSharedPreferences().edit().putBoolean("notification_skins", false).commit();
        // Clearing the notifications makes the count of 0 below depend only on the run that
        // follows.
        nm.cancelAll();
        // runDaily still asserts a success result and a newly scheduled run, so the job keeps
        // rescheduling itself even with notifications off.
        runDaily();
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void headIntentOpensThatSkinsPreview() throws Exception {
        // The age dialog is switched off before MainActivity is created.
        MyApp.getSharedPreferences().edit().putBoolean(MyConfig.SHOW_AGE_DIALOG, false).commit();
        // setup() takes the activity through create, start and resume with a head intent for skin
        // 80.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, head(80)).setup();
        waitFor(() -> preview(c) == 80);
        // the app is open: the single-top head intent comes as a new intent
        ((DialogFragment) c.get().getSupportFragmentManager().findFragmentByTag("preview")).dismiss();
        // Waits until the first preview is gone, so the check for 81 cannot match a stale
        // fragment.
        waitFor(() -> preview(c) == -1);
        // newIntent hands the intent to the running activity without creating a new one.
        c.newIntent(head(81));
        waitFor(() -> preview(c) == 81);
    }

    /**
     * Builds the same intent a head's tap produces, as checked in
     * dailyRunPostsHeadsAndSchedulesNextEvenWhenOff.
     */
    private static Intent head(int id) {
        return new Intent(MyApp.getAppContext(), MainActivity.class).putExtra("skinOpen", id);
    }

    /**
     * Returns the "pos" argument of the current preview, or -1 when none is shown.
     */
    private static int preview(ActivityController<MainActivity> c) {
        Fragment f = c.get().getSupportFragmentManager().findFragmentByTag("preview");
        return f == null ? -1 : f.getArguments().getInt("pos");
    }

    // runs the scheduled work as WorkManager does once its day comes (WorkManager's clock is the host's)
    private static void runDaily() throws Exception {
        // The worker gets the id of the currently enqueued run, so the run that follows can be
        // told apart from it.
        UUID run = awaitScheduled();
        // The parameters are empty input data, the unique work's tag, run attempt 0, and
        // Runnable::run as the executor, which runs tasks directly on the calling thread.
        WorkerParameters p = new WorkerParameters(run, Data.EMPTY, Collections.singleton(CheckNewSkins.TAG),
                new WorkerParameters.RuntimeExtras(), 0, Runnable::run, null, null, null, null);
        // doWork() runs synchronously here and must report success.
        assertEquals(ListenableWorker.Result.success(), new CheckNewSkins(MyApp.getAppContext(), p).doWork());
        // the next run is scheduled
        waitFor(() -> scheduled() != null && !run.equals(scheduled()));
    }

    private static UUID awaitScheduled() throws Exception {
        daily(); // WorkManager's first start in a JVM can take longer than waitFor's limit
        // Polls until a run is enqueued, then returns its id.
        waitFor(() -> scheduled() != null);
        return scheduled();
    }

    private static List<WorkInfo> daily() throws Exception {
        // get() blocks until WorkManager answers the query for the unique work.
        return WorkManager.getInstance(MyApp.getAppContext()).getWorkInfosForUniqueWork(CheckNewSkins.TAG).get();
    }

    private static UUID scheduled() throws Exception {
        // Returns the first ENQUEUED run. It returns null when none is found, for example before
        // scheduling or between one run ending and the next being enqueued.
        for (WorkInfo info : daily())
            if (info.getState() == WorkInfo.State.ENQUEUED) return info.getId();
        return null;
    }
}
