/*
 * Tracks card-issuance requests per account: it reads IssuanceCard records from
 * TransactionRepository, matches them to an AccountCard by depositNumber, and turns their status
 * into route strings and yes/no checks. Remote calls go through apiInterface; refreshIssuanceCards
 * and subscribeStatus run them on the io scheduler, observe on the Android main thread, write the
 * results back into stored records, and may then call AccountSynchronizer.fetchAccounts. Both
 * network paths first need a non-empty identityToken from SettingManager, which ensureLoggedIn and
 * showLoginIfNeeded obtain through LoginPresenter. One lazily built instance is shared through
 * getInstance.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.core.pojo.issuanceCard.IssueListRequest
import com.lannedor.mbank.databaseModel.AccountCard
import com.lannedor.mbank.databaseModel.IssuanceCard
import com.lannedor.mbank.enums.IssuanceCardStatus
import com.lannedor.mbank.network.response.LoginResponse
import com.lannedor.mbank.sina.R
import javax.inject.Inject

class IssuanceCardManager private constructor() {
    @Inject lateinit var apiInterface: ApiInterface

    init {
        MBankApplication.getComponent().apiInterface!!.let {
            apiInterface = it
        }
    }

    companion object {
        /**
         * Default lazy is synchronized, so the first getInstance call from any thread builds the
         * single instance.
         */
        private val lazyInstance = lazy { IssuanceCardManager() }
        @JvmStatic
        fun getInstance(): IssuanceCardManager {
            return lazyInstance.value
        }
    }

    /**
     * Resource flag read on every call; most public checks and network steps return early when it
     * is false.
     */
    fun isIssuanceEnabled(): Boolean {
        return MBankApplication.appContext.resources.getBoolean(R.bool.issuance_card)
    }

    /**
     * False when the flag is off or no stored card has this depositNumber; otherwise true for
     * IN_PROGRESS, PENDING, REJECTED or ACCEPTED. The !! throws if the matched card has a null
     * status.
     */
    fun isIssuanceActive(accountCard: AccountCard): Boolean {
        if (!isIssuanceEnabled()) return false

        return TransactionRepository.getInstance().allIssuanceCards.find { it.depositNumber == accountCard.depositNumber }?.let {
            isActiveStatus(it.status!!)
        } ?: false
    }

    /**
     * Returns the first matching card's issuanceId; with no match it returns the numeric value of
     * IssuanceCardStatus.COMPLETING.
     */
    fun getIssuanceIdForAccount(accountCard: AccountCard): Int {
        return TransactionRepository.getInstance().allIssuanceCards.find { it.depositNumber == accountCard.depositNumber }?.issuanceId
                ?: IssuanceCardStatus.COMPLETING.value
    }

    /**
     * IN_PROGRESS routes to /editCardIssuanceRequest and REJECTED to /fixRejectedIssue; every
     * other status, including the COMPLETING fallback for an account with no card, routes to
     * /informationReview.
     */
    fun getNextScreenRoute(accountCard: AccountCard): String {
        val issuanceStatus = getIssuanceStatusForAccount(accountCard)
        return when {
            issuanceStatus == IssuanceCardStatus.IN_PROGRESS.value -> {
                "/editCardIssuanceRequest"
            }
            issuanceStatus == IssuanceCardStatus.REJECTED.value -> {
                "/fixRejectedIssue"
            }
            else -> "/informationReview"
        }
    }

    /**
     * Status of the first stored card with the same depositNumber, or COMPLETING.value when none
     * matches; the !! throws on a null stored status.
     */
    fun getIssuanceStatusForAccount(accountCard: AccountCard): Int {
        return TransactionRepository.getInstance().allIssuanceCards.find { it.depositNumber == accountCard.depositNumber }?.let { it.status!! }
                ?: IssuanceCardStatus.COMPLETING.value
    }

    /**
     * Returns silently without a token; otherwise fetches the status and hands the result to
     * CardStatusObserver.
     */
    fun subscribeStatus(issuanceId: Int, notifyOnUpdate: Boolean) {
        val login = SettingManager.getInstance().identityToken
        if (login.isNullOrEmpty()) return
        fetchIssuanceStatus(issuanceId).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(
                createStatusObserver(notifyOnUpdate))
    }

    /**
     * Starts a login only when the flag is on and no token is stored; TokenSaver then stores
     * whatever token the result carries.
     */
    fun showLoginIfNeeded(context: BaseActivity) {
        if (!isIssuanceEnabled()) return
        if (SettingManager.getInstance().identityToken.isNullOrEmpty()) {
            LoginPresenter(
                    context,
                    TokenSaver())
        }
    }

    /**
     * Calls onNotLoggedIn when the flag is off, onTokenReceived at once when a token is stored,
     * and otherwise leaves the outcome to TokenSavingLoginCallback after login. A null callback
     * still lets the token be saved.
     */
    fun ensureLoggedIn(context: BaseActivity, callback: IssuanceCallback?) {
        if (!isIssuanceEnabled()) {
            callback?.onNotLoggedIn()
            return
        }

        val existingToken = SettingManager.getInstance().identityToken
        if (existingToken.isNullOrEmpty()) {
            LoginPresenter(
                    context,
                    TokenSavingLoginCallback(callback))
        } else {
            callback?.onTokenReceived(existingToken)
        }
    }

    fun fetchIssuanceCardList(request: IssueListRequest): Observable<IssuanceCardListResponse> {
        return apiInterface.getAllIssuanceCardList(request)
    }

    /**
     * Gated on the flag and a stored token; the fixed request arguments are passed unchanged and
     * the response is merged into storage by createCardListObserver.
     */
    fun refreshIssuanceCards() {
        if (!isIssuanceEnabled()) return
        val login = SettingManager.getInstance().identityToken
        if (login.isNullOrEmpty()) return
        fetchIssuanceCardList(IssueListRequest(
                0,
                30,
                true)).subscribeOn(Schedulers.io()).observeOn(
                AndroidSchedulers.mainThread()).subscribe(createCardListObserver())
    }

    /**
     * Not gated by the flag, and true when no card matches, so an account with no issuance record
     * gets the flow; a matched card needs one of the four active statuses.
     */
    fun shouldShowIssuanceFlow(accountCard: AccountCard): Boolean {
        return TransactionRepository.getInstance().allIssuanceCards.find { it.depositNumber == accountCard.depositNumber }?.let { isStillInReview(it.status!!) } ?: true
    }

    fun fetchIssuanceStatus(issuanceId: Int): Observable<IssuanceStatus> {
        return apiInterface.getStatusIssuanceCard(issuanceId)
    }

    /**
     * For each entry, updates the stored card with the same issuanceId or creates one, copying
     * status, pan, depositNumber and the statusInfo texts. The !! throws if data or an entry's
     * issuanceId is null. onComplete follows only a successful stream, so a failed request neither
     * changes storage nor runs notifyIssuedCards.
     */
    private fun createCardListObserver(): DisposableObserver<IssuanceCardListResponse> {
        return object : DisposableObserver<IssuanceCardListResponse>() {
            override fun onNext(response: IssuanceCardListResponse) {
                response.data!!.forEach {
                    val issuanceCard = TransactionRepository.getInstance().findIssuanceCard(it.issue?.issuanceId!!)
                    if (issuanceCard != null) {
                        issuanceCard.status = it.issue.status
                        issuanceCard.pan = it.issue.pan
                        issuanceCard.depositNumber = it.issue.depositNumber
                        issuanceCard.message = it.statusInfo?.message
                        issuanceCard.statusMessage = it.statusInfo?.statusMessage
                        issuanceCard.actionKey = it.statusInfo?.actionKey
                        issuanceCard.save()
                    } else {
                        val card = IssuanceCard()
                        card.issuanceId = it.issue.issuanceId
                        card.status = it.issue.status
                        card.pan = it.issue.pan
                        card.depositNumber = it.issue.depositNumber
                        card.message = it.statusInfo?.message
                        card.statusMessage = it.statusInfo?.statusMessage
                        card.actionKey = it.statusInfo?.actionKey
                        card.save()
                    }
                    // Called once per returned entry, so an empty data list never calls it.
                    PreferenceStore.markBankClubOnboardingShown()
                }
            }

            override fun onError(e: Throwable) {
            }

            /**
             * Runs after every entry is saved, so notifyIssuedCards sees the merged statuses.
             */
            override fun onComplete() {
                notifyIssuedCards()
            }
        }
    }

    private fun createStatusObserver(notifyOnUpdate: Boolean): DisposableObserver<IssuanceStatus> {
        return CardStatusObserver(notifyOnUpdate)
    }

    /**
     * fetchAccounts runs once for each stored card whose status is ISSUED_CARD; two issued cards
     * trigger two calls, none triggers no call.
     */
    private fun notifyIssuedCards() {
        TransactionRepository.getInstance().allIssuanceCards.forEach { issuanceCard ->
            if (isIssuedCard(issuanceCard.status!!)) AccountSynchronizer.getInstance().fetchAccounts()
        }
    }

    /**
     * Same checks as isIssuanceActive: flag on, a card with the matching depositNumber, and one of
     * the four active statuses.
     */
    fun isIssuanceInProgress(accountCard: AccountCard): Boolean {
        if (!isIssuanceEnabled()) return false
        return TransactionRepository.getInstance().allIssuanceCards.find { it.depositNumber == accountCard.depositNumber }?.let {
            isActiveStatus(it.status!!)
        } ?: false
    }

    /**
     * Active means IN_PROGRESS, PENDING, REJECTED or ACCEPTED; any other status returns false.
     */
    private fun isActiveStatus(status: Int): Boolean {
        return status == IssuanceCardStatus.IN_PROGRESS.value ||
                status == IssuanceCardStatus.PENDING.value ||
                status == IssuanceCardStatus.REJECTED.value ||
                status == IssuanceCardStatus.ACCEPTED.value
    }

    /**
     * Accepts the same four statuses as isActiveStatus.
     */
    private fun isStillInReview(status: Int): Boolean {
        return status == IssuanceCardStatus.IN_PROGRESS.value ||
                status == IssuanceCardStatus.PENDING.value ||
                status == IssuanceCardStatus.REJECTED.value ||
                status == IssuanceCardStatus.ACCEPTED.value
    }

    private fun isIssuedCard(status: Int): Boolean {
        return status == IssuanceCardStatus.ISSUED_CARD.value
    }

    /**
     * Inserts a record holding only issuanceId, because CardStatusObserver updates only cards
     * already stored; then subscribes whether or not the card existed.
     */
    fun createIssuanceCardIfMissing(issuanceId: Int, notifyOnUpdate: Boolean) {
        if (TransactionRepository.getInstance().findIssuanceCard(issuanceId) == null) {
            val issuanceCard = IssuanceCard()
            issuanceCard.issuanceId = issuanceId
            TransactionRepository.getInstance().saveIssuanceCard(issuanceCard)
        }
        subscribeStatus(issuanceId, notifyOnUpdate)
    }

    /**
     * Stores the result's token; a null response or token sets the stored token to null.
     */
    class TokenSaver : LoginPresenter.LoginListener {
        override fun onLoginResult(response: LoginResponse?) {
            SettingManager.getInstance().identityToken = response?.jwToken
        }
    }

    /**
     * Saves the token first, then reports it, so the callback can rely on SettingManager already
     * holding it.
     */
    class TokenSavingLoginCallback(private val callback: IssuanceCallback?) :
            LoginPresenter.LoginListener {
        override fun onLoginResult(response: LoginResponse?) {
            SettingManager.getInstance().identityToken = response?.jwToken
            // A result without a token is stored as null and reported as not logged in.
            val token = response?.jwToken
            if (token == null) callback?.onNotLoggedIn() else callback?.onTokenReceived(token)
        }
    }

    /**
     * Updates only a card that is already stored, so an unknown issuanceId changes nothing, yet
     * fetchAccounts still runs when notifyOnUpdate is set. The !! throws when the response has no
     * issuanceId.
     */
    private class CardStatusObserver(
            private val notifyOnUpdate: Boolean) : DisposableObserver<IssuanceStatus>() {
        override fun onNext(response: IssuanceStatus) {
            val issuanceCard = TransactionRepository.getInstance().findIssuanceCard(response.issue?.issuanceId!!)
            if (issuanceCard != null) {
                issuanceCard.status = response.issue.status
                issuanceCard.pan = response.issue.pan
                issuanceCard.depositNumber = response.issue.depositNumber
                issuanceCard.message = response.statusInfo?.message
                issuanceCard.statusMessage = response.statusInfo?.statusMessage
                issuanceCard.actionKey = response.statusInfo?.actionKey
                issuanceCard.save()
            }
            if (notifyOnUpdate) AccountSynchronizer.getInstance().fetchAccounts()
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
    }

    /**
     * Receives the outcome of ensureLoggedIn: either a token string or a not-logged-in signal.
     */
    interface IssuanceCallback {
        fun onNotLoggedIn()
        fun onTokenReceived(token: String)
    }

}
