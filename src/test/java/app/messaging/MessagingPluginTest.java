/*
 * Exercises MessagingPlugin, whose behaviour is chosen by the integer code or the kind of object
 * given to its constructor, across many unrelated roles. These include reading and removing stored
 * messages, answering a method channel, holding a one-time delegate, relaying video events,
 * completing futures, writing a binder request, measuring child bounds, wrapping an audio track,
 * picking a security provider, reporting location state and forwarding calls to wrapped objects.
 * Each test builds the plugin the way one role needs and checks it through that role's methods.
 * Robolectric supplies the application, preferences, binder and views.
 */
package app.messaging;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.location.LocationAvailability;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.AudioTrack;
import org.webrtc.AudioTrackSink;

import java.security.GeneralSecurityException;
import java.security.Provider;
import java.security.Security;
import java.util.*;

import E6.c0_2;
import G.S1_2;

@RunWith(RobolectricTestRunner.class)
public class MessagingPluginTest {
    /**
     * Base name of the video event channel; a non-empty id is appended after a dot, while an empty
     * id uses the base name alone.
     */
    private static final String VIDEO = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedMessagesAndJsonTrees() throws Exception {
        X3.v5_2.a = app;
        SharedPreferences prefs = app.getSharedPreferences("io.flutter.plugins.firebase.messaging", 0);
        // m1 holds nested JSON with a null inside an array, bad holds text that cannot parse, and
        // notification_ids is a comma-terminated id list.
        prefs.edit().putString("m1", "{\"to\":\"x\",\"data\":{\"k\":[1,{\"n\":null}]}}")
                .putString("bad", "{").putString("notification_ids", "m1,m2,").commit();
        MessagingPlugin plugin = new MessagingPlugin(11, false);

        Map<?, ?> message = (Map<?, ?>) plugin.getMessage("m1").get("message");
        assertEquals("m1", message.get("to"));
        // Nested arrays and objects become List and Map, but a JSON null stays JSONObject.NULL
        // instead of becoming Java null.
        assertEquals(Arrays.asList(1, Map.of("n", JSONObject.NULL)), ((Map<?, ?>) message.get("data")).get("k"));
        assertNull(plugin.getMessage("missing"));
        // A missing key and unparseable JSON both give null rather than throwing.
        assertNull(plugin.getMessage("bad"));

        // Removing m1 deletes its entry and cuts "m1," from the id list, which leaves "m2,".
        plugin.removeMessage("m1");
        assertFalse(prefs.contains("m1"));
        assertEquals("m2,", prefs.getString("notification_ids", null));
        // With the id list already gone, removing m2 must not create it again.
        prefs.edit().remove("notification_ids").commit();
        plugin.removeMessage("m2");
        assertFalse(prefs.contains("notification_ids"));

        // jsonArrayToList converts recursively, so inner arrays become lists and objects become
        // maps.
        assertEquals(Arrays.asList(Arrays.asList(1, 2), Map.of("a", "b")),
                MessagingPlugin.jsonArrayToList(new JSONArray("[[1,2],{\"a\":\"b\"}]")));
    }

    @Test
    public void pluginCallsDelegateAndVideoEvents() {
        assertSame(MessagingPlugin.getInstance(), MessagingPlugin.getInstance());

        DartExecutor dart = new DartExecutor();
        int[] runs = {0};
        // Code 0 wraps a D7.a_2 callback, which setBGService runs once.
        new MethodChannel(dart, "bg").setMethodCallHandler(new MessagingPlugin(0, (D7.a_2) () -> runs[0]++));
        Replies replies = new Replies();
        dart.callFromDart("bg", new MethodCall("setBGService", null), replies);
        dart.callFromDart("bg", new MethodCall("unknown", null), replies);
        // Both the known and the unknown method reply success with 0; an error or notImplemented
        // reply would have failed the test inside Replies.
        assertEquals(Arrays.asList(0, 0), replies.values);
        assertEquals(1, runs[0]);

        MessagingPlugin holder = new MessagingPlugin(5, false);
        // With code 5 and no delegate, get throws. setDelegate accepts one delegate, and a second
        // call throws while the first stays in place.
        assertThrows(IllegalStateException.class, holder::get);
        MessagingPlugin.setDelegate(holder, () -> "first");
        assertThrows(IllegalStateException.class, () -> MessagingPlugin.setDelegate(holder, () -> "second"));
        assertEquals("first", holder.get());

        K5.a_2 events = (K5.a_2) MessagingPlugin.createVideoEventHandler(dart, "7").delegate;
        List<Object> got = new ArrayList<>();
        // An event sent before Dart listens is buffered and delivered when listening starts, ahead
        // of later live events, giving early then live.
        events.a("early");
        assertTrue(dart.listenFromDart(VIDEO + ".7", null, got::add));
        events.a("live");
        assertEquals(Arrays.asList("early", "live"), got);
        // Cancelling clears the field r, and events sent after that are dropped, so the count
        // stays at 2.
        assertTrue(dart.cancelFromDart(VIDEO + ".7", null));
        assertNull(events.r);
        events.a("late");
        assertEquals(2, got.size());
        // An empty id registers on the base channel name with no suffix, which is why cancelling
        // on VIDEO succeeds.
        MessagingPlugin.createVideoEventHandler(dart, "");
        assertTrue(dart.cancelFromDart(VIDEO, null));
    }

    @Test
    public void deferredCompletion() throws Exception {
        // Code 7 completes its future with null whatever the value, and code 8 completes it with
        // the value as a Long, so 5 comes back as 5L.
        c0_2 d7 = new c0_2(), d8 = new c0_2(), e7 = new c0_2(), e8 = new c0_2();
        new MessagingPlugin(7, d7).a("ignored");
        new MessagingPlugin(8, d8).a(5);
        // On failure, code 7 treats an M.o_2 as completion with null, while code 8 completes the
        // future exceptionally.
        new MessagingPlugin(7, e7).c(new M.o_2("cancelled"));
        new MessagingPlugin(8, e8).c(new RuntimeException("boom"));
        assertNull(d7.get());
        assertEquals(5L, d8.get());
        assertNull(e7.get());
        assertTrue(e8.isCompletedExceptionally());

        // After one success followed by one failure, the M.n0 given to code 17 and the c0.j_2
        // given to code 3 have each run exactly once.
        int[] closed = {0}, ran = {0};
        MessagingPlugin t17 = new MessagingPlugin(17, (M.n0) () -> closed[0]++);
        t17.a("r");
        t17.c(new RuntimeException());
        MessagingPlugin other = new MessagingPlugin(3, (c0.j_2) () -> ran[0]++);
        other.a(null);
        other.c(new RuntimeException());
        assertEquals(1, closed[0]);
        assertEquals(1, ran[0]);
    }

    @Test
    public void acceptWritesBinderRequestInOrder() {
        List<Object> seen = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Checks the interface token, then records in read order the transaction code, a
                // strong binder, an int and one bundle field.
                data.enforceInterface("svc");
                Collections.addAll(seen, code, data.readStrongBinder(), data.readInt(), data.readBundle().getString("k"));
                return true;
            }
        };
        Bundle fields = new Bundle();
        fields.putString("k", "v");
        new MessagingPlugin(new L3.g_2(), new L3.a_2(fields))
                .accept(new L3.h_2(new L3.e_2(remote, "svc")), new f4.j_2());
        // accept must write transaction 1, then an L3.f_2 binder, the int 1, and the bundle
        // carrying k=v.
        assertEquals(1, seen.get(0));
        assertTrue(seen.get(1) instanceof L3.f_2);
        assertEquals(Arrays.asList(1, "v"), seen.subList(2, 4));
    }

    @Test
    public void childAndParentBounds() {
        FrameLayout parent = new FrameLayout(app);
        // Parent padding is 5 on the left and 32 on the right across a 1080-wide layout; the child
        // also has 12 margins and 8 insets on each side.
        parent.setPadding(5, 0, 32, 0);
        parent.layout(0, 0, 1080, 100);
        View child = new View(app);
        B2.z_2 params = new B2.z_2(10, 10);
        params.a.set(8, 0, 8, 0);
        params.leftMargin = 12;
        params.rightMargin = 12;
        parent.addView(child);
        child.setLayoutParams(params);
        child.layout(40, 0, 300, 10);
        MessagingPlugin bounds = new MessagingPlugin(1, new B2.y_2(parent));
        // The left bound subtracts margin and inset, giving 40 - 12 - 8 = 20; the right bound adds
        // them, giving 300 + 12 + 8 = 320.
        assertEquals(20, bounds.b(child));
        assertEquals(320, bounds.k(child));
        // The parent's usable horizontal range ends at 1080 - 32 = 1048 and starts at the left
        // padding of 5, and h(0) returns the first child.
        assertEquals(1048, bounds.g());
        assertEquals(5, bounds.e());
        assertSame(child, bounds.h(0));
    }

    @Test
    public void audioTrackSinksAndId() {
        FakeTrack track = new FakeTrack("a1");
        // Code 2 wraps an audio track: f adds a sink, d removes it, and id returns the track id,
        // or empty text when that id is null or no track is wrapped.
        MessagingPlugin audio = new MessagingPlugin(2, track);
        AudioTrackSink sink = (data, bits, rate, channels, frames, time) -> {};
        audio.f(sink);
        assertEquals(List.of(sink), track.sinks);
        audio.d(sink);
        assertTrue(track.sinks.isEmpty());
        assertEquals("a1", audio.id());
        assertEquals("", new MessagingPlugin(2, new FakeTrack(null)).id());
        assertEquals("", new MessagingPlugin(2, false).id());
    }

    @Test
    public void securityProvidersInOrder() throws Exception {
        // Existing providers with these names are removed and remembered at their 1-based
        // positions, matching insertProviderAt, so that finally can put them back where they were.
        String[] names = {"GmsCore_OpenSSL", "AndroidOpenSSL", "Conscrypt"};
        Map<Integer, Provider> saved = new TreeMap<>();
        List<Provider> all = Arrays.asList(Security.getProviders());
        for (String name : names) {
            Provider p = Security.getProvider(name);
            if (p != null) {
                saved.put(all.indexOf(p) + 1, p);
                Security.removeProvider(name);
            }
        }
        List<String> tried = new ArrayList<>();
        try {
            // With none of the named providers installed, j fails with a fixed message and no
            // cause.
            GeneralSecurityException none = assertThrows(GeneralSecurityException.class,
                    () -> new MessagingPlugin(5, (A4.l) (a, p) -> a).j("AES"));
            assertEquals("No good Provider found.", none.getMessage());
            assertNull(none.getCause());

            // addProvider appends, so Conscrypt is installed first, yet AndroidOpenSSL is tried
            // first. That shows j follows its own name order, skips a provider whose call throws
            // and returns the next result.
            Security.addProvider(new Provider("Conscrypt", 1.0, "test") {});
            Security.addProvider(new Provider("AndroidOpenSSL", 1.0, "test") {});
            MessagingPlugin engines = new MessagingPlugin(5, (A4.l) (algorithm, provider) -> {
                tried.add(provider.getName());
                if (provider.getName().equals("AndroidOpenSSL")) {
                    throw new GeneralSecurityException("first");
                }
                return algorithm + "@" + provider.getName();
            });
            assertEquals("AES@Conscrypt", engines.j("AES"));
            assertEquals(Arrays.asList("AndroidOpenSSL", "Conscrypt"), tried);
        } finally {
            // The test providers are removed before the saved ones are reinserted, and the TreeMap
            // gives ascending positions so earlier inserts do not shift later ones.
            for (String name : names) {
                Security.removeProvider(name);
            }
            saved.forEach((position, p) -> Security.insertProviderAt(p, position));
        }
    }

    @Test
    public void disabledLocationReportedOnlyWhenUnavailable() {
        LocationAvailability available = LocationAvailability.zza, unavailable = LocationAvailability.zzb;
        assertTrue(available.isLocationAvailable());
        assertFalse(unavailable.isLocationAvailable());
        LocationManager manager = app.getSystemService(LocationManager.class);
        shadowOf(manager).setLocationEnabled(false);
        Y2.b_2 client = new Y2.b_2(app);
        // This first call happens before the error listener is attached, so any report has nowhere
        // to go.
        new MessagingPlugin(4, unavailable).i(client);
        List<Object> errors = new ArrayList<>();
        client.c.g = errors::add;
        // An error is reported only when availability is false and device location is off.
        // Available reports nothing, unavailable with location off reports
        // locationServicesDisabled once, and unavailable with location on adds nothing.
        new MessagingPlugin(4, available).i(client);
        assertTrue(errors.isEmpty());
        new MessagingPlugin(4, unavailable).i(client);
        assertEquals(List.of(X2.c_2.locationServicesDisabled), errors);
        shadowOf(manager).setLocationEnabled(true);
        new MessagingPlugin(4, unavailable).i(client);
        assertEquals(1, errors.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void itemsStatesAndForwarding() throws Exception {
        // Code 19 keys items in insertion order, and addIfAbsent keeps the first item for a key.
        // The later 7 is ignored and the keyless item adds nothing, which leaves keys 7 then 3.
        MessagingPlugin items = new MessagingPlugin(19);
        M1.k_2 first = new M1.k_2(7L, 1L);
        for (M1.k_2 item : new M1.k_2[] {first, new M1.k_2(), new M1.k_2(7L), new M1.k_2(3L)}) {
            items.addIfAbsent(item);
        }
        Map<Long, M1.k_2> byKey = (Map<Long, M1.k_2>) items.delegate;
        assertEquals(Arrays.asList(7L, 3L), new ArrayList<>(byKey.keySet()));
        assertSame(first, byKey.get(7L));

        MessagingPlugin created = new MessagingPlugin(new G.Q1_2());
        p7.d_2 state = (p7.d_2) created.delegate;
        // markCreated throws until state.a has been called, and afterwards it leaves the state at
        // CREATED.
        assertThrows(NullPointerException.class, created::markCreated);
        state.a(S1_2.CREATED, S1_2.CREATING);
        created.markCreated();
        assertEquals(S1_2.CREATED, p7.d_2.b.get(state));

        J.y_2 owner = new J.y_2();
        G.g0_2 kept = new G.g0_2(true), gone = new G.g0_2(false);
        Collections.addAll(owner.s, kept, gone);
        // Code 6 unregister drops the G.g0_2 built with false and leaves the one built with true.
        MessagingPlugin registry = new MessagingPlugin(6, owner);
        registry.unregister(kept);
        registry.unregister(gone);
        assertEquals(List.of(kept), owner.s);

        // Code 5 with an s.a_2 applies the function and returns something whose get yields the
        // result.
        assertEquals("x!", new MessagingPlugin(5, (s.a_2) in -> in + "!").apply("x").get());

        t7.g_2 flow = new t7.g_2() {};
        X6.h_2 continuation = new X6.h_2() {};
        List<Object> passed = new ArrayList<>();
        MessagingPlugin store = new MessagingPlugin(5, new S0.h_2() {
            public t7.g_2 getData() {
                return flow;
            }

            public Object l(f7.p_2 transform, X6.h_2 k) {
                Collections.addAll(passed, transform, k);
                return transform.invoke("old", null);
            }
        });
        assertSame(flow, store.getData());
        // getData passes straight through. l receives the transform wrapped in a V0.c_2 along with
        // the same continuation, and the wrapper still calls the transform, so old becomes old+.
        assertEquals("old+", store.l((a, b) -> a + "+", continuation));
        assertTrue(passed.get(0) instanceof V0.c_2);
        assertSame(continuation, passed.get(1));
    }

    /**
     * Records added and removed sinks in a list and returns the id it was given, which may be
     * null.
     */
    private static final class FakeTrack extends AudioTrack {
        final List<AudioTrackSink> sinks = new ArrayList<>();
        private final String trackId;

        FakeTrack(String trackId) {
            super(1);
            this.trackId = trackId;
        }

        @Override
        public void addSink(AudioTrackSink sink) {
            sinks.add(sink);
        }

        @Override
        public void removeSink(AudioTrackSink sink) {
            sinks.remove(sink);
        }

        @Override
        public String id() {
            return trackId;
        }
    }

    /**
     * Collects success values; any error or notImplemented reply fails the test at once.
     */
    private static final class Replies implements MethodChannel.Result {
        final List<Object> values = new ArrayList<>();

        public void success(Object result) {
            values.add(result);
        }

        public void error(String code, String message, Object details) {
            fail(code);
        }

        public void notImplemented() {
            fail("not implemented");
        }
    }
}
