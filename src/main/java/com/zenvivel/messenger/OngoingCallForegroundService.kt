/*
 * Shows or removes a low-priority ongoing-call notification and keeps this service in the
 * foreground while a call runs. An "action" extra of "stop" removes the notification and ends the
 * service. Any other start creates the channel if needed, builds a notification that reopens
 * MainActivity, and promotes the service with a microphone type, plus camera for video, on API 29
 * and later.
 */
package com.zenvivel.messenger

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import app.calls.SystemHelpers

/**
 * Foreground service that shows an ongoing-call notification while a call is active.
 */
class OngoingCallForegroundService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent, as after a sticky restart, is treated as a start with the default texts.
        val action = intent?.getStringExtra("action") ?: "start"
        if (action == "stop") {
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf()
            // Not sticky, so the system does not recreate a service that was deliberately stopped.
            return START_NOT_STICKY
        }
        val title = intent?.getStringExtra("title") ?: "Phone"
        val subtitle = intent?.getStringExtra("subtitle") ?: "Ongoing call"
        val isVideo = intent?.getBooleanExtra("isVideo", false) ?: false

        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once, so later starts keep the settings the existing channel
        // already has.
        if (nm.getNotificationChannel(CHANNEL_ID) == null) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                "Активные звонки",
                NotificationManager.IMPORTANCE_LOW,
            ).apply {
                description = "Звонок продолжается в фоне"
                setShowBadge(false)
            }
            nm.createNotificationChannel(channel)
        }

        val openIntent = Intent(this, MainActivity::class.java).apply {
            // SINGLE_TOP with CLEAR_TOP brings an existing MainActivity forward; this intent has
            // no call-event extras, so handleIntent ignores it.
            this.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }
        // FLAG_IMMUTABLE is required for PendingIntents on recent Android versions, and
        // UPDATE_CURRENT keeps the stored intent current.
        val piFlags = PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        val pending = PendingIntent.getActivity(this, 0, openIntent, piFlags)

        val notification: Notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.sym_call_outgoing)
            .setContentTitle(title)
            .setContentText(subtitle)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setCategory(NotificationCompat.CATEGORY_CALL)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(pending)
            .build()

        return try {
            if (Build.VERSION.SDK_INT >= 29) {
                val type = if (isVideo) {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE or
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA
                } else {
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
                }
                SystemHelpers.startOngoingForeground(this, notification, type)
            } else {
                startForeground(NOTIFICATION_ID, notification)
            }
            // Sticky, so if the system kills the service it is restarted with a null intent and
            // shows the default notification.
            START_STICKY
        } catch (_: Exception) {
            // The system may refuse to start the foreground service; stop quietly then.
            stopSelf()
            START_NOT_STICKY
        }
    }

    companion object {
        private const val CHANNEL_ID = "alsero_ongoing_call"
        private const val NOTIFICATION_ID = 1095975745
    }
}
