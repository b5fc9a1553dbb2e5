package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

/**
 * Shows a header and the list of changes of a version in the given layout, below whatever the
 * layout already holds.
 */
class VersionChangesDialog(activity: Activity, layoutId: Int, cancelable: Boolean, dismissListener: DialogInterface.OnDismissListener?, changes: String, header: String) : Dialog(activity) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        val root = activity.layoutInflater.inflate(layoutId, null) as ViewGroup
        root.addView(TextView(activity).apply { text = header })
        root.addView(TextView(activity).apply { text = changes })
        setContentView(root)
        setCancelable(cancelable)
        setOnDismissListener(dismissListener)
    }
}
