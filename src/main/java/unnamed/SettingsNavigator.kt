/*
 * Routes settings requests, from either a Context or an Activity, into PlaceholderUtil.initialize.
 */
package unnamed

import android.app.Activity
import android.content.Context
import kotlin.jvm.JvmStatic

object SettingsNavigator {

    /**
     * Never returns normally.
     */
    @JvmStatic fun openSettings(context: Context): Nothing = PlaceholderUtil.initialize(context)

    @JvmStatic fun openSettingsFromActivity(activity: Activity) {
        // An Activity is a Context, so this only forwards; any statement placed after this call
        // would be unreachable.
        openSettings(activity)
    }
}
