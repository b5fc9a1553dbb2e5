/*
 * Answers whether the wrapped activity holds a runtime permission by comparing
 * ContextCompat.checkSelfPermission with PERMISSION_GRANTED; the camera check passes CAMERA to the
 * general check.
 */
package unnamed

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat

class CameraPermissionChecker(val activity: Activity) {

    fun hasCameraPermission(): Boolean {
        return hasPermission(Manifest.permission.CAMERA)
    }

    fun hasPermission(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity,
                permission) == PackageManager.PERMISSION_GRANTED
    }
}
