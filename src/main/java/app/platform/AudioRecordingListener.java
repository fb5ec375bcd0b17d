package app.platform;

import android.media.AudioManager;

import format.ElementFormatter;

import app.collections.CollectionsKt;
import app.collections.EmptyList;

import com.zenvivel.messenger.MainActivity;

import java.util.List;

public final class AudioRecordingListener extends AudioManager.AudioRecordingCallback {

    public final MainActivity activity;

    public AudioRecordingListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    // android.media.AudioManager.AudioRecordingCallback
    @Override
    public final void onRecordingConfigChanged(List configs) {
        // A null list counts as no active recordings.
        if (configs == null) {
            configs = EmptyList.INSTANCE;
        }
        boolean active = !configs.isEmpty();
        MainActivity mainActivity = this.activity;
        // Posts only when the active state flips, so repeated configs with an unchanged state send
        // nothing.
        if (active == mainActivity.sensorsActive) {
            return;
        }
        mainActivity.sensorsActive = active;
        // Mask 30 sets bits 2 and 4, so prefix and postfix are empty while "," and the formatter
        // are kept.
        mainActivity.mainHandler.post(new AudioStateRunnable(mainActivity, active, CollectionsKt.joinToString(configs, ",", null, null, new ElementFormatter(2), 30), 0));
    }
}
