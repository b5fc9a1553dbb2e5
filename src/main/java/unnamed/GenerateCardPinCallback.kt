/*
 * Handles the reply to CardManagementFragment.generateCardPin. On success it refreshes the card by
 * pan, stores a returned cvv2 and shows the new pin in an alert. A missing or empty pin gives an
 * error snackbar instead. Server errors show their message, and an unauthorized reply triggers
 * re-authentication.
 */
package unnamed

import com.lannedor.mbank.component.AbstractActivity
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.fragment.payment.AccountViewWidget
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.GenerateCardPinResponse
import com.lannedor.mbank.sina.R

import retrofit2.Call
import retrofit2.Response

class GenerateCardPinCallback(
    pan: String,
    card: AccountCard,
    activity: AbstractActivity,
    tag: String,
    fragment: CardManagementFragment,
    authenticatedBuilder: BaseRequest.Builder?
) : ApiCallback3<GenerateCardPinResponse>(activity, tag) {
    /**
     * Kept to reach the view, resources and snackbar host when the reply arrives.
     */
    private val fragment: CardManagementFragment
    private val pan: String
    private val card: AccountCard

    public override fun onSuccessStopProgress(
        call: Call<GenerateCardPinResponse>,
        response: Response<GenerateCardPinResponse>
    ) {
        val authenticationManager: AuthenticationManager = AuthenticationManager.getInstance()
        authenticationManager.stopLoading()
    }

    public override fun onSuccess(
        call: Call<GenerateCardPinResponse>,
        response: Response<GenerateCardPinResponse>
    ) {
        // The card is refreshed before the body is read, so this also happens when the body is
        // null.
        AuthenticationManager.getInstance().refreshCard(pan)
        val generateCardPinResponse: GenerateCardPinResponse? = response.body()

        if (generateCardPinResponse != null) {
            val cvv2: String? = generateCardPinResponse.cvv2

            if (cvv2 != null) {
                try {
                    // The account widget is redrawn only when the cvv2 differs from the stored
                    // one. Any failure there is ignored so the cvv2 is still saved below.
                    if (cvv2 != card.cvv2) {
                        fragment.requireView().findViewById<AccountViewWidget>(com.lannedor.mbank.R.id.accountViewWidget).showAccounts(
                            fragment.baseActivity, false, true, !fragment.resources.getBoolean(R.bool.is_asr24_services), R.layout.fragment_debit_deposit_card_rv,
                            true, false, null, null
                        )
                    }
                } catch (e: Exception) {
                }

                // Saved whenever the server sends a cvv2, changed or not.
                card.cvv2 = cvv2
                card.save()
            }
        }

        val pin: String? = generateCardPinResponse?.getPin()
        // A null body, a missing pin and an empty pin all lead to the reset-error snackbar.
        if (pin == null || pin.length == 0) {
            SnackbarHelper.showSnackbar(
                fragment.getActivity(), fragment.mainView, 0, SnackType.ERROR, fragment.getString(
                    R.string.card_pin_reset_error
                )
            )
        } else {
            // The pin is inserted into the card_pin_reset_parameter string shown in the alert.
            AlertViewDialog(
                fragment.contextFragment, R.layout.alert_view, true, null,
                fragment.getString(R.string.card_pin_reset_parameter, pin)
            ).show()
        }
    }

    public override fun onServerError(
        call: Call<GenerateCardPinResponse>,
        response: Response<GenerateCardPinResponse>,
        errorMsg: String
    ) {
        SnackbarHelper.showSnackbar(fragment.getActivity(), fragment.mainView, 0, SnackType.ERROR, errorMsg)
    }

    public override fun onUnauthorized(
        call: Call<GenerateCardPinResponse>,
        response: Response<GenerateCardPinResponse>
    ) {
        // Re-authenticating with 1004 repeats generateCardPin.
        AuthenticationManager.getInstance().requestAuthentication(fragment, 1004)
    }

    init {
        this.pan = pan
        this.card = card
        this.fragment = fragment
    }
}
