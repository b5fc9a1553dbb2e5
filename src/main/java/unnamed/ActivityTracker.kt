/*
 * Keeps the current activity, navigator and dialog in process-wide mutable fields, and only this
 * object can assign the dialog.
 */
package unnamed

import android.app.Activity
import android.app.Dialog

/**
 * 注意：activity可能为空
 */
object ActivityTracker {
    var currentActivity: Activity? = null

    var currentNavigator: Navigator? = null

    var currentDialog: Dialog? = null
        private set
}
