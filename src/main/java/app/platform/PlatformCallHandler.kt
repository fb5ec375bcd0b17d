package app.platform

import android.bluetooth.BluetoothManager
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.hardware.camera2.CameraManager
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.content.FileProvider
import app.ble.BleScanCallback
import app.call.CallTimeoutTask
import app.calls.CameraAvailabilityCallback
import app.calls.PresenceAdvertiseCallback
import app.receiver.CallActionReceiver
import com.zenvivel.messenger.MainActivity
import com.zenvivel.messenger.OngoingCallForegroundService
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * Routes Flutter method calls to one of three method sets chosen by handlerKind. 0 serves call
 * methods, 1 serves presence, SMS and install methods, and any other value serves the sensor
 * start/stop pair.
 */
class PlatformCallHandler(
    val activity: MainActivity,
    val handlerKind: Int
) : MethodChannel.MethodCallHandler {

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (handlerKind) {
            0 -> {
                when (call.method) {
            "startOngoingCall" -> {
                val title = call.argument<String>("title") ?: "Phone"
                val subtitle = call.argument<String>("subtitle") ?: "Ongoing call"
                val isVideo = call.argument<Boolean>("isVideo") ?: false
                val intent = Intent(activity, OngoingCallForegroundService::class.java).apply {
                    putExtra("title", title)
                    putExtra("subtitle", subtitle)
                    putExtra("isVideo", isVideo)
                }
                // The service must call startForeground promptly after this, or the system stops
                // it.
                activity.startForegroundService(intent)
                result.success(true)
            }
            "stopOngoingCall" -> {
                val intent = Intent(activity, OngoingCallForegroundService::class.java).apply {
                    putExtra("action", "stop")
                }
                // Stop is sent as an extra to the running service instead of calling stopService.
                activity.startService(intent)
                result.success(true)
            }
            "disableProximity" -> {
                activity.setProximityLock(false)
                result.success(true)
            }
            "setCallBusy" -> {
                // Reads "busy" from the raw argument map. A non-map argument, a missing key or a
                // non-Boolean value all count as false.
                val busy = ((call.arguments as? Map<*, *>)?.get("busy") as? Boolean) ?: false
                try {
                    // A preferences failure is swallowed and the call still reports success.
                    activity.getSharedPreferences("alsero.call_state", android.content.Context.MODE_PRIVATE)
                        .edit().putBoolean("busy", busy).apply()
                } catch (_: Exception) {
                }
                result.success(true)
            }
            "enableProximity" -> {
                activity.setProximityLock(true)
                result.success(true)
            }
            "getInitialCallEvents" -> {
                // Copy, then clear, then persist, so each event is handed over once. A second call
                // returns an empty list until new events arrive.
                val snapshot = activity.pendingEvents.toList()
                activity.pendingEvents.clear()
                activity.persistEvents()
                result.success(snapshot)
            }
            "dismissCall" -> {
                val callId = call.argument<String>("callId")
                activity.cancelCallNotification(callId)
                result.success(true)
            }
            else -> result.notImplemented()
                }
            }
            1 -> {
                when (call.method) {
            "presenceSupported" -> {
                val adapter = try {
                    (activity.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
                } catch (_: Exception) { null }
                val supported = adapter != null && adapter.isEnabled &&
                    activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                result.success(supported)
            }
            "startPresence" -> {
                val uid = call.argument<String>("name") ?: "Alsero"
                val serviceUuid = activity.serviceUuid
                val adapter = try {
                    (activity.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
                } catch (_: Exception) { null }
                val supported = adapter != null && adapter.isEnabled &&
                    activity.packageManager.hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                if (!supported) { result.success(false); return }
                // Runtime permission gate: BLUETOOTH_SCAN/ADVERTISE on 31+, location on <31.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    val ok = androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.BLUETOOTH_SCAN) == PackageManager.PERMISSION_GRANTED &&
                        androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.BLUETOOTH_ADVERTISE) == PackageManager.PERMISSION_GRANTED
                    if (!ok) { result.success(false); return }
                } else if (androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    result.success(false); return
                }
                val btAdapter = try {
                    (activity.getSystemService(android.content.Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
                } catch (_: Exception) { null }
                if (btAdapter == null) { result.success(false); return }
                // This runs only after every check has passed, so an unsupported or unpermitted
                // call returns false and leaves any earlier advertising and scanning untouched.
                activity.stopBluetooth() // reset any prior run
                // Keeps at most the first 18 UTF-16 chars, so a 30-char ASCII name becomes 18
                // bytes. Non-ASCII names can encode to more than 18 UTF-8 bytes.
                val shortHandle = uid.substring(0, if (uid.length >= 18) 18 else uid.length)
                try {
                    val adv = btAdapter.bluetoothLeAdvertiser
                    if (adv != null) {
                        activity.advertiser = adv
                        val advSettings = AdvertiseSettings.Builder()
                            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
                            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_MEDIUM)
                            .setConnectable(false)
                            .build()
                        val advData = AdvertiseData.Builder()
                            .addServiceUuid(serviceUuid)
                            .build()
                        // The handle goes in the scan response rather than the main packet. The
                        // main packet carries only the service UUID.
                        val scanResp = AdvertiseData.Builder()
                            .addServiceData(serviceUuid, shortHandle.toByteArray(Charsets.UTF_8))
                            .build()
                        activity.advertiseCallback = PresenceAdvertiseCallback()
                        activity.advertiser?.startAdvertising(advSettings, advData, scanResp, activity.advertiseCallback)

                        val scn = btAdapter.bluetoothLeScanner
                        if (scn != null) {
                            activity.scanner = scn
                            // Only peers advertising the same service UUID are reported to the
                            // scan callback.
                            val filters = listOf(ScanFilter.Builder().setServiceUuid(serviceUuid).build())
                            val scanSettings = ScanSettings.Builder()
                                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
                            activity.scanCallback = BleScanCallback(1, activity)
                            activity.scanner?.startScan(filters, scanSettings, activity.scanCallback)
                            activity.timeoutTask = CallTimeoutTask(25, activity)
                            // Runs timeoutTask on the main handler 1500 ms after startScan.
                            activity.mainHandler.postDelayed(activity.timeoutTask!!, 1500L)
                            result.success(true)
                        } else {
                            result.success(false)
                        }
                    } else {
                        result.success(false)
                    }
                } catch (e: Exception) {
                    // Advertising may already be running when a later step throws, so whatever was
                    // started is torn down before reporting false.
                    activity.stopBluetooth()
                    result.success(false)
                }
            }
            "stopPresence" -> {
                activity.stopBluetooth()
                result.success(true)
            }
            "sendSms" -> {
                val to = call.argument<String>("phone") ?: ""
                val body = call.argument<String>("text") ?: ""
                // A blank number or an empty body returns false without reaching SmsManager. A
                // whitespace-only body is still sent.
                val ok = if (to.isBlank() || body.isEmpty()) false else {
                    val hasPerm = androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                    if (!hasPerm) false else try {
                        val sm = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                            // A null service throws here and is caught below as false.
                            activity.getSystemService(android.telephony.SmsManager::class.java)!!
                        } else {
                            @Suppress("DEPRECATION")
                            android.telephony.SmsManager.getDefault()
                        }
                        // A body that fits one SMS yields one part and goes through
                        // sendTextMessage. Longer bodies are sent as multipart.
                        val parts = sm.divideMessage(body)
                        if (parts.size > 1) sm.sendMultipartTextMessage(to, null, parts, null, null)
                        else sm.sendTextMessage(to, null, body, null, null)
                        true
                    } catch (_: Exception) { false }
                }
                result.success(ok)
            }
            "stopSmsListener" -> {
                activity.callReceiver?.let {
                    // The field is cleared before unregistering, so a throwing unregister still
                    // allows a later startSmsListener to register again.
                    activity.callReceiver = null
                    try { activity.unregisterReceiver(it) } catch (_: Exception) {}
                }
                result.success(true)
            }
            "hasSmsPermission" -> {
                val ok = androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED
                result.success(ok)
            }
            "startSmsListener" -> {
                val hasRecv = androidx.core.content.ContextCompat.checkSelfPermission(activity, android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED
                // Registers at most once. It reports true even when RECEIVE_SMS is missing and
                // nothing was registered.
                if (activity.callReceiver == null && hasRecv) {
                    val r = CallActionReceiver(1, activity)
                    activity.callReceiver = r
                    val filter = IntentFilter("android.provider.Telephony.SMS_RECEIVED")
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                        // BROADCAST_SMS limits senders to holders of that permission. The receiver
                        // is exported so the system's SMS broadcast can reach it, and the flag
                        // form exists only from API 33.
                        activity.registerReceiver(r, filter, android.Manifest.permission.BROADCAST_SMS, null, android.content.Context.RECEIVER_EXPORTED)
                    } else {
                        activity.registerReceiver(r, filter, android.Manifest.permission.BROADCAST_SMS, null)
                    }
                }
                result.success(true)
            }
            "canInstallPackages" -> {
                val ok = try {
                    activity.packageManager.canRequestPackageInstalls()
                } catch (_: Exception) { false }
                result.success(ok)
            }
            "openInstallSettings" -> {
                try {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                        Uri.parse("package:${activity.packageName}")
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    activity.startActivity(intent)
                } catch (_: Exception) { }
                result.success(true)
            }
            "installApk" -> {
                val path = call.argument<String>("path") ?: ""
                val ok = if (path.isBlank()) false else try {
                    val file = File(path)
                    // Missing files and files under 102,400 bytes (100 KiB) are rejected before
                    // any intent is built.
                    if (!file.exists() || file.length() < 100L * 1024) false else {
                        val uri = FileProvider.getUriForFile(
                            activity, "${activity.packageName}.fileprovider", file)
                        val intent = Intent(Intent.ACTION_VIEW).apply {
                            setDataAndType(uri, "application/vnd.android.package-archive")
                            // Without the read grant, the installer cannot open the content URI.
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
                        }
                        activity.startActivity(intent)
                        true
                    }
                } catch (_: Exception) { false }
                result.success(ok)
            }
            else -> result.notImplemented()
                }
            }
            else -> {
                when (call.method) {
            "start" -> {
                val main = activity.mainHandler
                // Idempotent: clear any previous registration before re-arming.
                activity.unregisterSensorCallbacks()
                try {
                    val am = activity.getSystemService(android.content.Context.AUDIO_SERVICE) as AudioManager
                    val cb = AudioRecordingListener(activity)
                    am.registerAudioRecordingCallback(cb, main)
                    activity.audioRecordingCallback = cb
                } catch (_: Exception) { }
                try {
                    val cm = activity.getSystemService(android.content.Context.CAMERA_SERVICE) as CameraManager
                    val cb = CameraAvailabilityCallback(0, activity)
                    cm.registerAvailabilityCallback(cb, main)
                    activity.cameraAvailabilityCallback = cb
                } catch (_: Exception) { }
                try {
                    // GNSS status is registered only with fine location granted. Without it the
                    // step is skipped silently.
                    if (androidx.core.content.ContextCompat.checkSelfPermission(
                            activity, android.Manifest.permission.ACCESS_FINE_LOCATION
                        ) == PackageManager.PERMISSION_GRANTED) {
                        val lm = activity.getSystemService(android.content.Context.LOCATION_SERVICE) as LocationManager
                        val cb = GnssCallback(0, activity)
                        lm.registerGnssStatusCallback(cb, main)
                        activity.gnssStatusCallback = cb
                    }
                } catch (_: Exception) { }
                // True when at least one of the three callback fields is set, and false only when
                // all are null.
                val any = activity.audioRecordingCallback != null ||
                    activity.cameraAvailabilityCallback != null ||
                    activity.gnssStatusCallback != null
                result.success(any)
            }
            "stop" -> {
                activity.unregisterSensorCallbacks()
                result.success(true)
            }
            else -> result.notImplemented()
                }
            }
        }
    }
}
