/*
 * Posts one status-bar notification from a title, message and launch intent, and reports whether
 * the app's package runs in a foreground process. showNotificationMessage reads the stored context
 * with !!, so the instance must come from the Context constructor; the no-argument constructor
 * leaves it null. A tap opens the given intent through a PendingIntent, and the notification goes
 * to a channel with id "general", created on Android O and later. Its id is taken from the current
 * time. isAppIsInBackground is a companion function that needs only the Context passed to it.
 */
package com.valvalio.toffaha.mobileapp.parse

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.TextUtils
import androidx.core.app.NotificationCompat
import com.valvalio.toffaha.mobileapp.R

class NotificationUtils {

    private val TAG = "NotificationUtils"

    /**
     * Null after the no-argument constructor, and then the !! reads in showNotificationMessage
     * throw.
     */
    private var mContext: Context? = null

    constructor(){

    }

    constructor(mContext: Context) {
        this.mContext = mContext
    }

    fun showNotificationMessage(title: String, message: String, intent: Intent) {

        // An empty message posts nothing and returns before any intent or channel is set up.
        if (TextUtils.isEmpty(message)) {
            return
        }

        // A millisecond timestamp used as the notification id; toInt keeps only the low 32 bits.
        // Ids therefore differ between calls, but two calls in the same millisecond share an id
        // and the second replaces the first.
        val randomNumber = System.currentTimeMillis()

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching pending intent and makes a
        // new one, so the latest intent's extras are the ones delivered.
        val resultPendingIntent = PendingIntent.getActivity( mContext, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT)

        val channelId = "general"
        // Channels exist only from API 26. Creating a channel with an id that already exists does
        // not add a second channel, so this runs on every call without duplicating it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_HIGH)
            (mContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(channel)
        }
        val mBuilder = NotificationCompat.Builder(mContext!!, channelId)
        mBuilder.setContentIntent(resultPendingIntent);

        var notification: Notification? = null

        // Before Lollipop no accent color is set; otherwise both branches build the same
        // notification.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

             // Later setters win: setWhen(System.currentTimeMillis()) replaces setWhen(0), and
             // setTicker(message) replaces setTicker(title). The vibrate array alternates off and
             // on times in ms, starting with a 100 ms wait, and priority 2 equals
             // NotificationCompat.PRIORITY_MAX.
             notification = mBuilder.setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(0)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setVibrate(longArrayOf(100, 250, 100, 250, 100, 250))
                    .setPriority(2).build()

        } else {

             // From Lollipop on, the accent color comes from R.color.blue_notification through
             // Resources.getColor.
             notification = mBuilder.setColor(mContext!!.resources.getColor(R.color.blue_notification)).setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(0)
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                    .setContentTitle(title)
                    .setContentText(message)
                    .setTicker(message)
                    .setVibrate(longArrayOf(100, 250, 100, 250, 100, 250))
                    .setPriority(2).build()

        }

        val notificationManager = mContext!!.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(randomNumber.toInt(), notification)
    }



    companion object {

        /**
         * Method checks if the app is in background or not
         */
        fun isAppIsInBackground(context: Context): Boolean {
            // Starts as true, so background is the answer whenever no foreground process lists
            // this package, including on API 20 and below.
            var isInBackground = true
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // Only above KITKAT_WATCH is the process list scanned; on older versions the method
            // always returns true.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                val runningProcesses = am.runningAppProcesses
                for (processInfo in runningProcesses) {
                    if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                        // A foreground process counts only if its package list holds this app's
                        // package name; the scan has no early exit, so every process is visited.
                        for (activeProcess in processInfo.pkgList) {
                            if (activeProcess == context.packageName) {
                                isInBackground = false
                            }
                        }
                    }
                }
            }

            return isInBackground
        }
    }


}
