/*
 * Refreshes the locally stored account cards from the server's account list. fetchAccounts checks
 * connectivity and registration state, then asks AuthenticationManager to authenticate with
 * reference id 1001. The listener callback onAuthenticationComplete turns the authenticated
 * builder into an account-list request. A successful response is merged by syncAccountCards, which
 * deletes, updates and adds cards through AccountManager and AccountCacheManager. getInstance
 * hands out one shared instance.
 */
package unnamed

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.enums.RegisterStatus
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.request.AccountListRequest
import com.lannedor.mbank.network.response.AccountListResponse
import com.lannedor.mbank.sina.R
import retrofit2.Call
import retrofit2.Response

class AccountSynchronizer : AuthenticationListener {

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first calls still build a single
         * instance.
         */
        private val instance = lazy { AccountSynchronizer() }

        fun getInstance(): AccountSynchronizer {
            return instance.value
        }
    }

    fun fetchAccounts() {
        if (!NetworkUtils.isConnected()) {
            return
        }
        if (SettingManager.getInstance().getRegisterStatus() == RegisterStatus.WAIT_FOR_USERNAME) {
            return
        }
        // With a session, authenticate gets true as its third argument; without one, it gets the
        // stored API key instead.
        if (SessionIdManager.getInstance().hasSession())
            AuthenticationManager.getInstance().authenticate(this, 1001, true)
        else
            AuthenticationManager.getInstance().authenticate(this, 1001, SettingManager.getInstance().getApiKey())
    }

    override fun onAuthenticationComplete(referenceId: Int, authenticatedBuilder: BaseRequest.Builder, callTime: Long) {
        // Only the 1001 id sent by fetchAccounts leads on to the request; any other id is ignored.
        if (referenceId == 1001)
            requestAccountList(authenticatedBuilder)
    }

    override fun onCardInformationNotComplete(referenceId: Int, callTime: Long) {

    }

    override fun onRegisterNotComplete(referenceId: Int, callTime: Long) {


    }

    fun requestAccountList(builder: BaseRequest.Builder) {
        var request = AccountListRequest.Builder(builder)
                .build()
        ApiClient3.getInstance().createService(ApiService::class.java).getAccounts(request)
                .enqueue(object : ApiCallback3<AccountListResponse>() {
                    override fun onRequestSuccess(call: Call<AccountListResponse>, response: Response<AccountListResponse>) {
                        val accountListResponse = response.body()
                        // With a null body, the merge is skipped and the last refresh time is not
                        // updated here.
                        if (accountListResponse != null) {
                            syncAccountCards(accountListResponse.relatedDeposits)
                            PreferenceStore.setLastRefreshAccountsTime(System.currentTimeMillis())
                        }
                    }
                })

    }

    /**
     * Example: the server lists A and B, and locally there are A, C (manual) and D. The first pass
     * matches A, D is deleted, and C survives as manual. A is then updated from the server data,
     * and B is added unless the show_delete_account resource is true.
     */
    fun syncAccountCards(serverCards: List<AccountListResponse.RelatedDeposit>) {
        val addedCards = ArrayList<AccountCard>()
        val cardsToDelete = ArrayList<AccountCard>()
        for (serverCard in serverCards) {
            val existingAccount = AccountManager.getInstance().getCardByNumber(serverCard.depositNumber)
            if (existingAccount != null) {
                addedCards.add(existingAccount)
            }
        }
        for (account in AccountManager.getInstance().getAllCards()) {
            // contains relies on AccountCard equality to spot the cards matched in the first pass.
            if (addedCards.contains(account)) {
                continue
            }

            //keep manually entered accounts
            if (!account.isManual()) {
                cardsToDelete.add(account)
            }
        }
        for (accountCard in cardsToDelete) {
            AccountManager.getInstance().deleteCard(accountCard)
        }
        for (serverCard in serverCards) {

            val account = AccountManager.getInstance().getCardByNumber(serverCard.depositNumber)
            if (account == null) {
                MDashAssetRepositoryImpl()
                // Unknown server deposits are created and cached only when the show_delete_account
                // boolean resource is false; otherwise they are skipped. appContext!! throws if
                // the application context is unset.
                if (!MBankApplication.appContext!!.resources.getBoolean(R.bool.show_delete_account)) {
                    val card = AccountCard(serverCard)
                    AccountManager.getInstance().addCard(card)
                    AccountCacheManager.getInstance().save(MBankApplication.appContext, card)
                }
            } else {
                // Existing cards take the server's fields and are re-saved to the cache, whether
                // manual or not.
                account.updateAccountCard(serverCard)
                AccountCacheManager.getInstance().save(MBankApplication.appContext, account)
            }
        }
    }
}
