package unnamed

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * A singleton that fans permission results out to registered listeners. Listeners stay registered
 * until removeListener is called.
 */
object ContactsPermissionManager : PermissionResultListener {

    private val listeners = mutableListOf<PermissionResultListener>()

    fun hasContactsPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context, android.Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Returns false if the listener was not registered.
     */
    fun removeListener(listener: PermissionResultListener): Boolean {
        return listeners.remove(listener)
    }

    fun requestContactsPermission(activity: Activity, listener: PermissionResultListener) {
        // 5498 is the request code for the contacts permission
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(android.Manifest.permission.READ_CONTACTS),
            5498
        )

        // A listener is registered once, however many requests it makes.
        if (listener !in listeners) listeners.add(listener)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>?,
        grantResults: IntArray?
    ): Boolean {
        // stops at the first listener that handles the result
        return listeners.any {
            // any() short-circuits, so later listeners get nothing. With no listeners the result
            // is false.
            it.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }
}
