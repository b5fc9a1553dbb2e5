/*
 * Callback contract that receives an error message together with its throwable.
 */
package unnamed

interface ErrorListener {
    fun onError(message: String, throwable: Throwable)
}
