/*
 * Turns each incoming Firebase message into one system notification whose tap action depends on
 * the data payload. onMessageReceived resets the shared push field, fills it from the message, and
 * posts only when the notification body is non-empty. The intent builders then read push to decide
 * where a tap leads: a url key opens WebActivity on a built back stack, a market key opens the
 * link with ACTION_VIEW, and anything else opens MainActivity.
 */
package com.belrivan.epfpassbook.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import android.support.v4.content.ContextCompat
import com.belrivan.epfpassbook.R
import com.belrivan.epfpassbook.activities.MainActivity
import com.belrivan.epfpassbook.activities.WebActivity
import com.belrivan.epfpassbook.utils.Push
import com.belrivan.epfpassbook.utils.log
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * The pending-intent builders read this field instead of taking parameters, so it must be
     * filled before sendNotification runs.
     */
    private var push = Push()

    override fun onMessageReceived(remoteMessage: RemoteMessage?) {

        log(TAG, "From: " + remoteMessage?.from)
        // Each message starts from an empty push, so nothing of an earlier one is shown or opened.
        push = Push()

        // Check if message contains a data payload.
        if (remoteMessage?.data != null) {
            // The title and body are copied from every message; only a non-empty data map adds a
            // link. A missing title stays empty.
            push.title = remoteMessage.notification?.title.orEmpty()
            push.message = remoteMessage.notification?.body.toString()
            if (remoteMessage.data.isNotEmpty()) {
                if (remoteMessage.data.containsKey(URL)) {
                    push.url =remoteMessage.data[URL]?:""
                    push.which = 1
                }

                // Checked after url, so when both keys are present the market one wins: data {url:
                // a, market: b} ends with push.url = b and push.which = 2.
                if (remoteMessage.data.containsKey(MARKET)) {
                    push.url = remoteMessage.data[MARKET]?:""
                    push.which = 2
                }
            }
        }

        // A data-only message, or one with an empty body, posts nothing even if it carries a link.
        if (remoteMessage?.notification != null && !remoteMessage.notification?.body.isNullOrEmpty()) {
            log(TAG, "Message Notification Body: " + remoteMessage.notification?.body)
            sendNotification()
        }
    }

    private fun getMainIntent(): PendingIntent {
        val intent = Intent(this, MainActivity::class.java)
        return PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_ONE_SHOT)
    }

    /**
     * addParentStack builds the back stack from WebActivity's declared parent, and the page
     * address travels in the extra named by URL.
     */
    private fun getStackedIntent(): PendingIntent {
        val resultIntent = Intent(this, WebActivity::class.java).putExtra(URL, push.url)
        return TaskStackBuilder.create(this)
                .addParentStack(WebActivity::class.java)
                .addNextIntent(resultIntent)
                .getPendingIntent(0, PendingIntent.FLAG_ONE_SHOT)!!
    }

    private fun getMarketIntent(): PendingIntent {
        // The market value is parsed as a URI exactly as received, and whichever app handles it
        // opens it.
        val i = Intent(Intent.ACTION_VIEW)
        i.data = Uri.parse(push.url)
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return PendingIntent.getActivity(this, 0,
                i, PendingIntent.FLAG_ONE_SHOT)
    }

    private fun sendNotification() {
        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setContentText(push.message)
                .setContentTitle(push.title)
                .setAutoCancel(true)
        val pendingIntent =
                when (push.which) {
                    1 -> getStackedIntent()
                    2 -> getMarketIntent()
                    else -> getMainIntent()
                }

        builder.setContentIntent(pendingIntent)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))

        // Both branches set the same icon; only Lollipop and later also get the accent colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.ic_notification)

            builder.color = ContextCompat.getColor(this, R.color.colorPrimary)
        } else {
            builder.setSmallIcon(R.drawable.ic_notification)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // From Android 8 a notification is posted only to a channel that exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(NotificationChannel(CHANNEL_ID,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT))
        }

        val notification = builder.build()
        // DEFAULT_ALL also turns on the default vibration and lights, on top of the sound set
        // above.
        notification.defaults = Notification.DEFAULT_ALL

        // The fixed id 0 makes each new notification replace the previous one instead of stacking.
        notificationManager.notify(0, notification)
    }

    companion object {
        private const val TAG = "MyFirebaseMessagingService"
        const val URL = "url"
        const val MARKET = "market"
        const val CHANNEL_ID = "push"
    }
}
