/*
 * Routes many unrelated platform and plugin callbacks through one object. The constructor's kind
 * number picks the branch, and target is cast to whatever type that branch expects, so a
 * mismatched kind and target throws a ClassCastException when the callback fires. Interface
 * methods that serve several features (onSuccess, onImageAvailable, attachCompleter, onMethodCall,
 * onComplete) switch on kind, while single-purpose ones ignore it. Some branches build new
 * handlers or DeferredTask objects with other kinds, for example camera shutdown hands a kind-16
 * handler to the registry's deinit future. Method-channel branches answer through success, error
 * or notImplemented, except where the reply is parked for an activity result or handed to a worker
 * thread.
 */
package app.dispatch

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.location.Location
import android.location.LocationManager
import android.media.AudioManager
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import camera.CameraHost
import camera.CaptureException
import camera.DeferredTask
import camera.FlashDoneListener
import camera.ImageQueue
import camera.OrientationWatcher
import cameracore.CameraRegistry
import cameracore.ImageAvailableListener
import cameracore.ImageReaderHandle
import capture.CaptureImageNode
import channels.MessageReply
import androidx.concurrent.futures.CallbackToFutureAdapter
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import app.call.InstallPermissionHandler
import app.calls.CameraAvailabilityCallback
import app.calls.DefenseMonitor
import app.calls.GnssCallback
import app.calls.MicRecordingCallback
import app.calls.StateConsumer
import extractor.SampleIndexMapper
import extractor.StreamInfo
import flash.ScreenFlashWrapper
import futureutil.DoneFutures
import geoerrors.GeoErrorCode
import geostatus.ServiceStatusRequest
import immutable.FixedCollection
import immutable.FixedList
import intentwork.IntentTracker
import intentwork.WorkItem
import com.google.common.util.concurrent.ListenableFuture
import locationsettings.SettingsResponse
import locationsetup.LocationStarter
import mediautil.MediaMath
import positioning.PositionCallbacks
import processing.CaptureFailure
import replies.ReplyHelper
import sensors.SensorListener
import sensors.SensorsPlugin
import support.ExecutorSource
import support.Logger
import taskreplies.EntryResult
import taskreplies.RecordResult
import taskreplies.TaskReply
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.Task
import trackselection.SelectionParameters
import trackselection.TrackCandidate
import trackselection.TrackInfoFactory
import tracks.TrackGroupInfo
import viewmatch.ViewMatcher
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import workers.WorkerRunnable
import java.util.concurrent.ScheduledFuture

// Shared callback object; kind selects which behaviour runs for the given target.
class MultiCallbackHandler(@JvmField val kind: Int, @JvmField val target: Any) : MessageReply, OnCompleteListener<Any?>, TrackInfoFactory, CallbackToFutureAdapter.Resolver<Any?>, ImageAvailableListener, MethodChannel.MethodCallHandler, ViewMatcher, SampleIndexMapper, FlashDoneListener, OnSuccessListener<Any?>, OnFailureListener {
    /**
     * The caller gets errorWhileAcquiringPosition with a fixed log line. The exception argument is
     * neither logged nor forwarded.
     */
    override fun onFailure(exception: Exception) {
        val callbacks = target as PositionCallbacks
        Log.e("Geolocator", "Error trying to get last the last known GPS location")
        callbacks.onError(GeoErrorCode.errorWhileAcquiringPosition)
    }

    override fun onSuccess(value: Any?) {
        // Kind 23 casts value to a settings response but never reads it, and restarts the starter
        // with its own stored pendingRequest. Every other kind forwards value as a Location, and
        // null when the device has no cached fix.
        when (kind) {
            23 -> {
                val starter = target as LocationStarter
                val response = value as SettingsResponse
                starter.start(starter.pendingRequest)
                return
            }

            else -> { val callbacks = target as PositionCallbacks
                val loc = value as Location?
                callbacks.onPosition(loc) }
        }
    }

    /**
     * Returns true at the first class whose isInstance accepts the view, so subclasses match as
     * well, and an empty array gives false. For example, an array holding only TextView's class
     * matches a Button, because Button extends TextView.
     */
    override fun matchesAnyClass(view: View): Boolean { val classes = target as Array<Class<*>>
        for (cls in classes) {
            if (cls.isInstance(view)) { return true }
        }
        return false }

    override fun onImageAvailable(reader: ImageReaderHandle) {
        when (kind) {
            // Kind 9 raises pendingCount under the queue's lock before handling. Any reader that
            // takes the same lock then sees this image counted, even while handleImageAvailable
            // runs outside the lock.
            9 -> { val queue = target as ImageQueue
                synchronized(queue.lock) {
                    queue.pendingCount++
                }
                queue.handleImageAvailable(reader) }

            else -> { val node = target as CaptureImageNode
                // A null image and an IllegalStateException are handled the same way: each becomes
                // a CaptureFailure with code 2 for the current request's id. When no request is
                // current, nothing is reported.
                try {
                    val image = reader.acquireLatestImage()
                    Logger.debug("CaptureNode", "OnImageAvailableListener: mCurrentRequest ID = ${node.currentRequest?.requestId}, image.isNull = ${image == null}")
                    if (image != null) {
                        node.onImage(image)
                    } else {
                        node.currentRequest?.let {
                            node.onCaptureError(
                                CaptureFailure(
                                    it.requestId,
                                    CaptureException(2, "Failed to acquire latest image", null)
                                )
                            )
                        }
                    }
                } catch (e: IllegalStateException) {
                    node.currentRequest?.let {
                        node.onCaptureError(
                            CaptureFailure(
                                it.requestId,
                                CaptureException(2, "Failed to acquire latest image", e)
                            )
                        )
                    }
                } }
        }
    }

    /**
     * Builds one TrackCandidate per track, pairing track index i with formatSupport[i], so
     * formatSupport must hold at least trackGroup.length entries. A group of length 3 yields
     * candidates for indices 0, 1 and 2, all sharing the same rendererIndex and parameters.
     */
    override fun buildRequests(rendererIndex: Int, trackGroup: TrackGroupInfo, formatSupport: IntArray): FixedCollection { val parameters = target as SelectionParameters
        val builder = FixedList.builder()
        for (index in 0 until trackGroup.length) {
            builder.add(TrackCandidate(rendererIndex, trackGroup, index, parameters, formatSupport[index]))
        }
        return builder.build() }

    override fun clampFrameIndex(timeUs: Long): Long { val info = target as StreamInfo
        // Converts microseconds to a sample index and clamps it into 0..totalSamples-1. Example:
        // 2,500,000 us at a sample rate of 44,100 gives 110,250, which becomes 99,999 when
        // totalSamples is 100,000. Negative times clamp to 0.
        return MediaMath.constrain((timeUs * info.sampleRate) / 1000000, 0L, info.totalSamples - 1) }

    /**
     * The null check and completePending run under the wrapper's lock, so another thread cannot
     * swap pendingListener between them. A missing listener is only warned about, and
     * completePending still runs.
     */
    override fun applyFlash() { val wrapper = target as ScreenFlashWrapper
        synchronized(wrapper.lock) {
            if (wrapper.pendingListener == null) {
                Logger.warn("ScreenFlashWrapper", "apply: pendingListener is null!")
            }
            wrapper.completePending()
        } }

    /**
     * Here target is itself a handler. Its own target supplies the ProxyManager that
     * Bindings.attach receives along with the binding.
     */
    fun attachTo(binding: Binding) { Bindings.attach(binding, (target as MultiCallbackHandler).target as ProxyManager) }

    override fun attachCompleter(completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
        when (kind) {
            // Kind 8 shuts down in this order: stop the scheduler, detach the orientation watcher,
            // release every registered camera, and finally hand the completer to a kind-1
            // DeferredTask. That task is attached to the deinit future and runs on
            // callbackExecutor.
            8 -> { val host = target as CameraHost
                host.scheduler.shutdown()
                // The watcher is only torn down when isInitialized reports that it exists. Its
                // listeners are cleared and lastOrientation is reset while its lock is held.
                if (host.orientationWatcher.isInitialized()) {
                    val watcher = host.orientationWatcher.value as OrientationWatcher
                    synchronized(watcher.lock) {
                        watcher.orientationListener.disable()
                        watcher.listeners.clear()
                        watcher.lastOrientation = -1
                    }
                }
                val registry = host.cameraRegistry
                // With no cameras, this reuses an existing deinit future, or the already-done
                // EMPTY future when there is none. Otherwise it lazily creates one deinit future,
                // backed by a kind-16 handler on the registry. It then moves every camera into
                // releasingCameras, releases each one and clears the map, so a later shutdown
                // takes the empty path.
                val deinitFuture: ListenableFuture<*> = synchronized(registry.lock) {
                    if (registry.cameras.isEmpty()) {
                        registry.deinitFuture ?: DoneFutures.EMPTY
                    } else {
                        if (registry.deinitFuture == null) {
                            registry.deinitFuture = CallbackToFutureAdapter.getFuture(MultiCallbackHandler(16, registry))
                        }
                        val pending = registry.deinitFuture!!
                        registry.releasingCameras.addAll(registry.cameras.values)
                        for (entry in registry.cameras.values) {
                            // Each release result gets a kind-20 DeferredTask for that registry
                            // and entry, run through ExecutorSource.immediate().
                            entry.release().addListener(DeferredTask(20, registry, entry), ExecutorSource.immediate())
                        }
                        registry.cameras.clear()
                        pending
                    }
                }

                deinitFuture.addListener(DeferredTask(1, host, completer), host.callbackExecutor)
                return "CameraX shutdownInternal"
            }

            // Kind 16 only stores the completer, under the registry lock. Code that later
            // completes it can find it while holding the same lock.
            16 -> { val registry = target as CameraRegistry
                synchronized(registry.lock) {
                    registry.deinitCompleter = completer
                }
                return "CameraRepository-deinit"
            }

            // Kind 17 moves the fetch onto the worker executor through a kind-24 DeferredTask. The
            // returned label embeds the uptime in milliseconds at the moment of the call.
            17 -> { val updater = target as InstallPermissionHandler
                ExecutorSource.worker().execute(DeferredTask(24, updater, completer))
                return "$updater [fetch@${SystemClock.uptimeMillis()}]"
            }

            // Kind 27 keeps the completer on the settable result, so that object decides later
            // when and how the future completes.
            27 -> { val settable = target as surface.SettableResult
                settable.completer = completer
                return "SettableFuture hashCode: ${settable.hashCode()}"
            }

            else -> { val output = target as surface.SurfaceOutputHandle
                // The default kind stores the completer as the surface output's close completer,
                // to be completed from there.
                output.closeCompleter = completer
                return "SurfaceOutputImpl close future complete" }
        }
    }

    /**
     * A list reply of more than one item is read as code, message and details at indexes 0, 1 and
     * 2, and is delivered to the callback as a ZoomState error; a shorter list is success, and the
     * callback gets null. Any non-list reply, including null, is reported as a channel connection
     * error with empty details.
     */
    override fun onZoomStateMessage(message: Any?) { val callback = (target as ZoomStateReply).callback
        if (message is List<*>) {
            if (message.size > 1) {
                val code = message[0] as String
                val text = message[1] as String
                val details = message[2] as String?
                ReplyHelper.deliverError(ChannelError(code, text, details), "ZoomState", callback)
            } else {
                callback.accept(null)
            }
        } else {
            ReplyHelper.deliverChannelError(
                "channel-error",
                "Unable to establish connection on channel: 'dev.flutter.pigeon.camera_android_camerax.ZoomState.pigeon_newInstance'.",
                "",
                "ZoomState", callback
            )
        } }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when(kind) {
            // Kind 10 serves the update channel, and each method name selects one branch below.
            10 -> {
                val updater = target as InstallPermissionHandler
                val act = updater.activity as Activity
                when (call.method) {
                    "isSupported" -> { result.success(updater.isSupported()) }
                    "canInstall" -> {
                        // A failure inside canRequestPackageInstalls is reported as false rather
                        // than as a channel error. The same rule applies in
                        // requestInstallPermission.
                        val allowed = try {
                            act.packageManager.canRequestPackageInstalls()
                        } catch (e: Exception) { false }
                        result.success(allowed)
                    }

                    "requestInstallPermission" -> {
                        // The support check comes before any permission lookup, so an unsupported
                        // build always gets the unsupported error.
                        if (!updater.isSupported()) { result.error("unsupported", "This build cannot install packages", null); return }
                        val allowed = try { act.packageManager.canRequestPackageInstalls() }
                        catch (e: Exception) { false }
                        if (allowed) { result.success(true) }
                        else {
                            // A result still waiting from an earlier request is answered false and
                            // dropped first. That way only one result is ever pending, and the
                            // earlier caller is not left unanswered.
                            updater.pendingResult?.success(false)
                            updater.pendingResult = null
                            // The settings screen for this package is tried first, then the
                            // generic one. pendingResult is set before each launch and cleared
                            // when that launch throws, so it holds a result only once an activity
                            // has actually started with request code 23137.
                            val targets = listOf(
                                Intent(
                                    Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                                    Uri.parse("package:${act.packageName}")
                                ),
                                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES),
                            )
                            var opened = false
                            for (intent in targets) {
                                try {
                                    updater.pendingResult = result
                                    act.startActivityForResult(intent, 23137)
                                    opened = true; break
                                } catch (e: Exception) { updater.pendingResult = null }
                            }
                            // When neither intent starts, the caller gets no_settings and nothing
                            // stays pending.
                            if (!opened) result.error("no_settings",
                                "The install-permission screen cannot be opened", null)
                        }
                    }

                    "installApk" -> {
                        val path = call.argument<String>("path")
                        if (!updater.isSupported()) { result.error("unsupported", "This build cannot install packages", null); return }
                        // A null path argument is passed straight to resolveUpdateFile. A null
                        // file from it ends with no_file before any intent is built.
                        val apk = updater.resolveUpdateFile(path)
                        if (apk == null) { result.error("no_file", "The update file is missing", null); return }
                        try {
                            // The file is exposed as a content URI from the authority
                            // packageName.updateprovider, and read permission is granted to the
                            // receiving installer. success(true) only means the installer screen
                            // was launched; any failure along the way becomes no_installer, using
                            // the exception message when there is one.
                            val uri = FileProvider.getUriForFile(act,
                                "${act.packageName}.updateprovider", apk)
                            val intent = Intent(Intent.ACTION_VIEW).apply {
                                setDataAndType(uri, "application/vnd.android.package-archive")
                                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            }
                            act.startActivity(intent)
                            result.success(true)
                        } catch (e: Exception) {
                            result.error("no_installer", e.message ?: "The package installer cannot be opened", null)
                        }
                    }

                    "inspectApk" -> {
                        val apk = updater.resolveUpdateFile(call.argument<String>("path"))
                        if (apk == null) { result.error("no_file", "The update file is missing", null); return }
                        // The reply is not sent here. The WorkerRunnable receives result and runs
                        // on a fresh thread, off the calling thread.
                        Thread(WorkerRunnable(updater, apk, result, 4)).start()
                    }

                    else -> result.notImplemented()
                }
            }

            11 -> {
                // Kind 11 serves the watch channel, using the watcher's context for system
                // services and its handler for callback delivery.
                val watcher = target as DefenseMonitor
                val ctx = watcher.context
                when (call.method) {
                    "isWatching" -> result.success(watcher.active)
                    "start" -> {
                        val handler = watcher.handler
                        // Calling start again while watching skips all registration and only
                        // reports the callbacks already held. Each source registers on its own,
                        // and a failure is logged without stopping the others.
                        if (!watcher.active) {
                            watcher.active = true
                            (ctx.getSystemService(Context.AUDIO_SERVICE) as? AudioManager)?.let { am ->
                                val cb = MicRecordingCallback(watcher)
                                // The callback field is set only after registration succeeds.
                                // lastMicCount holds the number of recordings active when
                                // watching began.
                                try { am.registerAudioRecordingCallback(cb, handler); watcher.audioCallback = cb; watcher.lastMicCount = am.getActiveRecordingConfigurations().size }
                                catch (e: Throwable) { Log.w("DefenseWatch", "audio callback failed: $e") }
                            }
                            (ctx.getSystemService(Context.CAMERA_SERVICE) as? CameraManager)?.let { cm ->
                                val cb = CameraAvailabilityCallback(1, watcher)
                                try { cm.registerAvailabilityCallback(cb, handler); watcher.cameraCallback = cb }
                                catch (e: Throwable) { Log.w("DefenseWatch", "camera callback failed: $e") }
                            }
                            // GNSS status is only registered with fine location permission.
                            // Without it, location stays false in the reply.
                            if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                val lm = ctx.getSystemService(Context.LOCATION_SERVICE) as? LocationManager
                                if (lm != null) {
                                    val cb = GnssCallback(0, watcher)
                                    try { lm.registerGnssStatusCallback(cb, handler); watcher.gnssCallback = cb }
                                    catch (e: Throwable) { Log.w("DefenseWatch", "gnss callback failed: $e") }
                                }
                            }
                            // Screen recording (API 35+).
                            val activity = watcher.activity
                            if (Build.VERSION.SDK_INT >= 35 &&
                                ContextCompat.checkSelfPermission(ctx, Manifest.permission.DETECT_SCREEN_RECORDING) == PackageManager.PERMISSION_GRANTED) {
                                // Any Throwable from this block is logged and leaves
                                // screenCallback null. A state of visible at registration
                                // is reported right away.
                                try {
                                    val wm = activity.getSystemService(WindowManager::class.java)
                                    if (wm != null) {
                                        val cb = StateConsumer(0, watcher)
                                        val state = wm.addScreenRecordingCallback(activity.mainExecutor, cb)
                                        watcher.screenCallback = cb
                                        // Already being recorded when watching starts.
                                        if (state == WindowManager.SCREEN_RECORDING_STATE_VISIBLE) watcher.reportEvent("screen_recording", "visible")
                                    }
                                } catch (e: Throwable) { Log.w("DefenseWatch", "screen recording callback failed: $e") }
                            }
                        }
                        // The map reflects which callback fields are set, so each flag is true
                        // only for a source whose registration succeeded, now or during an earlier
                        // start.
                        result.success(mapOf(
                            "mic" to (watcher.audioCallback != null),
                            "camera" to (watcher.cameraCallback != null),
                            "location" to (watcher.gnssCallback != null),
                            "screenRecording" to (watcher.screenCallback != null),
                        ))
                    }
                    "stop" -> { watcher.stop(); result.success(true) }
                    "integrityReport" -> {
                        // Each check adds its tag at most once, in the order root, debugger,
                        // debuggable, hooking, emulator.
                        val reasons = mutableListOf<String>()
                        // Root.
                        val suPaths = arrayOf("/system/bin/su", "/system/xbin/su", "/sbin/su", "/su/bin/su",
                            "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su",
                            "/system/sd/xbin/su", "/data/adb/magisk", "/sbin/.magisk", "/cache/.disable_magisk")
                        // runCatching turns a file access error into false, so a path that cannot
                        // be checked counts as absent. A test-keys entry in the build tags also
                        // counts as root.
                        if (suPaths.any { runCatching { java.io.File(it).exists() }.getOrDefault(false) } ||
                            android.os.Build.TAGS?.contains("test-keys") == true) reasons.add("root")
                        // Debugger.
                        if (android.os.Debug.isDebuggerConnected() || android.os.Debug.waitingForDebugger()) reasons.add("debugger")
                        // FLAG_DEBUGGABLE comes from the app's own manifest, separate from whether
                        // a debugger is attached right now.
                        if ((ctx.applicationInfo.flags and android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0) reasons.add("debuggable")
                        // Hooking: a present classloader hook, or a frida-ish mapping.
                        val hooked = listOf("de.robv.android.xposed.XposedBridge", "de.robv.android.xposed.XC_MethodHook")
                            .any { runCatching { Class.forName(it); true }.getOrDefault(false) } ||
                            runCatching {
                                // useLines closes the maps file after the scan, and any read error
                                // counts as no match.
                                java.io.File("/proc/self/maps").useLines { seq ->
                                    seq.any { it.contains("frida", true) || it.contains("gum-js-loop") || it.contains("libsubstrate") || it.contains("XposedBridge") } }
                            }.getOrDefault(false)
                        if (hooked) reasons.add("hooking")
                        // Emulator, coarse signals.
                        val fp = android.os.Build.FINGERPRINT ?: ""
                        // Build fields can be null, which is why each test compares with == true.
                        // Any single match adds emulator.
                        if (fp.startsWith("generic") || fp.contains("emulator") ||
                            android.os.Build.MODEL?.contains("Emulator") == true ||
                            android.os.Build.MODEL?.contains("Android SDK built for") == true ||
                            android.os.Build.HARDWARE?.contains("goldfish") == true ||
                            android.os.Build.HARDWARE?.contains("ranchu") == true ||
                            android.os.Build.PRODUCT?.startsWith("sdk_gphone") == true ||
                            android.os.Build.PRODUCT?.contains("emulator") == true ||
                            android.os.Build.PRODUCT?.contains("simulator") == true) reasons.add("emulator")
                        // findings is an empty list when no check matched.
                        result.success(mapOf("platform" to "android", "findings" to reasons))
                    }
                    else -> result.notImplemented()
                }
            }

            else -> {
                // The default kind maps each setter name to a stream handler. An unknown method
                // name or a null method leaves request null, and the call gets notImplemented.
                val plugin = target as SensorsPlugin
                val request = call.method?.let {
                    when (it) {
                        "setAccelerationSamplingPeriod" -> plugin.accelerometerStreamHandler

                        "setUserAccelerometerSamplingPeriod" -> plugin.userAccelStreamHandler

                        "setGyroscopeSamplingPeriod" -> plugin.gyroscopeStreamHandler

                        "setMagnetometerSamplingPeriod" -> plugin.magnetometerStreamHandler

                        "setBarometerSamplingPeriod" -> plugin.barometerStreamHandler

                        else -> null
                    }
                }
                request?.let {
                    // The new period is always stored. The sensor is re-registered only when a
                    // listener exists, because registerListener takes the period at registration
                    // time.
                    it.samplingPeriod = call.arguments as Int
                    val sensorManager = it.sensorManager as SensorManager
                    val listener = it.sensorEventListener as SensorListener?
                    if (listener != null) {
                        sensorManager.unregisterListener(listener)
                        sensorManager.registerListener(it.sensorEventListener as SensorListener?, it.sensor as Sensor?, it.samplingPeriod)
                    }
                }
                request?.let {
                    result.success(null)
                } ?: result.notImplemented() }
        }
    }

    override fun onComplete(task: Task<Any?>) {
        when(kind) {
            // Kind 3 prepends null to args on success for every reply.kind and sends the list. A
            // failed task goes to reply.fail with the task's exception.
            3 -> { val reply = target as TaskReply
                if (task.isSuccessful()) {
                    when (reply.kind) {
                        0, 1 -> {
                            reply.args.add(0, null)
                            reply.replyChannel.send(reply.args)
                        }

                        else -> {
                            reply.args.add(0, null)
                            reply.replyChannel.send(reply.args)
                        }
                    }
                } else reply.fail(task.getException()) }

            // Kind 4 prepends the task result, cast according to reply.kind: 3 as a RecordResult,
            // 4 as a list, anything else as an EntryResult. A null result is sent as a null first
            // element.
            4 -> { val reply = target as TaskReply
                if (task.isSuccessful()) {
                    val taskResult = task.getResult()
                    when (reply.kind) {
                        3 -> {
                            val key = taskResult as RecordResult?
                            reply.args.add(0, key)
                            reply.replyChannel.send(reply.args)
                        }

                        4 -> {
                            val list = taskResult as List<*>?
                            reply.args.add(0, list)
                            reply.replyChannel.send(reply.args)
                        }

                        else -> {
                            val entry = taskResult as EntryResult?
                            reply.args.add(0, entry)
                            reply.replyChannel.send(reply.args)
                        }
                    }
                } else reply.fail(task.getException()) }

            // Kinds 18, 19 and 20 ignore the outcome of the task. They complete the intent, set a
            // null result on the work item, or cancel the scheduled future without interrupting
            // it.
            18 -> { val intent = target as Intent
                IntentTracker.complete(intent) }

            19 -> { val item = target as WorkItem
                item.completion.setResult(null) }

            20 -> { val future = target as ScheduledFuture<*>
                future.cancel(false) }

            else -> { val request = target as ServiceStatusRequest
                // A failed task and a null response both produce locationServicesDisabled, sent as
                // an error.
                if (!task.isSuccessful()) {
                    val locationServicesDisabled = GeoErrorCode.locationServicesDisabled
                    request.result.error(locationServicesDisabled.toString(), locationServicesDisabled.description(), null)
                    return
                }

                val response = task.getResult() as SettingsResponse?
                if (response != null) {
                    val locationSettingsResponse = response.result.states
                    // Missing states count as neither source usable. Example: GPS unusable and
                    // network usable gives success(true), and both unusable gives success(false).
                    val gpsUsable =
                        (locationSettingsResponse != null && locationSettingsResponse.gpsUsable)
                    val networkUsable =
                        (locationSettingsResponse != null && locationSettingsResponse.networkUsable)

                    val hasUsableLocationSources = gpsUsable || networkUsable
                    request.result.success(hasUsableLocationSources)
                } else {
                    val locationServicesDisabled = GeoErrorCode.locationServicesDisabled
                    request.result.error(locationServicesDisabled.toString(), locationServicesDisabled.description(), null)
                } }
        }
    }
}
