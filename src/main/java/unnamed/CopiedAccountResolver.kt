/*
 * Reads the system clipboard, pulls out the first digit run that looks like an IBAN, a card
 * number, or an account or loan number, and wraps it in a WatchClipboardResult that carries a
 * temporary People entry. observeClipboardAccount has to run first: it reads the navigation
 * arguments, which set hasPeopleId and moneyTransferType, and then fills currentResult.
 * observeResolvedAccount then looks up an owner for that result, first in stored people, then in
 * an owner cache, and last through an owner request. observeCachedResult marks the result found
 * and stores its text in the shared lastCopiedText, so the same text is not offered again. Every
 * "nothing found" path returns the one emptyResult object, and every hit mutates and returns the
 * one currentResult object.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.MoneyTransferType
import com.lannedor.mbank.network.request.OwnerRequest
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.transaction.TransactionUtil
import java.util.regex.Pattern

class CopiedAccountResolver {

    /**
     * Set by readArguments when the arguments hold PEOPLE_ID. While it is true,
     * observeClipboardAccount emits emptyResult without reading the clipboard.
     */
    @JvmField
    var hasPeopleId = false
    /**
     * The single mutable result shared by all three observables. createResult creates it lazily
     * and then overwrites its fields in place for each new number.
     */
    var currentResult: WatchClipboardResult? = null
    /**
     * The same instance is returned for every rejected or empty case.
     */
    val emptyResult = WatchClipboardResult()
    /**
     * Read inside the fromCallable blocks. Touching it before readArguments has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var moneyTransferType: String

    private fun buildDepositResult(
        text: String,
        context: Context,
        currentDestination: String
    ): WatchClipboardResult {
        val numberText = context.getString(R.string.copied_deposit_number)
        return createResult(text, text, numberText, AccountType.DEPOSIT, currentDestination)
    }

    private fun buildCardResult(
        text: String,
        context: Context,
        currentDestination: String
    ): WatchClipboardResult {

        // Validation runs only when the config exists and enables it. A null config skips the
        // check, so any 16-digit run is accepted.
        val mbankConfig = PreferenceStore.getResourceConfig(MBankApplication.appContext.resources)
        if (mbankConfig?.isCardValidationEnabled() == true) {
            val checker: CardValidationResult = CardNumberValidator.validate(text)
            if (!checker.isValid()) {
                return emptyResult
            }
        }
        // The formatted card goes into people.accounts, while the raw 16 digits stay in text for
        // the duplicate checks and for lookups.
        val card = StringUtil.getFormattedCardNumber(text)
        val numberText = context.getString(R.string.copied_card_number)
        return createResult(text, card, numberText, AccountType.CARD_SHETAB, currentDestination)
    }

    private fun buildIbanResult(
        text: String,
        context: Context,
        currentDestination: String
    ): WatchClipboardResult {
        // The element is 24 bare digits, so the displayed account becomes "IR" plus those 24
        // digits, 26 characters in all. The stored raw text has no prefix, which is why
        // observeResolvedAccount adds it again before querying.
        val iban = "IR$text"
        val numberText = context.getString(R.string.copied_iban_number)
        return createResult(text, iban, numberText, AccountType.IBAN, currentDestination)
    }

    private fun buildLoanResult(
        text: String,
        context: Context,
        currentDestination: String
    ): WatchClipboardResult {
        val numberText = context.getString(R.string.copied_loan_number)
        return createResult(text, text, numberText, AccountType.LOAN_NUMBER, currentDestination)
    }

    /**
     * Rejects text that equals the current destination or lastCopiedText. Returns currentResult
     * unchanged when the text and type both match, which keeps an owner already resolved.
     * Otherwise it resets the lookup state and rewrites the People fields in place. ownerName
     * actually receives the localized label chosen by the builder.
     */
    private fun createResult(
        rawText: String,
        normalizedText: String,
        ownerName: String,
        accountType: AccountType,
        currentDestination: String,
    ): WatchClipboardResult {

        // Ignore the copied text when it is already the current destination
        if (rawText == currentDestination) {
            return emptyResult
        }

        // Ignore text that was already offered to the user
        if (rawText == lastCopiedText) {
            return emptyResult
        }

        // Reuse current result if still valid
        if (rawText == currentResult?.text && accountType == currentResult?.accountType) {
            return currentResult!!

        } else {
            // Reset mutable result before applying new values
            if (currentResult == null) {
                currentResult = WatchClipboardResult()
            }

            val result = currentResult!!
            // Needed because observeResolvedAccount skips the lookup when found is true or
            // accountNumber is set. Without the reset, a new number would inherit the old owner.
            result.found = false
            result.accountNumber = null

            // Update temporary people/account information
            if (result.people == null) {
                result.people = People(ownerName, null, People.COPIED_NUMBER_ID)
            } else {
                result.people!!.name = ownerName
                result.people!!.image = null
                result.people!!.contactId = People.COPIED_NUMBER_ID.toLong()
            }

            // Every path gives the entry id -3 and contactId COPIED_NUMBER_ID.
            result.people!!.id = -3
            result.people!!.accounts = normalizedText

            // Store original copied raw text
            result.text = rawText
            result.accountType = accountType

            return result
        }
    }

    /**
     * The arguments and the destination are read right away, at call time, but the clipboard is
     * read only on subscription. No scheduler is applied, so the callable runs on the thread that
     * subscribes.
     */
    fun observeClipboardAccount(watchArgs: NavDestination): Observable<WatchClipboardResult> {

        readArguments(watchArgs.args)

        val destination = watchArgs.currentDestinationNumber

        return Observable.fromCallable {
            if (hasPeopleId) {
                return@fromCallable emptyResult
            }

            // Context may be null during early app lifecycle
            val context = MBankApplication.appContext
                ?: return@fromCallable emptyResult

            // Access system clipboard manager
            val clipboardManager =
                context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
                ?: return@fromCallable emptyResult

            // Clipboard does not currently contain data
            if (!clipboardManager.hasPrimaryClip()) {
                return@fromCallable emptyResult
            }

            val clipData = clipboardManager.primaryClip
                ?: return@fromCallable emptyResult

            if (clipData.itemCount == 0) {
                return@fromCallable emptyResult
            }

            // Read first clipboard item
            val item: ClipData.Item = clipData.getItemAt(0)
            val copiedText = item.text

            // No clipboard text available
            if (copiedText == null) {
                return@fromCallable emptyResult
            }

            // Ignore overly large clipboard content
            if (copiedText.length > 2000) {
                return@fromCallable emptyResult
            }

            // Normalize digits before matching

            val normalizedDigits =
                StringUtil.convertToEnglishNumbers(copiedText.toString())

            // Remove common separators

            var strippedDigits = normalizedDigits.replace("-", "")
            strippedDigits = strippedDigits.replace("_", "")
            strippedDigits = strippedDigits.replace(".", "")
            strippedDigits = strippedDigits.replace(" ", "")

            // Flag for Asr24 service builds
            val isWhiteLabel = context.resources.getBoolean(R.bool.is_asr24_services)

            // Split digits sequences

            val digitRegex = "[^0-9]+".toRegex()

            // Splits on runs of non-digits and drops trailing empty strings. For example,
            // "Card:1234567890123456" gives ["", "1234567890123456"]. The leading empty string
            // never matches a pattern.
            val arrNum = digitRegex.split(strippedDigits, 0)
                .dropLastWhile { it.isEmpty() }
                .toTypedArray()

            // Search prioritized candidate patterns

            for (element in arrNum) {
                // Only non-Asr24 builds detect IBANs

                if (!isWhiteLabel) {
                    // Detect IR IBAN

                    if (Regex("[0-9]{24}").matches(element) &&
                        StringUtil.isValidIban(element)
                    ) {
                        // In loan mode a 24-digit element is neither returned as an IBAN nor tried
                        // as a card, and the loop moves on to the next element.
                        if (moneyTransferType != MoneyTransferType.LOAN.name) {
                            return@fromCallable buildIbanResult(
                                element,
                                context,
                                destination
                            )
                        }

                    } else if (Regex("[0-9]{16}").matches(element)) {
                        // Ignore card detection
                        // during loan transfer mode

                        if (moneyTransferType != MoneyTransferType.LOAN.name) {
                            return@fromCallable buildCardResult(
                                element,
                                context,
                                destination
                            )
                        }
                    }
                } else if (Regex("[0-9]{16}").matches(element)) {
                    // Ignore card detection
                    // during loan transfer mode

                    if (moneyTransferType != MoneyTransferType.LOAN.name) {
                        return@fromCallable buildCardResult(
                            element,
                            context,
                            destination
                        )
                    }
                }
            }

            // Asr24 builds detect card numbers only
            if (isWhiteLabel) {
                return@fromCallable emptyResult
            }

            // Normalize separators for account detection
            var accountText =
                normalizedDigits.replace(
                    "_",
                    "-"
                )
            accountText =
                accountText.replace(".", "-")
            accountText =
                accountText.replace(" ", "-")

            // Collapse repeated separators
            accountText =
                Regex("(-)+").replace(accountText, "-")

            // Search account number using regex pattern
            val pattern = Pattern.compile(
                context.getString(R.string.account_regex)
            )

            val matcher = pattern.matcher(accountText)

            if (matcher.find()) {
                val accountNumber = matcher.group()

                // The same match becomes a loan result in loan mode and a deposit result
                // otherwise.
                return@fromCallable if (moneyTransferType == MoneyTransferType.LOAN.name) {
                    buildLoanResult(accountNumber, context, destination)
                } else {
                    buildDepositResult(accountNumber, context, destination)
                }
            }

            emptyResult
        }
    }

    /**
     * moneyTransferType is reset to TRANSFER on each call. It becomes LOAN only when
     * Money_Transfer_Type equals LOAN's name exactly, so a missing, null or other value gives
     * TRANSFER. hasPeopleId is recomputed each time.
     */
    private fun readArguments(args: Bundle?) {
        hasPeopleId = args != null && args.containsKey("PEOPLE_ID")

        moneyTransferType = MoneyTransferType.TRANSFER.name

        if (args != null && args.containsKey("Money_Transfer_Type")) {
            val type = MoneyTransferType.LOAN

            moneyTransferType =
                if (type.name == args.getString("Money_Transfer_Type")) {
                    type.name
                } else {
                    MoneyTransferType.TRANSFER.name
                }
        }
    }

    /**
     * Runs on the IO scheduler because the last step can block on a request. A result that is
     * already found or already has an accountNumber is returned as is. Otherwise the sources are
     * tried in order: people, then the cache, then the owner request. The first non-empty answer
     * is stored in accountNumber. Empty or null text yields emptyResult.
     */
    fun observeResolvedAccount(): Observable<WatchClipboardResult> =
        Observable.fromCallable {
            val text = currentResult?.text
            if (text != null && !text.isEmpty()) {
                val result = currentResult!!
                val accountNumber = result.accountNumber
                if (!accountNumber.isNullOrEmpty()) {
                    currentResult!!
                } else {
                    val tempResult = currentResult!!

                    if (tempResult.found) {
                        currentResult!!
                    } else {
                        val tempRes = currentResult
                        var queryText: String = text

                        // Only IBAN text needs the "IR" prefix added back. Card and account
                        // queries use the raw digits, not the formatted card.
                        if (tempRes?.accountType === AccountType.IBAN) {
                            if (!text.isNullOrEmpty() && !text.startsWith("IR")) {
                                queryText = "IR$text"
                            }
                        }

                        var deptOwner: String? = null
                        var depositFromCache: String? = null
                        var query: OwnerRequest? = null

                        val template = TransactionRepository.getInstance()
                            .findPeopleByNumberPart(queryText)
                        deptOwner = template?.second

                        if (!deptOwner.isNullOrEmpty()) {
                            currentResult!!.accountNumber = deptOwner
                        } else {
                            val template =
                                TransactionRepository.getInstance()
                                    .findCacheOwner(
                                        queryText
                                    )
                            depositFromCache = template?.second

                            if (!depositFromCache.isNullOrEmpty()) {
                                currentResult!!.accountNumber = depositFromCache
                            } else {
                                val res = currentResult!!
                                val code = res.accountType
                                // With no accountType, no request is made, accountNumber stays
                                // null, and the result is still returned.
                                if (code != null) {
                                    val builder = TransactionUtil
                                    query = builder.buildOwnerRequest(
                                        code.code,
                                        queryText
                                    )
                                    // Whatever fetchOwnerName returns is stored, even if it is
                                    // null or empty.
                                    depositFromCache =
                                        builder.fetchOwnerName(query)
                                    currentResult!!.accountNumber =
                                        depositFromCache
                                }
                            }
                        }
                        currentResult!!
                    }
                }
            } else {
                emptyResult
            }
        }.subscribeOn(Schedulers.io())


    /**
     * Sets found, so later observeResolvedAccount calls skip the lookup. Stores the text in
     * lastCopiedText, so createResult rejects that text from now on. No scheduler is applied here.
     */
    fun observeCachedResult(): Observable<WatchClipboardResult> =
        Observable.fromCallable {
            val result = currentResult
            if (result != null) {
                val text = result.text
                if (text != null) {
                    lastCopiedText = text
                    currentResult!!.found = true
                }
            }
            if (currentResult != null) {
                currentResult!!
            } else {
                emptyResult
            }
        }


    /**
     * lastCopiedText lives in the companion object, so every resolver instance shares it for the
     * life of the process.
     */
    companion object {
        @JvmField
        var lastCopiedText: String? = null
    }
}
