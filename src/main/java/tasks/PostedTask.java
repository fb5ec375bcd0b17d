package tasks;

import app.calls.DefenseMonitor;

import java.util.Map;

/**
 * Posted on the main looper by DefenseMonitor.reportEvent: sends the event map to the Dart side as
 * "onDefenseEvent" on the monitor's channel.
 */
public final class PostedTask implements Runnable {
    public final int kind;
    public final DefenseMonitor monitor;
    public final Map event;

    public PostedTask(int kind, DefenseMonitor monitor, Map event) {
        this.kind = kind;
        this.monitor = monitor;
        this.event = event;
    }

    @Override
    public final void run() {
        monitor.channel.invokeMethod("onDefenseEvent", event, null);
    }
}
