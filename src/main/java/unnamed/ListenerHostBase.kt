/*
 * Keeps activity-result listeners in attach order and offers each result to them in turn. The
 * first listener that returns true stops the loop and makes the host return true.
 */
package unnamed

import android.content.Intent

abstract class ListenerHostBase : ActivityHost {
    val listeners = mutableListOf<ActivityResultListener>()
    override fun attachPresenter(listener: ActivityResultListener) {
        listeners.add(listener)
    }

    override fun detachPresenter(listener: ActivityResultListener) {
        listeners.remove(listener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean =
        listeners.any { it.onActivityResult(requestCode, resultCode, data) }
}
