/*
 * Runs the mobile bank setup for an online deposit as soon as an instance is constructed. The
 * encrypted owner detail is sent as a token along with a password derived from the stored API key.
 * On success, registration is marked complete and AuthenticationManager is asked to authenticate,
 * which calls back into onAuthenticationComplete to fetch the account list. The first related
 * deposit is then cached, added as a card and offered in a dialog. The isStartSync flag and the
 * activity are shared across these steps.
 */
package com.lannedor.mbank.network.openDeposit.setupMobileBank

import android.os.Bundle
import android.os.Handler

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.enums.UserStatus
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.AccountListRequest
import com.lannedor.mbank.network.response.AccountListResponse
import com.lannedor.mbank.sina.R

import javax.crypto.spec.SecretKeySpec
import javax.inject.Inject

import retrofit2.Call
import retrofit2.HttpException
import retrofit2.Response

import unnamed.AccountCacheManager
import unnamed.AccountManager
import unnamed.AesCipher
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.ApiCallback3
import unnamed.ApiClient3
import unnamed.ApiInterface
import unnamed.ApiService
import unnamed.AuthenticationCallback
import unnamed.AuthenticationManager
import unnamed.DepositDialog
import io.reactivex.observers.DisposableObserver
import unnamed.logAccountAdded
import unnamed.logSetupCompleted
import unnamed.logSetupStarted
import unnamed.NetworkUtils
import io.reactivex.Observable
import unnamed.PreferenceStore
import io.reactivex.schedulers.Schedulers
import unnamed.SettingManager
import unnamed.SnackbarHelper

/**
 * The activity is nullable, but the UI steps unwrap it with !!, so it must stay set until the flow
 * ends.
 */
class SetupMobileBank(var activity: BaseActivity?) :
    AuthenticationCallback {
    /**
     * Guards against starting a second setup while one is in flight; it is set just before the
     * network call.
     */
    private var isStartSync: Boolean = false

    @Inject
    @JvmField
    var getApiInterface: ApiInterface = MBankApplication.getComponent().apiInterface

    private fun addAccounts(accounts: List<AccountListResponse.RelatedDeposit>) {
        // Only the first related deposit is used; an empty list does nothing here.
        accounts.firstOrNull()?.also { depositResponse ->
            val account = AccountCard(depositResponse)
            // The card is cached before AccountManager adds it, and the id of the card returned by
            // addCard is what the dialog passes on.
            AccountCacheManager.getInstance().saveAccount(MBankApplication.appContext, account)
            logAccountAdded()
            val addedAccount = AccountManager.getInstance().addCard(account)
            openAccountManagement(addedAccount.id)
        }
    }

    private fun getUserNameAndUpdateAccounts() {
        // Returns early when a setup is already running, there is no network, or registration is
        // already complete.
        if (isStartSync || !NetworkUtils.isNetworkAvailable() || SettingManager.getInstance().registerStatus == RegisterStatus.COMPLETE) {
            return
        }
        // Proceeds only with a non-empty encrypted owner detail, which becomes the request token;
        // if a password is already stored, the setup is skipped.
        SettingManager.getInstance().getOwnerDetailEncrypted()?.takeIf { it.isNotEmpty() }?.also { token ->
            if (AuthenticationManager.getInstance().getPassword()?.isNotEmpty() == true) {
                return
            }
            activity!!.showDetailDialog(
                activity!!.resources.getString(R.string.please_wait),
                activity!!.resources.getString(R.string.getting_username_and_mobile_bank_setup)
            )
            // From here the flag is cleared only by the account-list failure and null callbacks
            // and by an empty account list,
            // so a failed setup call is not retried by this instance.
            isStartSync = true
            logSetupStarted()
            // The AES key is made from the bytes of BaseRequest.getAPIKey(), and the stored apiKey
            // is passed through AesCipher.crypto with that key to form the new password.
            val cryptoKey =
                SecretKeySpec(BaseRequest.getAPIKey().toByteArray(), "AES")
            val password = AesCipher.crypto(cryptoKey, SettingManager.getInstance().apiKey, false)
            // The call runs on the io scheduler and delivers its result on the main thread, where
            // the observer touches the activity.
            setupMobileBank(
                SetupMobileBankRequest(
                    token,
                    password
                )
            ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(setupMobileBankDisposableObserver())
        }
    }

    private fun openAccountManagement(accountId: Long) {
        // The progress dialog is hidden first; the deposit dialog appears 500 ms later through a
        // Handler on the current thread.
        activity!!.hideDetailDialog()
        Handler().postDelayed({
            DepositDialog().show(activity,
                SettingManager.getInstance().username,
                MBankApplication.appContext.resources.getString(R.string.online_deposit_is_done),
                MBankApplication.appContext.resources.getString(R.string.online_deposit_complte),
                MBankApplication.appContext.resources.getString(R.string.get_card_password), object : DepositDialog.ButtonClickListener {
                    override fun onBtnClick() {
                        val bundle = Bundle()
                        bundle.putLong("AccountId", accountId)
                        // The account id is put under the key AccountId before screen 1067 is
                        // opened.
                        activity!!.openScreen(1067, bundle)
                    }
                })
        }, 500)
    }

    /**
     * Passes this object as the callback, so the authentication result comes back through the
     * overrides below.
     */
    private fun refreshAccount() {
        // Request code 1001 is answered in onAuthenticationComplete by reloading the accounts
        AuthenticationManager.getInstance().authenticate(this, 1001, SettingManager.getInstance().apiKey)
    }

    private fun sendUpdateAccountsRequest(authenticatedBuilder: BaseRequest.Builder) {
        // Each callback path below hides this dialog, except a non-empty success, where
        // openAccountManagement hides it.
        activity!!.showDetailDialog(
            activity!!.resources.getString(R.string.please_wait),
            activity!!.resources.getString(R.string.getting_accounts)
        )
        // The account list request is built on top of the authenticated builder handed back by
        // AuthenticationManager.
        val builder = AccountListRequest.Builder(authenticatedBuilder).build()
        ApiClient3.getInstance().create(ApiService::class.java)
            .getAccounts(builder)
            .enqueue(object : ApiCallback3<AccountListResponse>() {
                override fun onNullResponse(call: Call<AccountListResponse>) {
                    super.onNullResponse(call)
                    activity!!.hideDetailDialog()
                    isStartSync = false
                }

                override fun onRequestFail(
                    call: Call<AccountListResponse>,
                    response: Response<AccountListResponse>,
                    failMessage: String?
                ) {
                    super.onRequestFail(call, response, failMessage)
                    activity!!.hideDetailDialog()
                    isStartSync = false
                }

                override fun onRequestSuccess(
                    call: Call<AccountListResponse>,
                    response: Response<AccountListResponse>
                ) {
                    super.onRequestSuccess(call, response)
                    // For an empty list, the flag is cleared here and addAccounts then does
                    // nothing; for a non-empty list, the flag stays set.
                    if (response.body()!!.relatedDeposits.isEmpty()) {
                        activity!!.hideDetailDialog()
                        isStartSync = false
                    }
                    addAccounts(response.body()!!.relatedDeposits)
                    // The refresh time is stored after any successful response, including one with
                    // no deposits.
                    PreferenceStore.setLastRefreshAccountsTime(System.currentTimeMillis())
                }
            })
    }

    private fun setupMobileBank(body: SetupMobileBankRequest): Observable<SetupMobileBankResponse> {
        return getApiInterface.setupMobileBank(body)
    }

    private fun setupMobileBankDisposableObserver(): DisposableObserver<SetupMobileBankResponse> {
        return object : DisposableObserver<SetupMobileBankResponse>() {
            override fun onComplete() {}

            /**
             * For a Throwable that is not an HttpException, getErrorMessage receives null instead
             * of an error body.
             */
            override fun onError(e: Throwable) {
                activity!!.hideDetailDialog()
                SnackbarHelper.showSnackbar(
                    activity,
                    activity!!.rootView,
                    0,
                    SnackType.ERROR,
                    NetworkUtils.getErrorMessage((e as? HttpException)?.response()?.errorBody()).message
                )
            }

            override fun onNext(value: SetupMobileBankResponse) {
                // Registration is marked complete before the account refresh, so later calls to
                // getUserNameAndUpdateAccounts return early at the first guard.
                SettingManager.getInstance().registerStatus = RegisterStatus.COMPLETE
                AuthenticationManager.getInstance().setUsername(value.username)
                SettingManager.getInstance().setUserStatus(UserStatus.BankUser)
                logSetupCompleted()
                refreshAccount()
            }
        }
    }

    override fun onAuthenticationComplete(
        requestCode: Int,
        authenticatedBuilder: BaseRequest.Builder,
        extra: Long
    ) {
        // Only request code 1001 leads to an account fetch; other codes are ignored.
        if (requestCode == 1001) {
            sendUpdateAccountsRequest(authenticatedBuilder)
        }
    }

    override fun onCardInformationNotComplete(requestCode: Int, extra: Long) {}

    override fun onRegisterNotComplete(requestCode: Int, extra: Long) {}

    /**
     * Declared after the properties, so they are initialized before the setup starts; constructing
     * an instance is what triggers the flow.
     */
    init {
        getUserNameAndUpdateAccounts()
    }
}
