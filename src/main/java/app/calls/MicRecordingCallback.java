/*
 * Listens for audio recording configuration changes and compares the number of active recordings
 * with the monitor's stored count, which it rewrites after every callback.
 */
package app.calls;

import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

import java.util.List;

/** Reports a "mic" event when the number of active audio recordings grows, with the
 *  client audio source of the newest recording (-1 if unknown). */
public final class MicRecordingCallback extends AudioManager.AudioRecordingCallback {
    public final DefenseMonitor monitor;

    public MicRecordingCallback(DefenseMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void onRecordingConfigChanged(List list) {
        int size = list != null ? list.size() : 0;
        DefenseMonitor defenseMonitor = this.monitor;
        // Only growth reports. Counts 0, 1, 1, 0, 1 report twice, because the drop to 0 resets the
        // baseline.
        if (size > defenseMonitor.lastMicCount) {
            int clientAudioSource = -1;
            if (list != null) {
                // The list's last element is taken as the newest; an empty list gives -1.
                AudioRecordingConfiguration audioRecordingConfiguration = (AudioRecordingConfiguration) (list.isEmpty() ? null : list.get(list.size() - 1));
                if (audioRecordingConfiguration != null) {
                    clientAudioSource = audioRecordingConfiguration.getClientAudioSource();
                }
            }
            defenseMonitor.reportEvent("mic", "source=" + clientAudioSource);
        }
        defenseMonitor.lastMicCount = size;
    }
}
