/*
 * Links stored TransactionHistory records to a remote enrichment service, to list rows in the UI,
 * and to entries from bank and card statements. Sending needs the stored accounting token.
 * sendTransactionData posts one record asynchronously, and sendTransactionsBatch posts chunks of
 * 20 synchronously and then fills in owner names. Both write the server's category, terminal and
 * tag data back through applyResponseModel, matched by the key from buildTransactionKey. The bind,
 * load and build methods switch on typeId to per-type helpers that pick a title, a description and
 * an image, falling back to a placeholder drawable. Statement entries become TransactionHistory
 * objects by first looking for a matching local record (findMatchingTransaction) to learn the
 * type, then filling a type-specific builder and topping up its empty fields from the statement.
 */
package com.lannedor.mbank.util.transaction

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.BillType
import com.lannedor.mbank.enums.InquiryType
import com.lannedor.mbank.enums.PayboomTransactionType
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.network.request.EnrichType
import com.lannedor.mbank.network.request.OwnerRequest
import com.lannedor.mbank.network.request.TransactionDataRequestModel
import com.lannedor.mbank.network.response.CardStatementResponse
import com.lannedor.mbank.network.response.OwnerResponse
import com.lannedor.mbank.network.response.StatementBeanClient
import com.lannedor.mbank.network.response.TransactionDataResponseModel
import com.lannedor.mbank.network.response.TransactionsDataResponseModel
import com.lannedor.mbank.notification.AdaNotificationReceiver
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.PasswordUtil
import com.lannedor.sso.SSO
import com.lannedor.sso.interfaces.ISSOListener
import com.lannedor.sso.model.User
import com.squareup.picasso.Picasso
import okhttp3.CertificatePinner
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.io.IOException
import kotlin.math.min
import unnamed.ApiCallback3
import unnamed.ApiClient3
import unnamed.ApiClient4
import unnamed.ApiService
import unnamed.AppConfig
import unnamed.BankRegistry
import unnamed.BillIcons
import unnamed.BillRepository
import unnamed.BillUtils
import unnamed.Category
import unnamed.ColorMapper
import unnamed.ConfirmationHeader
import com.orm.SugarRecord
import unnamed.DatabaseQuery2
import unnamed.HttpClientProvider
import unnamed.MoneyFormatter
import unnamed.PreferenceStore2
import io.reactivex.subjects.BehaviorSubject
import unnamed.SettingManager
import unnamed.TransactionDataService
import unnamed.TransactionRepository
import unnamed.TransactionTagRepository
import com.lannedor.mbank.common.TransactionTypeManager
import unnamed.UpdateNotifier

object TransactionUtil {

    /**
     * Picasso callback attached by loadDepositImage. It keeps the record, the header that holds
     * the URL just tried and its placeholder, and the target view, so that a failed load can retry
     * once with the record's category image.
     */
    class CategoryImageLoader(
        private val transactionHistory: TransactionHistory,
        private val failureWrapper: ConfirmationHeader,
        private val context: Context,
        private val imageView: ImageView
    ) : com.squareup.picasso.Callback {

        /**
         * Nothing to do on success, because Picasso has already put the image into the view.
         */
        override fun onSuccess() {}

        // falls back to the category image, then to the placeholder
        override fun onError() {
            val categoryUrl = TransactionUtil.resolveImageUrl(transactionHistory.categoryImageId)
            // Retries only when a category URL exists and differs from the URL that just failed.
            // If the failed URL already was the category URL, the placeholder is shown directly.
            // The retry is made without a callback, so a second failure starts no further retry.
            if (!TextUtils.isEmpty(categoryUrl) && categoryUrl != failureWrapper.url) {
                val creator = Picasso.with(context).load(categoryUrl)
                creator.placeholder(failureWrapper.placeholder)
                creator.into(imageView)
            } else {
                imageView.setImageResource(failureWrapper.placeholder)
            }
        }
    }

    /**
     * Same fallback as CategoryImageLoader, attached by loadTransferImage. The first load there
     * may have come from the person's image rather than the category.
     */
    class CategoryIconLoader(
        private val transactionHistory: TransactionHistory,
        private val failureWrapper: ConfirmationHeader,
        private val context: Context,
        private val imageView: ImageView
    ) : com.squareup.picasso.Callback {

        override fun onSuccess() {}

        // falls back to the category image, then to the placeholder
        override fun onError() {
            val categoryUrl = TransactionUtil.resolveImageUrl(transactionHistory.categoryImageId)
            if (!TextUtils.isEmpty(categoryUrl) && categoryUrl != failureWrapper.url) {
                val creator = Picasso.with(context).load(categoryUrl)
                creator.placeholder(failureWrapper.placeholder)
                creator.into(imageView)
            } else {
                imageView.setImageResource(failureWrapper.placeholder)
            }
        }
    }

    /**
     * Hook passed to sendTransactionData. It is invoked only after a successful, error-free
     * response has been applied to the record, and never on network failure.
     */
    interface TransactionCallback {
        fun onComplete()
    }

    /**
     * Three-state code whose integer value is 0, 1 or 2 for the three entries.
     */
    enum class Permission(val value: Int) {
        NOT_DECIDED(0),
        GRANTED(1),
        FORBIDDEN(2);

        companion object
    }

    @JvmField
    var transactionServerUrl: String =
        MBankApplication.appContext.getString(R.string.media_server_ip) + "static/Transaction_server/"

    /**
     * Computed on every read by PasswordUtil.migrateKey from the plain and the encrypted
     * preference key names. A null or empty result is what requestAccountingToken,
     * sendTransactionData and sendTransactionsBatch treat as "no token".
     */
    @JvmStatic
    val accountingToken: String?
        get() = PasswordUtil.getInstance().migrateKey("TransactionAccountingToken", "TransactionAccountingToken_Encrypted")

    /**
     * Clears both preference keys so that accountingToken reads as empty afterwards. The next
     * requestAccountingToken call can then fetch a fresh token, while sending stops until it does.
     */
    @JvmStatic
    fun clearAccountingTokens() {
        PreferenceStore2.putString("TransactionAccountingToken", null)
        PreferenceStore2.putString("TransactionAccountingToken_Encrypted", null)
    }

    @JvmStatic
    fun requestAccountingToken(context: Context?, phoneNumber: String, userIdentifier: String) {
        // Runs only when a phone number is given, a context exists and no token is stored yet.
        // Repeated calls after a token was saved do nothing.
        if (!phoneNumber.equals("", ignoreCase = true) && context != null && TextUtils.isEmpty(accountingToken)) {
            var pinner: CertificatePinner? = null
            // A pinner is built only when the certificate_pinning boolean resource is true;
            // otherwise null is passed to SSO.
            if (context.resources.getBoolean(R.bool.certificate_pinning)) {
                pinner = HttpClientProvider.getDefaultPinner()
            }
            // Without the is_sso_enabled flag no token request is made at all, and accountingToken
            // stays empty.
            if (context.resources.getBoolean(R.bool.is_sso_enabled)) {
                val user = createSsoUser(context, phoneNumber, userIdentifier)
                val sso = SSO(context, user, null, null, pinner, { it }, { it })
                sso.getToken("transaction", object : ISSOListener {
                    override fun onSuccessfully(token: String?, scope: String) {
                        // Only a token returned for the "transaction" scope is stored, and only
                        // under the encrypted key. A token for any other scope is dropped.
                        if ("transaction".equals(scope, ignoreCase = true)) {
                            PreferenceStore2.putEncryptedString("TransactionAccountingToken_Encrypted", token)
                        }
                    }

                    // Failures are ignored, so the token stays empty and a later call tries again.
                    override fun onFailure(errorCode: String?, message: String?) {}
                })
            }
        }
    }

    /**
     * Sends without a completion hook; the result is only written into the record.
     */
    @JvmStatic
    fun sendTransaction(item: TransactionHistory, enrichType: EnrichType) {
        sendTransactionData(item, enrichType, null)
    }

    @JvmStatic
    fun sendTransactionData(item: TransactionHistory, enrichType: EnrichType, callback: TransactionCallback?) {
        val token = accountingToken
        // No token means nothing is sent and the record keeps its current sent state.
        if (token.isNullOrEmpty()) return
        val transactionUuid = buildTransactionKey(item)
        // A record whose key cannot be built, for example when buildTransactionKey caught an
        // exception, is skipped silently.
        if (TextUtils.isEmpty(transactionUuid)) return
        // May be null; the request model then carries a null uniqueKey inside its type container.
        val uniqueKey = buildUniqueKey(item)
        // createService is unwrapped with !!, so a null service throws here instead of silently
        // skipping the send.
        val service = ApiClient4.getInstance().createService(TransactionDataService::class.java)!!
        val requestModel = toRequestModel(item, transactionUuid!!, uniqueKey, enrichType)
        val call = service.setTransactionData(toBearerToken(token), requestModel)
        // Asynchronous; the method returns before the response arrives, and the callbacks touch
        // item on whichever thread Retrofit delivers them.
        call.enqueue(object : ApiCallback3<TransactionDataResponseModel>() {
            override fun onResponse(call: Call<TransactionDataResponseModel>, response: Response<TransactionDataResponseModel>) {
                super.onResponse(call, response)
                if (response.isSuccessful) {
                    val body = response.body()
                    // A successful HTTP status is not enough: the body's own isErrorOccurred flag
                    // must also be false. Otherwise neither the record nor the callback is
                    // touched.
                    if (body != null && !body.isErrorOccurred) {
                        applyResponseModel(item, response.body())
                        callback?.onComplete()
                    }
                }
            }

            // On a transport failure the record is flagged as not sent and completed() is called
            // on it. The callback is not invoked.
            override fun onFailure(call: Call<TransactionDataResponseModel>, t: Throwable?) {
                super.onFailure(call, t)
                item.setSent(false)
                item.completed()
            }
        })
    }

    @JvmStatic
    fun sendTransactionsBatch(items: ArrayList<TransactionHistory>, progress: BehaviorSubject<Int>?) {
        val token = accountingToken
        if (!token.isNullOrEmpty()) {
            // Integer division gives the index of the last chunk, and the loop runs from 0 through
            // it. With 45 items it makes chunks 0..19, 20..39 and 40..44. With 40 items the third
            // chunk is subList(40, 40), which is empty, so no request is made but progress is
            // still reported.
            val totalBatches = items.size / 20
            for (bi in 0..totalBatches) {
                val batch = ArrayList(items.subList(
                    bi * 20,
                    min((bi + 1) * 20, items.size)
                ))
                // toRequestModels removes items that have no key from this copy of the chunk, so
                // items keeps its size and indices.
                val models = toRequestModels(batch)
                if (models.isNotEmpty()) {
                    val service = ApiClient4.getInstance().createService(TransactionDataService::class.java)!!
                    val call = service.setTransactionsData(toBearerToken(token), models)
                    try {
                        // execute() is synchronous, so this method blocks and must not run on
                        // Android's main thread. An IOException or a non-successful status leaves
                        // that chunk's records unchanged, and the loop goes on with the next
                        // chunk.
                        val response = call.execute()
                        if (response.isSuccessful) {
                            // Responses are matched against the whole items list by recomputed
                            // key, not just the chunk.
                            applyResponses(items, response.body())
                        }
                    } catch (e: IOException) {
                        // do nothing!
                    }

                }
                // Sync progress climbs from 8 toward 86 as chunks finish.
                progress?.onNext(calcSyncProgress(bi, totalBatches))
            }
        }
        // This name pass runs even when there is no token, so owner names are filled in offline
        // from the send step.
        val totalItems = items.size
        for (itemIndex in 0..items.size - 1) {
            val item = items[itemIndex]
            // Records accepted by isLoanWithSpecialIban get no owner lookup and report no
            // progress.
            if (!isLoanWithSpecialIban(item)) {
                propagateNames(item, items)
                // Reports at indices 1, 21, 41 and so on, so roughly one update per 20 records.
                // With progress null no updates are sent.
                if (itemIndex % 20 == 1 && progress != null) {
                    progress.onNext(calcNameProgress(itemIndex, totalItems))
                }
            }
        }
    }

    /**
     * Maps a chunk index into 8..86. With batchCount 2, i = 0 gives 8 + 78*1/3 = 34 and i = 2
     * gives 8 + 78*3/3 = 86. The min() keeps it at 86 at most.
     */
    fun calcSyncProgress(i: Int, batchCount: Int): Int {
        return min(8 + 78 * (i + 1) / (batchCount + 1), 86)
    }

    /**
     * Maps a record index into 86..99. With itemCount 50, i = 1 gives 86 + 26/51 = 86 in integer
     * arithmetic, and i = 41 gives 86 + 546/51 = 96.
     */
    fun calcNameProgress(i: Int, itemCount: Int): Int {
        return min(86 + 13 * (i + 1) / (itemCount + 1), 99)
    }

    /**
     * Uses the default category drawable both as the placeholder and as the image shown when the
     * id resolves to an empty URL.
     */
    @JvmStatic
    fun loadCategoryImage(context: Context, imageView: ImageView, categoryImageId: String) {
        val wrapper = ConfirmationHeader(R.drawable.category_default)
        wrapper.url = resolveImageUrl(categoryImageId)
        if (!TextUtils.isEmpty(wrapper.url)) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(imageView)
        } else {
            imageView.setImageResource(wrapper.placeholder)
        }
    }

    @JvmStatic
    fun getCategoryDrawable(typeId: Int): Int {
        when (typeId) {
            1, 11 -> return R.drawable.transfer
            3 -> return R.drawable.bill_default
            2, 8 -> return R.drawable.charge_default
            7 -> return R.drawable.internet_default
            6 -> return R.drawable.category_shopping
            12 -> return R.drawable.category_shopping
            10 -> return R.drawable.category_deposit
            9 -> return R.drawable.category_withdrawal
            13 -> return R.drawable.category_fee
            4 -> return R.drawable.ic_donate
            5 -> return R.drawable.category_loan
        }
        return R.drawable.category_default
    }

    @JvmStatic
    fun getTransactionIcon(transactionHistory: TransactionHistory): Int {
        when (transactionHistory.typeId) {
            1, 11 -> return R.drawable.ic_action_transfer
            3 -> {
                return if (TextUtils.isEmpty(transactionHistory.billId)) {
                    BillIcons.getIconByType(transactionHistory.billType)
                } else {
                    BillIcons.getIconById(transactionHistory.billId)
                }
            }
            2, 8 -> return ColorMapper.getChargeIconRes(transactionHistory.operator)
            7 -> return ColorMapper.getInternetIconRes(transactionHistory.operator)
            6 -> return R.drawable.ic_action_shopping

            12 -> return R.drawable.ic_action_shopping

            10 -> return R.drawable.ic_action_deposit
            9 -> return R.drawable.ic_action_withdrawal
            13 -> return R.drawable.ic_action_fee
            4 -> return R.drawable.ic_action_donate
            5 -> return R.drawable.ic_action_loan
        }
        return R.drawable.ic_action_default
    }

    @JvmStatic
    fun calculateFeeWithTax(amount: Long): Int {
        return when {
            amount <= 10000000 -> 6000
            amount <= 20000000 -> 8400
            amount <= 30000000 -> 10800
            amount <= 40000000 -> 13200
            amount <= 50000000 -> 15600
            amount <= 60000000 -> 18000
            amount <= 70000000 -> 20400
            amount <= 80000000 -> 22800
            amount <= 90000000 -> 25200
            amount <= 100000000 -> 27600
            else -> 0
        }
    }

    @JvmStatic
    fun calculateFee(amount: Long): Int {
        return when {
            amount <= 10000000 -> 5000
            amount <= 20000000 -> 7000
            amount <= 30000000 -> 9000
            amount <= 40000000 -> 11000
            amount <= 50000000 -> 13000
            amount <= 60000000 -> 15000
            amount <= 70000000 -> 17000
            amount <= 80000000 -> 19000
            amount <= 90000000 -> 21000
            amount <= 100000000 -> 23000
            else -> 0
        }
    }

    @JvmStatic
    fun getCategoryImageUrl(category: Category): String? {
        return category.imageId?.let {
            transactionServerUrl + it.trim()
        }
    }

    @JvmStatic
    fun toBearerToken(token: String): String {
        // Format of the authorization argument passed to TransactionDataService by both send
        // paths.
        return "Bearer $token"
    }

    /**
     * Returns the first PeopleEntities row whose NUMBER column equals the given number. It returns
     * null for a null number or when nothing matches.
     */
    fun findPeopleEntity(number: String?): PeopleEntities? {
        if (number == null) return null
        val entities = SugarRecord.find(PeopleEntities::class.java, "NUMBER = ?", number)
        return if (entities != null && entities.size > 0) entities[0] else null
    }

    @JvmStatic
    fun buildTransactionKey(transaction: TransactionHistory): String? {
        return try {
            val sm = SettingManager.getInstance()
            sm.secondaryPassword.hashCode().toString() +
                    transaction.balance.toString() +
                    transaction.amount.toString() +
                    (transaction.date / 60000).toString()
        } catch (e: Exception) {
            null
        }
    }

    @JvmStatic
    fun bindTransactionView(context: Context, imageView: ImageView, titleView: TextView,
                            descriptionView: TextView, transactionHistory: TransactionHistory, isVerbose: Boolean) {
        when (transactionHistory.typeId) {
            1, 11 -> {
                loadTransferImage(context, imageView, transactionHistory)
                bindTransferTitle(titleView, transactionHistory)
                bindTransferDescription(descriptionView, transactionHistory, isVerbose)
            }
            2, 8 -> {
                loadChargeImage(context, imageView, transactionHistory)
                bindChargeTitle(titleView, transactionHistory)
                bindChargeDescription(descriptionView, transactionHistory, isVerbose)
            }
            3 -> {
                loadBillImage(context, imageView, transactionHistory)
                bindBillTitle(titleView, transactionHistory)
                bindBillDescription(descriptionView, transactionHistory, isVerbose)
            }
            4 -> {
                loadDonateImage(context, imageView, transactionHistory)
                bindDonateTitle(titleView, transactionHistory)
                bindDonateDescription(descriptionView, transactionHistory, isVerbose)
            }
            5 -> {
                loadLoanImage(context, imageView, transactionHistory)
                bindLoanTitle(titleView, transactionHistory)
                bindLoanDescription(descriptionView, transactionHistory, isVerbose)
            }
            6 -> {
                loadShopImage(context, imageView, transactionHistory)
                bindShopTitle(titleView, transactionHistory)
                bindShopDescription(descriptionView, transactionHistory, isVerbose)
            }
            7 -> {
                loadInternetImage(context, imageView, transactionHistory)
                bindInternetTitle(titleView, transactionHistory)
                bindInternetDescription(descriptionView, transactionHistory, isVerbose)
            }
            9 -> {
                loadWithdrawalImage(context, imageView, transactionHistory)
                bindWithdrawalTitle(titleView, transactionHistory)
                bindWithdrawalDescription(descriptionView, transactionHistory, isVerbose)
            }
            10 -> {
                loadDepositImage(context, imageView, transactionHistory)
                bindDepositTitle(titleView, transactionHistory)
                bindDepositDescription(descriptionView, transactionHistory, isVerbose)
            }
            12 -> {
                loadPayboomImage(context, imageView, transactionHistory)
                bindPayboomTitle(titleView, transactionHistory)
                bindPayboomDescription(descriptionView, transactionHistory, isVerbose)
            }
            13 -> {
                loadFeeImage(context, imageView, transactionHistory)
                bindFeeTitle(titleView, transactionHistory)
                bindFeeDescription(descriptionView, transactionHistory, isVerbose)
            }
        }
    }

    @JvmStatic
    fun getTransactionDescription(transactionHistory: TransactionHistory): String {
        when (transactionHistory.typeId) {
            1, 11 -> return buildTransferDescription(transactionHistory)
            2, 8 -> return buildChargeDescription(transactionHistory)
            3 -> return buildBillDescription(transactionHistory)
            4 -> return buildDonateDescription(transactionHistory)
            5 -> return buildLoanDescription(transactionHistory)
            6 -> return buildShopDescription(transactionHistory)
            7 -> return buildInternetDescription(transactionHistory)
            9 -> return buildWithdrawalDescription(transactionHistory)
            10 -> return buildDepositDescription(transactionHistory)
            12 -> return buildPayboomDescription(transactionHistory)
            13 -> return buildFeeDescription(transactionHistory)
            else -> return ""
        }
    }

    /**
     * Gift purchases, detected by store name matching either gift enum name or containing the
     * localized gift word, get the gift_to string plus a space as prefix. Other records use the
     * store name itself as the prefix.
     */
    fun getPayboomPrefix(transactionHistory: TransactionHistory): String {
        return if (transactionHistory.payboomStoreName == PayboomTransactionType.gift.name ||
            transactionHistory.payboomStoreName == PayboomTransactionType.GIFT_FLUTTER.name ||
            transactionHistory.payboomStoreName.contains(
                MBankApplication.appContext.resources.getString(R.string.gift))
        ) {
            MBankApplication.appContext.resources.getString(R.string.gift_to) + " "
        } else {
            transactionHistory.payboomStoreName
        }
    }

    @JvmStatic
    fun isSourceOnly(sourceNum: String?, destNum: String?): Boolean {
        return !TextUtils.isEmpty(sourceNum)
                && TextUtils.isEmpty(destNum)
    }

    @JvmStatic
    fun findMatchingTransaction(transactionDate: Long, transactionBalance: Long,
                                transactionAmount: Long, sourceType: AccountType?,
                                transactionSourceNum: String?, destType: AccountType?,
                                transactionDestNum: String?, trackId: String?): TransactionHistory? {

        var transactionSourceNrb = transactionSourceNum
        var transactionDestNrb = transactionDestNum
        // 120000 ms is two minutes, so a date of 1,000,000 searches rows dated 880,000 through
        // 1,120,000 inclusive.
        val maxTimeDiff: Long = 120000
        val startTime = transactionDate - maxTimeDiff
        val endTime = transactionDate + maxTimeDiff
        var whereCondition: String
        var whereParams: Array<String?>
        // Negative amounts are outgoing and are matched on the source account. Zero and positive
        // amounts go to the destination branch.
        if (transactionAmount < 0) {
            //sourceNrb
            if (transactionSourceNum != null) {
                // Pulls the first account-like run of digit groups, with optional '-' or '.'
                // separators, out of free text. For "x 12-34-5678-9" the match is "12-34-5678-9".
                // Without a match the raw text is kept.
                val regex = "[0-9]{1,4}[-.]?[0-9]{1,4}[-.]?[0-9]{4,12}[-.]?[0-9]{1,4}"
                val matcher = regex.toPattern().matcher(transactionSourceNum)
                if (matcher.find()) {
                    transactionSourceNrb = matcher.group()
                }
            }
            var sourceNumber = transactionSourceNrb
            var querySourceNumber: String? = null
            if (sourceType != null) {
                var computedSourceType: AccountType? = sourceType
                // UNKNOWN and DEPOSIT types are re-detected from the number itself, so a DEPOSIT
                // hint can become CARD.
                if (sourceType == AccountType.UNKNOWN || sourceType == AccountType.DEPOSIT) {
                    computedSourceType = AccountType.getAccountType(transactionSourceNrb)
                }
                // For a card, the linked deposit number is also tried, along with the same
                // one-character escape prefixed to it. If no deposit is linked, the escaped
                // variant is set by the fallback below.
                if (computedSourceType == AccountType.CARD) {
                    sourceNumber = TransactionRepository.getInstance().getDepositNumberByPan(transactionSourceNrb)
                    if (sourceNumber != null) {
                        querySourceNumber = "\u200e$sourceNumber"
                    }
                } else if (computedSourceType == AccountType.DEPOSIT) {
                    // For a deposit, sourceNumber becomes the linked PAN, while the escaped
                    // variant keeps the deposit number itself.
                    sourceNumber = TransactionRepository.getInstance().getPanByDepositNumber(transactionSourceNrb)
                    if (transactionSourceNrb != null) {
                        querySourceNumber = "\u200e" + transactionSourceNrb
                    }
                }
            }
            if (querySourceNumber == null) {
                // Default escaped variant is the extracted number with the same prefix, or "" when
                // there is no number.
                querySourceNumber = if (transactionSourceNrb != null) "\u200e" + transactionSourceNrb else ""
            }
            val sourceNrb = sourceNumber ?: ""
            val sourcePan = transactionSourceNrb ?: ""
            // A zero balance is treated as unknown and drops the balance filter entirely.
            // Otherwise rows with that balance or with balance 0 both match.
            val hasBalance = transactionBalance != 0L
            // SOURCE_NUM matches by prefix on the extracted number, or exactly on the mapped
            // number or the escaped variant. Rows with an empty or null SOURCE_NUM match as well.
            // With no number at all the LIKE pattern is just "%".
            whereCondition = "(SOURCE_NUM LIKE ? OR " +
                    "SOURCE_NUM=? OR " +
                    "SOURCE_NUM=? OR " +
                    "SOURCE_NUM=''" +
                    " OR SOURCE_NUM IS NULL) AND " +
                    (if (hasBalance) "BALANCE IN (?, ?) AND " else "") +
                    "AMOUNT=? AND " +
                    "DATE BETWEEN ? AND ?"

            // Parameter order must follow the placeholders: LIKE prefix, mapped number, escaped
            // number, then balance and "0" only when hasBalance, then amount, start and end.
            whereParams = if (hasBalance)
                arrayOf("$sourcePan%", sourceNrb, querySourceNumber, transactionBalance.toString(), "0", transactionAmount.toString(), startTime.toString(), endTime.toString())
            else
                arrayOf("$sourcePan%", sourceNrb, querySourceNumber, transactionAmount.toString(), startTime.toString(), endTime.toString())
        } else {
            //destNrb
            whereCondition = "BALANCE IN (?, ?) AND AMOUNT=? AND DATE BETWEEN ? AND ?"
            // The destination side uses the same extraction and type re-detection as the source
            // side. Here the balance filter is always present, so a zero balance matches only rows
            // with balance 0.
            if (transactionDestNum != null) {
                val regex = "[0-9]{1,4}[-.]?[0-9]{1,4}[-.]?[0-9]{4,12}[-.]?[0-9]{1,4}"
                val matcher = regex.toPattern().matcher(transactionDestNum)
                if (matcher.find()) {
                    transactionDestNrb = matcher.group()
                }
            }
            var destNumber = transactionDestNrb
            var queryDestNumber: String? = null
            if (destType != null) {
                var computedDestType: AccountType? = destType
                if (destType == AccountType.UNKNOWN || destType == AccountType.DEPOSIT) {
                    computedDestType = AccountType.getAccountType(transactionDestNrb)
                }
                if (computedDestType == AccountType.CARD) {
                    destNumber = TransactionRepository.getInstance().getDepositNumberByPan(transactionDestNrb)
                    if (destNumber != null) {
                        queryDestNumber = "\u200e$destNumber"
                    }
                } else if (computedDestType == AccountType.DEPOSIT) {
                    destNumber = TransactionRepository.getInstance().getPanByDepositNumber(transactionDestNrb)
                    if (transactionDestNrb != null) {
                        queryDestNumber = "\u200e" + transactionDestNrb
                    }
                }
            }
            if (queryDestNumber == null) {
                queryDestNumber = if (transactionDestNrb != null) "\u200e" + transactionDestNrb else ""
            }
            val destNrb = destNumber ?: ""
            val destPan = transactionDestNrb ?: ""
            // With a destination number, rows qualify either by TARGET equal to one of its three
            // spellings, or, when TARGET is null or empty, by SOURCE_NUM matching the same
            // spellings.
            if (destPan.isNotEmpty()) {
                whereCondition = "((TARGET IS NOT NULL AND (TARGET=? OR TARGET=? OR TARGET=?)) OR " +
                        "((TARGET IS NULL OR TARGET='') AND (SOURCE_NUM LIKE ? OR SOURCE_NUM=? OR SOURCE_NUM=?))) AND " +
                        "BALANCE IN (?, ?) AND AMOUNT=? AND DATE BETWEEN ? AND ?"
                // Eleven parameters in placeholder order: three TARGET values, three SOURCE_NUM
                // values, then balance, "0", amount, start and end.
                whereParams = arrayOf(destPan, destNrb, queryDestNumber, "$destPan%", destNrb, queryDestNumber,
                    transactionBalance.toString(), "0", transactionAmount.toString(),
                    startTime.toString(), endTime.toString())
            } else {
                // With no destination number only balance, amount and date constrain the rows, so
                // any transaction in the window can match.
                whereParams = arrayOf(transactionBalance.toString(), "0", transactionAmount.toString(),
                    startTime.toString(), endTime.toString())
            }
        }

        val queryBuilder = DatabaseQuery2.from(TransactionHistory::class.java)
        queryBuilder.whereArgs(whereCondition, whereParams)
        val dbResults = queryBuilder.list()
        val queryResults = ArrayList<TransactionHistory>()
        for (dbResult in dbResults) {
            val transaction = dbResult as TransactionHistory
            val itemTrackId = transaction.referenceNumber
            // A row is kept when either reference number is missing or one contains the other.
            // trackId "98765" keeps a row with reference "765" and drops one with "111".
            if (trackId.isNullOrEmpty() || itemTrackId.isNullOrEmpty() ||
                trackId.contains(itemTrackId) ||
                itemTrackId.contains(trackId)
            ) {
                queryResults.add(transaction)
            }
        }
        // One surviving row is returned without the balance check.
        if (queryResults.size == 1) return queryResults.first()
        val it = queryResults.iterator()
        while (it.hasNext()) {
            val result = it.next()
            // Among several rows, the first whose stored balance equals the statement balance
            // wins. Rows matched through the "0" alternative are only taken by the fallback below.
            if (result.balance == transactionBalance) {
                return result
            }
        }
        // First row in query order, or null when nothing survived the filters.
        return queryResults.firstOrNull()
    }

    /**
     * Shows the first non-empty value of targetName, terminalName, category (verbose only) and
     * subTitle. The view is hidden when nothing remains.
     */
    fun bindWithdrawalDescription(view: TextView, withdrawal: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!TextUtils.isEmpty(withdrawal.targetName)) {
            description = withdrawal.targetName
        } else if (!TextUtils.isEmpty(withdrawal.terminalName)) {
            description = withdrawal.terminalName
        } else if (isVerbose && !TextUtils.isEmpty(withdrawal.category)) {
            description = withdrawal.category
        } else if (!TextUtils.isEmpty(withdrawal.subTitle)) {
            description = withdrawal.subTitle
        }
        // In verbose mode the note is appended with " - ", so "ATM" with note "rent" becomes "ATM
        // - rent", and a lone note stands by itself.
        if (isVerbose && !TextUtils.isEmpty(withdrawal.note)) {
            description = if (TextUtils.isEmpty(description)) withdrawal.note else "$description - ${withdrawal.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Priority is targetName, then the name paired with the target number by
     * findPeopleByNumberPart, then loanOwner, category (verbose only), loanNumber and subTitle.
     * The second branch also requires peopleName to be non-empty and queries the repository twice.
     * Its displayed text is the pair's second value cast to String.
     */
    fun bindLoanDescription(view: TextView, loan: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!TextUtils.isEmpty(loan.targetName)) {
            description = loan.targetName
        } else if (!TextUtils.isEmpty(loan.target) && TransactionRepository.getInstance().findPeopleByNumberPart(loan.target) != null && !TextUtils.isEmpty(loan.peopleName)) {
            description = TransactionRepository.getInstance().findPeopleByNumberPart(loan.target)!!.second as String
        } else if (!TextUtils.isEmpty(loan.loanOwner)) {
            description = loan.loanOwner
        } else if (isVerbose && !TextUtils.isEmpty(loan.category)) {
            description = loan.category
        } else if (!TextUtils.isEmpty(loan.loanNumber)) {
            description = loan.loanNumber
        } else if (!TextUtils.isEmpty(loan.subTitle)) {
            description = loan.subTitle
        }
        if (isVerbose && !TextUtils.isEmpty(loan.note)) {
            description = if (TextUtils.isEmpty(description)) loan.note else "$description - ${loan.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Priority is targetName, target, package traffic, package name, category (verbose only), then
     * subTitle. The note is appended in verbose mode.
     */
    fun bindInternetDescription(view: TextView, internet: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!TextUtils.isEmpty(internet.targetName)) {
            description = internet.targetName
        } else if (!TextUtils.isEmpty(internet.target)) {
            description = internet.target
        } else if (!TextUtils.isEmpty(internet.internetPackageTraffic)) {
            description = internet.internetPackageTraffic
        } else if (!TextUtils.isEmpty(internet.internetPackageName)) {
            description = internet.internetPackageName
        } else if (isVerbose && !TextUtils.isEmpty(internet.category)) {
            description = internet.category
        } else if (!TextUtils.isEmpty(internet.subTitle)) {
            description = internet.subTitle
        }
        if (isVerbose && !TextUtils.isEmpty(internet.note)) {
            description = if (TextUtils.isEmpty(description)) internet.note else "$description - ${internet.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    fun bindWithdrawalTitle(view: TextView, transactionHistory: TransactionHistory) {
        view.text = transactionHistory.title
    }

    /**
     * Matches either the reference_number fragment inside the stored DATA text or an exact
     * TRACK_ID. For trackId "765" the DATA pattern is %reference_number":"765%. It returns the
     * first row or null.
     */
    fun findByReferenceNumber(trackId: String): TransactionHistory? {
        val condition = "DATA LIKE ? OR TRACK_ID=?"
        val rawRecords = DatabaseQuery2.from(TransactionHistory::class.java)
        rawRecords.whereArgs(condition, arrayOf("%reference_number\":\"$trackId%", trackId))
        return rawRecords.first()
    }

    @JvmStatic
    fun fromStatementBean(beanClient: StatementBeanClient, depositNumber: String): TransactionHistory {
        val pi = beanClient.notificationModel
        val typeId = resolveStatementTransactionType(beanClient, depositNumber)
        val builder: TransactionHistory.TransactionBuilder
        if (pi != null) {
            // Positive transferAmount marks the line as incoming, and the statement's
            // referenceNumber is passed as the reference for builder types that take one.
            builder = buildTransactionBuilder(beanClient.notificationModel, typeId,
                isDeposit = beanClient.transferAmount!! > 0, trackId = beanClient.referenceNumber)
        } else {
            if (beanClient.transferAmount!! > 0) { // deposit
                builder = TransactionHistory.DepositTransactionBuilder().peopleId(People.NO_PERSON_ID)
            } else {
                builder = TransactionHistory.WithdrawTransactionBuilder().peopleId(People.NO_PERSON_ID)
            }
        }
        // Balance, date and amount treat 0 like null, so statement values replace unset or zero
        // notification values. The statement field must then be non-null or !! throws.
        if (builder.getBalance() == null || builder.getBalance() == 0L) {
            builder.balance<TransactionHistory.TransactionBuilder>(beanClient.balance!!)
        }
        if (builder.getDate() == null || builder.getDate() == 0L) {
            builder.date<TransactionHistory.TransactionBuilder>(beanClient.date!!.toLong())
        }
        if (builder.getTransactionDescription() == null) {
            builder.transactionDescription<TransactionHistory.TransactionBuilder>(beanClient.description)
        }
        if (builder.getAmount() == null || builder.getAmount() == 0L) {
            builder.amount<TransactionHistory.TransactionBuilder>(beanClient.transferAmount!!)
        }
        if (builder.getSourceType() == null) {
            builder.sourceType<TransactionHistory.TransactionBuilder>(AccountType.DEPOSIT.code)
        }
        if (builder.getTrackId() == null) {
            // The statement's referenceNumber is preferred. When it is empty, the notification's
            // refNum is used, which may also be null.
            builder.trackId<TransactionHistory.TransactionBuilder>(if (!TextUtils.isEmpty(beanClient.referenceNumber)) beanClient.referenceNumber else pi?.refNum)
        }
        if (builder.getStatus() == null) {
            builder.status<TransactionHistory.TransactionBuilder>(TransactionStatus.DONE)
        }
        if (builder.getNote() == null) {
            builder.note<TransactionHistory.TransactionBuilder>("")
        }
        // Incoming records get the statement's account as target, and every other builder type
        // gets it as source. In both cases an existing value from the notification is kept.
        if (builder is TransactionHistory.DepositTransactionBuilder) {
            if (builder.getTarget() == null) {
                builder.target(depositNumber)
            }
        } else {
            if (builder.getSource() == null) {
                builder.source<TransactionHistory.TransactionBuilder>(depositNumber)
            }
        }
        return builder.build()
    }

    @JvmStatic
    fun fromCardStatement(beanClient: CardStatementResponse.StatementBeanClient, cardNumber: String): TransactionHistory {
        val pi = beanClient.notificationModel
        val typeId = resolveCardTransactionType(beanClient, cardNumber)
        val builder: TransactionHistory.TransactionBuilder
        if (pi != null) {
            builder = buildTransactionBuilder(pi, typeId, isDeposit = beanClient.amount!! > 0, trackId = pi.refNum)
        } else {
            if (beanClient.amount!! > 0) { // deposit
                builder = TransactionHistory.DepositTransactionBuilder().peopleId(People.NO_PERSON_ID)
            } else {
                builder = TransactionHistory.WithdrawTransactionBuilder().peopleId(People.NO_PERSON_ID)
            }
        }
        if (builder.getBalance() == null || builder.getBalance() == 0L) {
            builder.balance<TransactionHistory.TransactionBuilder>(beanClient.balance!!)
        }
        if (builder.getDate() == null || builder.getDate() == 0L) {
            builder.date<TransactionHistory.TransactionBuilder>(beanClient.date!!.toLong())
        }
        if (builder.getTransactionDescription() == null) {
            builder.transactionDescription<TransactionHistory.TransactionBuilder>(beanClient.description)
        }
        if (builder.getAmount() == null || builder.getAmount() == 0L) {
            builder.amount<TransactionHistory.TransactionBuilder>(beanClient.amount!!)
        }
        if (builder.getSourceType() == null) {
            builder.sourceType<TransactionHistory.TransactionBuilder>(AccountType.DEPOSIT.code)
        }
        if (builder.getTrackId() == null) {
            builder.trackId<TransactionHistory.TransactionBuilder>(pi?.refNum)
        }
        if (builder.getStatus() == null) {
            builder.status<TransactionHistory.TransactionBuilder>(TransactionStatus.DONE)
        }
        if (builder.getNote() == null) {
            builder.note<TransactionHistory.TransactionBuilder>("")
        }
        if (builder is TransactionHistory.DepositTransactionBuilder) { // deposit
            if (builder.getTarget() == null) {
                builder.target(cardNumber)
            }
        } else {
            if (builder.getSource() == null) {
                builder.source<TransactionHistory.TransactionBuilder>(cardNumber)
            }
        }
        return builder.build()
    }

    /**
     * Fallback builder used when no type is known, or for a type id buildTransactionBuilder does
     * not handle. It chooses deposit or withdrawal by isDeposit, with no person, and copies the
     * target number, type and name from the notification when present.
     */
    fun buildBasicBuilder(pi: AdaNotificationReceiver.PushData?, isDeposit: Boolean): TransactionHistory.TransactionBuilder {
        val builder: TransactionHistory.TransactionBuilder
        if (isDeposit) {
            builder = TransactionHistory.DepositTransactionBuilder().peopleId(People.NO_PERSON_ID).target(pi?.targetNum).
                targetType(pi?.targetType).targetName(pi?.targetName)
        } else {
            builder = TransactionHistory.WithdrawTransactionBuilder().peopleId(People.NO_PERSON_ID).target(pi?.targetNum).
                targetType(pi?.targetType).targetName(pi?.targetName)
        }
        return builder
    }

    @JvmStatic
    fun fetchSourceName(history: TransactionHistory, listener: UpdateNotifier.Listener?) {
        val sourceType = history.sourceType
        if (sourceType == AccountType.UNKNOWN) return
        val service = ApiClient3.getInstance().createService(ApiService::class.java)!!
        service.getOwner(buildOwnerRequest(sourceType.code, history.sourceNum)).enqueue(object : Callback<OwnerResponse> {
            override fun onResponse(call: Call<OwnerResponse>, response: Response<OwnerResponse>) {
                if (response.isSuccessful) {
                    val ownerResponse = response.body()
                    if (ownerResponse != null && ownerResponse.name != null) {
                        history.sourceName = ownerResponse.name.trim()
                        history.completed()
                        listener?.onUpdated()
                    }
                }
            }

            override fun onFailure(call: Call<OwnerResponse>, t: Throwable) {}
        })
    }

    /**
     * Builds the SSO user from the stored nickname, with first and last names from string
     * resources as defaults.
     */
    fun createSsoUser(context: Context, phoneNumber: String, userIdentifier: String): User {
        val userNickname = SettingManager.getInstance().username
        var firstName = context.getString(R.string.tp_first_name)
        var lastName = context.getString(R.string.tp_last_name)
        try {
            // nickname is "first last"; only the first space separates the parts
            val nameParts = Regex(" ").split(userNickname, 2).toTypedArray()
            // "A B C" gives first name "A" and last name "B C". A nickname without a space, or any
            // exception while splitting, keeps both defaults.
            if (nameParts.size >= 2) {
                firstName = nameParts[0]
                lastName = nameParts[1]
            }
        } catch (e: Exception) {
        }
        return User(phoneNumber, firstName, lastName, userIdentifier)
    }

    /**
     * Copies the fields sent for enrichment. uuid is the key from buildTransactionKey that
     * applyResponses later uses to find the record again, and uniqueKey goes inside the type
     * container.
     */
    fun toRequestModel(history: TransactionHistory, uuid: String,
                       uniqueKey: String?, enrichType: EnrichType): TransactionDataRequestModel {
        val requestModel = TransactionDataRequestModel()
        val typeContainer = requestModel.TypeContainer()
        typeContainer.typeId = history.typeId
        typeContainer.uniqueKey = uniqueKey
        requestModel.typeContainer = typeContainer
        requestModel.amount = history.amount
        requestModel.time = history.date
        requestModel.uuid = uuid
        requestModel.terminalName = history.terminalName
        // Coordinates are narrowed from Double to Float for the request and widened back in
        // applyResponseModel, so precision beyond Float is lost in the round trip.
        requestModel.transactionLat = history.terminalLatitude?.toFloat()
        requestModel.transactionLong = history.terminalLongitude?.toFloat()
        requestModel.category = history.category
        requestModel.enrichType = enrichType
        // Tags are read from TransactionTagRepository by the record's id at the time the request
        // is built.
        requestModel.tags = TransactionTagRepository.instance.getTagList(history.id)
        requestModel.note = history.note
        return requestModel
    }

    /**
     * Marks the record as sent at the current time and copies the enrichment back, then calls
     * completed(). A null model leaves the record untouched.
     */
    fun applyResponseModel(history: TransactionHistory, model: TransactionDataResponseModel?) {
        if (model != null) {
            history.setSent(true)
            history.setSentTime(System.currentTimeMillis())
            // Category, terminal name, coordinates and tags are overwritten even when the server
            // sends null. The two image ids are replaced only by non-empty values.
            history.setCategory(model.category)
            if (!TextUtils.isEmpty(model.categoryImageId)) {
                history.setCategoryImageId(model.categoryImageId)
            }
            history.setTerminalName(model.terminalName)
            if (!TextUtils.isEmpty(model.terminalImageId)) {
                history.setTerminalImageId(model.terminalImageId)
            }
            history.setTerminalLatitude(model.transactionLat?.toDouble())
            history.setTerminalLongitude(model.transactionLong?.toDouble())
            history.setTags(model.tags?.toTypedArray())
            history.completed()
        }
    }

    /**
     * Withdrawal rows show the category image when an id exists; otherwise they show the
     * withdrawal drawable, which also serves as placeholder while loading.
     */
    fun loadWithdrawalImage(context: Context, imageView: ImageView, withdrawal: TransactionHistory) {
        val wrapper = ConfirmationHeader(R.drawable.category_withdrawal)
        wrapper.url = resolveImageUrl(withdrawal.categoryImageId)
        if (!TextUtils.isEmpty(wrapper.url)) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(imageView)
        } else {
            imageView.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * For each non-error response entry, finds the first record whose recomputed key equals the
     * entry's uuid. A match therefore needs the same secondary password, balance, amount and
     * minute as when the request was built. The cost grows with responses times records.
     */
    fun applyResponses(list: List<TransactionHistory>, model: TransactionsDataResponseModel?) {
        if (model != null) {
            for (responseModel in model.transactionDataRequestModelList) {
                if (responseModel.isErrorOccurred) continue
                for (item in list) {
                    // Records without a key cannot match any response and are skipped.
                    val transactionKey = buildTransactionKey(item) ?: continue
                    if (transactionKey == responseModel.uuid) {
                        applyResponseModel(item, responseModel)
                        // Stops at the first match, so when several records share a key only the
                        // earliest in the list is updated by that entry.
                        break
                    }
                }
            }
        }
    }

    /**
     * Last three characters plus the full string's hash code: "ABC12345" gives "345_" followed by
     * its hashCode. Strings shorter than three characters and null give null.
     */
    fun shortSuffixHash(trackId: String?): String? {
        return if (trackId != null && trackId.length >= 3) {
            trackId.substring(trackId.length - 3) + "_" + trackId.hashCode()
        } else null
    }

    /**
     * Returns the second '-'-separated part of targetName, so "X-Y-Z" gives "Y" and "X-" gives "".
     * No dash, an empty name or any exception gives "".
     */
    fun extractNameSuffix(item: TransactionHistory): String {
        try {
            return if (!TextUtils.isEmpty(item.targetName) && item.targetName.contains("-")) {
                item.targetName.split("-")[1]
            } else {
                ""
            }
        } catch (e: Exception) {
            return ""
        }

    }

    /**
     * True only for typeId 1 records whose target is detected as IBAN. An IBAN that fails
     * isValidIban counts, and a valid one counts when the value returned by getBankNameByIban ends
     * with "36". sendTransactionsBatch skips owner lookups for these records.
     */
    fun isLoanWithSpecialIban(item: TransactionHistory): Boolean {
        if (item.getTypeId() == 1) {
            if (!item.getTarget().isNullOrEmpty() && AccountType.getAccountType(item.getTarget()) === AccountType.IBAN) {
                if (MoneyFormatter.isValidIban(item.getTarget())) {
                    val iban = MoneyFormatter.extractIbanAccount(item.getTarget())
                    val bankCode = BankRegistry.getInstance().getBankNameByIban(iban)
                    if (bankCode?.endsWith("36") == true) {
                        return true
                    }
                } else {
                    return true
                }
            }
        }
        return false
    }

    /**
     * For a transfer (1) with a target but no names, or a deposit (10) with a source but no names,
     * looks up the owner once and copies it to every record in allItems with the same number and
     * type that still lacks names. The record itself meets the same test, so it is updated too.
     */
    fun propagateNames(item: TransactionHistory, allItems: ArrayList<TransactionHistory>) {
        if (item.getTypeId() == 1 && !item.getTarget().isNullOrEmpty() &&
            item.getPeopleName().isNullOrEmpty() && item.getTargetName().isNullOrEmpty()) {
            // fetchOwnerName runs a blocking network call, so this must not run on the main
            // thread.
            val ownerName = fetchOwnerName(buildOwnerRequest(item.getTargetType().code, item.getTarget()))
            if (!ownerName.isNullOrEmpty()) {
                // After the update the siblings no longer meet the empty-name test, so later
                // records with the same number make no further request.
                val samePeopleCards = ArrayList<TransactionHistory>()
                for (el in allItems) { // some sibling transfers may have unknown target owner
                    if (el.getTypeId() == 1 &&
                        el.getTarget() == item.getTarget() &&
                        el.getTargetType() === item.getTargetType() &&
                        el.getPeopleName().isNullOrEmpty() &&
                        el.getTargetName().isNullOrEmpty()) {
                        samePeopleCards.add(el)
                    }
                }
                for (el in samePeopleCards) {
                    el.setTargetName(ownerName)
                    el.completed()
                }
            }
        } else if (item.getTypeId() == 10 && !item.getSourceNum().isNullOrEmpty() &&
            item.getPeopleName().isNullOrEmpty() && item.getSourceName().isNullOrEmpty()) {
            // Same propagation for deposits, keyed by source number and source type and writing
            // sourceName instead of targetName.
            val ownerName = fetchOwnerName(buildOwnerRequest(item.getSourceType().code, item.getSourceNum()))
            if (!ownerName.isNullOrEmpty()) {
                val samePeopleCards = ArrayList<TransactionHistory>()
                for (el in allItems) { // some sibling deposits may have unknown source owner
                    if (el.getTypeId() == 10 &&
                        el.getSourceNum() == item.getSourceNum() &&
                        el.getSourceType() === item.getSourceType() &&
                        el.getPeopleName().isNullOrEmpty() &&
                        el.getSourceName().isNullOrEmpty()) {
                        samePeopleCards.add(el)
                    }
                }
                for (el in samePeopleCards) {
                    el.setSourceName(ownerName)
                    el.completed()
                }
            }
        }
    }

    /**
     * Builds "<typeId>_<suffix>" from the field that identifies the counterparty for each type,
     * such as the bill id, target, terminal and PSP, loan number or source. Types 8 and 12 and any
     * other id get null. A null, "0" or empty suffix also yields null.
     */
    fun buildUniqueKey(item: TransactionHistory): String? {
        var suffix: String? = null

        when (item.getTypeId()) {

            3 -> {
                suffix = shortSuffixHash(item.getBillId())
            }

            // Target-based types: typeId 1 with target "ABC12345" gives "1_345_" plus the target's
            // hashCode.
            1, 11, 2, 4, 7 -> {
                suffix = shortSuffixHash(item.getTarget())
            }

            6 -> {
                // Shops need both PSP and terminal id; terminal "T1" with PSP "P" gives "6_T1&P",
                // with no hashing.
                if (item.getPsp().isNullOrEmpty() || item.getTerminalId().isNullOrEmpty()) {
                    suffix = null
                } else {
                    suffix = item.getTerminalId() + "&" + item.getPsp()
                }
            }

            5 -> {
                suffix = shortSuffixHash(item.getLoanNumber())
            }

            10 -> {
                // A deposit with a source but no target gets no key; otherwise the key comes from
                // the source number.
                if (isSourceOnly(item.getSourceNum(), item.getTarget())) {
                    suffix = null
                } else {
                    suffix = shortSuffixHash(item.getSourceNum())
                }
            }

            9, 13 -> {
                suffix = shortSuffixHash(item.getTarget())
            }

            else -> suffix = null
        }

        return if (suffix == null || "0" == suffix || "" == suffix) null
        else item.getTypeId().toString() + "_" + suffix
    }

    /**
     * CARD_SHETAB is sent as CARD, and an IBAN without the IR prefix gets it added, so "123"
     * becomes "IR123". The number is passed both as number and as pan.
     */
    fun buildOwnerRequest(typeId: Int, number: String): OwnerRequest {
        var typeId = typeId
        var number = number
        if (typeId == AccountType.CARD_SHETAB.code)
            typeId = AccountType.CARD.getCode()
        else if (typeId == AccountType.IBAN.code && !number.startsWith("IR"))
            number = "IR$number"
        val type = AccountType.getAccountType(typeId).name
        return OwnerRequest.newBuilder().type(type).number(number)
            .pan(number).build()
    }

    /**
     * Blocking lookup that returns the trimmed owner name. A null body, a null name or any
     * Throwable, network errors included, yields null.
     */
    fun fetchOwnerName(request: OwnerRequest): String? {
        try {
            ApiClient3.getInstance().createService(ApiService::class.java)!!.getOwner(request).execute().body()?.let {
                if(it.name==null){
                    return null
                }else {
                    return it.name!!.trim()
                }
            }
        } catch (e: Throwable) {
        }
        return null
    }

    fun bindLoanTitle(view: TextView, loan: TransactionHistory) {
        view.text = loan.title
    }

    /**
     * Mutates the given list, so callers must pass a copy when the original must keep its size.
     * The result has one model per remaining record, in list order.
     */
    fun toRequestModels(items: MutableList<TransactionHistory>): List<TransactionDataRequestModel> {
        // items without a transaction key cannot be sent
        items.removeAll { buildTransactionKey(it) == null }
        val models = ArrayList<TransactionDataRequestModel>(items.size)
        for (item in items) {
            val transactionKey = buildTransactionKey(item)
            val uniqueKey = buildUniqueKey(item)
            // The key is recomputed here; the removeAll above has already dropped records for
            // which it was null.
            val requestModel = toRequestModel(item, transactionKey!!, uniqueKey, EnrichType.ENRICH_TRANSACTION)
            models.add(requestModel)
        }
        return models
    }

    /**
     * Title, a separator escape and the formatted amount on the first line, then subTitle and note
     * on their own lines when present.
     */
    fun buildShopDescription(shop: TransactionHistory): String {
        var description = shop.title + "\u060c " + MoneyFormatter.format(shop.amount, false)
        if (!TextUtils.isEmpty(shop.subTitle)) {
            description += "\n" + shop.subTitle
        }
        if (!TextUtils.isEmpty(shop.note)) {
            description += "\n" + shop.note
        }
        return description
    }

    /**
     * Tries the store image first, then the category image, then the shopping drawable.
     */
    fun loadPayboomImage(context: Context, txImg: ImageView, payboom: TransactionHistory) {
        val wrapper = ConfirmationHeader(R.drawable.category_shopping)
        wrapper.url = payboom.payboomStoreImageUrl
        if (!wrapper.hasUrl()) {
            wrapper.url = resolveImageUrl(payboom.categoryImageId)
        }
        if (wrapper.hasUrl()) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(txImg)
        } else {
            txImg.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * Prefers the terminal's image over the category image; both fall back to the shopping
     * drawable.
     */
    fun loadShopImage(context: Context, imageView: ImageView, shop: TransactionHistory) {
        val wrapper = ConfirmationHeader(R.drawable.category_shopping)
        wrapper.url = resolveImageUrl(shop.terminalImageId)
        if(TextUtils.isEmpty(wrapper.url)){
            wrapper.url = resolveImageUrl(shop.categoryImageId)
        }
        if (!TextUtils.isEmpty(wrapper.url)) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(imageView)
        } else {
            imageView.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * Priority is targetName, category (verbose only), subTitle, then the note in verbose mode;
     * the view is hidden when empty.
     */
    fun bindFeeDescription(view: TextView, fee: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!TextUtils.isEmpty(fee.targetName)) {
            description = fee.targetName
        } else if (isVerbose && !TextUtils.isEmpty(fee.category)) {
            description = fee.category
        } else if (!TextUtils.isEmpty(fee.subTitle)) {
            description = fee.subTitle
        }
        if (isVerbose && !TextUtils.isEmpty(fee.note)) {
            description = if (TextUtils.isEmpty(description)) fee.note else "$description - ${fee.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Title and amount line, then subTitle behind "\n+" and the note on its own line.
     */
    fun buildWithdrawalDescription(withdrawal: TransactionHistory): String {
        var description = withdrawal.title + "\u060c " + MoneyFormatter.format(withdrawal.amount, false)
        if (!TextUtils.isEmpty(withdrawal.subTitle)) {
            description += "\n+" + withdrawal.subTitle
        }
        if (!TextUtils.isEmpty(withdrawal.note)) {
            description += "\n" + withdrawal.note
        }
        return description
    }

    /**
     * Tries the charity image before the category image; the donate drawable is both placeholder
     * and last fallback.
     */
    fun loadDonateImage(context: Context, txImg: ImageView, donate: TransactionHistory) {
        val wrapper = ConfirmationHeader(R.drawable.category_donate)
        wrapper.url = donate.charityImageUrl
        if (!wrapper.hasUrl()) {
            wrapper.url = resolveImageUrl(donate.categoryImageId)
        }
        if (wrapper.hasUrl()) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(txImg)
        } else {
            txImg.setImageResource(wrapper.placeholder)
        }
    }

    fun loadLoanImage(context: Context, txImg: ImageView, loan: TransactionHistory) {
        val wrapper = ConfirmationHeader(R.drawable.category_loan)
        wrapper.url = resolveImageUrl(loan.categoryImageId)
        if (!TextUtils.isEmpty(wrapper.url)) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(txImg)
        } else {
            txImg.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * Uses the stored bill's number when BillRepository knows the billId, otherwise the inquiry
     * number, otherwise the billId itself. A trailing space is always appended.
     */
    fun getBillTitle(bill: TransactionHistory): String {
        val res = BillRepository.getInstance().findById(bill.getBillId())
        return (if (res == null) (if (!TextUtils.isEmpty(bill.getBillInquiryNumber()))
            bill.getBillInquiryNumber()
        else
            bill.getBillId()) else res.getBillNumber()) + " "
    }

    /**
     * Uses the type of a local record with the notification's refNum if one exists. Otherwise it
     * uses the type of the record found by buildCardTransaction, or null when none matches.
     */
    fun resolveCardTransactionType(sb: CardStatementResponse.StatementBeanClient, accountNumber: String?): Int? {
        val pi = sb.notificationModel
        val trackId: String? = pi?.refNum
        if (!trackId.isNullOrEmpty()) {
            val originalIt = findByReferenceNumber(trackId)
            if (originalIt != null) {
                return originalIt.getTypeId()
            }
        }
        val dataBuilt = buildCardTransaction(sb, accountNumber)
        return dataBuilt?.getTypeId()
    }

    /**
     * Priority is targetName, target, category (verbose only), subTitle, then the note in verbose
     * mode.
     */
    fun bindChargeDescription(view: TextView, charge: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!TextUtils.isEmpty(charge.targetName)) {
            description = charge.targetName
        } else if (!TextUtils.isEmpty(charge.target)) {
            description = charge.target
        } else if (isVerbose && !TextUtils.isEmpty(charge.category)) {
            description = charge.category
        } else if (!TextUtils.isEmpty(charge.subTitle)) {
            description = charge.subTitle
        }
        if (isVerbose && !TextUtils.isEmpty(charge.note)) {
            description = if (TextUtils.isEmpty(description)) charge.note else "$description - ${charge.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Amount line followed by optional recipient name, subTitle behind "+", and note lines.
     */
    fun buildDonateDescription(donate: TransactionHistory): String {
        var description = donate.title + "\u060c " + MoneyFormatter.format(donate.amount, false)
        if (!TextUtils.isEmpty(donate.targetName)) {
            description += "\n" + donate.targetName
        }
        if (!TextUtils.isEmpty(donate.subTitle)) {
            description += "\n+" + donate.subTitle
        }
        if (!TextUtils.isEmpty(donate.note)) {
            description += "\n" + donate.note
        }
        return description
    }

    fun loadFeeImage(context: Context, txImg: ImageView, fee: TransactionHistory) {
        val wrapper = ConfirmationHeader(R.drawable.category_fee)
        wrapper.url = resolveImageUrl(fee.categoryImageId)
        if (!TextUtils.isEmpty(wrapper.url)) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(txImg)
        } else {
            txImg.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * A record tied to a known person shows the person's name with the targetName suffix and bank
     * name, or targetName and bank name when the person has no name. A missing People row makes
     * people!! throw, which is caught and leaves the description empty.
     */
    fun bindTransferDescription(view: TextView, transfer: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!transfer.isNewPeople) {
            try {
                val people = SugarRecord.findById(People::class.java, transfer.getPeopleId())
                val bankName = BankRegistry.getInstance().getAccountBankName(transfer.getTargetType(), transfer.getTarget())
                val shortPart = extractNameSuffix(transfer)
                description = if (!TextUtils.isEmpty(people!!.name)) {
                    people.name +
                            (if (TextUtils.isEmpty(shortPart)) "" else " - $shortPart") +
                            if (TextUtils.isEmpty(bankName)) "" else " - $bankName"
                } else {
                    (if (!TextUtils.isEmpty(transfer.targetName)) transfer.targetName else "") +
                            if (TextUtils.isEmpty(bankName)) "" else " - $bankName"
                }
            } catch (e: Exception) {
            }

        } else {
            // New people show targetName with bank name, else category in verbose mode, else
            // subTitle.
            if (!TextUtils.isEmpty(transfer.targetName)) {
                val bankName = BankRegistry.getInstance().getAccountBankName(transfer.getTargetType(), transfer.getTarget())
                description = transfer.targetName +
                        if (TextUtils.isEmpty(bankName)) "" else " - $bankName"
            } else if (isVerbose && !TextUtils.isEmpty(transfer.category)) {
                description = transfer.category
            } else if (!TextUtils.isEmpty(transfer.subTitle)) {
                description = transfer.subTitle
            }
        }
        if (isVerbose && !TextUtils.isEmpty(transfer.note)) {
            description = if (TextUtils.isEmpty(description)) transfer.note else "$description - ${transfer.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            // The final text goes through MoneyFormatter.toDisplayText, unlike the other
            // description binders that set it directly.
            view.text = MoneyFormatter.toDisplayText(description)
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    fun bindTransferTitle(view: TextView, transfer: TransactionHistory) {
        view.text = transfer.title
    }

    /**
     * A known person's image is tried first, then the category image. On a load error
     * CategoryImageLoader retries with the category image before the placeholder.
     */
    fun loadDepositImage(context: Context, imageView: ImageView, deposit: TransactionHistory) {
        val wrapper = ConfirmationHeader(R.drawable.category_deposit)
        if (!deposit.isNewPeople) {
            val people = SugarRecord.findById(People::class.java, deposit.getPeopleId())
            if (people != null) {
                wrapper.url = people.image
            }
        }
        if (!wrapper.hasUrl()) {
            wrapper.url = resolveImageUrl(deposit.categoryImageId)
        }
        if (wrapper.hasUrl()) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(imageView, CategoryImageLoader(deposit, wrapper, context, imageView))
        } else {
            imageView.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * Same person-then-category order as loadDepositImage, with the profile background drawable as
     * placeholder and CategoryIconLoader handling errors.
     */
    fun loadTransferImage(context: Context, imageView: ImageView, transfer: TransactionHistory) {
        val wrapper = ConfirmationHeader(R.drawable.profile_bg_white)
        if (!transfer.isNewPeople) {
            val people = SugarRecord.findById(People::class.java, transfer.getPeopleId())
            if (people != null) {
                wrapper.url = people.image
            }
        }
        if (!wrapper.hasUrl()) {
            wrapper.url = resolveImageUrl(transfer.categoryImageId)
        }
        if (wrapper.hasUrl()) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(imageView, CategoryIconLoader(transfer, wrapper, context, imageView))
        } else {
            imageView.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * The first line starts with the title when the source number is one of the user's account
     * cards, otherwise with a fixed escaped text, followed by the formatted amount.
     */
    fun buildTransferDescription(transfer: TransactionHistory): String {
        var description = (if (TransactionRepository.getInstance().hasAccountCard(transfer.getSourceNum())) transfer.title
        else
            "\u062f\u0631\u06cc\u0627\u0641\u062a \u0648\u062c\u0647") + "\u060c " + MoneyFormatter.format(transfer.amount, false)
        // Only when targetName exists is a line added, and it holds the part after the first dash
        // plus the bank name, not the full targetName. "Ann-Bob" with bank "K" gives "\nBob - K".
        if (!TextUtils.isEmpty(transfer.targetName)) {
            val bankName = BankRegistry.getInstance().getAccountBankName(transfer.getTargetType(), transfer.getTarget())
            val shortPart = extractNameSuffix(transfer)
            description +=
                (if (TextUtils.isEmpty(shortPart)) "\n" else "\n$shortPart") +
                if (TextUtils.isEmpty(bankName)) "" else " - $bankName"
        }
        if (!TextUtils.isEmpty(transfer.subTitle)) {
            description += "\n+" + transfer.subTitle
        }
        if (!TextUtils.isEmpty(transfer.note)) {
            description += "\n" + transfer.note
        }
        return description
    }

    /**
     * The placeholder comes from the operator. Only when it is the default internet drawable is
     * the category image tried, so known operators always show their own drawable.
     */
    fun loadInternetImage(context: Context, imageView: ImageView, internet: TransactionHistory) {
        val wrapper = ConfirmationHeader(ColorMapper.getInternetImageRes(internet.operator))
        if (wrapper.placeholder == R.drawable.internet_default) {
            wrapper.url = resolveImageUrl(internet.categoryImageId)
        }
        if (!TextUtils.isEmpty(wrapper.url)) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(imageView)
        } else {
            imageView.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * Amount line followed by the charged number, subTitle behind "+" and the note.
     */
    fun buildChargeDescription(charge: TransactionHistory): String {
        var description = charge.title + "\u060c " + MoneyFormatter.format(charge.amount, false)
        if (!TextUtils.isEmpty(charge.target)) {
            description += "\n" + charge.target
        }
        if (!TextUtils.isEmpty(charge.subTitle)) {
            description += "\n+" + charge.subTitle
        }
        if (!TextUtils.isEmpty(charge.note)) {
            description += "\n" + charge.note
        }
        return description
    }

    /**
     * Derives source and destination type and number from the card entry's notification and hands
     * them to findMatchingTransaction.
     */
    fun buildCardTransaction(sb: CardStatementResponse.StatementBeanClient,
                             accountSource: String?): TransactionHistory? {
        val pi = sb.notificationModel
        val sourceType: AccountType?
        val sourceTypeId = pi?.sourceType
        var sourceNum = sb.notificationModel?.sourceNum
        if (sourceTypeId != null) {
            sourceType = AccountType.getAccountType(sourceTypeId)
        } else if (!TextUtils.isEmpty(sourceNum)) {
            sourceType = AccountType.getAccountType(sourceNum)
        } else {
            // Without notification data the type is detected from the card number and that number
            // also becomes the source.
            sourceType = AccountType.getAccountType(accountSource)
            sourceNum = accountSource
        }
        sourceNum = if (TextUtils.isEmpty(sourceNum)) accountSource else sourceNum
        var destType: AccountType? = null
        val destTypeId = sb.notificationModel?.targetType
        val destNum = sb.notificationModel?.targetNum
        if (destTypeId != null) {
            destType = AccountType.getAccountType(destTypeId)
        } else if (!TextUtils.isEmpty(destNum)) {
            destType = AccountType.getAccountType(destNum)
        }
        // date, balance and amount must be non-null, since !! throws otherwise; the notification's
        // refNum narrows the match.
        return findMatchingTransaction(sb.date!!.toLong(), sb.balance!!, sb.amount!!,
            sourceType, sourceNum, destType, destNum, sb.notificationModel?.refNum)
    }

    /**
     * Same as buildCardTransaction, but with no notification source the type is fixed to DEPOSIT,
     * and the statement's own referenceNumber narrows the match.
     */
    fun buildStatementTransaction(sb: StatementBeanClient,
                                  accountSource: String?): TransactionHistory? {
        val pi = sb.notificationModel
        val sourceType: AccountType?
        val sourceTypeId = pi?.sourceType
        var sourceNum = sb.notificationModel?.sourceNum
        if (sourceTypeId != null) {
            sourceType = AccountType.getAccountType(sourceTypeId)
        } else if (!TextUtils.isEmpty(sourceNum)) {
            sourceType = AccountType.getAccountType(sourceNum)
        } else {
            sourceType = AccountType.DEPOSIT
            sourceNum = accountSource
        }
        sourceNum = if (TextUtils.isEmpty(sourceNum)) accountSource else sourceNum
        var destType: AccountType? = null
        val destTypeId = sb.notificationModel?.targetType
        val destNum = sb.notificationModel?.targetNum
        if (destTypeId != null) {
            destType = AccountType.getAccountType(destTypeId)
        } else if (!TextUtils.isEmpty(destNum)) {
            destType = AccountType.getAccountType(destNum)
        }
        return findMatchingTransaction(sb.date!!.toLong(), sb.balance!!, sb.transferAmount!!,
            sourceType, sourceNum, destType, destNum, sb.referenceNumber)
    }

    /**
     * A known person's row shows the person name, else sourceName, else targetName. A missing
     * People row throws at people!!, which is caught and leaves the description empty.
     */
    fun bindDepositDescription(view: TextView, deposit: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!deposit.isNewPeople) {
            try {
                val people = SugarRecord.findById(People::class.java, deposit.getPeopleId())
                description = (if (!TextUtils.isEmpty(people!!.name)) people.name else
                    (if (!TextUtils.isEmpty(deposit.sourceName)) deposit.sourceName else
                        if (!TextUtils.isEmpty(deposit.targetName)) deposit.targetName else ""
                        )
                ) +
                        if (TextUtils.isEmpty(description)) "" else " - $description"
            } catch (e: Exception) {
            }

        } else {
            // New people use sourceName, targetName, category (verbose only) and subTitle, in that
            // order.
            if (!TextUtils.isEmpty(deposit.sourceName)) {
                description = deposit.sourceName
            } else if (!TextUtils.isEmpty(deposit.targetName)) {
                description = deposit.targetName
            } else if (isVerbose && !TextUtils.isEmpty(deposit.category)) {
                description = deposit.category
            } else if (!TextUtils.isEmpty(deposit.subTitle)) {
                description = deposit.subTitle
            }
        }
        if (isVerbose && !TextUtils.isEmpty(deposit.note)) {
            description = if (TextUtils.isEmpty(description)) deposit.note else "$description - ${deposit.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    fun bindChargeTitle(view: TextView, charge: TransactionHistory) {
        view.text = charge.title
    }

    fun bindFeeTitle(view: TextView, fee: TransactionHistory) {
        view.text = fee.title
    }

    /**
     * Joins the pay string with the type name from TransactionTypeManager and trims, so an empty
     * type name leaves no trailing space.
     */
    fun bindBillTitle(view: TextView, bill: TransactionHistory) {
        val text = MBankApplication.appContext.getString(R.string.pay) + " " +
                TransactionTypeManager.getInstance().getTransactionName(bill.typeId)
        view.text = text.trim()
    }

    /**
     * Tries the statement's referenceNumber first, then the notification's refNum, and returns the
     * type of the first local record found. Failing both, it returns the type of the record found
     * by buildStatementTransaction, or null.
     */
    fun resolveStatementTransactionType(sb: StatementBeanClient, statementSource: String?): Int? {
        val trackId = sb.referenceNumber
        if (!TextUtils.isEmpty(trackId)) {
            val it = findByReferenceNumber(trackId!!)
            if (it != null)
                return it.getTypeId()
        }
        val pi = sb.notificationModel
        val refNum = pi?.refNum
        if (!TextUtils.isEmpty(refNum)) {
            val it = findByReferenceNumber(refNum!!)
            if (it != null)
                return it.getTypeId()
        }
        val dataBuilt = buildStatementTransaction(sb, statementSource)
        return dataBuilt?.getTypeId()
    }

    /**
     * The drawable comes from billId when set, else from billType. The category image is tried
     * only when that gives the default bill drawable.
     */
    fun loadBillImage(context: Context, imageView: ImageView, bill: TransactionHistory) {
        val wrapper = ConfirmationHeader(if (TextUtils.isEmpty(bill.getBillId()))
            BillIcons.getImageByType(bill.getBillType())
        else
            BillIcons.getImageById(bill.getBillId()))
        if (wrapper.placeholder == R.drawable.bill_default) {
            wrapper.url = resolveImageUrl(bill.categoryImageId)
        }
        if (!TextUtils.isEmpty(wrapper.url)) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(imageView)
        } else {
            imageView.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * Operator drawable first; the category image is tried only when the operator maps to the
     * default charge drawable.
     */
    fun loadChargeImage(context: Context, chargeImageView: ImageView, charge: TransactionHistory) {
        val wrapper = ConfirmationHeader(ColorMapper.getChargeImageRes(charge.operator))
        if (wrapper.placeholder == R.drawable.charge_default) {
            wrapper.url = resolveImageUrl(charge.categoryImageId)
        }
        if (!TextUtils.isEmpty(wrapper.url)) {
            val creator = Picasso.with(context).load(wrapper.url)
            creator.placeholder(wrapper.placeholder)
            creator.into(chargeImageView)
        } else {
            chargeImageView.setImageResource(wrapper.placeholder)
        }
    }

    /**
     * With a store name, the prefix from getPayboomPrefix is joined to the recipient name or
     * mobile. For non-gift stores that prefix is the store name itself, with no separator.
     * Otherwise priority is store name, targetName, terminalName, category (verbose only), then
     * subTitle.
     */
    fun bindPayboomDescription(view: TextView, payboom: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!TextUtils.isEmpty(payboom.payboomStoreName) && !TextUtils.isEmpty(payboom.targetName)) {
            description += getPayboomPrefix(payboom) +  payboom.targetName
        } else if (!TextUtils.isEmpty(payboom.payboomStoreName) && !TextUtils.isEmpty(payboom.payboomPeopleMobile)) {
            description += getPayboomPrefix(payboom) + payboom.payboomPeopleMobile
        } else if (!TextUtils.isEmpty(payboom.payboomStoreName)) {
            description = payboom.payboomStoreName
        } else if (!TextUtils.isEmpty(payboom.targetName)) {
            description = payboom.targetName
        } else if (!TextUtils.isEmpty(payboom.terminalName)) {
            description = payboom.terminalName
        } else if (isVerbose && !TextUtils.isEmpty(payboom.category)) {
            description = payboom.category
        } else if (!TextUtils.isEmpty(payboom.subTitle)) {
            description = payboom.subTitle
        }
        if (isVerbose && !TextUtils.isEmpty(payboom.note)) {
            description = if (TextUtils.isEmpty(description)) payboom.note else "$description - ${payboom.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    @JvmStatic
    fun resolveImageUrl(categoryImageId: String?): String? {
        return if (!TextUtils.isEmpty(categoryImageId)) {
            transactionServerUrl + categoryImageId
        } else {
            categoryImageId
        }
    }

    /**
     * Amount line followed by target, package traffic, package name, subTitle behind "+" and note,
     * each only when present.
     */
    fun buildInternetDescription(internet: TransactionHistory): String {
        var description = internet.title + "\u060c " + MoneyFormatter.format(internet.amount, false)
        if (!TextUtils.isEmpty(internet.target)) {
            description += "\n" + internet.target
        }
        if (!TextUtils.isEmpty(internet.internetPackageTraffic)) {
            description += "\n" + internet.internetPackageTraffic
        }
        if (!TextUtils.isEmpty(internet.internetPackageName)) {
            description += "\n" + internet.internetPackageName
        }
        if (!TextUtils.isEmpty(internet.subTitle)) {
            description += "\n+" + internet.subTitle
        }
        if (!TextUtils.isEmpty(internet.note)) {
            description += "\n" + internet.note
        }
        return description
    }

    /**
     * Amount line followed by loan owner, loan number, subTitle behind "+" and note, each only
     * when present.
     */
    fun buildLoanDescription(loan: TransactionHistory): String {
        var description = loan.title + "\u060c " + MoneyFormatter.format(loan.amount, false)
        if (!TextUtils.isEmpty(loan.loanOwner)) {
            description += "\n" + loan.loanOwner
        }
        if (!TextUtils.isEmpty(loan.loanNumber)) {
            description += "\n" + loan.loanNumber
        }
        if (!TextUtils.isEmpty(loan.subTitle)) {
            description += "\n+" + loan.subTitle
        }
        if (!TextUtils.isEmpty(loan.note)) {
            description += "\n" + loan.note
        }
        return description
    }

    fun bindDepositTitle(view: TextView, deposit: TransactionHistory) {
        view.text = deposit.title
    }

    /**
     * Priority is targetName, category (verbose only), subTitle, then the note in verbose mode.
     */
    fun bindDonateDescription(view: TextView, donate: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!TextUtils.isEmpty(donate.targetName)) {
            description = donate.targetName
        } else if (isVerbose && !TextUtils.isEmpty(donate.category)) {
            description = donate.category
        } else if (!TextUtils.isEmpty(donate.subTitle)) {
            description = donate.subTitle
        }
        if (isVerbose && !TextUtils.isEmpty(donate.note)) {
            description = if (TextUtils.isEmpty(description)) donate.note else "$description - ${donate.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Verbose rows show the category first. Otherwise a subTitle is used only for TCI and MCI
     * bills, and every other case falls back to the bill title from getBillTitle.
     */
    fun bindBillDescription(view: TextView, bill: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (isVerbose && !TextUtils.isEmpty(bill.category)) {
            description = bill.category
        } else if (!TextUtils.isEmpty(bill.subTitle)) {
            val inquiryType = BillUtils.getInquiryTypeName(bill.getBillId())
            if (inquiryType == InquiryType.TCI.name || inquiryType == InquiryType.MCI.name) {
                // Skips repeating the bill title when the subtitle already contains it, comparing
                // with the trailing space trimmed.
                description = if (bill.subTitle.contains(getBillTitle(bill).trim()))
                    bill.subTitle
                else
                    "${getBillTitle(bill)} - ${bill.subTitle}"
            } else {
                description = getBillTitle(bill)
            }
        } else {
            description = getBillTitle(bill)
        }
        if (isVerbose && !TextUtils.isEmpty(bill.note)) {
            description = if (TextUtils.isEmpty(description)) bill.note else "$description - ${bill.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    fun bindInternetTitle(view: TextView, internet: TransactionHistory) {
        view.text = internet.title
    }

    /**
     * Amount line, then subTitle behind "+" and the note.
     */
    fun buildFeeDescription(fee: TransactionHistory): String {
        var description = fee.title + "\u060c " + MoneyFormatter.format(fee.amount, false)
        if (!TextUtils.isEmpty(fee.subTitle)) {
            description += "\n+" + fee.subTitle
        }
        if (!TextUtils.isEmpty(fee.note)) {
            description += "\n" + fee.note
        }
        return description
    }

    fun bindDonateTitle(view: TextView, donate: TransactionHistory) {
        view.text = donate.title
    }

    fun bindShopTitle(view: TextView, buying: TransactionHistory) {
        view.text = buying.title
    }

    /**
     * Amount line, then subTitle behind "+" and the note.
     */
    fun buildBillDescription(bill: TransactionHistory): String {
        var description = bill.title + "\u060c " + MoneyFormatter.format(bill.amount, false)
        if (!TextUtils.isEmpty(bill.subTitle)) {
            description += "\n+" + bill.subTitle
        }
        if (!TextUtils.isEmpty(bill.note)) {
            description += "\n" + bill.note
        }
        return description
    }

    fun bindPayboomTitle(view: TextView, payboom: TransactionHistory) {
        view.text = payboom.title
    }

    /**
     * Terminal name and category are used only in verbose mode; otherwise a row falls from
     * targetName straight to subTitle.
     */
    fun bindShopDescription(view: TextView, buying: TransactionHistory, isVerbose: Boolean) {
        var description = ""
        if (!TextUtils.isEmpty(buying.targetName)) {
            description = buying.targetName
        } else if (isVerbose && !TextUtils.isEmpty(buying.terminalName)) {
            description = buying.terminalName
        } else if (isVerbose && !TextUtils.isEmpty(buying.category)) {
            description = buying.category
        } else if (!TextUtils.isEmpty(buying.subTitle)) {
            description = buying.subTitle
        }
        if (isVerbose && !TextUtils.isEmpty(buying.note)) {
            description = if (TextUtils.isEmpty(description)) buying.note else "$description - ${buying.note}"
        }
        if (!TextUtils.isEmpty(description)) {
            view.text = description
            view.visibility = View.VISIBLE
        } else {
            view.visibility = View.GONE
        }
    }

    /**
     * Amount line, then subTitle behind "+" and the note.
     */
    fun buildDepositDescription(deposit: TransactionHistory): String {
        var description = deposit.title + "\u060c " + MoneyFormatter.format(deposit.amount, false)
        if (!TextUtils.isEmpty(deposit.subTitle)) {
            description += "\n+" + deposit.subTitle
        }
        if (!TextUtils.isEmpty(deposit.note)) {
            description += "\n" + deposit.note
        }
        return description
    }

    /**
     * Amount line, then the store name, subTitle and note, each on a plain new line.
     */
    fun buildPayboomDescription(payboom: TransactionHistory): String {
        var description = payboom.title + "\u060c " + MoneyFormatter.format(payboom.amount, false)
        if (!TextUtils.isEmpty(payboom.payboomStoreName)) {
            description += "\n" + payboom.payboomStoreName
        }
        if (!TextUtils.isEmpty(payboom.subTitle)) {
            description += "\n" + payboom.subTitle
        }
        if (!TextUtils.isEmpty(payboom.note)) {
            description += "\n" + payboom.note
        }
        return description
    }

    /**
     * Creates the builder for typeId and fills the fields common to all types from the
     * notification. With pi null every copied field is null and the amount is 0, which the
     * statement converters then replace.
     */
    fun buildTransactionBuilder(pi: AdaNotificationReceiver.PushData?, typeId: Int?, isDeposit: Boolean,
                                trackId: String?): TransactionHistory.TransactionBuilder {

        var typeId = typeId

        // A type id carried in the notification overrides the one resolved from the statement.
        if (pi != null) {
            val vt = pi.typeId
            if (vt != null) {
                typeId = vt
            }
        }

        val builder: TransactionHistory.TransactionBuilder
        if (typeId == null) {
            // An unknown type falls back to a plain deposit or withdrawal builder by isDeposit.
            builder = buildBasicBuilder(pi, isDeposit)
        } else {
            when (typeId) {

                1 -> {
                    val transferBuilder = TransactionHistory.TransferTransactionBuilder(false).
                        referenceNumber(trackId).target(pi?.targetNum).targetType(pi?.targetType).targetName(pi?.targetName)
                    builder = transferBuilder
                    val targetPeopleEntities = findPeopleEntity(pi?.targetNum)
                    // Sets the person id linked to the target number. It falls back to
                    // NO_PERSON_ID when no entity exists or when the peopleId call returns null.
                    if (targetPeopleEntities == null || transferBuilder.peopleId(targetPeopleEntities.peopleId) == null)
                        transferBuilder.peopleId(People.NO_PERSON_ID)
                }

                2 -> {
                    builder = TransactionHistory.ChargeTransactionBuilder().peopleId(People.NO_PERSON_ID).target(pi?.targetNum).targetName(pi?.targetName).destPhoneNumber(pi?.phoneNum).isAmazing(pi?.amazing).operator(pi?.operator)
                }

                3 -> {
                    var type: BillType
                    try {
                        // Parses the bill type by enum name; a null name or one that valueOf
                        // rejects becomes UNKNOWN.
                        type = if (pi?.billType != null) BillType.valueOf(pi.billType!!) else BillType.UNKNOWN
                    } catch (e: Exception) {
                        type = BillType.UNKNOWN
                    }

                    builder = TransactionHistory.BillTransactionBuilder().billId(pi?.billId).paymentId(pi?.paymentId).billType(type).referenceNumber(trackId).target(pi?.targetNum).targetName(pi?.targetName)
                }
                5 -> {
                    // Loan, charity and PayBoom builders set no peopleId here.
                    builder = TransactionHistory.LoanTransactionBuilder().loanNumber(pi?.loanNum).loanOwner(pi?.loanOwnerName)
                }
                6 -> {
                    builder = TransactionHistory.ShopTransactionBuilder().peopleId(People.NO_PERSON_ID).target(pi?.targetNum).targetType(pi?.targetType).targetName(pi?.targetName)
                }
                7 -> {
                    builder = TransactionHistory.InternetChargeTransactionBuilder().peopleId(People.NO_PERSON_ID).target(pi?.targetNum).targetName(pi?.targetName)
                }
                8 -> {
                    builder = TransactionHistory.ChargePinTransactionBuilder().peopleId(People.NO_PERSON_ID).operator(pi?.operator).target(pi?.targetNum).targetName(pi?.targetName)
                }
                9 -> {
                    builder = TransactionHistory.WithdrawTransactionBuilder().peopleId(People.NO_PERSON_ID).target(pi?.targetNum).targetType(pi?.targetType).targetName(pi?.targetName)
                }
                13 -> {
                    builder = TransactionHistory.FeeTransactionBuilder().peopleId(People.NO_PERSON_ID).target(pi?.targetNum).targetType(pi?.targetType).targetName(pi?.targetName)
                }
                10 -> {
                    builder = TransactionHistory.DepositTransactionBuilder().peopleId(People.NO_PERSON_ID).sourceName(pi?.sourceName).target(pi?.targetNum).targetType(pi?.targetType).targetName(pi?.targetName)
                }
                11 -> {
                    // Same transfer builder as type 1 but constructed with true and always without
                    // a person.
                    builder = TransactionHistory.TransferTransactionBuilder(true).peopleId(People.NO_PERSON_ID).referenceNumber(trackId).target(pi?.targetNum).targetType(pi?.targetType).targetName(pi?.targetName)
                }
                4 -> {
                    builder = TransactionHistory.CharityTransactionBuilder().target(pi?.targetNum).targetName(pi?.targetName).referenceNumber(trackId).imageAddress(pi?.charityImageUrl)
                }
                12 -> {
                    // The store image key is turned into a URL by AppConfig before being stored.
                    builder = TransactionHistory.PayBoomTransactionBuilder().storeName(pi?.storeName).storeImageUrl(AppConfig.getInstance().getImageUrl(pi?.storeImageKey)).failReason(pi?.paymentFailReason)
                }
                else -> builder = buildBasicBuilder(pi, isDeposit)
            }
        }
        // The loan owner's name, when present, is used as the description instead of the subtitle.
        val transactionDescription = if (!TextUtils.isEmpty(pi?.loanOwnerName)) pi?.loanOwnerName else pi?.subtitle
        var amount = 0L
        if (pi?.amount != null) {
            // positive amounts are stored negated unless the transaction type is a deposit (10)
            val sign = if (pi.typeId != 10 && pi.amount!! > 0L) -1 else 1
            // Checks pi.typeId, not the resolved typeId: 5000 with typeId 9 becomes -5000, with
            // typeId 10 stays 5000, and -5000 is never flipped.
            amount = pi.amount!! * sign
        }
        // Every builder ends with status DONE and an empty note, and trackId is taken from the
        // notification's refNum, not from the trackId parameter. That parameter only fills
        // referenceNumber for types 1, 3, 4 and 11.
        return builder.transactionDescription<TransactionHistory.TransactionBuilder>(transactionDescription).
            psp<TransactionHistory.TransactionBuilder>(pi?.psp).terminalId<TransactionHistory.TransactionBuilder>(pi?.terminalId).
            amount<TransactionHistory.TransactionBuilder>(amount).
            balance<TransactionHistory.TransactionBuilder>(pi?.balance).date<TransactionHistory.TransactionBuilder>(pi?.date).source<TransactionHistory.TransactionBuilder>(pi?.sourceNum).
            sourceType<TransactionHistory.TransactionBuilder>(pi?.sourceType).
            trackId<TransactionHistory.TransactionBuilder>(pi?.refNum).status<TransactionHistory.TransactionBuilder>(TransactionStatus.DONE).note("")
    }

}
