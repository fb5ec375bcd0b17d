package format;

import android.media.AudioRecordingConfiguration;

import kotlin.jvm.functions.Function1;

/**
 * Formats one element for joinToString; kind 2 formats an audio recording as the audio source of
 * its client, "source=N", as MicRecordingCallback reports it.
 */
public final class ElementFormatter implements Function1 {
    public final int kind;

    public ElementFormatter(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object element) {
        return "source=" + ((AudioRecordingConfiguration) element).getClientAudioSource();
    }
}
