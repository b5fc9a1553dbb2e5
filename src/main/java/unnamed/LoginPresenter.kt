/*
 * Logs the user in as soon as it is constructed. It first asks AuthenticationManager to
 * authenticate under request code 1001. When onAuthenticationComplete reports that code, it builds
 * a LoginRequest from the authenticated credentials and enqueues loginV2. The listener receives
 * either the response body or null. Expired-session and unauthorized responses restart the
 * authentication round instead of reporting a result.
 */
package unnamed

import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.LoginRequest
import com.lannedor.mbank.network.response.LoginResponse
import retrofit2.Call
import retrofit2.Response

class LoginPresenter(var activity: BaseActivity, var listener: LoginListener) : AuthenticationListener {
  init {
    // Authentication starts during construction, so this object is handed to AuthenticationManager
    // before the constructor finishes.
    requestAuthentication()
  }

  interface LoginListener {
    fun onLoginResult(response: LoginResponse?)
  }

  private fun requestAuthentication() {
    if (NetworkUtils.isNetworkAvailable()) {
      // Without a network nothing is requested, and the listener is never called.
      AuthenticationManager.getInstance().authenticate(this, 1001, SettingManager.getInstance().apiKey)
    }
  }

  fun performLogin(authenticatedBuilder: BaseRequest.Builder) {
    if (!NetworkUtils.isNetworkAvailable()) {
      return
    }
    // Username and password come from the authenticated builder, the mobile number from the stored
    // pinNumber, and the cif from AuthenticationManager.
    val request = LoginRequest.Builder()
        .username(authenticatedBuilder.username)
        .password(authenticatedBuilder.password)
        .mobileNumber(SettingManager.getInstance().pinNumber)
        .cif(AuthenticationManager.getInstance().cif)
        .build()
    ApiClient3.getInstance().create(ApiService::class.java).loginV2(request).enqueue(object : ApiCallback3<LoginResponse>(activity, "login") {
      public override fun onSessionExpired(call: Call<LoginResponse>, response: Response<LoginResponse>) {
        // An expired session refreshes the authentication state and then starts a new
        // authentication round.
        AuthenticationManager.getInstance().resetSession()
        requestAuthentication()
      }

      public override fun onUnauthorized(call: Call<LoginResponse>, response: Response<LoginResponse>) {
        // Unlike onSessionExpired, the session is not reset first. Each new round leads back to
        // performLogin, and no count of rounds is kept here.
        requestAuthentication()
      }

      // On error, empty or failure paths the listener is called with null.
      override fun onErrorResponse(call: Call<LoginResponse>, response: Response<LoginResponse>, errorBody: String?) {
        listener.onLoginResult(null)
      }

      override fun onNetworkFailure(call: Call<LoginResponse>, throwable: Throwable) {
        listener.onLoginResult(null)
      }

      override fun onEmptyResponse(call: Call<LoginResponse>, response: Response<LoginResponse>) {
        listener.onLoginResult(null)
      }

      override fun onFailure(call: Call<LoginResponse>, t: Throwable) {
        listener.onLoginResult(null)
      }

      public override fun onBodyReceived(call: Call<LoginResponse>, response: Response<LoginResponse>) {
        listener.onLoginResult(response.body())
      }
    })
  }

  override fun onAuthenticationComplete(requestCode: Int, authenticatedBuilder: BaseRequest.Builder, userId: Long) {
    // Completions for any other request code are ignored.
    if (requestCode == 1001) {
      performLogin(authenticatedBuilder)
    }
  }

  /**
   * On this path and the card-information path the listener is not called.
   */
  override fun onRegisterNotComplete(requestCode: Int, userId: Long) {
  }

  override fun onCardInformationNotComplete(requestCode: Int, userId: Long) {
  }

}
