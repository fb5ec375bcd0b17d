/*
 * Stand-in for Flutter's BinaryMessenger (the Flutter engine is not served): no codec and no
 * engine, only the channel routing that the app's MethodChannel and EventChannel use.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The app side sets (or, with null, clears) the handler for calls arriving on channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** The app side sends a call to whatever listens on the Dart side of channel. */
    void send(String channel, MethodCall call, MethodChannel.Result callback);

    /** The app side sets (or, with null, clears) the stream handler for channel. */
    void setStreamHandler(String channel, EventChannel.StreamHandler handler);
}
