/*
 * Models one bank account and/or payment card as a SugarRecord row and as a synced Couchbase
 * document. Card secrets (PAN, CVV2, expiry) are kept TEA-encrypted in the row and decrypted by
 * their getters. For sync they are re-encrypted with AES under the API key: putToProperties writes
 * the outgoing document, and the companion's change() reads incoming documents back into rows.
 * Records are built from a server RelatedDeposit, from manual entry, or by clone. Each saved
 * incoming change feeds a debounced relay that makes AccountManager refresh once per burst.
 */
package com.lannedor.mbank.databaseModel

import io.reactivex.subjects.PublishSubject
import android.graphics.Color
import android.text.TextUtils
import androidx.core.content.ContextCompat
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.enums.AccountCardState
import com.lannedor.mbank.enums.DepositType
import com.lannedor.mbank.enums.TimeShowType
import com.lannedor.mbank.network.BaseModel.BaseRequest
import com.lannedor.mbank.network.response.AccountListResponse
import com.lannedor.mbank.sina.R
import com.couchbase.lite.MutableDocument
import com.orm.dsl.Ignore
import java.io.Serializable
import java.util.concurrent.TimeUnit
import javax.crypto.spec.SecretKeySpec
import kotlin.jvm.JvmStatic
import unnamed.AccountListItem
import unnamed.AccountManager
import unnamed.AesCipher
import unnamed.TransactionRepository
import unnamed.BankRegistry
import unnamed.CalendarDate
import com.lannedor.mbank.view.dialogs.CardColorDialog
import unnamed.CouchbaseSyncManager
import com.orm.SugarRecord
import unnamed.DateUtils
import io.reactivex.disposables.Disposable
import unnamed.AmountFormatter
import unnamed.PreferenceStore
import unnamed.TEA

/**
 * Instances can be a deposit only, a card only, or both; most predicates below test which of
 * depositNumber and pan are present.
 */
class AccountCard : SyncSugarRecord, AccountListItem, Serializable {

    var depositNumber: String? = null
    var cardStatus: Boolean = false
    var defaultCard: Boolean = false
    var currency: String? = null
    var title: String? = null
    /**
     * Outside this class the balance changes only through setLastBalance, which also stamps
     * lastUpdated.
     */
    var lastBalance: Long = 0
        private set
    var lastBlockedAmount: Long = 0
    var shebaNumber: String? = null
    /**
     * The backing field holds TEA ciphertext; reads decrypt it, so callers and the null checks
     * below always see plain text.
     */
    var pan: String? = null
        get() = TEA.doDecrypt(field)
        set(value) {
            field = TEA.encrypt(value)
        }

    // Stored TEA-encrypted; older records keep the expiry as milliseconds instead of YYMM
    var expireDate: String? = null
        get() {
            // Decrypts twice per read; a decrypted value longer than four characters is parsed as
            // epoch milliseconds and turned into YYMM by getExpireDate4digitFromMs.
            return if (TEA.doDecrypt(field).length > 4) {
                getExpireDate4digitFromMs(TEA.doDecrypt(field))
            } else {
                TEA.doDecrypt(field)
            }
        }
        set(value) {
            field = TEA.encrypt(value)
        }

    var lastUpdated: Long = 0
    /**
     * Reads never return null: a missing value becomes "UNKNOWN", which getDepositTypeEnum then
     * resolves.
     */
    var depositType: String? = null
        get() = if (field != null) {
            field
        } else {
            "UNKNOWN"
        }
    var cardState: String? = null


    /**
     * Same TEA storage rule as pan; updateAccountCard clears it when the expiry changes.
     */
    var cvv2: String? = null
        get() = TEA.doDecrypt(field)
        set(value) {
            field = TEA.encrypt(value)
        }

    var manual: Boolean = false
    var multiSignature: Boolean = false
    var accountOrder = 0

    @Ignore
    var isEnabled = true

    /**
     * True only when there is a deposit number and a PAN that BankRegistry does not class as an
     * external bank.
     */
    fun isDepositAndCardAvailable(): Boolean {
        return isOnlyDepositAvailable() && isBankCardAvailable();
    }

    fun isOnlyDepositAvailable(): Boolean {
        return !depositNumber.isNullOrEmpty()
    }

    fun isCardAvailable(): Boolean {
        return  !pan.isNullOrEmpty()
    }
    /**
     * isBankCardAvailable and isShetabCard split non-empty PANs by BankRegistry.isExternalBank; an
     * empty PAN makes both false.
     */
    fun isBankCardAvailable(): Boolean {
        return  !pan.isNullOrEmpty() && !BankRegistry.getInstance().isExternalBank(pan)
    }
    fun isShetabCard(): Boolean {
        return  !pan.isNullOrEmpty() && BankRegistry.getInstance().isExternalBank(pan)
    }

    fun isAccountCardConnected(): Boolean {
        return !depositNumber.isNullOrEmpty() && !pan.isNullOrEmpty()
    }

    /**
     * A record with a deposit number whose card, if any, is external counts as just a deposit.
     */
    fun isJustDepositAvailable(): Boolean {
        return !depositNumber.isNullOrEmpty() && !isBankCardAvailable()
    }

    /**
     * Returns the first six characters of the decrypted PAN, or "" when the PAN is null or shorter
     * than six.
     */
    fun getShetabIdentifierCode(): String {
        if (pan != null && pan!!.length >= 6) {
            return pan!!.substring(0, 6)
        }
        return ""
    }

    /**
     * Compares cardState, as set from the server in updateAccountCard, with the enum name.
     */
    fun isExpireCloneFromServer(): Boolean {
        return AccountCardState.EXPIRED.name == cardState
    }

    fun isBlocked(): Boolean {
        return AccountCardState.BLOCKED.name == cardState
    }

    /**
     * Builds a date from a YYMM expiry: the first two digits (held in expireMonth) get a 14 prefix
     * below 90 and a 13 prefix otherwise, and the last two give the month. For example "0507"
     * becomes year 1405, month 7, day 30, at start of day. Empty or non-four-character values give
     * 0.
     */
    val expireDateMS: Long?
        get() {
            if (!TextUtils.isEmpty(expireDate)) {

                val expiredDate = expireDate
                if (expiredDate != null && expiredDate.length == 4) {
                    val expireMonth = expiredDate.substring(0, 2)
                    var expireYear = expireDate?.substring(2, 4)
                    var finalExpireYear: String;
                    if (expireMonth.toInt() == 0 || expireMonth.toInt() < 90) {

                        finalExpireYear = "14$expireMonth"
                    } else {
                        finalExpireYear = "13$expireMonth"
                    }

                    var calendarDate = CalendarDate()
                    calendarDate.setDate(finalExpireYear.toInt(), expireYear!!.toInt(), 30)
                    val startOfCurrentDay = DateUtils.startOfDay(calendarDate.time.time)
                    return startOfCurrentDay
                }


            }
            return 0
        }

    constructor()


    /**
     * Builds a server-sourced record: manual is false, the title is the default bank's, the colour
     * is card_lime and the order slot is the next one from TransactionRepository.
     */
    constructor(depositBean: AccountListResponse.RelatedDeposit) {
        depositNumber = depositBean.depositNumber
        title = BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().defaultBankId)
        lastBalance =depositBean.getBalance().toLong()
        lastBlockedAmount = 0
        shebaNumber = AmountFormatter.formatIban(depositBean.getIban())
        pan = depositBean.pan
        // An empty string is stored when the server sends no expiry, so later reads see "" rather
        // than null.
        if (!(depositBean.expireDate.isNullOrEmpty()))
            expireDate = depositBean.expireDate
        else expireDate = ""
        lastUpdated = DateUtils.nowMillis()
        depositType = DepositType.getDepositTypeByName(depositBean.group).name
        cvv2 = ""
        manual = false
        multiSignature = depositBean.isMultiSignature
        accountOrder = calculateAccountOrder()
        accountColor =
            ContextCompat.getColor(MBankApplication.appContext, R.color.card_lime)

    }

    /**
     * Builds a hand-entered record: manual is true and the deposit type is UNKNOWN, because no
     * server group is known.
     */
    constructor(
        depositNumber: String,
        pan: String,
        cvv2: String,
        title: String,
        expireDate: String,
        shebaNumber: String,
        lastUpdated: Long,
        lastBalance: Long,
        lastBlockedAmount: Long,
        multiSignature: Boolean
    ) : super() {

        this.depositNumber = depositNumber
        this.pan = pan
        this.cvv2 = cvv2
        this.title = title
        this.expireDate = expireDate
        this.shebaNumber = AmountFormatter.formatIban(shebaNumber)
        depositType = DepositType.UNKNOWN.name
        this.lastUpdated = lastUpdated
        this.lastBalance = lastBalance
        this.lastBlockedAmount = lastBlockedAmount
        this.manual = true
        this.multiSignature = multiSignature
        accountOrder = calculateAccountOrder()
        accountColor =
            ContextCompat.getColor(MBankApplication.appContext, R.color.card_lime)
    }

    /**
     * Each new record takes the repository's next order value, so new cards are placed after the
     * existing ones.
     */
    private fun calculateAccountOrder(): Int {
        val repository = TransactionRepository.getInstance()
        return repository.nextAccountOrder
    }


    /**
     * Reads the expiry as YYMM. The first two digits choose the century (above 50 gives 13xx,
     * otherwise 14xx), and the last two are compared as the month. For example "0311" is year
     * 1403, month 11; with a current date of 1403/12 it counts as expired.
     */
    fun isExpiredCard(): Boolean {

        val expireDate = this.expireDate
        if (!TextUtils.isEmpty(expireDate)) {
            expireDate!!
            val expireMonth = expireDate.substring(0, 2).toInt()
            val expireYear = expireDate.substring(2, 4).toInt()
            var finalExpireYear: Int;
            if (expireMonth > 50) {
                finalExpireYear = 1300 + expireMonth;
            } else {
                finalExpireYear = 1400 + expireMonth;
            }
            val currentDate = DateUtils.formatDate(
                System.currentTimeMillis(),
                TimeShowType.SHORT_DATE,
                false
            )

            // Takes the first two '/'-separated parts of the short-date string as current year and
            // month.
            val (currentYear, currentMonth) = currentDate.split("/".toRegex())
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()
            var isExpired = false
            // The card counts as expired only in a later year, or in the same year after the
            // expiry month; the expiry month itself is still valid.
            if (currentYear.toInt() > finalExpireYear) {
                isExpired = true
            } else if (currentYear.toInt() == finalExpireYear) {

                if (currentMonth.toInt() > expireYear) {
                    isExpired = true
                }
            }
            return isExpired
        }
        return false
    }



    /**
     * Takes the year's last two digits and pads the month to two digits. For example, year 1403
     * and month 5 give "0305". The input must parse as a Long, or toLong throws.
     */
    fun getExpireDate4digitFromMs(expireDateMs : String) : String?{
        val calendarDate = CalendarDate()
        calendarDate.setTimeInMillis(expireDateMs.toLong())
        val expireYear = calendarDate.year().toString()
       return  expireYear.substring(2, 4) + if (calendarDate.month().toString().length == 1) "0" + calendarDate.month().toString() else "" + calendarDate.month().toString()
    }

    /**
     * Increments accountOrder with no upper bound and saves at once.
     */
    fun decreaseOrder() {
        accountOrder++
        save()
    }

    /**
     * Decrements accountOrder but never below 1; setOrder does the save.
     */
    fun increaseOrder() {
        if (accountOrder <= 1) return
        setOrder(accountOrder - 1)
    }


    /**
     * Orders below 1 are ignored, so 1 is the smallest stored position.
     */
    fun setOrder(order: Int) {
        if (order < 1) return
        accountOrder = order
        save()
    }

    fun getDepositTypeEnum(): DepositType {
        return DepositType.getDepositTypeByName(depositType)
    }

    /**
     * The key is the API key's bytes. Passing false to AesCipher.crypt is the encrypting
     * direction, the opposite of decryptedByAES. Results are trimmed, and null passes through. The
     * same pattern repeats for expiry and PAN.
     */
    private val cvv2EncryptedByAES: String?
        get() {
            val cipherKeySpec = SecretKeySpec(BaseRequest.getAPIKey().toByteArray(), "AES")
            val encryptedCvv2 = AesCipher.crypt(cipherKeySpec, this.cvv2, false)
            return if (encryptedCvv2 == null) null else encryptedCvv2.trim()
        }

    private val expireDateEncryptedByAES: String?
        get() {
            val cipherKeySpec = SecretKeySpec(BaseRequest.getAPIKey().toByteArray(), "AES")
            val encryptedExpireDate = AesCipher.crypt(cipherKeySpec, this.expireDate, false)
            return if (encryptedExpireDate == null) null else encryptedExpireDate.trim()
        }

    private val panEncryptedByAES: String?
        get() {
            val cipherKeySpec = SecretKeySpec(BaseRequest.getAPIKey().toByteArray(), "AES")
            val encryptedPan = AesCipher.crypt(cipherKeySpec, this.pan, false)
            return if (encryptedPan == null) null else encryptedPan.trim()
        }

    /**
     * This table name is also the suffix of every document id built in getDocumentIds, which
     * change() relies on when it parses ids.
     */
    override fun getSyncDBTableName(): String {
        return TABLE_NAME
    }

    /**
     * Records with a deposit number produce no document id, so only card-only records are synced.
     */
    override fun getDocumentIds(): ArrayList<String> {

        if (this.isOnlyDepositAvailable()) {
            return ArrayList()
        }
        // Cards without a deposit number are identified by their AES-encrypted PAN, cut at the padding
        var identifier = PreferenceStore.getClientUsername() + "identifier" +
                (if (TextUtils.isEmpty(depositNumber)) {
                    // The id has the form username + "identifier" + key + "table" + TABLE_NAME;
                    // change() splits on the same two markers to recover the key.
                    val panWithEqualsSymbol = panEncryptedByAES
                    if (panWithEqualsSymbol != null) {
                        val indexOfEqualsSymbol = panWithEqualsSymbol.indexOf("=")
                        panWithEqualsSymbol.substring(0, indexOfEqualsSymbol)
                    } else {
                        null
                    }
                } else {
                    this.depositNumber
                }) + "table" + TABLE_NAME
        return arrayListOf(identifier)
    }

    /**
     * Writes every synced column. Secret values are AES-encrypted, and any encryption failure
     * leaves that column null instead of aborting the write.
     */
    override fun putToProperties(document: MutableDocument, sugarRecord: SyncSugarRecord) {
        val depositRecord = sugarRecord as AccountCard
        document.setInt(
            ACCOUNT_ORDER_COLUMN,
            depositRecord.accountOrder
        )
        // This goes through the accountColor getter, so an unset or invalid colour is written as
        // white.
        document.setInt(ACCOUNT_COLOR_COLUMN, depositRecord.accountColor)
        document.setBoolean(CARD_STATUS_COLUMN, depositRecord.cardStatus)
        document.setBoolean(DEFAULT_CARD_COLUMN, depositRecord.defaultCard)
        document.setBoolean(
            MULTI_SIGNATURE_COLUMN,
            depositRecord.multiSignature
        )
        document.setString(CURRENCY_COLUMN, depositRecord.currency)
        document.setString(DEPOSIT_NUMBER_COLUMN, depositRecord.depositNumber)
        var encryptedExpireDate: String? = null
        try {
            encryptedExpireDate = depositRecord.expireDateEncryptedByAES
        } catch (e: Exception) {
        }
        document.setString(EXPIRE_DATE_COLUMN, encryptedExpireDate)
        document.setLong(LAST_BALANCE_COLUMN, depositRecord.lastBalance)
        document.setLong(LAST_UPDATE_COLUMN, depositRecord.lastUpdated)
        document.setLong(
            LAST_BLOCKED_AMOUNT_COLUMN,
            depositRecord.lastBlockedAmount
        )
        document.setBoolean(MANUAL_COLUMN, depositRecord.manual)

        var encryptedPan: String? = null
        try {
            encryptedPan = depositRecord.panEncryptedByAES
        } catch (e: Exception) {
        }
        document.setString(PAN_COLUMN, encryptedPan)

        // CVV2 is written only for cards of this bank; for external cards the column is left as it
        // is in the document.
        if (!BankRegistry.getInstance().isExternalBank(depositRecord.pan)) {
            var encryptedCvv2: String? = null
            try {
                encryptedCvv2 = depositRecord.cvv2EncryptedByAES
            } catch (e: Exception) {
            }
            document.setString(CVV2_COLUMN, encryptedCvv2)
        }


        document.setString(SHEBA_NUMBER_COLUMN, depositRecord.shebaNumber)
        document.setString(DEPOSIT_TYPE_COLUMN, depositRecord.depositType)
        document.setString(TITLE_COLUMN, depositRecord.title)


    }

    override fun getName() {

    }

    /**
     * Refreshes a record from a server response, keeps local-only fields (colour, title, manual,
     * cvv2 unless the expiry changes), and saves at the end.
     */
    fun updateAccountCard(depositBean: AccountListResponse.RelatedDeposit) {
        depositNumber = depositBean.depositNumber
        lastBalance =depositBean.getBalance().toLong()
        lastBlockedAmount = 0
        shebaNumber = AmountFormatter.formatIban(depositBean.getIban())
        pan = depositBean.pan
        lastUpdated = DateUtils.nowMillis()

        // An existing order is kept; only records without a valid slot (below 1) get a new one.
        if (accountOrder < 1) accountOrder = calculateAccountOrder()
        var newExpireDate: String?
        try {
            newExpireDate = depositBean.expireDate
        } catch (e: Exception) {
            e.printStackTrace()
            newExpireDate = null
        }

        try {
            if (newExpireDate != null) {
                // The server expiry is treated as milliseconds and compared in YYMM form. When it
                // differs, the stored CVV2 is dropped, because it belonged to the old card. Parse
                // failures are logged and leave both values unchanged.
                if (expireDate != getExpireDate4digitFromMs(newExpireDate)) {
                    expireDate = getExpireDate4digitFromMs(newExpireDate)
                    cvv2 = null
                }

            }

        } catch (e: Exception) {
            e.printStackTrace()

        }

        try {
            var newCardState: String?
            try {
                newCardState = depositBean.cardState

            } catch (e: Exception) {
                newCardState = null
            }
            // A missing server card state keeps the previous one rather than clearing it.
            if (newCardState != null) {
                cardState = newCardState
            }
        } catch (e: Exception) {

        }
        save()

    }

    fun isManual(): Boolean {
        return manual
    }

    fun isMultiSignature(): Boolean {
        return multiSignature
    }

    /**
     * Null is ignored. Any real balance also stamps lastUpdated with the current time.
     */
    fun setLastBalance(l: Long?) {
        if (l != null) {
            lastBalance = l
            lastUpdated = DateUtils.nowMillis()
        }
    }

    /**
     * Zero or a colour that CardColorDialog rejects reads as white; the raw field keeps what was
     * assigned.
     */
    var accountColor: Int = 0
        get() {
            if (field != 0 && !CardColorDialog.isInvalidColor(field)) {
                return field
            } else {
                return Color.WHITE
            }
        }

    companion object {

        /**
         * Bursts of change() calls push into this subject. The 200 ms debounce in
         * initAccountCardChangeObservable turns them into one AccountManager refresh.
         */
        private val accountCardChangeRelay: PublishSubject<Boolean> =
            PublishSubject.create<Boolean>()
        private var accountCardChangeDisposable: Disposable? = null

        const val ACCOUNT_COLOR_COLUMN = "ACCOUNT_COLOR"
        const val ACCOUNT_ORDER_COLUMN = "ACCOUNT_ORDER"
        const val DEPOSIT_TYPE_COLUMN = "DEPOSIT_TYPE"
        const val CVV2_COLUMN = "CVV2"
        const val CARD_STATUS_COLUMN = "CARD_STATUS"
        const val DEFAULT_CARD_COLUMN = "DEFAULT_CARD"
        const val MULTI_SIGNATURE_COLUMN = "MULTI_SIGNATURE"
        const val CURRENCY_COLUMN = "CURRENCY"
        const val TITLE_COLUMN = "TITLE"
        const val DEPOSIT_NUMBER_COLUMN = "DEPOSIT_NUMBER"
        const val LAST_BALANCE_COLUMN = "LAST_BALANCE"
        const val LAST_BLOCKED_AMOUNT_COLUMN = "LAST_BLOCKED_AMOUNT"
        const val SHEBA_NUMBER_COLUMN = "SHEBA_NUMBER"
        const val PAN_COLUMN = "PAN"
        const val EXPIRE_DATE_COLUMN = "EXPIRE_DATE"
        const val LAST_UPDATE_COLUMN = "LAST_UPDATED"
        const val MANUAL_COLUMN = "MANUAL"
        const val ID_COLUMN = "ID"
        const val TABLE_NAME = "ACCOUNT_CARD"


        /**
         * Passing true to AesCipher.crypt decrypts, with the same API-key-derived key used by the
         * encrypting properties.
         */
        private fun decryptedByAES(field: String?): String? {
            val key = BaseRequest.getAPIKey().toByteArray()
            val cipherKeySpec = SecretKeySpec(key, "AES")
            return AesCipher.crypt(cipherKeySpec, field, true)

        }

        // Restores the stripped "=" padding, decrypts the cloud identifier and re-encrypts it the way PANs are stored locally
        private fun convertCloudTableIdentifierToDBPan(identifierDecrypt: String?): String? {
            // A null identifier stays null and is not padded.
            val cloudPan = if (identifierDecrypt == null) null else "$identifierDecrypt="
            val dbPanDecryptByAES = decryptedByAES(cloudPan)
            return TEA.encrypt(dbPanDecryptByAES)
        }

        /**
         * The subscription is created lazily from change() and recreated there whenever it is
         * missing or disposed.
         */
        private fun initAccountCardChangeObservable() {
            accountCardChangeDisposable =
                accountCardChangeRelay.debounce(200, TimeUnit.MILLISECONDS)
                    .subscribe {
                        val accountManager = AccountManager.getInstance()
                        accountManager?.refresh()
                    }
        }


        /**
         * Applies one synced document change to the local table. A delete removes the matching
         * row. Otherwise the document's columns are copied into a matching or new row and saved.
         * Either path ends by signalling the debounced refresh, unless an early return stops it
         * first.
         */
        fun change(documentId: String, isDeleted: Boolean) {


            // An id such as "userXidentifierABCtableACCOUNT_CARD" yields the identifier "ABC".
            val idLastPart = documentId.split("identifier").lastOrNull()
            val identifier = idLastPart?.split("table")?.firstOrNull()
            val convertedDbPan = convertCloudTableIdentifierToDBPan(identifier)
            var existentCard: AccountCard? = null
            // The row is matched either by PAN, which works only if TEA.encrypt gives the same
            // text for the same PAN, or by the raw identifier against the deposit number.
            if (!identifier.isNullOrBlank()) {
                val cardList =
                    SugarRecord.find(
                        AccountCard::class.java,
                        "PAN=? OR $DEPOSIT_NUMBER_COLUMN=?",
                        convertedDbPan,
                        identifier
                    )

                if (!cardList.isEmpty()) {
                    existentCard = cardList[0]
                }
            }

            // A delete with no matching row does nothing locally but still triggers the refresh.
            if (isDeleted) {
                existentCard?.delete()
            } else {
                val document =
                    CouchbaseSyncManager.getInstance().getDocument(documentId) ?: return
                if (existentCard == null) {
                    existentCard = AccountCard()
                } else if (existentCard.isOnlyDepositAvailable()) {
                    return
                }
                // Optional columns fall back to defaults so that documents without them still
                // load: colour 0 (read as white), no multi-signature, and blocked amount 0.
                existentCard.accountOrder = document.getInt(ACCOUNT_ORDER_COLUMN)
                existentCard.accountColor =
                    if (document.contains(ACCOUNT_COLOR_COLUMN)) document.getInt(ACCOUNT_COLOR_COLUMN) else 0
                existentCard.cardStatus = document.getBoolean(CARD_STATUS_COLUMN)
                existentCard.defaultCard = document.getBoolean(DEFAULT_CARD_COLUMN)
                existentCard.multiSignature =
                    if (document.contains(MULTI_SIGNATURE_COLUMN)) document.getBoolean(
                        MULTI_SIGNATURE_COLUMN
                    ) else false
                existentCard.currency = document.getString(CURRENCY_COLUMN)
                existentCard.depositNumber = document.getString(DEPOSIT_NUMBER_COLUMN)
                var expireDate: String?
                try {
                    expireDate = decryptedByAES(document.getString(EXPIRE_DATE_COLUMN))
                } catch (e: Exception) {
                    expireDate = null
                }
                existentCard.expireDate = expireDate
                existentCard.lastBalance = document.getLong(LAST_BALANCE_COLUMN)
                existentCard.lastUpdated = document.getLong(LAST_UPDATE_COLUMN)
                existentCard.lastBlockedAmount =
                    if (document.contains(LAST_BLOCKED_AMOUNT_COLUMN)) document.getLong(
                        LAST_BLOCKED_AMOUNT_COLUMN
                    ) else 0
                // When the document has no MANUAL column, a record counts as manual exactly when
                // it has no deposit number.
                existentCard.manual =
                    if (document.contains(MANUAL_COLUMN)) document.getBoolean(
                        MANUAL_COLUMN
                    ) else document.getString(DEPOSIT_NUMBER_COLUMN).isNullOrEmpty()

                var pan: String?
                try {
                    pan = decryptedByAES(document.getString(PAN_COLUMN))
                    // A decrypted PAN must look like digit groups of 1–4, 1–4, 4–12 and 1–4 digits
                    // with optional '-' or '.' separators, for example "1234-5678-9012-3456" or
                    // sixteen plain digits. Otherwise the whole change is dropped without saving
                    // or refreshing.
                    if (!pan.isNullOrEmpty() && !Regex("[0-9]{1,4}[-.]?[0-9]{1,4}[-.]?[0-9]{4,12}[-.]?[0-9]{1,4}").matches(pan)) return
                } catch (e: Exception) {
                    pan = null
                }
                existentCard.pan = pan

                // Mirrors putToProperties: CVV2 is read only for cards of this bank, so an
                // external card keeps its local CVV2.
                if (!BankRegistry.getInstance().isExternalBank(existentCard.pan)) {
                    var cvv2: String?
                    try {
                        cvv2 = decryptedByAES(document.getString(CVV2_COLUMN))
                    } catch (e: Exception) {
                        cvv2 = null
                    }
                    existentCard.cvv2 = cvv2
                }


                existentCard.shebaNumber = document.getString(SHEBA_NUMBER_COLUMN)
                existentCard.depositType = document.getString(DEPOSIT_TYPE_COLUMN)
                existentCard.title = document.getString(TITLE_COLUMN)
                // The save happens only after every column has been applied, so an early return
                // leaves the stored row untouched.
                SugarRecord.save(existentCard)
            }
            // Lazily (re)creates the debounced subscription before emitting, so the first change
            // after startup or disposal is still observed.
            if (accountCardChangeDisposable == null || accountCardChangeDisposable!!.isDisposed) {
                initAccountCardChangeObservable()
            }
            accountCardChangeRelay.onNext(true)
        }

        @JvmStatic
        fun clone(existingAccountCard: AccountCard): AccountCard {
            val accountCard = AccountCard()
            accountCard.cvv2 = existingAccountCard.cvv2
            accountCard.expireDate = existingAccountCard.expireDate
            accountCard.multiSignature = existingAccountCard.multiSignature
            accountCard.pan = existingAccountCard.pan
            accountCard.title = existingAccountCard.title
            accountCard.depositNumber = existingAccountCard.depositNumber
            accountCard.shebaNumber = existingAccountCard.shebaNumber
            accountCard.depositType = existingAccountCard.depositType
            // setLastBalance stamps the current time, so lastUpdated must be copied after this
            // line to keep the source's timestamp.
            accountCard.setLastBalance(existingAccountCard.lastBalance)
            accountCard.lastUpdated = existingAccountCard.lastUpdated

            accountCard.lastBlockedAmount = existingAccountCard.lastBlockedAmount
            accountCard.accountOrder = existingAccountCard.accountOrder
            // The getter is used, so a source colour of 0 or an invalid colour becomes white in
            // the copy.
            accountCard.accountColor = existingAccountCard.accountColor
            accountCard.manual = (existingAccountCard.manual)
            accountCard.cardStatus = (existingAccountCard.cardStatus)
            accountCard.defaultCard = (existingAccountCard.defaultCard)
            return accountCard
        }
    }

}
