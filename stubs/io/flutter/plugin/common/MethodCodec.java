/* Stand-in for Flutter's MethodCodec: the stand-in messenger encodes nothing, so it has no members. */
package io.flutter.plugin.common;

public interface MethodCodec {
}
