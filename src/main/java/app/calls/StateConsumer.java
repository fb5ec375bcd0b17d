/*
 * Turns screen-recording state updates into either monitor events or watcher state changes,
 * depending on the kind fixed at construction. The target must match that kind, or the cast fails.
 */
package app.calls;

import java.util.function.Consumer;

import screen.ScreenWatcher;

/**
 * Consumes screen-recording states (1 = recording visible). Kind 0 reports a visible recording
 * to a {@link DefenseMonitor}; any other kind updates a {@link ScreenWatcher} and notifies it
 * when the state changes.
 */
public final class StateConsumer implements Consumer<Integer> {
    public final int kind;
    public final Object target;

    public StateConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void accept(Integer obj) {
        switch (this.kind) {
            case 0:
                Integer recordingState = (Integer) obj;
                // Null or any value other than 1 is ignored, so only visible recordings produce an
                // event.
                if (recordingState == null || recordingState.intValue() != 1) {
                    return;
                }
                ((DefenseMonitor) this.target).reportEvent("screen_recording", "visible");
                return;
            default:
                ScreenWatcher watcher = (ScreenWatcher) this.target;
                Integer state = (Integer) obj;
                boolean wasVisible = watcher.recordingVisible;
                boolean visible = state != null && state.intValue() == 1;
                watcher.recordingVisible = visible;
                // Notifies only on a transition. Starting from not visible, states 1, 1, 0 notify
                // twice, on the first 1 and on the 0, and a null counts as 0.
                if (visible != wasVisible) {
                    ScreenWatcher.onChange(watcher, System.currentTimeMillis(), 4);
                    return;
                }
                return;
        }
    }
}
