/*
 * Stores route data and then hands off to PlaceholderUtil.initialize. launch is typed Nothing, so
 * it never returns normally, and no code after a launch call runs.
 */
package unnamed

import android.app.Activity
import android.content.Context
import kotlin.jvm.JvmStatic

object RouteLauncher {
    var initialRouteData: Map<String, String> = mapOf(
        "defaultPageRoute" to "/",
        "extraData" to "",
    )
        private set

    @JvmStatic
    fun launch(context: Context): Nothing {
        PlaceholderUtil.initialize(context)
    }

    @JvmStatic
    fun launchWithData(activity: Activity, initialRouteData: Map<String, String>) {
        // Set before launch, because launch does not return.
        this.initialRouteData = initialRouteData
        launch(activity)
    }

    @JvmStatic
    fun launchWithDefaults(activity: Activity) {
        initialRouteData = mapOf(
            "defaultPageRoute" to "/",
            "extraData" to "",
        )
        launch(activity)
    }
}
