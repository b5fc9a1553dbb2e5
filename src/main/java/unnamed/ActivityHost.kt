/*
 * Declares what an activity-backed host exposes: its activity and context, plus attaching and
 * detaching presenters.
 */
package unnamed

import android.app.Activity
import android.content.Context

/**
 * Base host interface for activity
 */
interface ActivityHost : HostComponent {
    val activity: Activity
    val context: Context
    fun attachPresenter(presenter: HostComponent)
    fun detachPresenter(presenter: HostComponent)
}
