/*
 * Follows an incoming call from push message to activity. CalcFirebaseService decides whether a
 * push starts or stops IncomingCallForegroundService. That service shows a call notification with
 * answer, decline and full-screen intents and stops itself after a timeout. MainActivity turns
 * call intents into events for Dart. Events that arrive before Dart asks are stored in shared
 * preferences, outlive the activity and are handed over once, while later intents are sent live.
 */
package com.zenvivel.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void clearCalls() {
        // recentCallTimes is static and would carry across tests, so a call id seen in one test
        // would count as a repeat in the next.
        CalcFirebaseService.recentCallTimes.clear();
    }

    /**
     * Builds a data-only push from alternating keys and values.
     */
    private static RemoteMessage push(String... keyValues) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("test");
        for (int i = 0; i < keyValues.length; i += 2) {
            builder.addData(keyValues[i], keyValues[i + 1]);
        }
        return builder.build();
    }

    @Test
    public void incomingPushStartsTheCallServiceOncePerCall() {
        CalcFirebaseService service = Robolectric.setupService(CalcFirebaseService.class);
        // A call:incoming push starts the incoming call service and passes callerName through.
        service.onMessageReceived(push("type", "call:incoming", "callId", "c1", "callerName", "Ann"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(IncomingCallForegroundService.class.getName(), started.getComponent().getClassName());
        assertEquals("Ann", started.getStringExtra("callerName"));

        // A second push for the same callId, here in its action INCOMING form, starts nothing, and
        // neither does a push whose type is not a call.
        service.onMessageReceived(push("action", "INCOMING", "callId", "c1"));
        service.onMessageReceived(push("type", "message:new", "callId", "c2"));
        assertNull(shadowOf(app).getNextStartedService());

        // While the busy flag is set, even a new call id starts no service.
        app.getSharedPreferences("alsero.call_state", Context.MODE_PRIVATE).edit().putBoolean("busy", true).commit();
        service.onMessageReceived(push("type", "call:incoming", "callId", "c3"));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void endPushCancelsTheNotificationAndStopsTheService() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        nm.notify("c9".hashCode(), new Notification());
        // A hangup action cancels the notification posted under the call id's hashCode and stops
        // the incoming call service.
        Robolectric.setupService(CalcFirebaseService.class).onMessageReceived(push("action", "hangup", "callId", "c9"));
        assertEquals(0, shadowOf(nm).size());
        assertEquals(IncomingCallForegroundService.class.getName(),
            shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void incomingServiceShowsTheCallNotificationForSeventySeconds() {
        Intent start = new Intent(app, IncomingCallForegroundService.class)
            .putExtra("callId", "c5").putExtra("fromName", "Bob").putExtra("mediaType", "video");
        ServiceController<IncomingCallForegroundService> controller =
            Robolectric.buildService(IncomingCallForegroundService.class, start).create().startCommand(0, 1);
        IncomingCallForegroundService service = controller.get();
        ShadowService shadow = shadowOf(service);
        Notification notification = shadow.getLastForegroundNotification();
        assertEquals("alsero_calls", notification.getChannelId());
        // The notification id is the call id's hashCode; there are two actions, answer then
        // decline, and answer opens MainActivity.
        assertEquals("c5".hashCode(), shadow.getLastForegroundNotificationId());
        assertEquals(2, notification.actions.length);
        Intent answer = shadowOf(notification.actions[0].actionIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), answer.getComponent().getClassName());
        assertEquals("answer", answer.getStringExtra("action"));
        assertEquals("Bob", answer.getStringExtra("callerName"));
        assertEquals("video", answer.getStringExtra("kind"));
        assertEquals("incoming", shadowOf(notification.fullScreenIntent).getSavedIntent().getStringExtra("action"));
        assertEquals("decline", shadowOf(notification.actions[1].actionIntent).getSavedIntent().getStringExtra("action"));

        // A second call with an empty id still rings, and the first call's timer leaves it alone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(40));
        controller.withIntent(new Intent(app, IncomingCallForegroundService.class).putExtra("callId", "")).startCommand(0, 2);
        // An empty id still gets a non-zero notification id; "".hashCode() is 0, and
        // startForeground rejects id 0.
        assertNotEquals(0, shadow.getLastForegroundNotificationId());
        // At 70 s the first call's 70 s timeout has passed without stopping the service, because a
        // newer call is ringing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(shadow.isForegroundStopped() || shadow.isStoppedBySelf());
        // The second call began at 40 s, so its timeout ends at 110 s: the service is still
        // running at 109 s and stopped at 110 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(39));
        assertFalse(shadow.isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(shadow.isForegroundStopped() && shadow.isStoppedBySelf());
    }

    private static Intent callIntent(String action, String callId) {
        // MainActivity treats an intent as a call event when it has the marker extra, plus action
        // and call_id.
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
            .putExtra("alsero_call_event", true).putExtra("action", action).putExtra("call_id", callId);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void callIntentsAreQueuedUntilHandedOverOrSentLive() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, callIntent("answer", "c7")).setup();
        DartSide dart = new DartSide(controller.get());
        // Handling an answer intent at launch stops the incoming call service.
        assertEquals(IncomingCallForegroundService.class.getName(),
            shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.pause().stop().destroy();

        // The queue survives the activity: the next one reads it back and hands it over once.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        dart = new DartSide(controller.get());
        // The stored event carries callId and the type call:incoming, with no chatId.
        List<Map<String, Object>> events = (List<Map<String, Object>>) dart.call("alsero/calls", "getInitialCallEvents", null).value;
        assertEquals(1, events.size());
        assertEquals("c7", events.get(0).get("callId"));
        assertEquals("call:incoming", events.get(0).get("type"));
        assertNull(events.get(0).get("chatId"));
        // A second read is empty because the first read consumed the queue.
        assertTrue(((List<?>) dart.call("alsero/calls", "getInitialCallEvents", null).value).isEmpty());

        // With the activity running, a new call intent goes straight to Dart as onCallEvent,
        // carrying action and callId.
        controller.newIntent(callIntent("decline", "c8"));
        Map<String, Object> live = (Map<String, Object>) dart.sent("onCallEvent").get(0);
        assertEquals("decline", live.get("action"));
        assertEquals("c8", live.get("callId"));
    }

    @Test
    public void theQueueKeepsTheNewestHundredEvents() throws Exception {
        // The queue is preloaded with q0 to q99. Adding q100 drops the oldest, q0, so the 100
        // events run from q1 to q100, and reading them removes the stored key.
        org.json.JSONArray stored = new org.json.JSONArray();
        for (int i = 0; i < 100; i++) {
            stored.put(new org.json.JSONObject().put("callId", "q" + i));
        }
        app.getSharedPreferences("alsero.callEvents", Context.MODE_PRIVATE).edit()
            .putString("pendingCallEvents.v1", stored.toString()).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, callIntent("incoming", "q100")).setup().get();
        List<?> events = (List<?>) new DartSide(activity).call("alsero/calls", "getInitialCallEvents", null).value;
        assertEquals(100, events.size());
        assertEquals("q1", ((Map<?, ?>) events.get(0)).get("callId"));
        assertEquals("q100", ((Map<?, ?>) events.get(99)).get("callId"));
        assertFalse(app.getSharedPreferences("alsero.callEvents", Context.MODE_PRIVATE).contains("pendingCallEvents.v1"));
    }
}
