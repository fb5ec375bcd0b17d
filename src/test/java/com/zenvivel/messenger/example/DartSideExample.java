/*
 * Prints each reply as notImplemented, then the error code, or else the success value, checked in
 * that order. After the calls it delivers a decline intent to the running activity and prints
 * every call the app made back. Finally it takes the activity through pause, stop and destroy.
 */
package com.zenvivel.messenger.example;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.zenvivel.messenger.DartSide;
import com.zenvivel.messenger.MainActivity;

import io.flutter.plugin.common.MethodCall;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: launches MainActivity under Robolectric as the Answer button of a call notification
 * would, then plays the Dart side: calls a few channel methods and prints the replies and what the
 * app sends back. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class DartSideExample {
    /**
     * A reply that is not yet answered prints as null, the same as a success with a null value.
     */
    private static void print(DartSide dart, String channel, String method, Object arguments) {
        DartSide.Reply reply = dart.call(channel, method, arguments);
        System.out.println(channel + " " + method + " -> "
            + (reply.notImplemented ? "notImplemented" : reply.errorCode != null ? "error " + reply.errorCode : reply.value));
    }

    @Test
    public void run() {
        // These extras mark the intent as a call event with the answer action, a call id and a
        // caller name.
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
            .putExtra("alsero_call_event", true).putExtra("action", "answer")
            .putExtra("callId", "call-1").putExtra("callerName", "Ann");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, answer).setup();
        DartSide dart = new DartSide(controller.get());

        print(dart, "alsero/calls", "getInitialCallEvents", null);
        print(dart, "alsero/calls", "setCallBusy", Collections.singletonMap("busy", true));
        print(dart, "alsero/calls", "startRingback", null);
        print(dart, "alsero/calls", "stopRingback", null);
        print(dart, "alsero/presence", "presenceSupported", null);
        print(dart, "alsero/presence", "hasSmsPermission", null);
        print(dart, "alsero/watch", "start", null);
        print(dart, "alsero/defense_watch", "integrityReport", null);
        print(dart, "alsero/update", "isSupported", null);
        // An unknown method name shows how the calls channel answers a method it does not handle.
        print(dart, "alsero/calls", "noSuchMethod", null);

        // Copies the answer intent with the action replaced by "decline" and delivers it to the
        // running activity as a new intent.
        controller.newIntent(new Intent(answer).putExtra("action", "decline"));
        // received holds every app call since the constructor, in arrival order, including those
        // caused by the launch intent.
        for (MethodCall call : dart.received) {
            System.out.println("app sent " + call.method + " " + call.arguments);
        }
        // Ends the activity's lifecycle so its teardown code runs as well.
        controller.pause().stop().destroy();
    }
}
