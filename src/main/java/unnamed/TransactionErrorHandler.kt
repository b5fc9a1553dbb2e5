/*
 * Turns the result callbacks of a card transaction into UI: a no-network notice, a snackbar, or an
 * ErrorFragment that the host fragment navigates to. Every callback except onShow first hides the
 * progress indicator. Each error screen shows the transaction's title, subtitle, image, date and
 * ref_num detail. onSuccess treats the received message as an error to display and then clears
 * authentication.
 */
package unnamed

import android.os.Bundle
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.sina.R

class TransactionErrorHandler(
    private val transaction: CardTransaction,
    private val fragment: BaseFragment
) : ResultListener {

    override fun onShow() {
        fragment.showNoNetwork(
            fragment.getString(R.string.connection_error),
            fragment.getString(R.string.network_message),
            null,
            null,
            null,
            false,
            ""
        )
    }

    override fun onHide() {
        fragment.hideProgress()
        // Shows the error page with the fixed code 6 and no message text.
        showErrorPage(6)
    }

    override fun onRetry() {
        fragment.hideProgress()
        showErrorPage(13)
    }

    override fun onError(message: String) {
        fragment.hideProgress()
        // Being offline takes priority and gives the same page as onRetry, code 13. Otherwise a
        // snackbar appears only while the fragment is attached, because activity!! would throw on
        // a detached fragment.
        if (!NetworkUtils.isConnected()) {
            showErrorPage(13)
        } else if (fragment.isAdded) {
            SnackbarHelper.showCustomSnackbar(
                fragment.context,
                fragment.activity!!.currentFocus,
                0,
                SnackType.ERROR,
                message,
                null,
                null,
                null
            )
        }
    }

    override fun onSuccess(bambooMessage: BambooMessage) {
        fragment.hideProgress()
        handleBambooError(bambooMessage)
    }

    private fun handleBambooError(bambooMessage: BambooMessage) {
        try {
            // toInt throws on a non-numeric code. The catch then shows code 9999 with a generic
            // message. Authentication is cleared only if the dialog call returns without throwing.
            showErrorDialog(bambooMessage.code.toInt(), bambooMessage.displayMessage)
            AuthenticationManager.getInstance().clearAuthentication()
        } catch (e: Exception) {
            showErrorDialog(9999, fragment.getString(R.string.unknown_message))
        }
    }

    /**
     * This differs from showErrorPage only in that it also passes the message under error_msg.
     */
    private fun showErrorDialog(code: Int, message: String) {
        val errorFragment = ErrorFragment()
        val args = Bundle()
        args.putString("error_api_type", "bamboo")
        args.putInt("error_code", code)
        args.putString("error_msg", message)
        errorFragment.arguments = args
        // The image source is chosen in a fixed order: a URL first, then a resource id, and
        // profile_bg_white when neither is set.
        when {
            transaction.image.hasUrl() -> errorFragment.setErrorDetailsWithImage(
                transaction.title,
                transaction.subtitle,
                transaction.image.imageUrl
            )
            transaction.image.hasResourceId() -> errorFragment.setErrorDetails(
                transaction.title,
                transaction.subtitle,
                transaction.image.resourceId
            )
            else -> errorFragment.setErrorDetails(
                transaction.title,
                transaction.subtitle,
                R.drawable.profile_bg_white
            )
        }
        errorFragment.onRequestDone(transaction.date)
        // The request id shown is the value of the transaction's ref_num detail.
        errorFragment.setRequestId(transaction.details["ref_num"])
        fragment.navigateTo(errorFragment)
    }

    /**
     * Builds the same ErrorFragment as showErrorDialog, but with only a code and no message.
     */
    private fun showErrorPage(code: Int) {
        val errorFragment = ErrorFragment()
        val args = Bundle()
        args.putString("error_api_type", "bamboo")
        args.putInt("error_code", code)
        errorFragment.arguments = args
        when {
            transaction.image.hasUrl() -> errorFragment.setErrorDetailsWithImage(
                transaction.title,
                transaction.subtitle,
                transaction.image.imageUrl
            )
            transaction.image.hasResourceId() -> errorFragment.setErrorDetails(
                transaction.title,
                transaction.subtitle,
                transaction.image.resourceId
            )
            else -> errorFragment.setErrorDetails(
                transaction.title,
                transaction.subtitle,
                R.drawable.profile_bg_white
            )
        }
        errorFragment.onRequestDone(transaction.date)
        errorFragment.setRequestId(transaction.details["ref_num"])
        fragment.navigateTo(errorFragment)
    }
}
