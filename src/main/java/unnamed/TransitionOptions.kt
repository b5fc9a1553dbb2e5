/*
 * Transition settings for navigation are gathered in a mutable Builder, through its public
 * properties or setAnimated, and build copies them into a read-only TransitionOptions. Scalar
 * values are fixed at build time, but sharedElements refers to the builder's own list, so later
 * additions to that list also appear in the built instance.
 */
package unnamed

import android.view.View

import androidx.annotation.AnimRes
import androidx.annotation.StyleRes

class TransitionOptions(builder: Builder) {
    val sharedElements: List<Pair2<View, String>> = builder.sharedElements
    val flags: Int = builder.flags

    @AnimRes val enterAnim: Int = builder.enterAnim
    @AnimRes val exitAnim: Int = builder.exitAnim
    @AnimRes val popEnterAnim: Int = builder.popEnterAnim
    @AnimRes val popExitAnim: Int = builder.popExitAnim
    @StyleRes val style: Int = builder.style
    val route: String? = builder.route
    val deepLink: String? = builder.deepLink
    val animated: Boolean = builder.animated

    class Builder {
        var sharedElements: MutableList<Pair2<View, String>> = mutableListOf()
        var flags: Int = 0

        /**
         * Zero is never a valid Android resource ID, so these defaults name no animation or style.
         */
        var enterAnim: Int = 0
        var exitAnim: Int = 0
        var popEnterAnim: Int = 0
        var popExitAnim: Int = 0
        var style: Int = 0
        var route: String? = null
        var deepLink: String? = null
        var animated: Boolean = false

        fun setAnimated(animated: Boolean) = apply {
            this.animated = animated
        }


        fun build(): TransitionOptions {
            return TransitionOptions(this)
        }
    }
}
