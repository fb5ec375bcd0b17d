/* Stand-in for Flutter's PlatformChannel: holds the "flutter/platform" method channel. */
package io.flutter.embedding.engine.systemchannels;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;

public class PlatformChannel {
    public final MethodChannel channel;

    public PlatformChannel(BinaryMessenger messenger) {
        this.channel = new MethodChannel(messenger, "flutter/platform");
    }
}
