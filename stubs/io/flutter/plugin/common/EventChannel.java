/* Stand-in for Flutter's EventChannel: a named stream over the stand-in BinaryMessenger. */
package io.flutter.plugin.common;

public final class EventChannel {
    /** The app side of a stream: the Dart side starts and stops listening. */
    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    /** Where the app sends stream events. */
    public interface EventSink {
        void success(Object event);
    }

    private final BinaryMessenger messenger;
    private final String name;

    /** The codec is kept by no one: the stand-in messenger passes objects as they are. */
    public EventChannel(BinaryMessenger messenger, String name, MethodCodec codec) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(StreamHandler handler) {
        messenger.setStreamHandler(name, handler);
    }
}
