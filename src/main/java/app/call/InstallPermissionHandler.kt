package app.call

import android.Manifest
import android.content.pm.PackageManager
import com.zenvivel.messenger.MainActivity
import io.flutter.plugin.common.MethodChannel
import java.io.File

/**
 * State of the update channel: the activity that opens the install screens, and the result parked
 * while the install-permission settings screen is open (answered in MainActivity.onActivityResult).
 */
class InstallPermissionHandler(@JvmField val activity: MainActivity) {
    var pendingResult: MethodChannel.Result? = null

    /** This build can install packages only when its manifest asks for REQUEST_INSTALL_PACKAGES. */
    fun isSupported(): Boolean = try {
        activity.packageManager.getPackageInfo(activity.packageName, PackageManager.GET_PERMISSIONS)
            .requestedPermissions?.contains(Manifest.permission.REQUEST_INSTALL_PACKAGES) == true
    } catch (_: Exception) {
        false
    }

    /** The update file at path, or null when the path is blank or names no existing file. */
    fun resolveUpdateFile(path: String?): File? =
        path?.takeIf { it.isNotBlank() }?.let { File(it) }?.takeIf { it.isFile }
}
