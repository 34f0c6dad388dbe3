/*
 * Receives Firebase Cloud Messaging events. For each incoming message, it rebroadcasts the
 * notification's title and body inside the app. For each new registration token, it saves the
 * token in private shared preferences and then passes it to NetworkService. Messages without a
 * notification body produce no broadcast.
 */
package com.talvotra

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import com.IxvaVio.R
import com.talvotra.services.NetworkService
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class CarrotFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Data-only messages have a null notification, so both arguments arrive as null and handleNow
     * sends nothing.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.i(TAG, "From: ${remoteMessage.from}")

        handleNow(remoteMessage.notification?.title, remoteMessage.notification?.body)
    }


    /**
     * commit writes synchronously, so PUSH_TOKEN is already stored on disk before
     * NetworkService.updatePushToken is called.
     */
    override fun onNewToken(token: String) {
        Log.i(TAG, "onNewToken: $token")


        val sharedPref = getApplicationContext().getSharedPreferences("com.talvotra.prefs", Context.MODE_PRIVATE)
        if (sharedPref != null) {
            val editor = sharedPref.edit()
            editor.putString("PUSH_TOKEN", token)
            editor.commit()
        }

        sendRegistrationToServer(token)
    }

    private fun handleNow(title: String?, body: String?) {
        Log.d(TAG, "Short lived task.")

        // A null body means no broadcast at all, while a missing title is sent as an empty string
        // so receivers can always read a title extra.
        if (body != null) {
            val broadcastIntent = Intent()
            broadcastIntent.action = "com.talvotra.pushnotification"
            // Restricting the intent to this app's own package keeps the message text from
            // reaching receivers in other apps.
            broadcastIntent.setPackage(packageName)
            broadcastIntent.putExtra("body", body)
            if (title != null) {
                broadcastIntent.putExtra("title", title)
            } else {
                broadcastIntent.putExtra("title", "")
            }
            // This app's receivers pick this up by registering for the "com.talvotra.pushnotification" action.
            this.sendBroadcast(broadcastIntent)
        }
    }

    /**
     * Null tokens are dropped without contacting the server.
     */
    private fun sendRegistrationToServer(token: String?) {
        if (token != null) {
            NetworkService.updatePushToken(token)
        }
    }

    private fun sendNotification(messageBody: String?) {
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntent = PendingIntent.getActivity(
            this, 0 /* Request code */, intent,
            PendingIntent.FLAG_ONE_SHOT
        )

        val channelId = getString(R.string.default_notification_channel_id)
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.drawable.ic_stat_ic_notification)
            .setContentTitle(getString(R.string.text_carrot))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                channelId,
                "Channel human readable title",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            notificationManager.createNotificationChannel(channel)
        }

        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build())
    }

    /**
     * TAG prefixes every log line written by this service.
     */
    companion object {
        private const val TAG = "CARROT-Firebase"
    }
}
