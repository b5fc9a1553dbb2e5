/*
 * Callback contract for start, stop and reset notifications, with no default behaviour.
 */
package unnamed

interface Listener {
    fun onStart()
    fun onStop()
    fun onReset()
}
