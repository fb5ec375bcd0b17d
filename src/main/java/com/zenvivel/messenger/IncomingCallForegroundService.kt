/*
 * Shows an incoming call as a foreground-service notification and ends it after a timeout.
 * onStartCommand turns the start intent's extras into a string map, settles on a call id and
 * builds the notification. It then promotes the service to foreground under that id's hash; if
 * that throws, only this start is stopped and no timer is set. buildNotification makes sure the
 * call channel exists and attaches three MainActivity PendingIntents from createActionIntent:
 * full-screen/content, answer and decline. firstNonBlank resolves each call field from several
 * alternative key names, and latestStartId lets only the newest start's 70-second timer tear the
 * service down.
 */
package com.zenvivel.messenger

import app.calls.SystemHelpers
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.app.NotificationCompat

class IncomingCallForegroundService : Service() {

    /**
     * Written only after a successful foreground start and read by the delayed task, both on the
     * main thread; a stale timer sees a newer value and does nothing.
     */
    private var latestStartId = 0

    /**
     * Start-only service: binding returns null, so it is driven purely through start intents.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Every extra becomes a string via toString(), so a Boolean extra true becomes "true"; a
        // null value becomes "", which firstNonBlank later treats as absent.
        val data: Map<String, String> = if (intent != null) {
            val bundle = intent.extras
            if (bundle == null) {
                emptyMap()
            } else {
                val map = mutableMapOf<String, String>()
                for (key in bundle.keySet()) {
                    map[key] = bundle.get(key)?.toString() ?: ""
                }
                map
            }
        } else {
            emptyMap()
        }

        // This id's hashCode() is the notification id, and the action intents carry the same id.
        // Other code cancels by callId.hashCode(), so the timestamp fallback id can't be cancelled
        // that way.
        val callId = firstNonBlank(data, "callId", "call_id").ifEmpty { System.currentTimeMillis().toString() }

        try {
            // Adding the resolved id under "callId" overrides any raw value, so every action
            // intent re-reads this same id instead of minting its own timestamp.
            val notification = buildNotification(data + ("callId" to callId))
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SystemHelpers.startIncomingForeground(this, callId.hashCode(), notification)
            } else {
                startForeground(callId.hashCode(), notification)
            }
        } catch (_: SecurityException) {
            stopSelf(startId)
            return START_NOT_STICKY
        } catch (_: Exception) {
            stopSelf(startId)
            return START_NOT_STICKY
        }

        // The call notification lasts at most 70 s. Once a later call has started, this timer
        // leaves that call's notification and the service to that call's own timer.
        latestStartId = startId
        Handler(Looper.getMainLooper()).postDelayed({
            if (startId != latestStartId) return@postDelayed
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // Removing the notification here matters because it is ongoing and not
                    // auto-cancelled, so the user cannot dismiss it.
                    stopForeground(STOP_FOREGROUND_REMOVE)
                } else {
                    @Suppress("DEPRECATION")
                    stopForeground(true)
                }
            } catch (_: Exception) {}
            // Reached only when this is still the latest start, so stopSelf(startId) does end the
            // service.
            stopSelf(startId)
        }, 70_000)

        return START_NOT_STICKY
    }

    fun buildNotification(data: Map<String, String>): Notification {
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channelId = "alsero_calls"
        // The channel is created only when absent, so the sound, vibration and visibility below
        // apply only on first creation; an existing channel keeps its settings.
        if (nm.getNotificationChannel(channelId) == null) {
            val ch = NotificationChannel(
                channelId,
                "Вызовы",
                NotificationManager.IMPORTANCE_HIGH
            )
            ch.description = "Входящие вызовы"
            ch.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            ch.setSound(
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build()
            )
            ch.enableVibration(true)
            nm.createNotificationChannel(ch)
        }

        // The three intents differ only in their action extra and request code; distinct request
        // codes stop FLAG_UPDATE_CURRENT from letting one overwrite another's extras.
        val pending = createActionIntent("incoming", data)
        val answerPending = createActionIntent("answer", data)
        val declinePending = createActionIntent("decline", data)

        val builder = NotificationCompat.Builder(this, channelId)
        builder.setSmallIcon(android.R.drawable.sym_call_incoming)
        builder.setContentTitle("Входящий вызов")
        builder.setContentText("Нажмите, чтобы открыть")
        builder.setPriority(NotificationCompat.PRIORITY_MAX)
        builder.setCategory(NotificationCompat.CATEGORY_CALL)
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
        builder.setOngoing(true)
        builder.setAutoCancel(false)
        builder.setFullScreenIntent(pending, true)
        builder.setContentIntent(pending)
        builder.addAction(0, "Ответить", answerPending)
        builder.addAction(0, "Отклонить", declinePending)

        val n = builder.build()
        return n
    }

    fun createActionIntent(action: String, data: Map<String, String>): PendingIntent {
        // From buildNotification the map already holds a non-blank callId, so this timestamp
        // fallback applies only to other callers.
        val callId = firstNonBlank(data, "callId", "call_id").ifEmpty {
            System.currentTimeMillis().toString()
        }
        val chatId = firstNonBlank(data, "chatId", "chat_id")
        val callerId = firstNonBlank(data, "callerId", "fromUserId", "from")
        val callerName = firstNonBlank(data, "callerName", "fromName", "senderName", "name")
        // kind defaults to "audio" when blank; video passes through as the raw string, empty when
        // missing.
        val kind = firstNonBlank(data, "kind", "mediaType").ifEmpty { "audio" }
        val video = firstNonBlank(data, "video", "isVideo")
        // Keys are tried in order and the first non-blank wins: lkToken "  " with token "abc"
        // gives "abc".
        val lkToken = firstNonBlank(data, "lkToken", "lk_token", "token")
        val lkUrl = firstNonBlank(data, "lkUrl", "lk_url", "url")
        val lkIceServers = firstNonBlank(data, "lkIceServers", "iceServers", "ice_servers")

        val intent = Intent(this, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or
            Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        intent.putExtra("alsero_call_event", true)
        intent.putExtra("action", action)
        // type is neither trimmed nor blank-checked; the default applies only when the key is
        // missing.
        intent.putExtra("type", data["type"] ?: "call:incoming")
        intent.putExtra("callId", callId)
        intent.putExtra("chatId", chatId)
        intent.putExtra("kind", kind)
        intent.putExtra("video", video)
        intent.putExtra("callerId", callerId)
        intent.putExtra("callerName", callerName)
        intent.putExtra("lkToken", lkToken)
        intent.putExtra("lkUrl", lkUrl)
        intent.putExtra("lkIceServers", lkIceServers)

        // For callId "42" and action "answer" the request code is "42:fg:answer".hashCode(),
        // unique per call and action; FLAG_IMMUTABLE keeps the extras from being altered by the
        // sender's recipient.
        return PendingIntent.getActivity(
            this,
            "$callId:fg:$action".hashCode(),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {
        @JvmStatic
        fun firstNonBlank(data: Map<String, String>, vararg keys: String): String {
            for (k in keys) {
                val value = data[k]?.trim()
                if (!value.isNullOrEmpty()) return value
            }
            return ""
        }
    }
}
