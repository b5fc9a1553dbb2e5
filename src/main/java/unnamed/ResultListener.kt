/*
 * Callbacks for showing, hiding, retrying, and error or success results.
 */
package unnamed

 interface ResultListener {

    fun onShow()

    fun onHide()

    fun onRetry()

    fun onError(toString: String)

    fun onSuccess(bambooMessage: BambooMessage)
}
