/*
 * Lets the user pick a card and block it after authentication. The selection starts as the first
 * card once the view exists and then follows the account widget's listener. The suspend button
 * asks AuthenticationManager to authenticate with request code 1003 and the Block transaction
 * type, passing this fragment as the callback. When authentication completes, the fragment sends
 * the suspend request. If card details or registration are incomplete, it opens the card edit
 * screen or shows a deposit prompt instead. A successful reply refreshes the card and shows an
 * info snackbar, an error shows its message, and a demand for reauthentication starts
 * authentication again.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.KalaCard
import com.lannedor.mbank.enums.CardManageMode
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.fragment.payment.AccountViewWidget
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.OTPRequest
import com.lannedor.mbank.network.request.SuspendCardRequest
import com.lannedor.mbank.network.response.SuspendCardResponse
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Response

class SuspendCardFragment : BaseFragment(), AuthenticationCallback {
    /**
     * Assigned in initViews and used in onViewCreated; reading it before initViews has run throws.
     */
    private lateinit var accountCardViewWidget: AccountViewWidget
    /**
     * Stays null until the view is created with at least one card or a card is picked in the
     * widget; only this fragment can change it.
     */
    var selectedCard: AccountCard? = null
        private set

    override fun getFragmentId(): Int {
        return 1070
    }

    override fun getSubtitle(): CharSequence? {
        return null
    }

    override fun getTitle(): CharSequence {
        return getString(R.string.suspend_card)
    }

    override fun initViews() {
        accountCardViewWidget = findViewById(R.id.widget_account) as AccountViewWidget
        findViewById<View>(R.id.button_suspend)
                .setOnClickListener { showSuspendConfirmation() }
    }

    private fun showSuspendConfirmation() {
        // The selection is passed even when it is null; the message, request code 1003 and Block
        // type describe the one-time-password step.
        AuthenticationManager.getInstance().authenticateWithMessage(this, selectedCard, 1003,
                getString(R.string.suspend_card_attention), null, 0L, true, null,
                OTPRequest.ClientTransactionType.Block)
    }

    /**
     * Every request code is treated alike; the builder produced by authentication becomes the base
     * of the suspend request.
     */
    override fun onAuthenticationComplete(requestCode: Int, builder: BaseRequest.Builder?, requestId: Long) {
        suspendCard(builder)
    }

    private fun suspendCard(builder: BaseRequest.Builder?) {
        // With no card selected, a completed authentication does nothing. The local copy keeps
        // the blocked card even if the selection changes while the request runs.
        val card = selectedCard ?: return
        startProgress()
        val request = SuspendCardRequest.Builder(builder).pan(card.pan).build()
        ApiClient.getInstance().createService(ApiService::class.java)
                .suspendCard(request).enqueue(object : ApiCallback3<SuspendCardResponse>(abstractActivity, "suspend_card") {
                    override fun onFinish(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                        AuthenticationManager.getInstance().stopLoading()
                    }

                    override fun onSuccess(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                        AuthenticationManager.getInstance().refreshCard(card.pan)
                        SnackbarHelper.showSnackbar(getHostActivity(), rootView, 0, SnackType.INFO, getString(R.string.card_suspended))
                    }

                    override fun onError(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>, errorMsg: String) {
                        SnackbarHelper.showSnackbar(getHostActivity(), rootView, 0, SnackType.ERROR, errorMsg)
                    }

                    override fun onAuthenticationRequired(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                        // Uses the same code 1003 as the button, and onAuthenticationComplete
                        // ignores the code, so a completed reauthentication sends the suspend
                        // request again.
                        AuthenticationManager.getInstance().reauthenticate(this@SuspendCardFragment, 1003)
                    }
                })
    }

    override fun onCardInformationNotComplete(requestCode: Int, requestId: Long) {
        val bundle = Bundle()
        // The mode is stored as the enum's ordinal, so the receiving screen must read it back with
        // the same enum order.
        bundle.putInt("CARD_MODE", CardManageMode.EDIT.ordinal)
        // The !! throws if no card is selected when this callback arrives.
        bundle.putString("pan_number", selectedCard!!.pan)
        globalEventListener.openFragment(1010, bundle)
    }

    override fun onRegisterNotComplete(requestCode: Int, requestId: Long) {
        SnackbarHelper.showDepositPromptFor(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_suspend_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        AccountManager.getInstance().refresh(false, true, false)
        // With no cards the selection stays null, and a later authentication then makes
        // suspendCard return without sending anything.
        if (AccountManager.getInstance().getCardCount() > 0) selectedCard = AccountManager.getInstance().getCard(0)
        accountCardViewWidget.showAccounts(baseActivity, true, false, false, R.layout.fragment_debit_deposit_card_rv, false, false, null, null)
        accountCardViewWidget.setAccountViewScrollListener(object : AccountViewWidget.AccountScrollListener {
            override fun onAccountSelected(changeView: Boolean, accountCard: AccountCard, cardIndex: Int, isSpecialDeposit: Boolean, kalaCard: KalaCard?) {
                // Only the card is kept; the index, the special-deposit flag and the KalaCard are
                // ignored.
                selectedCard = accountCard
            }
        })
    }
}
