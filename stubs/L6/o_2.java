/* Stand-in for the video plugin's message codec; a is its one instance. */
package L6;

import io.flutter.plugin.common.MethodCodec;

public class o_2 implements MethodCodec {
    public static final o_2 a = new o_2();

    private o_2() {}
}
