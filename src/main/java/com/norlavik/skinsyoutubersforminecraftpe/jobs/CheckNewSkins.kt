/*
 * Background job that, when the notification_skins preference allows, downloads 14 randomly picked
 * skin images and turns each loaded one into a front head picture with SkinRender. It then posts
 * one notification whose tiles open MainActivity on the matching skin. doWork runs the downloads
 * and passes the heads with their matching ids to notifyNewSkins. It then calls reLaunchWork,
 * which cancels the unique work named TAG and calls startSchedule. startSchedule queues a single
 * one-time run under TAG that needs a network connection and starts at a random minute between
 * 14:00 and 20:59, so each run books the next one.
 */
package com.norlavik.skinsyoutubersforminecraftpe.jobs

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.util.Log
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import androidx.preference.PreferenceManager
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.norlavik.skinsyoutubersforminecraftpe.R
import com.norlavik.skinsyoutubersforminecraftpe.ui.activities.MainActivity
import com.norlavik.skinsyoutubersforminecraftpe.ui.views.minecraftskinrender.SkinRender
import com.norlavik.skinsyoutubersforminecraftpe.utils.MyConfig

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.util.Calendar
import java.util.concurrent.TimeUnit

/**
 * doWork runs on a background thread supplied by WorkManager, so the blocking network reads in it
 * do not touch the main thread.
 */
class CheckNewSkins(ctx: Context, params: WorkerParameters) : Worker(ctx, params) {
    override fun doWork(): Result {
        val bitmaps = ArrayList<Bitmap>()
        val listRandomID = mutableListOf<Int>()
        // ids of the skins that were actually loaded, in the same order as bitmaps
        val loadedIDs = mutableListOf<Int>()
        val showNotification = PreferenceManager.getDefaultSharedPreferences(applicationContext)
            .getBoolean("notification_skins", true)
        if (showNotification) {
            // Picks 14 distinct ids from 0..MAX_SKINS inclusive, one for each of the 14 image
            // slots in the notification layout.
            while (listRandomID.size < 14) {
                // The closed range includes MAX_SKINS. Ids already picked are drawn again, so the
                // loop can only end when MAX_SKINS is at least 13, giving 14 distinct values.
                val id = (0..MyConfig.MAX_SKINS).random()
                if (!listRandomID.contains(id)) {
                    listRandomID.add(id)
                }
            }
            for (id in listRandomID) {
                try {
                    // Each skin is fetched as URL_SKINS followed by the id and .png; for id 7 the
                    // name ends in 7.png.
                    val connection = URL(MyConfig.URL_SKINS + "$id.png").openConnection() as HttpURLConnection
                    connection.connect()
                    // The status code is read and dropped. On an error status, reading inputStream
                    // throws an IOException, and the catch below turns that into a skipped id.
                    connection.responseCode
                    // decodeStream returns null for data that is not an image; such ids are
                    // skipped without an entry in either list.
                    var skin = BitmapFactory.decodeStream(connection.inputStream)
                    skin?.let {
                        // Old-format skins are converted before checkSameParts, so the head crop
                        // later works on the converted layout.
                        if (SkinRender.isOldSkin(skin))
                            skin = SkinRender.convertSkin(skin!!)
                        skin = SkinRender.checkSameParts(skin!!)
                        bitmaps.add(skin!!)
                        // The id is added only after the bitmap, which keeps loadedIDs
                        // index-aligned with bitmaps; notifyNewSkins relies on this to match each
                        // tile with its skin.
                        loadedIDs.add(id)
                    }
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            val bitmapsHead = ArrayList<Bitmap>()
            bitmaps.forEach {
                bitmapsHead.add(SkinRender.getHeadFrontOfSkin(it))
            }
            // When no skin loaded, no notification is posted, but the next run is still booked
            // below.
            if (listRandomID.size > 0 && bitmaps.size > 0) {
                notifyNewSkins(bitmapsHead, loadedIDs)
            }
        }
        // This runs whether or not a notification was shown. Success is returned even if every
        // download failed, so WorkManager does not retry this run.
        reLaunchWork()
        return Result.success()
    }

    /**
     * Cancels the unique work under TAG, then asks startSchedule to book a fresh run;
     * startSchedule only queues one when isWorkScheduled returns false.
     */
    private fun reLaunchWork() {
        val mWorkManager = WorkManager.getInstance(applicationContext)
        mWorkManager.cancelUniqueWork(TAG)
        startSchedule(WorkManager.getInstance(applicationContext))
    }

    /**
     * listBitmap and listIDs must be the same size and hold at most 14 entries, since index n uses
     * the n-th layout slot and the n-th id.
     */
    private fun notifyNewSkins(listBitmap: List<Bitmap>, listIDs: List<Int>) {
        val notificationIntent = Intent(applicationContext, MainActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            .putExtra("newskins", true)
        // Tapping the notification body opens MainActivity with newskins set; FLAG_ONE_SHOT lets
        // that PendingIntent fire only once.
        val pendIntent = PendingIntent.getActivity(
            applicationContext,
            0, notificationIntent,
            (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0) or PendingIntent.FLAG_ONE_SHOT
        )
        val mNotifyMgr = applicationContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // The channel id is TAG, matching the id given to the builder below. From Android O the
        // channel decides the sound, so clearing it there silences the notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                TAG,
                applicationContext.getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setSound(null, null)
            mNotifyMgr.createNotificationChannel(channel)
        }
        val collapsedLayout = RemoteViews(applicationContext.packageName, R.layout.notification_collapse)
        val listNotify = listOf(
            R.id.skin_notification_1,
            R.id.skin_notification_2,
            R.id.skin_notification_3,
            R.id.skin_notification_4,
            R.id.skin_notification_5,
            R.id.skin_notification_6,
            R.id.skin_notification_7,
            R.id.skin_notification_8,
            R.id.skin_notification_9,
            R.id.skin_notification_10,
            R.id.skin_notification_11,
            R.id.skin_notification_12,
            R.id.skin_notification_13,
            R.id.skin_notification_14
        )
        // Slots past the number of loaded skins keep whatever the layout gives them.
        listBitmap.forEachIndexed { index, bitmap ->
            collapsedLayout.setImageViewBitmap(listNotify[index], bitmap)
            val intent = Intent(applicationContext, MainActivity::class.java)
                .setAction(System.currentTimeMillis().toString())
            val bundle = Bundle()
            bundle.putInt("skinOpen", listIDs[index])
            intent.putExtras(bundle)
            intent.putExtra("skinOpen", listIDs[index])
            intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT

            // The skin id is the request code, so each tile gets its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of one left from an earlier notification
            // with the same id.
            val pIntent = PendingIntent.getActivity(
                applicationContext, listIDs[index], intent,
                (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0) or PendingIntent.FLAG_UPDATE_CURRENT
            )
            collapsedLayout.setOnClickPendingIntent(listNotify[index], pIntent)

        }
        val builder = NotificationCompat.Builder(applicationContext, TAG)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(applicationContext.getString(R.string.app_name))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setWhen(System.currentTimeMillis())
            .setAutoCancel(false)
            .setStyle(NotificationCompat.DecoratedCustomViewStyle())
            .setCustomContentView(collapsedLayout)
            .setColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
            .setContentIntent(pendIntent)
        // Reusing NOTIFY_ID replaces the previous skins notification instead of adding another.
        mNotifyMgr.notify(NOTIFY_ID, builder.build())
    }

    companion object {
        const val TAG = "daily_job_check_girls_skins"
        const val NOTIFY_ID = 3113
        fun startSchedule(workManager: WorkManager) {
            // get() blocks the calling thread until WorkManager returns the list.
            val futureInfos = workManager.getWorkInfosForUniqueWork(TAG).get()
            if (!isWorkScheduled(futureInfos)) {
                val cal: Calendar = Calendar.getInstance()
                val calAlarm: Calendar = Calendar.getInstance()
                val mConstraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build()
                // Example: started at 10:00 with hour 15 and minute 30, calAlarm becomes today at
                // 15:30:00. isToday is true, so 24 hours are added and initialDelay spans to 15:30
                // tomorrow, about 29.5 hours.
                val hour = (14..20).random()
                val minute = (0..59).random()
                calAlarm.set(Calendar.HOUR_OF_DAY, hour)
                calAlarm.set(Calendar.MINUTE, minute)
                calAlarm.set(Calendar.SECOND, 0)
                if (DateUtils.isToday(calAlarm.timeInMillis)) {
                    calAlarm.add(Calendar.HOUR_OF_DAY, 24)
                }
                val initialDelay = calAlarm.timeInMillis - cal.timeInMillis
                val mWorkRequest =
                    OneTimeWorkRequest.Builder(CheckNewSkins::class.java)
                        .setConstraints(mConstraints)
                        .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                        .addTag(TAG)
                        .build()
                // REPLACE makes the new request the only work under TAG.
                workManager.enqueueUniqueWork(
                    TAG,
                    ExistingWorkPolicy.REPLACE,
                    mWorkRequest
                )
                Log.e("WORK MANAGER", "START WORK")
            } else {
                Log.e("WORK MANAGER", "ALREADY WORK")
            }
        }

        /**
         * Each pass assigns running anew, so the result reflects the last WorkInfo in the list:
         * true if it is RUNNING or ENQUEUED. An empty list gives false.
         */
        private fun isWorkScheduled(workInfos: List<WorkInfo>): Boolean {
            var running = false
            if (workInfos.isNotEmpty()) {
                for (workStatus in workInfos) {
                    running = (workStatus.state == WorkInfo.State.RUNNING
                            || workStatus.state == WorkInfo.State.ENQUEUED)
                }
            } else
                return false
            return running
        }
    }
}
