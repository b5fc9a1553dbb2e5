/*
 * A one-method callback that receives a single non-null String result.
 */
package unnamed

interface StringCallback {
    fun onResult(result: String)
}
