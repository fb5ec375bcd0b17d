/*
 * Implements many single-method callback interfaces in one class, picking the behavior from the
 * integer type tag and casting the untyped delegate to whatever that behavior needs. Constructors
 * fix the tag and, for some tags, create the delegate, so a method works only when the tag and
 * delegate match what that method casts to. Besides forwarding, the class stores and reads message
 * JSON in shared preferences and turns JSON trees into maps and lists. It also tries security
 * providers in a fixed order and builds a stream handler and a second instance around one shared
 * events object.
 */
package app.messaging

import appcontext.ApplicationContextHolder

import audiotrack.AudioTrackHandle

import background.BackgroundServiceSetter

import creation.CreationSequencer
import creation.CreationState

import crypto.EngineFactory

import dagger.internal.Factory

import datastore.ContinuationHandle
import datastore.DataStore
import datastore.TransformWrapper

import deferred.DeferredCompletion
import deferred.EmptyCompletionException

import futureutil.AsyncFunction
import futureutil.DoneFutures
import futureutil.FutureCallback

import geoerrors.GeoErrorCode

import keyed.KeyedItem

import location.ListenerNotifier
import location.LocationClient
import location.LocationServiceCheck

import recycler.LayoutManager
import recycler.LayoutParams
import recycler.ViewBoundsCallback

import registry.ItemOwner
import registry.RegisteredItem

import remote.ApiClient
import remote.BinderProxy
import remote.ConnectedClient
import remote.ParcelWriter
import remote.RemoteRequest
import remote.ServiceProxy
import remote.StatusCallback

import state.StateCell

import video.EventSinkWrapper
import video.EventsHolder
import video.QueuingEventSink
import video.VideoEventCodec

import android.content.SharedPreferences
import android.os.Parcel
import android.view.View
import android.view.ViewGroup

import androidx.arch.core.util.Function
import androidx.camera.camera2.compat.quirk.DeviceQuirks
import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk

import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.tasks.TaskCompletionSource

import com.google.common.util.concurrent.ListenableFuture

import com.google.crypto.tink.subtle.EngineWrapper

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.concurrent.atomic.AtomicInteger

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.Flow

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.AudioTrackSink
import org.webrtc.MediaStreamTrack

/** Shared callback implementation; [type] selects the behavior and [delegate] holds its target. */
class MessagingPlugin(@JvmField val type: Int, @JvmField var delegate: Any?) :
    EngineFactory, ViewBoundsCallback, MethodChannel.MethodCallHandler, AsyncFunction, RemoteCall<Any?, Any?>, EventChannel.StreamHandler, FutureCallback, AudioTrackHandle, DataStore, ListenerNotifier, dagger.internal.Provider<Any?>, Factory<Any?> {

    /**
     * The flag is ignored, and the instance starts with no delegate.
     */
    constructor(type: Int, unused: Boolean) : this(type, null)

    /**
     * Fixes tag 14 so that accept can send this request; the client is not stored.
     */
    constructor(client: ApiClient, request: RemoteRequest) : this(14, request)

    /**
     * The delegate is built from the tag: 12, 19 and 23 get a fresh object, a map, or a counter
     * starting at 0. Any other tag looks up a quirk, which may be null.
     */
    constructor(type: Int) : this(type, null) {
        delegate = when (type) {
            12 -> InitialDelegate()
            19 -> LinkedHashMap<Any?, Any?>()
            23 -> AtomicInteger(0)
            else -> DeviceQuirks.get(ExtraCroppingQuirk::class.java)
        }
    }

    /**
     * Tag 9 starts from a state holding PENDING. markCreated swaps in CREATED atomically and throws
     * unless the state it replaced was CREATING.
     */
    constructor(sequencer: CreationSequencer) : this(9, StateCell.create(CreationState.PENDING))

    @Suppress("UNUSED_PARAMETER")
    private fun ignoreFailure(e: Throwable) {
    }

    /**
     * Tags 7 and 8 complete the deferred delegate, 7 with null and 8 with the Int result widened
     * to Long, so a result of 5 becomes 5L. Tag 17 ignores the result, and every other tag runs
     * the delegate as a runnable.
     */
    override fun onSuccess(result: Any?) {
        when (type) {
            7 -> DeferredCompletion.complete(null, delegate as CompletableDeferred<Any?>)
            8 -> DeferredCompletion.complete((result as Int).toLong(), delegate as CompletableDeferred<Any?>)
            17 -> {
            }
            else -> (delegate as Runnable).run()
        }
    }

    /**
     * Sends the tag-14 request over binder. The parcel carries the service interface token, then a
     * callback bound to the completion source, then the request, and goes out with code 1, so the
     * receiver must read in that same order.
     */
    override fun accept(o1: Any, o2: Any) {
        val client = o1 as ConnectedClient
        val completionSource = o2 as TaskCompletionSource<Any?>
        val callback = StatusCallback(0, completionSource)
        val service: BinderProxy = client.getService() as ServiceProxy
        val request = delegate as RemoteRequest
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.descriptor)
        parcel.writeStrongBinder(callback)
        ParcelWriter.writeTypedObject(parcel, request)
        service.transactOneway(parcel, 1)
    }

    override fun apply(input: Any?): ListenableFuture<*> {
        return DoneFutures.immediateFuture((delegate as Function<Any?, Any?>).apply(input))
    }

    /**
     * Left edge minus the left decor inset and the left margin: left 40, inset 8 and margin 12
     * give 20.
     */
    override fun getChildStart(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as LayoutParams
        return view.left - (view.layoutParams as LayoutParams).decorInsets.left - layoutParams.leftMargin
    }

    /**
     * Mirrors onSuccess for failures. Tags 7 and 8 complete the deferred on EmptyCompletionException
     * with null, and any other error completes it exceptionally. Tag 17 closes its delegate, and
     * other tags ignore the error.
     */
    override fun onFailure(e: Throwable?) {
        when (type) {
            7 -> {
                val deferred = delegate as CompletableDeferred<Any?>
                if (e is EmptyCompletionException) {
                    DeferredCompletion.complete(null, deferred)
                } else {
                    DeferredCompletion.completeExceptionally(e, deferred)
                }
            }
            8 -> {
                val deferred = delegate as CompletableDeferred<Any?>
                if (e is EmptyCompletionException) {
                    DeferredCompletion.complete(null, deferred)
                } else {
                    DeferredCompletion.completeExceptionally(e, deferred)
                }
            }
            17 -> (delegate as AutoCloseable).close()
            else -> {
            }
        }
    }

    override fun removeSink(sink: AudioTrackSink) {
        (delegate as AudioTrack).removeSink(sink)
    }

    override fun getParentStart(): Int {
        return (delegate as LayoutManager).getPaddingLeft()
    }

    override fun addSink(sink: AudioTrackSink) {
        (delegate as AudioTrack).addSink(sink)
    }

    /**
     * Width minus the right padding: with width 1080 and padding 32 the result is 1048.
     */
    override fun getParentEnd(): Int {
        val layoutManager = delegate as LayoutManager
        return layoutManager.width - layoutManager.getPaddingRight()
    }

    /**
     * Requires setDelegate to have run first; a null delegate throws IllegalStateException instead
     * of returning null.
     */
    override fun get(): Any? {
        val provider: javax.inject.Provider<Any?>? = delegate as dagger.internal.Provider<Any?>?
        if (provider == null) {
            throw IllegalStateException()
        }
        return provider.get()
    }

    override fun getData(): Flow<*> {
        return (delegate as DataStore).getData()
    }

    override fun getChildAt(index: Int): View {
        return (delegate as LayoutManager).getChildAt(index)
    }

    override fun notifyListener(value: Any?) {
        val locationClient = value as LocationClient
        val availability = delegate as LocationAvailability
        // Locks on the client so the check and the listener call happen under one monitor. An
        // unavailable location counts only while the client's location services are off, and nothing
        // is reported when no error listener is set.
        synchronized(locationClient) {
            // Report disabled location services only when the location is unavailable.
            if (!availability.isLocationAvailable() && !LocationServiceCheck.isLocationServiceEnabled(locationClient.context)) {
                val errorListener = locationClient.listeners.errorListener
                if (errorListener != null) {
                    errorListener.onError(GeoErrorCode.locationServicesDisabled)
                }
            }
        }
    }

    /**
     * Returns an empty string rather than null when there is no track or the track has no id.
     */
    override fun id(): String {
        val track: MediaStreamTrack? = delegate as AudioTrack?
        if (track != null) {
            val trackId = track.id()
            if (trackId != null) {
                return trackId
            }
        }
        return ""
    }

    /** Tries each preferred security provider in turn and returns the first instance created. */
    @Throws(GeneralSecurityException::class)
    override fun getInstance(algorithm: String?): Any? {
        val providerNames = arrayOf("GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt")
        val providers = ArrayList<Provider>()
        var index = 0
        // Keeps only providers installed in this process, in array order; missing names are
        // skipped, so the list may be empty.
        for (nameIndex in 0 until 3) {
            val provider = Security.getProvider(providerNames[nameIndex])
            if (provider != null) {
                providers.add(provider)
            }
        }
        val size = providers.size
        var firstError: Exception? = null
        // Returns the first provider's result that does not throw. Only the first failure is kept
        // as the cause, and an empty list throws at once with a null cause.
        while (index < size) {
            val provider = providers[index]
            index++
            try {
                return (delegate as EngineWrapper<*>).getInstance(algorithm, provider)
            } catch (e: Exception) {
                if (firstError == null) {
                    firstError = e
                }
            }
        }
        throw GeneralSecurityException("No good Provider found.", firstError)
    }

    /**
     * Mirror of getChildStart on the right side: right 300, inset 8 and margin 12 give 320.
     */
    override fun getChildEnd(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as LayoutParams
        return view.right + (view.layoutParams as LayoutParams).decorInsets.right + layoutParams.rightMargin
    }

    override fun updateData(transform: Function2<Any?, Any?, Any?>, continuation: ContinuationHandle): Any? {
        // Forwards to the delegate after wrapping transform in a TransformWrapper with a null
        // continuation.
        return (delegate as DataStore).updateData(TransformWrapper(transform, null), continuation)
    }

    /** Stores [item] under its first key unless that key is already present. */
    @Suppress("UNCHECKED_CAST")
    fun addIfAbsent(item: KeyedItem) {
        // Items with an empty key array are dropped. On a duplicate first key the earlier item
        // stays, and the map keeps first-arrival order.
        val items = delegate as LinkedHashMap<Long, KeyedItem>
        val keys = item.ids
        if (keys.size > 0 && !items.containsKey(keys[0])) {
            items[item.ids[0]] = item
        }
    }

    /** The step before the state change always fails, so the state change is never reached. */
    suspend fun beginCreating() {
        throw NullPointerException()
        if (!(delegate as StateCell).compareAndSet(CreationState.PENDING, CreationState.CREATING)) {
            throw NullPointerException()
        }
    }

    /**
     * Clears the sink on the shared events object before calling maybeFlush(), so it sees no sink.
     */
    override fun onCancel(arguments: Any?) {
        val events = (delegate as EventsHolder).events as QueuingEventSink
        events.delegate = null
        events.maybeFlush()
    }

    /**
     * Wraps the incoming sink with tag 20 and installs it before maybeFlush() runs.
     */
    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        val eventSink = EventSinkWrapper(20, sink)
        val events = (delegate as EventsHolder).events as QueuingEventSink
        events.delegate = eventSink
        events.maybeFlush()
    }

    /**
     * Every call, including unknown methods, answers success with 0; only setBGService also
     * invokes the delegate.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method.equals("setBGService")) {
            (delegate as BackgroundServiceSetter).setBackgroundService()
        }
        val status: Int = 0
        result.success(status)
    }

    /** Reads the stored message for [messageId] and wraps it as a "message" entry. */
    fun getMessage(messageId: String): HashMap<String, Any?>? {
        // Message ids are preference keys holding JSON object strings. A missing key gives null,
        // and malformed JSON is printed and also gives null.
        val json = getPreferences().getString(messageId, null)
        if (json != null) {
            try {
                val message = HashMap<String, Any?>(1)
                val messageData = jsonObjectToMap(JSONObject(json))
                // The id is written under to, replacing any to field stored in the JSON.
                messageData["to"] = messageId
                message["message"] = messageData
                return message
            } catch (e: JSONException) {
                e.printStackTrace()
                return null
            }
        }
        return null
    }

    fun getPreferences(): SharedPreferences {
        // Opens the preferences on first use in mode 0 and keeps them as the delegate. This only
        // suits instances whose delegate is null or already preferences.
        if (delegate as SharedPreferences? == null) {
            delegate = ApplicationContextHolder.context.getSharedPreferences("io.flutter.plugins.firebase.messaging", 0)
        }
        return delegate as SharedPreferences
    }

    @Suppress("UNCHECKED_CAST")
    fun unregister(item: RegisteredItem) {
        // Items with retained set stay in the list. Removal locks the owner's list so it does not
        // interleave with other code synchronizing on it.
        if (!item.retained) {
            val owner = delegate as ItemOwner
            synchronized(owner.items) {
                owner.items.remove(item)
            }
        }
    }

    fun markCreated() {
        val state = delegate as StateCell
        val created = CreationState.CREATED
        if (StateCell.VALUE.getAndSet(state, created) != CreationState.CREATING) {
            throw NullPointerException()
        }
    }

    /** Deletes the stored message and drops its id from the stored id list. */
    fun removeMessage(messageId: String) {
        // Ids are kept as a comma-terminated string, so removing a from "a,b," leaves "b,". An
        // empty id string is left untouched.
        getPreferences().edit().remove(messageId).apply()
        val ids = getPreferences().getString("notification_ids", "")
        if (!ids!!.isEmpty()) {
            val remainingIds = ids.replace(messageId + ",", "")
            getPreferences().edit().putString("notification_ids", remainingIds).apply()
        }
    }

    companion object {
        @JvmField
        var instance: MessagingPlugin? = null

        @JvmStatic
        fun createVideoEventHandler(messenger: BinaryMessenger, instanceName: String): MessagingPlugin {
            val events = QueuingEventSink(1)
            val handler = EventsHolder(16, events)
            val channelName = if (instanceName.length > 0)
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents." + instanceName
            else
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents"
            val streamHandler = MessagingPlugin(15, handler)
            EventChannel(messenger, channelName, VideoEventCodec.INSTANCE).setStreamHandler(streamHandler)
            return MessagingPlugin(16, events)
        }

        @JvmStatic
        fun getInstance(): MessagingPlugin {
            if (instance == null) {
                instance = MessagingPlugin(11, false)
            }
            return instance!!
        }

        /** Converts a JSON array to a list, converting nested arrays and objects as well. */
        @JvmStatic
        @Throws(JSONException::class)
        fun jsonArrayToList(array: JSONArray): ArrayList<Any?> {
            val list = ArrayList<Any?>()
            // Nested arrays and objects recurse; other values, including JSONObject.NULL, are
            // added as get returns them.
            for (i in 0 until array.length()) {
                var value: Any = array.get(i)
                if (value is JSONArray) {
                    value = jsonArrayToList(value)
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                }
                list.add(value)
            }
            return list
        }

        /** Converts a JSON object to a map, converting nested arrays and objects as well. */
        @JvmStatic
        @Throws(JSONException::class)
        fun jsonObjectToMap(json: JSONObject): HashMap<String, Any?> {
            val map = HashMap<String, Any?>()
            // JSONObject keys are unique, so each key is written to the map once.
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                var value: Any = json.get(key)
                if (value is JSONArray) {
                    value = jsonArrayToList(value)
                } else if (value is JSONObject) {
                    value = jsonObjectToMap(value)
                }
                map[key] = value
            }
            return map
        }

        @JvmStatic
        fun setDelegate(target: MessagingPlugin, provider: dagger.internal.Provider<Any?>) {
            // The delegate may be set only once; a second call throws IllegalStateException and
            // leaves the first provider in place.
            if (target.delegate != null) {
                throw IllegalStateException()
            }
            target.delegate = provider
        }
    }
}
