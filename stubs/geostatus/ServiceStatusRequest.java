/* Stand-in for the location plugin's pending service-status call and the result it answers. */
package geostatus;

import io.flutter.plugin.common.MethodChannel;

public class ServiceStatusRequest {
    public final MethodChannel.Result result;

    public ServiceStatusRequest(MethodChannel.Result result) {
        this.result = result;
    }
}
