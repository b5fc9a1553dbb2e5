/*
 * Sends a change-second-PIN request for one card and reports the result to a listener. A caller
 * passes the activity, card, new PIN, listener and optionally a mobile bank password to init,
 * which stores them in fields and at once builds and sends the request. The request joins base
 * credentials with the card number, new PIN and stored token, runs on the io scheduler and is
 * observed on the main thread. The observer passes results to the listener and hides the
 * activity's loading state on error or completion.
 */
package com.lannedor.mbank.network.openDeposit.changeSecondPin

import io.reactivex.schedulers.Schedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.databaseModel.AccountCard
import javax.inject.Inject
import kotlin.jvm.JvmField
import retrofit2.HttpException
import retrofit2.Response
import unnamed.ApiService
import unnamed.AuthenticationManager
import com.lannedor.mbank.network.BaseModel.BaseRequest
import unnamed.NetworkUtils
import unnamed.SettingManager

class SetSecondPin {
    /**
     * Taken from the application component when the object is created.
     */
    @Inject
    @JvmField
    var getApiInterface: ApiService = MBankApplication.getComponent().getApiService()
    private var listener: IListener? = null
    var baseActivity: BaseActivity? = null
    var accountCard: AccountCard? = null
    var newPin: String? = null
    var mobileBankPass: String? = null

    private fun setSecondPin(request: SetSecondPinRequest): Observable<SetSecondPinResponse> {
        return getApiInterface.setSecondPin(request)
    }

    /**
     * Returns without a request, callback or progress dialog when offline, when no card or pan is
     * set, or when the username is null or empty.
     */
    private fun setSecondPinRequest() {
        if (!NetworkUtils.isConnected()) {
            return
        }
        if (accountCard == null) return
        val pan: String? = accountCard!!.pan
        if (pan != null) {
            val username: String? = AuthenticationManager.getInstance().username
            val token: String? = SettingManager.getInstance().ownerDetailEncrypted
            if (username == null || username.length == 0) return
            val expireDate: String? = accountCard!!.expireDate
            var cardExpireDate: String? = null
            // Keeps the first four characters as month then year, so "1234abc" gives "1234"; a
            // non-empty value needs at least four characters or substring throws.
            if (expireDate != null && expireDate.length != 0) {
                val expMonth = expireDate.substring(0, 2)
                val expYear = expireDate.substring(2, 4)
                cardExpireDate = expMonth + expYear
            }
            val baseRequestBuilder = BaseRequest.Builder()
            baseRequestBuilder.expireDate(cardExpireDate)
            baseRequestBuilder.cvv2(accountCard!!.cvv2)
            baseRequestBuilder.username(AuthenticationManager.getInstance().username)
            // Without a given mobile bank password the stored one is sent
            baseRequestBuilder.password(if (mobileBankPass == null || mobileBankPass!!.length == 0) SettingManager.getInstance().apiKey else mobileBankPass)
            val request: SetSecondPinRequest = SetSecondPinRequest
                    .Builder(baseRequestBuilder)
                    .pan(pan)
                    .newPin(newPin!!)
                    .token(token ?: "")
                    .build()
            baseActivity!!.showProgressDialog()
            setSecondPin(request)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(setSecondPinDisposableObserver())
        }
    }

    /**
     * Uses the stored API key as password unless mobileBankPass was set by an earlier call on this
     * same instance.
     */
    fun init(baseActivity: BaseActivity?, newPin: String, accountCard: AccountCard?, listener: IListener) {
        this.accountCard = accountCard
        this.newPin = newPin
        this.baseActivity = baseActivity
        this.listener = listener
        setSecondPinRequest()
    }

    /**
     * Also sets the password that is sent; an empty value still falls back to the stored API key.
     */
    fun init(baseActivity: BaseActivity?, mobileBankPass: String, newPin: String, accountCard: AccountCard?, listener: IListener) {
        this.accountCard = accountCard
        this.newPin = newPin
        this.baseActivity = baseActivity
        this.listener = listener
        this.mobileBankPass = mobileBankPass
        setSecondPinRequest()
    }

    fun setSecondPinDisposableObserver(): DisposableObserver<SetSecondPinResponse> {
        return object : DisposableObserver<SetSecondPinResponse>() {
            /**
             * Any emitted response counts as success; its content is not read.
             */
            override fun onNext(setSecondPinResponse: SetSecondPinResponse) {
                listener?.onSuccess("done")
            }

            override fun onError(e: Throwable) {
                // HTTP failures pass the parsed error body to the listener, other errors a call-failure text.
                if (e is HttpException) {
                    val response: Response<*>? = e.response()
                    val baseResponse = NetworkUtils.parseErrorBody(response?.errorBody())
                    if (listener != null) {
                        listener!!.onError(baseResponse.getErrorMessage().toString())
                    }
                } else {
                    listener?.onError(MBankApplication.appContext.getString(R.string.failure_in_call))
                }
                baseActivity!!.hideLoading()
            }

            /**
             * The success path hides loading here, after onNext.
             */
            override fun onComplete() {
                baseActivity!!.hideLoading()
            }
        }
    }

    /**
     * Receives a server or call-failure message on error and the fixed text "done" on success.
     */
    interface IListener {
        fun onError(error: String)
        fun onSuccess(message: String)
    }

}
