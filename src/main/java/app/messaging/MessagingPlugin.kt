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

import B2.T
import B2.y_2
import B2.z_2

import E6.K0_2
import E6.c0_2

import G.Q1_2
import G.S1_2
import G.g0_2

import M.n0

import X3.v5_2

import Y3.x2_2

import android.content.SharedPreferences
import android.os.Parcel
import android.view.View
import android.view.ViewGroup

import androidx.camera.camera2.compat.quirk.ExtraCroppingQuirk

import com.google.android.gms.location.LocationAvailability

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

import java.security.GeneralSecurityException
import java.security.Provider
import java.security.Security
import java.util.concurrent.atomic.AtomicInteger

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.webrtc.AudioTrack
import org.webrtc.AudioTrackSink
import org.webrtc.MediaStreamTrack

/** Shared callback implementation; [type] selects the behavior and [delegate] holds its target. */
class MessagingPlugin(@JvmField val type: Int, @JvmField var delegate: Any?) :
    A4.j_2, T, MethodChannel.MethodCallHandler, m4.b_2, G3.m_2, EventChannel.StreamHandler, X.c_2, P6.f_2, S0.h_2, G3.j_2, W5.b_2, X.a_2 {

    /**
     * The flag is ignored, and the instance starts with no delegate.
     */
    constructor(type: Int, unused: Boolean) : this(type, null)

    /**
     * Fixes tag 14 so that accept can send this request; the client is not stored.
     */
    constructor(client: L3.g_2, request: L3.a_2) : this(14, request)

    /**
     * The delegate is built from the tag: 12, 19 and 23 get a fresh object, a map, or a counter
     * starting at 0. Any other tag looks up a quirk, which may be null.
     */
    constructor(type: Int) : this(type, null) {
        delegate = when (type) {
            12 -> z7.c_2()
            19 -> LinkedHashMap<Any?, Any?>()
            23 -> AtomicInteger(0)
            else -> z.b_2.a(ExtraCroppingQuirk::class.java) as ExtraCroppingQuirk?
        }
    }

    /**
     * Tag 9 starts from a state holding PENDING. markCreated swaps in CREATED atomically and throws
     * unless the state it replaced was CREATING.
     */
    constructor(sequencer: Q1_2) : this(9, x2_2.c(S1_2.PENDING))

    @Suppress("UNUSED_PARAMETER")
    private fun ignoreFailure(e: Throwable) {
    }

    /**
     * Tags 7 and 8 complete the deferred delegate, 7 with null and 8 with the Int result widened
     * to Long, so a result of 5 becomes 5L. Tag 17 ignores the result, and every other tag runs
     * the delegate as a runnable.
     */
    override fun a(result: Any?) {
        when (type) {
            7 -> K0_2.b(null, delegate as c0_2)
            8 -> K0_2.b((result as Int).toLong(), delegate as c0_2)
            17 -> {
            }
            else -> (delegate as c0.j_2).run()
        }
    }

    /**
     * Sends the tag-14 request over binder. The parcel carries the service interface token, then a
     * callback bound to the completion source, then the request, and goes out with code 1, so the
     * receiver must read in that same order.
     */
    override fun accept(o1: Any?, o2: Any?) {
        val client = o1 as L3.h_2
        val completionSource = o2 as f4.j_2
        val callback = L3.f_2(0, completionSource)
        val service: S3.a_2 = client.q() as L3.e_2
        val request = delegate as L3.a_2
        val parcel = Parcel.obtain()
        parcel.writeInterfaceToken(service.h)
        parcel.writeStrongBinder(callback)
        S3.c_2.c(parcel, request)
        service.e(parcel, 1)
    }

    override fun apply(input: Any?): m4.d_2 {
        return X.g_2.d((delegate as s.a_2).apply_2(input))
    }

    /**
     * Left edge minus the params' a offset and the left margin: left 40, a.left 8 and margin 12
     * give 20.
     */
    override fun b(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as z_2
        return view.left - (view.layoutParams as z_2).a.left - layoutParams.leftMargin
    }

    /**
     * Mirrors a for failures. For tags 7 and 8, an M.o_2 error completes the deferred normally
     * with null, and any other error completes it exceptionally. Tag 17 closes its delegate, and
     * other tags ignore the error.
     */
    override fun c(e: Throwable?) {
        when (type) {
            7 -> {
                val deferred = delegate as c0_2
                if (e is M.o_2) {
                    K0_2.b(null, deferred)
                } else {
                    K0_2.a(e, deferred)
                }
            }
            8 -> {
                val deferred = delegate as c0_2
                if (e is M.o_2) {
                    K0_2.b(null, deferred)
                } else {
                    K0_2.a(e, deferred)
                }
            }
            17 -> (delegate as n0).close()
            else -> {
            }
        }
    }

    override fun d(sink: AudioTrackSink) {
        (delegate as AudioTrack).removeSink(sink)
    }

    override fun e(): Int {
        return (delegate as y_2).s()
    }

    override fun f(sink: AudioTrackSink) {
        (delegate as AudioTrack).addSink(sink)
    }

    /**
     * f minus t(): with f 1080 and t() 32 the result is 1048.
     */
    override fun g(): Int {
        val layoutManager = delegate as y_2
        return layoutManager.f - layoutManager.t()
    }

    /**
     * Requires setDelegate to have run first; a null delegate throws IllegalStateException instead
     * of returning null.
     */
    override fun get(): Any? {
        val provider: Q6.a_2? = delegate as W5.b_2?
        if (provider == null) {
            throw IllegalStateException()
        }
        return provider.get()
    }

    override fun getData(): t7.g_2 {
        return (delegate as S0.h_2).getData()
    }

    override fun h(index: Int): View {
        return (delegate as y_2).o(index)
    }

    override fun i(value: Any?) {
        val locationClient = value as Y2.b_2
        val availability = delegate as LocationAvailability
        // Locks on the client so the check and the listener call happen under one monitor. An
        // availability t of 1000 or more qualifies, the client's b must fail Y2.i_2.a, and nothing
        // is reported when no error listener is set.
        synchronized(locationClient) {
            // Report disabled location services only when the location is unavailable.
            if (!availability.isLocationAvailable() && !Y2.i_2.a(locationClient.b)) {
                val errorListener = locationClient.c.g
                if (errorListener != null) {
                    errorListener.b(X2.c_2.locationServicesDisabled)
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
    override fun j(algorithm: String?): Any? {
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
                return (delegate as A4.l).f(algorithm, provider)
            } catch (e: Exception) {
                if (firstError == null) {
                    firstError = e
                }
            }
        }
        throw GeneralSecurityException("No good Provider found.", firstError)
    }

    /**
     * Mirror of b on the right side: right 300, a.right 8 and margin 12 give 320.
     */
    override fun k(view: View): Int {
        val layoutParams: ViewGroup.MarginLayoutParams = view.layoutParams as z_2
        return view.right + (view.layoutParams as z_2).a.right + layoutParams.rightMargin
    }

    override fun l(p_: f7.p_2, h_: X6.h_2): Any? {
        // Forwards to the delegate after wrapping p_ in V0.c_2 with a null second argument.
        return (delegate as S0.h_2).l(V0.c_2(p_, null), h_)
    }

    /** Stores [item] under its first key unless that key is already present. */
    @Suppress("UNCHECKED_CAST")
    fun addIfAbsent(item: M1.k_2) {
        // Items with an empty key array are dropped. On a duplicate first key the earlier item
        // stays, and the map keeps first-arrival order.
        val items = delegate as LinkedHashMap<Long, M1.k_2>
        val keys = item.e
        if (keys.size > 0 && !items.containsKey(keys[0])) {
            items[item.e[0]] = item
        }
    }

    /** The step before the state change always fails, so the state change is never reached. */
    suspend fun beginCreating() {
        throw NullPointerException()
        if (!(delegate as p7.d_2).a(S1_2.PENDING, S1_2.CREATING)) {
            throw NullPointerException()
        }
    }

    /**
     * Clears the sink on the shared events object before calling H(), so H() sees no sink.
     */
    override fun onCancel(arguments: Any?) {
        val events = (delegate as n5.c_2).r as K5.a_2
        events.r = null
        events.H()
    }

    /**
     * Wraps the incoming sink with tag 20 and installs it before H() runs.
     */
    override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
        val eventSink = Z4.c_2(20, sink)
        val events = (delegate as n5.c_2).r as K5.a_2
        events.r = eventSink
        events.H()
    }

    /**
     * Every call, including unknown methods, answers success with 0; only setBGService also
     * invokes the delegate.
     */
    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        if (call.method.equals("setBGService")) {
            (delegate as D7.a_2).a()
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
            delegate = v5_2.a.getSharedPreferences("io.flutter.plugins.firebase.messaging", 0)
        }
        return delegate as SharedPreferences
    }

    @Suppress("UNCHECKED_CAST")
    fun unregister(item: g0_2) {
        // Items with b set stay in the list. Removal locks the owner's list so it does not
        // interleave with other code synchronizing on it.
        if (!item.b) {
            val owner = delegate as J.y_2
            synchronized(owner.s as ArrayList<Any?>) {
                (owner.s as ArrayList<Any?>).remove(item)
            }
        }
    }

    fun markCreated() {
        val state = delegate as p7.d_2
        val created = S1_2.CREATED
        if (p7.d_2.b.getAndSet(state, created) != S1_2.CREATING) {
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
            val events = K5.a_2(1)
            val handler = n5.c_2(16, events)
            val channelName = if (instanceName.length > 0)
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents." + instanceName
            else
                "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents"
            val streamHandler = MessagingPlugin(15, handler)
            EventChannel(messenger, channelName, L6.o_2.a).setStreamHandler(streamHandler)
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
        fun setDelegate(target: MessagingPlugin, provider: W5.b_2) {
            // The delegate may be set only once; a second call throws IllegalStateException and
            // leaves the first provider in place.
            if (target.delegate != null) {
                throw IllegalStateException()
            }
            target.delegate = provider
        }
    }
}
