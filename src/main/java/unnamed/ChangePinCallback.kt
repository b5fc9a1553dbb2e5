/*
 * Handles the reply to CardManagementFragment.changePin for one card. Success refreshes that card
 * by pan and shows a confirmation snackbar; a server error shows its message. An unauthorized
 * reply requests authentication with code 1002, which makes the fragment open the change-pin
 * dialog again.
 */
package unnamed

import com.lannedor.mbank.component.AbstractActivity
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.response.ChangePinResponse
import com.lannedor.mbank.sina.R

import retrofit2.Call
import retrofit2.Response

class ChangePinCallback(
    private val card: AccountCard,
    activity: AbstractActivity,
    tag: String,
    private val fragment: CardManagementFragment,
    authBuilder: BaseRequest.Builder?,
    newPin: String?,
    pin: String?
) : ApiCallback3<ChangePinResponse>(activity, tag) {
    public override fun onCallStarted(call: Call<ChangePinResponse>) {
    }

    public override fun onSuccessStopProgress(call: Call<ChangePinResponse>, response: Response<ChangePinResponse>) {
        val authenticationManager: AuthenticationManager = AuthenticationManager.getInstance()
        // Loading is stopped here so the authentication spinner ends on success.
        authenticationManager.stopLoading()
    }

    public override fun onSuccess(call: Call<ChangePinResponse>, response: Response<ChangePinResponse>) {
        // Refreshes the card captured when the request was sent, even if the fragment has since
        // moved to another card.
        AuthenticationManager.getInstance().refreshCard(card.pan)
        SnackbarHelper.showSnackbar(fragment.getActivity(), fragment.mainView, 0, SnackType.INFO, fragment.getString(R.string.pin_changed))
    }

    public override fun onServerError(call: Call<ChangePinResponse>, response: Response<ChangePinResponse>, errorMsg: String) {
        SnackbarHelper.showSnackbar(fragment.getActivity(), fragment.mainView, 0, SnackType.ERROR, errorMsg)
    }

    public override fun onUnauthorized(call: Call<ChangePinResponse>, response: Response<ChangePinResponse>) {
        // Code 1002 leads the fragment back to showChangePinDialog after re-authentication.
        AuthenticationManager.getInstance().requestAuthentication(fragment, 1002)
    }

    public override fun onRawResponse(call: Call<ChangePinResponse>, response: Response<ChangePinResponse>) {
    }

    public override fun onFailure(call: Call<ChangePinResponse>, t: Throwable) {
    }
}
