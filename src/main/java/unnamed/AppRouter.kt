/*
 * Keeps a shared map of route data and starts navigation through AppNavigator, optionally
 * replacing that map first.
 */
package unnamed

import android.app.Activity
import android.content.Context

object AppRouter {

    /**
     * Replaced whole, not merged, by launchWithRouteData.
     */
    var initialRouteData: Map<String, String> = mapOf(
        "defaultPageRoute" to "/",
        "extraData" to ""
    )

    @JvmStatic
    fun launch(context: Context) =
        AppNavigator.navigate(context)


    @JvmStatic
    fun launchWithRouteData(activity: Activity, initialRouteData: Map<String, String>) {
        AppRouter.initialRouteData = initialRouteData
        launch(activity)
    }
}
