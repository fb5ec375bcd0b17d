package workers;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.pm.PackageInfoCompat;

import app.call.InstallPermissionHandler;
import app.calls.ScanErrorTask;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads an update file's package name and version off the main thread and answers on the main
 * thread, or reports "inspect_failed" through ScanErrorTask when the file is no package.
 */
public final class WorkerRunnable implements Runnable {
    public final InstallPermissionHandler updater;
    public final File file;
    public final MethodChannel.Result result;
    public final int kind;

    public WorkerRunnable(InstallPermissionHandler updater, File file, MethodChannel.Result result, int kind) {
        this.updater = updater;
        this.file = file;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            PackageInfo info = updater.activity.getPackageManager().getPackageArchiveInfo(file.getPath(), 0);
            if (info == null) {
                throw new IOException("Not a package: " + file.getName());
            }
            Map<String, Object> reply = new LinkedHashMap<>();
            reply.put("packageName", info.packageName);
            reply.put("versionName", info.versionName);
            reply.put("versionCode", PackageInfoCompat.getLongVersionCode(info));
            main.post(() -> result.success(reply));
        } catch (Exception e) {
            main.post(new ScanErrorTask(result, e));
        }
    }
}
