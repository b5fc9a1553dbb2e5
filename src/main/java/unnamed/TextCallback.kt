/*
 * Single-method callback that receives a text result, which may be null.
 */
package unnamed

interface TextCallback {
    fun onResult(text: String?)
}
