/*
 * Lets the user pick a card and asks the server to suspend it once card authentication succeeds.
 * onViewCreated loads the cards and preselects the first, and the account widget's scroll listener
 * replaces that choice. The block button starts authentication, and AuthenticationManager answers
 * through the AuthenticationListener methods, where onAuthenticationComplete sends the
 * SuspendCardRequest. Its callback removes the card's stored password on success, continues the
 * OTP flow on rejection or a new OTP demand, and shows the server message on error. When card
 * information is incomplete, another page is opened to edit that card.
 */
package com.lannedor.mbank.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.snackbar.Snackbar
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.CardManageMode
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.fragment.payment.AccountViewWidget
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.SuspendCardRequest
import com.lannedor.mbank.network.response.SuspendCardResponse
import retrofit2.Call
import retrofit2.Response
import unnamed.AccountManager
import unnamed.ApiCallback3
import unnamed.ApiService
import com.lannedor.mbank.interfaces.AuthenticationListener
import com.lannedor.mbank.common.AuthenticationManager
import unnamed.ServiceProvider
import unnamed.SnackUtil

class SuspendCardFragment : AppPageFragment(), AuthenticationListener {

    private lateinit var accountCardViewWidget: AccountViewWidget
    /**
     * Readable from outside but set only here; stays null when no cards exist and nothing has been
     * selected.
     */
    var accountCard: AccountCard? = null
        private set

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_suspend_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        AccountManager.getInstance().loadAccountCards(false, true, false)
        val accountManager = AccountManager.getInstance()
        // The count check keeps getAccountCard(0) off an empty list, leaving accountCard null.
        if (accountManager.getAccountCardCount() > 0)
            accountCard = AccountManager.getInstance().getAccountCard(0)

        accountCardViewWidget.showAccounts(baseActivity, true, false, false, R.layout.item_payment_source, false, false, null, null)
        // Only the card is used; every scroll to a card overwrites the selection, whether or not
        // fromUser is set.
        accountCardViewWidget.setAccountViewScrollListener { checked, accountCard, index, fromUser, _ ->
            onAccountSelected(accountCard)
        }
    }

    private fun onAccountSelected(accountCard: AccountCard) {
        this.accountCard = accountCard
    }

    /**
     * Starts card authentication under action 1003. The result arrives in onAuthenticationComplete or onRegisterNotComplete, and
     * onOtpRequired re-requests with the same action so the flow loops back here.
     */
    private fun requestBlockCard() {
        AuthenticationManager.getInstance().cardAuthentication(this, this.accountCard, 1003, getString(R.string.hint_block_card_approve), null, 0, true)
    }

    override fun bindViews() {
        accountCardViewWidget = findViewById(R.id.widget_account) as AccountViewWidget

        findViewById<View>(R.id.btn_block_card).setOnClickListener { requestBlockCard() }
    }

    override fun onRegisterNotComplete(action: Int, extraData: Long, fragment: AppPageFragment?) {
        SnackUtil.showError(context, contentView)
    }

    override fun onAuthenticationComplete(action: Int, otp: BaseRequest.Builder?, extraData: Long) {
        // The OTP builder from authentication becomes the base of the suspend request.
        suspendCard(otp)
    }

    override fun onCardInformationNotComplete(action: Int, extraData: Long) {
        val args = Bundle()
        // The mode goes in as its ordinal int, and accountCard!! throws if no card is selected.
        args.putInt("CARD_MODE", CardManageMode.EDIT.ordinal)
        args.putString("pan_number", accountCard!!.pan)
        baseActivity.openFragment(1010, args)
    }

    private fun suspendCard(otpType: BaseRequest.Builder?) {
        // The card is copied to a local so the callback acts on the card chosen when the request
        // was built, even if the selection changes meanwhile; with no card, nothing is sent and no
        // progress starts.
        val accountCard = this.accountCard ?: return

        startProgress()

        val request = SuspendCardRequest.Builder(otpType)
                .pan(accountCard.pan)
                .build()

        ServiceProvider.getInstance().create(ApiService::class.java)
                .suspendCard(request)
                .enqueue(object : ApiCallback3<SuspendCardResponse>(baseActivity, "suspend_card") {
                    override fun onRequestSuccess(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                        // Removes the stored password for the suspended card's PAN before
                        // confirming to the user.
                        AuthenticationManager.getInstance().removeCardPassword(accountCard.pan)
                        SnackUtil.showSnack(activity, contentView, Snackbar.LENGTH_LONG,
                                SnackType.INFO, getString(R.string.hint_card_block_done))
                    }

                    override fun onOtpRejected(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                        AuthenticationManager.getInstance().saveLastPassword()
                    }

                    // The server asked for a fresh OTP. Reusing action 1003 sends the new code
                    // back through onAuthenticationComplete into another suspend attempt.
                    override fun onOtpRequired(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>) {
                        AuthenticationManager.getInstance().generalAuthentication(this@SuspendCardFragment, 1003, false)
                    }

                    override fun onRequestError(call: Call<SuspendCardResponse>, response: Response<SuspendCardResponse>, errorMsg: String) {
                        // errorMsg is handed in by ApiCallback3 and is shown as it is.
                        SnackUtil.showSnack(activity, contentView, Snackbar.LENGTH_LONG, SnackType.ERROR, errorMsg)
                    }
                })
    }

    override fun getTitleText() = getString(R.string.suspend_card)
    override fun getTitleResId(): Int = 1070
    override fun getFooterText(): CharSequence? = null

    companion object
}
