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

import appcontext.ApplicationContextHolder;
import background.BackgroundServiceSetter;
import com.google.android.gms.tasks.TaskCompletionSource;
import creation.CreationSequencer;
import creation.CreationState;
import com.google.crypto.tink.subtle.EngineWrapper;
import datastore.ContinuationHandle;
import datastore.DataStore;
import datastore.TransformWrapper;
import deferred.EmptyCompletionException;
import geoerrors.GeoErrorCode;
import keyed.KeyedItem;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.flow.Flow;
import location.LocationClient;
import recycler.LayoutManager;
import recycler.LayoutParams;
import registry.ItemOwner;
import registry.RegisteredItem;
import remote.ApiClient;
import remote.ConnectedClient;
import remote.RemoteRequest;
import remote.ServiceProxy;
import remote.StatusCallback;
import state.StateCell;
import video.QueuingEventSink;

@RunWith(RobolectricTestRunner.class)
public class MessagingPluginTest {
    private static final String VIDEO = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents";
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storedMessagesAndJsonTrees() throws Exception {
        ApplicationContextHolder.context = app;
        SharedPreferences prefs = app.getSharedPreferences("io.flutter.plugins.firebase.messaging", 0);
        prefs.edit().putString("m1", "{\"to\":\"x\",\"data\":{\"k\":[1,{\"n\":null}]}}")
                .putString("bad", "{").putString("notification_ids", "m1,m2,").commit();
        MessagingPlugin plugin = new MessagingPlugin(11, false);

        Map<?, ?> message = (Map<?, ?>) plugin.getMessage("m1").get("message");
        assertEquals("m1", message.get("to"));
        assertEquals(Arrays.asList(1, Map.of("n", JSONObject.NULL)), ((Map<?, ?>) message.get("data")).get("k"));
        assertNull(plugin.getMessage("missing"));
        assertNull(plugin.getMessage("bad"));

        plugin.removeMessage("m1");
        assertFalse(prefs.contains("m1"));
        assertEquals("m2,", prefs.getString("notification_ids", null));
        prefs.edit().remove("notification_ids").commit();
        plugin.removeMessage("m2");
        assertFalse(prefs.contains("notification_ids"));

        assertEquals(Arrays.asList(Arrays.asList(1, 2), Map.of("a", "b")),
                MessagingPlugin.jsonArrayToList(new JSONArray("[[1,2],{\"a\":\"b\"}]")));
    }

    @Test
    public void pluginCallsDelegateAndVideoEvents() {
        assertSame(MessagingPlugin.getInstance(), MessagingPlugin.getInstance());

        DartExecutor dart = new DartExecutor();
        int[] runs = {0};
        new MethodChannel(dart, "bg").setMethodCallHandler(new MessagingPlugin(0, (BackgroundServiceSetter) () -> runs[0]++));
        Replies replies = new Replies();
        dart.callFromDart("bg", new MethodCall("setBGService", null), replies);
        dart.callFromDart("bg", new MethodCall("unknown", null), replies);
        assertEquals(Arrays.asList(0, 0), replies.values);
        assertEquals(1, runs[0]);

        MessagingPlugin holder = new MessagingPlugin(5, false);
        assertThrows(IllegalStateException.class, holder::get);
        MessagingPlugin.setDelegate(holder, () -> "first");
        assertThrows(IllegalStateException.class, () -> MessagingPlugin.setDelegate(holder, () -> "second"));
        assertEquals("first", holder.get());

        QueuingEventSink events = (QueuingEventSink) MessagingPlugin.createVideoEventHandler(dart, "7").delegate;
        List<Object> got = new ArrayList<>();
        events.success("early");
        assertTrue(dart.listenFromDart(VIDEO + ".7", null, got::add));
        events.success("live");
        assertEquals(Arrays.asList("early", "live"), got);
        assertTrue(dart.cancelFromDart(VIDEO + ".7", null));
        assertNull(events.delegate);
        events.success("late");
        assertEquals(2, got.size());
        MessagingPlugin.createVideoEventHandler(dart, "");
        assertTrue(dart.cancelFromDart(VIDEO, null));
    }

    @Test
    public void deferredCompletion() throws Exception {
        CompletableDeferred<Object> d7 = CompletableDeferredKt.CompletableDeferred(null), d8 = CompletableDeferredKt.CompletableDeferred(null),
                e7 = CompletableDeferredKt.CompletableDeferred(null), e8 = CompletableDeferredKt.CompletableDeferred(null);
        new MessagingPlugin(7, d7).onSuccess("ignored");
        new MessagingPlugin(8, d8).onSuccess(5);
        new MessagingPlugin(7, e7).onFailure(new EmptyCompletionException("cancelled"));
        new MessagingPlugin(8, e8).onFailure(new RuntimeException("boom"));
        assertNull(d7.getCompleted());
        assertEquals(5L, d8.getCompleted());
        assertNull(e7.getCompleted());
        assertEquals("boom", e8.getCompletionExceptionOrNull().getMessage());

        int[] closed = {0}, ran = {0};
        MessagingPlugin t17 = new MessagingPlugin(17, (AutoCloseable) () -> closed[0]++);
        t17.onSuccess("r");
        t17.onFailure(new RuntimeException());
        MessagingPlugin other = new MessagingPlugin(3, (Runnable) () -> ran[0]++);
        other.onSuccess(null);
        other.onFailure(new RuntimeException());
        assertEquals(1, closed[0]);
        assertEquals(1, ran[0]);
    }

    @Test
    public void acceptWritesBinderRequestInOrder() {
        List<Object> seen = new ArrayList<>();
        Binder remote = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("svc");
                Collections.addAll(seen, code, data.readStrongBinder(), data.readInt(), data.readBundle().getString("k"));
                return true;
            }
        };
        Bundle fields = new Bundle();
        fields.putString("k", "v");
        new MessagingPlugin(new ApiClient(), new RemoteRequest(fields))
                .accept(new ConnectedClient(new ServiceProxy(remote, "svc")), new TaskCompletionSource<>());
        assertEquals(1, seen.get(0));
        assertTrue(seen.get(1) instanceof StatusCallback);
        assertEquals(Arrays.asList(1, "v"), seen.subList(2, 4));
    }

    @Test
    public void childAndParentBounds() {
        FrameLayout parent = new FrameLayout(app);
        parent.setPadding(5, 0, 32, 0);
        parent.layout(0, 0, 1080, 100);
        View child = new View(app);
        LayoutParams params = new LayoutParams(10, 10);
        params.decorInsets.set(8, 0, 8, 0);
        params.leftMargin = 12;
        params.rightMargin = 12;
        parent.addView(child);
        child.setLayoutParams(params);
        child.layout(40, 0, 300, 10);
        MessagingPlugin bounds = new MessagingPlugin(1, new LayoutManager(parent));
        assertEquals(20, bounds.getChildStart(child));
        assertEquals(320, bounds.getChildEnd(child));
        assertEquals(1048, bounds.getParentEnd());
        assertEquals(5, bounds.getParentStart());
        assertSame(child, bounds.getChildAt(0));
    }

    @Test
    public void audioTrackSinksAndId() {
        FakeTrack track = new FakeTrack("a1");
        MessagingPlugin audio = new MessagingPlugin(2, track);
        AudioTrackSink sink = (data, bits, rate, channels, frames, time) -> {};
        audio.addSink(sink);
        assertEquals(List.of(sink), track.sinks);
        audio.removeSink(sink);
        assertTrue(track.sinks.isEmpty());
        assertEquals("a1", audio.id());
        assertEquals("", new MessagingPlugin(2, new FakeTrack(null)).id());
        assertEquals("", new MessagingPlugin(2, false).id());
    }

    @Test
    public void securityProvidersInOrder() throws Exception {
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
            GeneralSecurityException none = assertThrows(GeneralSecurityException.class,
                    () -> new MessagingPlugin(5, (EngineWrapper<Object>) (a, p) -> a).getInstance("AES"));
            assertEquals("No good Provider found.", none.getMessage());
            assertNull(none.getCause());

            Security.addProvider(new Provider("Conscrypt", 1.0, "test") {});
            Security.addProvider(new Provider("AndroidOpenSSL", 1.0, "test") {});
            MessagingPlugin engines = new MessagingPlugin(5, (EngineWrapper<Object>) (algorithm, provider) -> {
                tried.add(provider.getName());
                if (provider.getName().equals("AndroidOpenSSL")) {
                    throw new GeneralSecurityException("first");
                }
                return algorithm + "@" + provider.getName();
            });
            assertEquals("AES@Conscrypt", engines.getInstance("AES"));
            assertEquals(Arrays.asList("AndroidOpenSSL", "Conscrypt"), tried);
        } finally {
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
        LocationClient client = new LocationClient(app);
        new MessagingPlugin(4, unavailable).notifyListener(client);
        List<Object> errors = new ArrayList<>();
        client.listeners.errorListener = errors::add;
        new MessagingPlugin(4, available).notifyListener(client);
        assertTrue(errors.isEmpty());
        new MessagingPlugin(4, unavailable).notifyListener(client);
        assertEquals(List.of(GeoErrorCode.locationServicesDisabled), errors);
        shadowOf(manager).setLocationEnabled(true);
        new MessagingPlugin(4, unavailable).notifyListener(client);
        assertEquals(1, errors.size());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void itemsStatesAndForwarding() throws Exception {
        MessagingPlugin items = new MessagingPlugin(19);
        KeyedItem first = new KeyedItem(7L, 1L);
        for (KeyedItem item : new KeyedItem[] {first, new KeyedItem(), new KeyedItem(7L), new KeyedItem(3L)}) {
            items.addIfAbsent(item);
        }
        Map<Long, KeyedItem> byKey = (Map<Long, KeyedItem>) items.delegate;
        assertEquals(Arrays.asList(7L, 3L), new ArrayList<>(byKey.keySet()));
        assertSame(first, byKey.get(7L));

        MessagingPlugin created = new MessagingPlugin(new CreationSequencer());
        StateCell state = (StateCell) created.delegate;
        assertThrows(NullPointerException.class, created::markCreated);
        state.compareAndSet(CreationState.CREATED, CreationState.CREATING);
        created.markCreated();
        assertEquals(CreationState.CREATED, StateCell.VALUE.get(state));

        ItemOwner owner = new ItemOwner();
        RegisteredItem kept = new RegisteredItem(true), gone = new RegisteredItem(false);
        Collections.addAll(owner.items, kept, gone);
        MessagingPlugin registry = new MessagingPlugin(6, owner);
        registry.unregister(kept);
        registry.unregister(gone);
        assertEquals(List.of(kept), owner.items);

        assertEquals("x!", new MessagingPlugin(5, (androidx.arch.core.util.Function<Object, Object>) in -> in + "!").apply("x").get());

        Flow<Object> flow = (collector, k) -> null;
        ContinuationHandle continuation = new ContinuationHandle() {};
        List<Object> passed = new ArrayList<>();
        MessagingPlugin store = new MessagingPlugin(5, new DataStore() {
            public Flow getData() {
                return flow;
            }

            public Object updateData(Function2 transform, ContinuationHandle k) {
                Collections.addAll(passed, transform, k);
                return transform.invoke("old", null);
            }
        });
        assertSame(flow, store.getData());
        assertEquals("old+", store.updateData((Function2<Object, Object, Object>) (a, b) -> a + "+", continuation));
        assertTrue(passed.get(0) instanceof TransformWrapper);
        assertSame(continuation, passed.get(1));
    }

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
