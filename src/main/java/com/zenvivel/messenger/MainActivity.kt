/*
 * Turns call-event intents into event maps and sends them to eventSink, or keeps them in a bounded
 * queue saved as JSON in shared preferences when they can't go out live. onNewIntent feeds
 * handleIntent for live delivery, and cancelCallNotification dismisses the incoming-call UI for
 * any non-incoming action. Scan results land in discoveredDevices through the static
 * recordScanResult. stopBluetooth clears that map, and onDestroy tears down the receiver, wake
 * lock, tone generator and busy flag. onPause and onResume keep the tracker's foreground flag in
 * step with the activity.
 */
package com.zenvivel.messenger

import android.app.NotificationManager
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.hardware.camera2.CameraManager
import android.location.LocationManager
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.os.PowerManager
import app.ble.BleScanCallback
import app.call.CallTimeoutTask
import app.call.InstallPermissionHandler
import app.calls.CameraAvailabilityCallback
import app.calls.DefenseMonitor
import app.calls.NativeCallHandler
import app.calls.PresenceAdvertiseCallback
import app.dispatch.MultiCallbackHandler
import app.platform.AudioRecordingListener
import app.platform.GnssCallback
import app.platform.PlatformCallHandler
import app.receiver.CallActionReceiver
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

class MainActivity : FlutterActivity() {

    // ------------------------------------------------------------------
    // Call events
    // ------------------------------------------------------------------
    private val callEventsPrefsName = "alsero.callEvents"
    /**
     * Key for the queued events, stored as one JSON array string; persistEvents removes the key
     * entirely once the queue is empty.
     */
    private val pendingEventsKey = "pendingCallEvents.v1"
    /**
     * Upper bound on queued events; the oldest is dropped first, so adding a 101st event removes
     * index 0.
     */
    private val maxQueuedEvents = 100
    /**
     * Events that could not be delivered live, in arrival order; persistEvents rewrites the stored
     * copy from this list.
     */
    @JvmField
    val pendingEvents = ArrayList<Map<String, Any?>>()
    /**
     * While null, handleIntent queues events even when asked to deliver live.
     */
    private var eventSink: MethodChannel? = null
    @JvmField
    var callReceiver: CallActionReceiver? = null

    // ------------------------------------------------------------------
    // BLE
    // ------------------------------------------------------------------
    @JvmField
    val serviceUuid = ParcelUuid(UUID.fromString("a1ce5000-0000-4a15-b001-0000a15e0001"))
    @JvmField
    var advertiser: BluetoothLeAdvertiser? = null
    @JvmField
    var scanner: BluetoothLeScanner? = null
    @JvmField
    var advertiseCallback: PresenceAdvertiseCallback? = null
    @JvmField
    var scanCallback: BleScanCallback? = null
    /**
     * Maps a device address to its display name and last-seen time in milliseconds; every read and
     * write locks on the map itself.
     */
    @JvmField
    val discoveredDevices = mutableMapOf<String, Pair<String, Long>>()

    // ------------------------------------------------------------------
    // Android service facades
    // ------------------------------------------------------------------
    private var installPermissionHandler: InstallPermissionHandler? = null
    @JvmField
    var secondarySink: MethodChannel? = null
    @JvmField
    var thirdChannel: MethodChannel? = null
    private var foregroundTracker: DefenseMonitor? = null
    private var proximityWakeLock: PowerManager.WakeLock? = null
    @JvmField
    var toneGenerator: ToneGenerator? = null

    // ------------------------------------------------------------------
    // Main-thread scheduling
    // ------------------------------------------------------------------
    @JvmField
    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Posted on mainHandler; stopBluetooth removes it so it cannot run after teardown.
     */
    @JvmField
    var timeoutTask: CallTimeoutTask? = null
    @JvmField
    val timeoutMillis = 9000L

    // ------------------------------------------------------------------
    // Sensor watch
    // ------------------------------------------------------------------
    /** Whether an audio recording was active at the last recording callback. */
    @JvmField
    var sensorsActive = false
    var audioRecordingCallback: AudioRecordingListener? = null
    var cameraAvailabilityCallback: CameraAvailabilityCallback? = null
    var gnssStatusCallback: GnssCallback? = null

    /**
     * Returns the first argument that is non-null and has a non-whitespace character, so ("", " ",
     * "a") gives "a" and all-blank input gives null.
     */
    private fun firstNonBlank(vararg items: String?): String? =
        items.firstOrNull { !it.isNullOrBlank() }

    /**
     * Turns a call-event intent into a single event map and delivers it to [eventSink];
     * when it can't be delivered live, the event is queued and persisted instead.
     */
    private fun handleIntent(intent: Intent, deliverLive: Boolean) {
        // Either boolean extra marks the intent as a call event; any other intent returns here
        // without being queued or persisted.
        val isCallEvent = intent.getBooleanExtra("alsero_call_event", false) ||
            intent.getBooleanExtra("calc2_call_event", false)
        if (!isCallEvent) return

        // A missing action defaults to "incoming", the only action that leaves the notification
        // and service running.
        val action = intent.getStringExtra("action") ?: "incoming"
        // Each field tries several extra names in priority order, and a blank value under an
        // earlier name falls through to the next.
        val callId = firstNonBlank(
            intent.getStringExtra("callId"),
            intent.getStringExtra("call_id"),
        )
        val chatId = firstNonBlank(
            intent.getStringExtra("chatId"),
            intent.getStringExtra("chat_id"),
        )
        val callerId = firstNonBlank(
            intent.getStringExtra("callerId"),
            intent.getStringExtra("fromUserId"),
            intent.getStringExtra("from"),
        )
        val callerName = firstNonBlank(
            intent.getStringExtra("callerName"),
            intent.getStringExtra("fromName"),
            intent.getStringExtra("senderName"),
            intent.getStringExtra("name"),
        )
        val kind = firstNonBlank(
            intent.getStringExtra("kind"),
            intent.getStringExtra("mediaType"),
        )
        // The video flag stays a string as read from the extras and is not parsed into a boolean.
        val video = firstNonBlank(
            intent.getStringExtra("video"),
            intent.getStringExtra("isVideo"),
        )
        val lkToken = firstNonBlank(
            intent.getStringExtra("lkToken"),
            intent.getStringExtra("lk_token"),
            intent.getStringExtra("token"),
        )
        val lkUrl = firstNonBlank(
            intent.getStringExtra("lkUrl"),
            intent.getStringExtra("lk_url"),
            intent.getStringExtra("url"),
        )
        val lkIceServers = firstNonBlank(
            intent.getStringExtra("lkIceServers"),
            intent.getStringExtra("iceServers"),
            intent.getStringExtra("ice_servers"),
        )

        // Every other action cancels the notification and stops IncomingCallForegroundService
        // before the event goes out.
        if (action != "incoming") {
            cancelCallNotification(callId)
        }

        // Every key is always present; a missing value stays null here and becomes JSONObject.NULL
        // when persisted.
        val event = mapOf(
            "action" to action,
            "type" to (intent.getStringExtra("type") ?: "call:incoming"),
            "callId" to callId,
            "chatId" to chatId,
            "kind" to kind,
            "video" to video,
            "callerId" to callerId,
            "callerName" to callerName,
            "lkToken" to lkToken,
            "lkUrl" to lkUrl,
            "lkIceServers" to lkIceServers,
        )
        val sink = eventSink
        // Live delivery needs both the flag and a sink; onNewIntent passes true.
        if (deliverLive && sink != null) {
            sink.invokeMethod("onCallEvent", event, null)
        } else {
            pendingEvents.add(event)
            // Trims to the cap, then saves, so the stored copy always matches the in-memory queue.
            while (pendingEvents.size > maxQueuedEvents) pendingEvents.removeAt(0)
            persistEvents()
        }
    }

    fun cancelCallNotification(callId: String?) {
        try {
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // Cancels the notification whose id is callId.hashCode(); a blank callId skips this,
            // but the service is still stopped below.
            if (!callId.isNullOrBlank()) nm.cancel(callId.hashCode())
        } catch (_: Exception) { }
        // Guarded separately, so a failure while cancelling does not prevent stopping the service.
        try {
            stopService(android.content.Intent(this, IncomingCallForegroundService::class.java))
        } catch (_: Exception) { }
    }

    fun persistEvents() {
        // An empty queue removes the key instead of storing an empty array.
        if (pendingEvents.isEmpty()) {
            getSharedPreferences(callEventsPrefsName, MODE_PRIVATE)
                .edit().remove(pendingEventsKey).apply()
            return
        }
        val array = JSONArray()
        for (event in pendingEvents) {
            val obj = JSONObject()
            for ((key, value) in event) {
                // Null values become JSONObject.NULL, so the key is kept in the JSON object rather
                // than dropped.
                obj.put(key, value ?: JSONObject.NULL)
            }
            array.put(obj)
        }
        getSharedPreferences(callEventsPrefsName, MODE_PRIVATE)
            .edit().putString(pendingEventsKey, array.toString()).apply()
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        val messenger = flutterEngine.dartExecutor.binaryMessenger
        eventSink = MethodChannel(messenger, "alsero/calls").also {
            it.setMethodCallHandler(NativeCallHandler(this, 0))
        }
        secondarySink = MethodChannel(messenger, "alsero/presence").also {
            it.setMethodCallHandler(PlatformCallHandler(this, 1))
        }
        thirdChannel = MethodChannel(messenger, "alsero/watch").also {
            it.setMethodCallHandler(PlatformCallHandler(this, 2))
        }
        foregroundTracker = DefenseMonitor(this, messenger)
        val updater = InstallPermissionHandler(this)
        installPermissionHandler = updater
        MethodChannel(messenger, "alsero/update").setMethodCallHandler(MultiCallbackHandler(10, updater))
        restoreEvents()
        handleIntent(intent, false)
    }

    /** Reads back the queue that persistEvents stored; JSONObject.NULL becomes null again. */
    private fun restoreEvents() {
        val stored = getSharedPreferences(callEventsPrefsName, MODE_PRIVATE)
            .getString(pendingEventsKey, null) ?: return
        try {
            val array = JSONArray(stored)
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                pendingEvents.add(obj.keys().asSequence().associateWith { key -> obj.get(key).takeIf { it != JSONObject.NULL } })
            }
        } catch (_: Exception) { }
    }

    /** Unregisters the sensor-watch callbacks from their services and forgets them. */
    fun unregisterSensorCallbacks() {
        audioRecordingCallback?.let {
            try { (getSystemService(Context.AUDIO_SERVICE) as AudioManager).unregisterAudioRecordingCallback(it) } catch (_: Exception) {}
        }
        cameraAvailabilityCallback?.let {
            try { (getSystemService(Context.CAMERA_SERVICE) as CameraManager).unregisterAvailabilityCallback(it) } catch (_: Exception) {}
        }
        gnssStatusCallback?.let {
            try { (getSystemService(Context.LOCATION_SERVICE) as LocationManager).unregisterGnssStatusCallback(it) } catch (_: Exception) {}
        }
        audioRecordingCallback = null
        cameraAvailabilityCallback = null
        gnssStatusCallback = null
        sensorsActive = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val handler = installPermissionHandler
        // Only request code 23137 with a handler present is answered here; every other result goes
        // to super.
        if (handler != null && requestCode == 23137) {
            val result = handler.pendingResult
            // Cleared before answering, so a repeated result for this code cannot answer the same
            // pending result twice.
            handler.pendingResult = null
            if (result != null) {
                val allowed = try {
                    // Reports the current install permission rather than resultCode; any exception
                    // counts as not allowed.
                    handler.activity.packageManager.canRequestPackageInstalls()
                } catch (_: Exception) {
                    false
                }
                result.success(allowed)
            }
            // Returns even when no result was pending, so super never sees this request code.
            return
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    // ------------------------------------------------------------------
    // Lifecycle cleanup
    // ------------------------------------------------------------------
    override fun onDestroy() {
        foregroundTracker?.stop()
        stopBluetooth()
        // The field is cleared first, so a second teardown does not try to unregister again.
        callReceiver?.let {
            callReceiver = null
            try { unregisterReceiver(it) } catch (_: Exception) {}
        }
        setProximityLock(false)
        // Reset the stored call-busy flag.
        try {
            // Resets the stored busy flag so a destroyed activity does not leave a call marked
            // busy.
            getSharedPreferences("alsero.call_state", MODE_PRIVATE)
                .edit().putBoolean("busy", false).apply()
        } catch (_: Exception) {}
        // Cleared before stopping and releasing, and each step is guarded so a failed stop still
        // releases.
        toneGenerator?.let {
            toneGenerator = null
            try { it.stopTone() } catch (_: Exception) {}
            try { it.release() } catch (_: Exception) {}
        }
        super.onDestroy()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent lets later getIntent calls see this newest intent.
        setIntent(intent)
        handleIntent(intent, true)
    }

    override fun onPause() {
        foregroundTracker?.foreground = false
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        foregroundTracker?.foreground = true
    }

    fun setProximityLock(enable: Boolean) {
        try {
            // If the service is missing or not a PowerManager, the method returns and changes
            // nothing.
            val pm = getSystemService(Context.POWER_SERVICE) as? PowerManager ?: return
            if (enable) {
                // On devices without the proximity level, enabling does nothing.
                if (!pm.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) return
                if (proximityWakeLock == null) {
                    proximityWakeLock = pm.newWakeLock(
                        PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK,
                        "alsero:proximity",
                    )
                }
                val wl = proximityWakeLock ?: return
                // The isHeld check prevents a second acquisition that would need two releases; the
                // timeout of 60*60*1000 = 3,600,000 ms bounds how long the lock is held if it is
                // never released.
                if (!wl.isHeld) wl.acquire(60 * 60 * 1000L)
            } else {
                val wl = proximityWakeLock
                if (wl != null) {
                    if (wl.isHeld) wl.release()
                }
                // Disabling drops the lock, so the next enable creates a new one.
                proximityWakeLock = null
            }
        } catch (_: Exception) {
            // Wake lock errors are ignored.
        }
    }

    fun stopBluetooth() {
        timeoutTask?.let { mainHandler.removeCallbacks(it) }
        timeoutTask = null
        // Stops only if a callback exists, and exceptions are ignored, so the references below are
        // cleared in any case.
        try { advertiseCallback?.let { advertiser?.stopAdvertising(it) } } catch (_: Exception) {}
        try { scanCallback?.let { scanner?.stopScan(it) } } catch (_: Exception) {}
        advertiseCallback = null
        scanCallback = null
        advertiser = null
        scanner = null
        synchronized(discoveredDevices) { discoveredDevices.clear() }
    }

    companion object {
        const val defaultFlags = 0

        /** Records the device of a scan result with its display name and the time it was seen. */
        @JvmStatic
        fun recordScanResult(activity: MainActivity, result: ScanResult?) {
            // Takes the activity explicitly because it is a static method that reaches into the
            // activity's private state.
            if (result == null) return
            val record = result.scanRecord
            val device = result.device ?: return
            val address = device.address ?: return
            val data = record?.getServiceData(activity.serviceUuid)
            val displayName = when {
                // The name comes from non-empty service data decoded as UTF-8, then the advertised
                // device name, else "Alsero"; an empty data array falls through to the device
                // name.
                data != null && data.isNotEmpty() -> String(data, Charsets.UTF_8)
                !record?.deviceName.isNullOrBlank() -> record!!.deviceName!!
                else -> "Alsero"
            }
            synchronized(activity.discoveredDevices) {
                // Seeing the same address again overwrites its name and timestamp.
                activity.discoveredDevices[address] =
                    displayName to System.currentTimeMillis()
            }
        }
    }
}
