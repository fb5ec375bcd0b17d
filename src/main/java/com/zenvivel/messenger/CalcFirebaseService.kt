package com.zenvivel.messenger

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.LinkedHashMap

/**
 * Принимает Firebase data-push о вызовах: для входящего вызова запускает
 * IncomingCallForegroundService, при завершении вызова снимает уведомление и останавливает сервис.
 */
class CalcFirebaseService : FirebaseMessagingService() {
    /**
     * Pushes can carry either "type" or "action", and both are lowercased so matching ignores
     * case.
     */
    override fun onMessageReceived(message: RemoteMessage) {
        val data = message.data
        val type = (data["type"] ?: "").lowercase()
        val action = (data["action"] ?: "").lowercase()

        val isIncoming = type == "call:incoming" || action == "incoming"
        val isEnd = type == "call:end" || type == "call:ended" || type == "call:cancel" ||
            action == "end" || action == "cancel" || action == "hangup"

        // A push that matches both the incoming and the end checks is treated as incoming. The
        // notification id is callId.hashCode(), the same id IncomingCallForegroundService passes
        // to startForeground.
        if (!isIncoming && isEnd) {
            val callId = data["callId"]?.trim().orEmpty()
            try {
                if (callId.isNotEmpty()) {
                    val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    nm.cancel(callId.hashCode())
                }
            } catch (_: Exception) {}
            try {
                stopService(Intent(this, IncomingCallForegroundService::class.java))
            } catch (_: Exception) {}
            return
        }

        // Pushes that are neither incoming nor end are dropped.
        if (!isIncoming) return

        // MainActivity.onDestroy resets this flag to false. A failed read counts as not busy.
        val busy = try {
            getSharedPreferences("alsero.call_state", Context.MODE_PRIVATE)
                .getBoolean("busy", false)
        } catch (_: Exception) { false }
        if (busy) return

        val callId = data["callId"]?.trim().orEmpty()
        if (callId.isNotEmpty()) {
            // Повторный push о том же вызове в течение CALL_ACTIVE_MS игнорируется.
            val now = System.currentTimeMillis()
            val prev = recentCallTimes[callId]
            if (prev != null && (now - prev) < CALL_ACTIVE_MS) {
                return
            }
            recentCallTimes[callId] = now
            // Pruning runs only above 300 entries and keeps everything younger than
            // CALL_ACTIVE_MS, so the map can stay above 300 while many calls are recent.
            if (recentCallTimes.size > 300) {
                val threshold = now - CALL_ACTIVE_MS
                val stale = recentCallTimes.filterValues { it < threshold }.keys
                stale.forEach { recentCallTimes.remove(it) }
            }
        }

        val intent = Intent(this, IncomingCallForegroundService::class.java)
        // Every data entry is passed on as a String extra under its own key.
        for ((k, v) in data) {
            intent.putExtra(k, v)
        }

        // A refused start forgets the call, so a retried push can still ring.
        try {
            startForegroundService(intent)
        } catch (_: Exception) { recentCallTimes.remove(callId) }
    }

    companion object {
        @JvmField
        val recentCallTimes = LinkedHashMap<String, Long>()
        /**
         * 130_000 ms = 130 s.
         */
        private const val CALL_ACTIVE_MS = 130_000L
    }
}
