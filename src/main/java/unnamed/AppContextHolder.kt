/*
 * Keeps one shared holder: getOrCreate returns the stored holder or makes and stores a new one.
 * isReady always reports false.
 */
package unnamed

import android.content.Context

class AppContextHolder(context: Context) {

    companion object {
        var current: AppContextHolder? = null

        fun getOrCreate(context: Context): AppContextHolder {
            current?.run { return this }
            val appContextHolder = AppContextHolder(context)
            current = appContextHolder
            return current!!
        }
    }

    val isReady: Boolean
        get() = false
}
