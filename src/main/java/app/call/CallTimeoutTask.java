package app.call;

import com.zenvivel.messenger.MainActivity;

import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;

/**
 * The presence tick on the main handler: drops the devices not seen for the activity's
 * timeoutMillis, sends the others as "onPresence" on the secondary channel, and posts itself again
 * 1500 ms later until stopBluetooth removes it.
 */
public final class CallTimeoutTask implements Runnable {
    public final int kind;
    public final MainActivity activity;

    public CallTimeoutTask(int kind, MainActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        long now = System.currentTimeMillis();
        List<Map<String, Object>> devices = new ArrayList<>();
        synchronized (activity.discoveredDevices) {
            Iterator<Map.Entry<String, Pair<String, Long>>> it = activity.discoveredDevices.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, Pair<String, Long>> entry = it.next();
                long lastSeen = entry.getValue().getSecond();
                if (now - lastSeen > activity.timeoutMillis) {
                    it.remove();
                    continue;
                }
                Map<String, Object> device = new LinkedHashMap<>();
                device.put("address", entry.getKey());
                device.put("name", entry.getValue().getFirst());
                device.put("lastSeen", lastSeen);
                devices.add(device);
            }
        }
        MethodChannel sink = activity.secondarySink;
        if (sink != null) {
            sink.invokeMethod("onPresence", devices, null);
        }
        activity.mainHandler.postDelayed(this, 1500L);
    }
}
