/*
 * Drives the app's method channels from the Dart end in tests. call hands a method to the
 * activity's Dart executor and returns a Reply that records whichever of success, error or
 * notImplemented the app answers with. The handlers set in the constructor log every call the app
 * makes back on the listed channels, and sent filters that log by method name.
 */
package com.zenvivel.messenger;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

/** Plays the Dart side over the engine stand-in: calls the app and keeps what it sends back. */
public final class DartSide {
    /**
     * Only these channel names get a handler, so sent can only see app calls made on one of these
     * five.
     */
    public static final String[] CHANNELS = {"alsero/calls", "alsero/presence", "alsero/watch", "alsero/defense_watch", "alsero/update"};
    public final List<MethodCall> received = new ArrayList<>();
    private final DartExecutor dart;

    public DartSide(MainActivity activity) {
        dart = activity.getFlutterEngine().getDartExecutor();
        for (String channel : CHANNELS) {
            // The handler stores the call and never touches result, so the app never gets an
            // answer to its own calls.
            dart.setDartHandler(channel, (call, result) -> received.add(call));
        }
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        // The Reply comes back as soon as the call is handed over. answered stays false until the
        // app responds, which can happen later on the main looper, so asynchronous methods must be
        // polled as awaitReply does.
        dart.callFromDart(channel, new MethodCall(method, arguments), reply);
        return reply;
    }

    /** The arguments of each call the app sent with this method name, in order. */
    public List<Object> sent(String method) {
        List<Object> found = new ArrayList<>();
        for (MethodCall call : received) {
            if (call.method.equals(method)) {
                found.add(call.arguments);
            }
        }
        return found;
    }

    /**
     * All three callbacks set answered, so a test can tell a pending reply from a success whose
     * value is null.
     */
    public static final class Reply implements MethodChannel.Result {
        public boolean answered;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            answered = true;
            value = result;
        }

        @Override
        public void error(String code, String message, Object details) {
            answered = true;
            // Only the code is kept; message and details are dropped.
            errorCode = code;
        }

        @Override
        public void notImplemented() {
            answered = true;
            notImplemented = true;
        }
    }
}
