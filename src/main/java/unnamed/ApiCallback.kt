/*
 * Runs Retrofit calls and turns their results into four outcomes: a received session, an error
 * message, a logout, or a plain failure. executeAndHandle runs a call synchronously and passes the
 * result to onResponse, or the thrown error to onFailure. A successful response must carry a
 * non-empty sessionId, which is stored in SessionIdManager before subclasses hear of it. Error
 * responses are sorted by the parsed errorCode, and some codes also clear the stored session or
 * change the OTP fingerprint flag.
 */
package unnamed

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

abstract class ApiCallback<T> : Callback<T> {

  fun executeAndHandle(call: Call<T>): Response<T>? {
    return try {
      // execute blocks the calling thread. Anything thrown inside onResponse, including from a
      // subclass hook, also lands in the catch and yields null.
      call.execute().also { response -> onResponse(call, response) }
    } catch (t: Throwable) {
      onFailure(call, t)
      null
    }
  }

  override fun onFailure(call: Call<T>, t: Throwable) {
    onFailed()
  }

  override fun onResponse(call: Call<T>, response: Response<T>?) {
    if (response == null) {
      onFailed()
      return
    }
    if (response.isSuccessful) {
      val body = response.body() as BaseResponse?
      if (body?.sessionId.isNullOrEmpty()) {
        onFailed()
        return
      }
      SessionIdManager.getInstance().setSession(body!!.sessionId)
      // Every accepted session turns the flag off, while error code 33 turns it back on.
      SettingManager.getInstance().isOtpFingerprintEnabled = false
      onSessionReceived(body.sessionId, response)
    } else {
      val errorBody = NetworkUtils.parseErrorBody(response.errorBody())
      // Codes 67 and 151 both clear the session. Only 67 ends in onLogout, while 151 reports the
      // server message. Codes 167, 1000 and every unlisted code fall through to onFailed.
      when (errorBody.errorCode) {
        67 -> {
          SessionIdManager.getInstance().clearSession()
          onLogout()
        }
        33 -> {
          if (!SettingManager.getInstance().isOtpFingerprintEnabled) {
            SettingManager.getInstance().isOtpFingerprintEnabled = true
          }
          onErrorMessage(errorBody.errorMessage)
        }
        151 -> {
          SessionIdManager.getInstance().clearSession()
          onErrorMessage(errorBody.errorMessage)
        }
        167 -> {
          onFailed()
        }
        1000 -> {
          onFailed()
        }
        else -> {
          onFailed()
        }
      }
    }
  }

  abstract fun onSessionReceived(session: String, response: Response<T>)

  abstract fun onErrorMessage(errorMessage: String?)

  abstract fun onLogout()

  abstract fun onFailed()
}
