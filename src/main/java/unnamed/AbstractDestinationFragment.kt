/*
 * Builds the base screen for picking a money-transfer destination: it reads a card, deposit, loan,
 * IBAN or institution number from split input fields, filters lists of saved people and
 * destinations as the user types, and offers clipboard paste. User actions are pushed into
 * PublishSubject relays, which the DestinationView stream methods hand to the MVI presenter built
 * in createPresenter. The presenter's answer comes back through onStateChanged, which refreshes
 * both adapters, prefills or clears the number fields and may replay a queued Next click. The
 * current accountType decides which fields destinationNumber reads and setDestinationNumber
 * writes. bindViews must have run before setupListeners, onViewCreated or onResume touch the
 * lateinit views, and onDestroyView disposes the Rx subscriptions and drops the view cache.
 */
package unnamed

import com.lannedor.mbank.fragment.MoneyTransferRulesFragment
import io.reactivex.subjects.PublishSubject
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import com.orm.SugarRecord
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.adapter.DestinationTypeChooserItem
import com.lannedor.mbank.databaseModel.DestinationTypeDescription
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.MoneyTransferType
import com.lannedor.mbank.firebase.model.CustomEvent.ErrorType
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel.HIGH
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel.MEDIUM
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomButton
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.CustomTextView
import com.lannedor.mbank.view.MonitoredCustomEditText
import com.lannedor.mbank.view.RtlGridLayoutManager
import com.lannedor.mbank.view.clipboard.ClipboardView
import com.lannedor.mbank.view.destinationTypeChooserView.DestinationTypeChooserView
import com.jakewharton.rxbinding2.widget.RxSearchView
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Subclasses must supply focusDestinationInput and may override onDestinationTypeSelected; the
 * field input, filtering, clipboard and validation logic all live here.
 */
abstract class AbstractDestinationFragment : BaseFragment(), DestinationView {
    /**
     * Holds the debounced SearchView subscription made in setupListeners; it is lateinit, so
     * onDestroyView needs setupListeners to have run first.
     */
    private lateinit var disposable: Disposable
    /**
     * Composite of the nine debounced after-text-change subscriptions on the IBAN field, the four
     * card parts and the four account parts.
     */
    private lateinit var inputDisposable: Disposable
    @JvmField
    var selectedInstituteId: Long = 0
    /**
     * True when the presenter's secondary accountId is -3; while it is set, typing in the number
     * fields emits no filter.
     */
    private var isFixedDestination: Boolean = false
    /**
     * Chooses the input group for destinationNumber, setDestinationNumber and validateDestination;
     * null makes destinationNumber return an empty string and validation fail.
     */
    var accountType: AccountType? = null
    /**
     * Copied from state.strict in onStateChanged and read back through isClipboardVisible to
     * decide whether a clipboard dismiss hides the clipboard view.
     */
    private var showPeopleSuggestions: Boolean = false
    /**
     * Set when a clipboard item is picked; the next onStateChanged clicks Next once and clears it,
     * so the click happens after the pasted number is in the fields.
     */
    var pendingNextClick: Boolean = false
    private var destinationAdapter: DestinationAdapter? = null
    protected var peopleAdapter: PeopleAdapter? = null
    /**
     * Lazily created id-to-view map used by findCachedView; cleared in onDestroyView so views of a
     * destroyed layout are not handed out again.
     */
    var viewCache: HashMap<Int, View>? = null

    protected lateinit var destinationRecyclerView: CustomRecycleView
    lateinit var topContactLayout: LinearLayout
    lateinit var peopleRecyclerView: RecyclerView
    lateinit var destinationNumberContainer: View
    lateinit var nextButton: CustomButton
    @JvmField
    var errorMessage: String? = null
    protected lateinit var destinationTypeChooserView: DestinationTypeChooserView
    internal lateinit var cardInputLayout: ViewGroup
    internal lateinit var shebaInputLayout: ViewGroup
    internal lateinit var accountInputLayout: ViewGroup
    internal lateinit var institutionalInputLayout: ViewGroup
    @JvmField
    var shebaEditText: MonitoredCustomEditText? = null
    @JvmField
    var cardEditText1: MonitoredCustomEditText? = null
    internal lateinit var cardEditText2: EditText
    internal lateinit var cardEditText3: EditText
    internal lateinit var cardEditText4: EditText
    internal lateinit var clearCardImage: ImageView
    internal lateinit var clearAccountImage: ImageView
    internal lateinit var clearIbanImage: ImageView
    @JvmField
    var accountEditText1: MonitoredCustomEditText? = null
    internal lateinit var accountEditText2: EditText
    internal lateinit var accountEditText3: EditText
    internal lateinit var accountEditText4: EditText
    internal lateinit var institutionNumberEditText: EditText
    lateinit var searchContainer: View
    lateinit var searchTextView: TextView
    private lateinit var searchEditView: SearchView

    /**
     * Last search text sent on; the debounced search subscription emits only when the query
     * differs from it.
     */
    private var searchQuery: String = ""
    /**
     * Last number sent to filterRelay; shouldEmitFilter compares against it to drop repeats, and a
     * people tap sends it along with the position.
     */
    private var destinationQuery: String = ""
    /**
     * True after updateDestinationNumber filled the fields from a state query; the next state
     * without a query clears the fields and resets it.
     */
    protected var wasPrefilled: Boolean? = false
    /**
     * Becomes true once the arguments carry PEOPLE_ID, after which onResume hides the search
     * container.
     */
    private var isFromPeople: Boolean? = false
    var moneyTransferType: String? = MoneyTransferType.TRANSFER.name
    @JvmField
    var isTextWatchingEnabled: Boolean = true

    /**
     * Every relay is a hot PublishSubject: items emitted before the presenter subscribes to the
     * matching stream are not replayed.
     */
    private val searchRelay = PublishSubject.create<CharSequence>()
    private val filterRelay = PublishSubject.create<String>()
    /**
     * Carries the tapped list position together with the current destinationQuery.
     */
    private val peopleSelectRelay = PublishSubject.create<Pair<Int, String>>()
    private val peopleEntitySelectRelay = PublishSubject.create<PeopleEntities>()
    @JvmField
    val clipboardStateRelay = PublishSubject.create<Boolean>()
    /**
     * Receives clipboard content on paste or on a clipboard item pick; emitClipboard sends an
     * empty WatchClipboardResult when the view holds none.
     */
    val destinationPasteRelay = PublishSubject.create<WatchClipboardResult>()
    private val dismissClipboardRelay = PublishSubject.create<Boolean>()
    private val clearDestinationRelay = PublishSubject.create<AccountType>()
    /**
     * Emits the string "null" when a state with an empty query arrives while focus is requested.
     */
    private val setNumberToNullRelay = PublishSubject.create<String>()

    /**
     * Shared by both adapters, so a tap in either list reaches the same two relays.
     */
    private val peopleActionListener = object : CategoryListener {
        override fun onItemClick(position: Int) {
            // Hides the keyboard before reporting the tap; with no host activity only the relay
            // fires.
            hostActivity()?.let { KeyboardUtil.hideKeyboard(it) }
            peopleSelectRelay.onNext(Pair(position, destinationQuery))
        }

        override fun onSelected(peopleEntity: PeopleEntities) {
            peopleEntitySelectRelay.onNext(peopleEntity)
        }
    }

    /**
     * Returns the field text with a leading dash, or an empty string for an empty field, so empty
     * parts add no separator; "12" gives "-12".
     */
    private fun getDashedPart(text: EditText): String {
        return if (text.text.toString().isNotEmpty()) "-${text.text}" else ""
    }

    /**
     * Taken from state.secondary.accountId in onStateChanged, -1 when that is absent; values of 0
     * or less mean no person is chosen.
     */
    private var selectedPeopleId: Long = -1

    /**
     * Falls back to a repository lookup by the current destinationNumber when no positive id is
     * selected; if the lookup finds nothing, the original value such as -1 is returned.
     */
    fun peopleId(): Long {
        var peopleId = selectedPeopleId
        if (peopleId <= 0L) {
            val people = TransactionRepository.getInstance().findPeopleByNumber(destinationNumber)
            peopleId = if (people == null) selectedPeopleId else people.id
        }
        return peopleId
    }

    /**
     * May switch accountType to CARD_SHETAB as a side effect before asking BankRegistry for the
     * bank name of the current number.
     */
    fun getBankInfo(): String {
        val destinationNumber = destinationNumber
        // a plain 16-digit number is treated as a card
        if (destinationNumber.length == 16 && !destinationNumber.contains("-")) accountType = AccountType.CARD_SHETAB
        return BankRegistry.getInstance().getAccountBankName(
            accountType,
            destinationNumber
        )
    }

    /**
     * Called by setDestinationNumber only when focus is requested and the number container is
     * visible.
     */
    abstract fun focusDestinationInput()
    /**
     * Hook receiving the chosen type code, from setDestinationType and from the type chooser when
     * the code differs from accountType; the default does nothing.
     */
    open fun onDestinationTypeSelected(destinationType: Int, userAction: Boolean) {}

    /**
     * Number used for filtering account fields: parts 2 and 3 get a leading dash only when
     * non-empty and part 4 is appended with none, so parts 1234, 5, empty and 6 give "1234-56".
     */
    private val accountNumberFromFields: String
        get() = StringBuilder().apply {
            append(accountEditText1!!.text.toString())
            append(getDashedPart(accountEditText2))
            append(getDashedPart(accountEditText3))
            append(accountEditText4.text.toString())
        }.toString()

    /**
     * Card parts are concatenated, deposit and loan parts are joined with dashes, the IBAN gets an
     * IR prefix and an institution number is taken as typed.
     */
    val destinationNumber: String
        get() {
            val number = when (accountType) {
                AccountType.CARD_SHETAB, AccountType.CARD -> StringBuilder().apply {
                    append(cardEditText1!!.text.toString())
                    append(cardEditText2.text.toString())
                    append(cardEditText3.text.toString())
                    append(cardEditText4.text.toString())
                }.toString()
                AccountType.DEPOSIT -> StringBuilder().apply {
                    append(accountEditText1!!.text.toString()).append("-")
                    append(accountEditText2.text.toString()).append("-")
                    append(accountEditText3.text.toString()).append("-")
                    append(accountEditText4.text.toString())
                }.toString()
                AccountType.LOAN_NUMBER -> StringBuilder().apply {
                    append(accountEditText1!!.text.toString()).append("-")
                    append(accountEditText2.text.toString()).append("-")
                    append(accountEditText3.text.toString()).append("-")
                    append(accountEditText4.text.toString())
                }.toString()
                // The prefix is added here, so shebaEditText holds only the characters after it.
                AccountType.IBAN -> "IR" + shebaEditText!!.text
                AccountType.INS_TRANSFER -> institutionNumberEditText.text.toString()
                else -> ""
            }
            // Strips every dash when the result begins or ends with one: account parts 123, 4, 5
            // and empty give "123-4-5-" and then "12345", while "123-4-5-6" is kept as is.
            return if (number.startsWith("-") || number.endsWith("-")) number.replace("-", "") else number
        }

    /**
     * Each stream method returns its relay typed as a plain Observable for the presenter to
     * subscribe to.
     */
    override fun peopleSelectStream(): Observable<Pair<Int, String>> {
        return peopleSelectRelay
    }

    override fun searchStream(): Observable<CharSequence> {
        return searchRelay
    }

    override fun clearDestinationStream(): Observable<AccountType> {
        return clearDestinationRelay
    }

    override fun filterStream(): Observable<String> {
        return filterRelay
    }

    override fun dismissClipboardStream(): Observable<Boolean> {
        return dismissClipboardRelay
    }

    override fun setNumberToNullStream(): Observable<String> {
        return setNumberToNullRelay
    }

    override fun destinationPasteStream(): Observable<WatchClipboardResult> {
        return destinationPasteRelay
    }

    override fun clipboardStateStream(): Observable<Boolean> {
        return clipboardStateRelay
    }

    override fun peopleEntitySelectStream(): Observable<PeopleEntities> {
        return peopleEntitySelectRelay
    }

    /**
     * The PeopleSearchController is built from the fragment arguments.
     */
    override fun createPresenter(): MviPresenter<*, *> {
        return DestinationBasedPresenter(PeopleSearchController(arguments))
    }

    /**
     * Applies a presenter state in order: people id and fixed flag first, then the lists and the
     * number fields, and only then the queued Next click, so the click sees the new number.
     */
    override fun onStateChanged(state: RequestConfig) {
        selectedPeopleId = state.secondary?.accountId ?: -1L
        destinationNumberContainer.visibility = if (state.enabled) View.VISIBLE else View.GONE
        // A secondary accountId of -3 marks the destination as fixed, which stops typing from
        // emitting filters in shouldEmitFilter.
        isFixedDestination = selectedPeopleId.toInt() == -3
        updatePeopleAndDestinations(state.primary)
        updateDestinationNumber(state.secondary, state.enabled)
        showPeopleSuggestions = state.strict
        try {
            // More than one primary item aligns the contact row to the end; one or zero items
            // center it, and any exception here is swallowed so state handling goes on.
            if (state.primary?.items != null) {
                if (state.primary!!.items!!.size > 1) {
                    topContactLayout.gravity = GravityCompat.END
                } else {
                    topContactLayout.gravity = Gravity.CENTER
                }
            }
        } catch (e: Exception) {
        }
        // Replays a Next click queued by a clipboard pick once and then clears the flag.
        if (pendingNextClick) {
            nextButton.performClick()
            pendingNextClick = false
        }
    }

    /**
     * Finds the DestinationTypeDescription row whose DESTINATION_TYPE equals the enum code,
     * selects it in the chooser and notifies the subclass; an empty result makes the [0] index
     * throw.
     */
    fun setDestinationType(selectedOption: AccountType, focus: Boolean) {
        val destinationTypeDescription: DestinationTypeDescription = SugarRecord.find(
            DestinationTypeDescription::class.java,
            "DESTINATION_TYPE= ?", "" + selectedOption.code
        )[0] as DestinationTypeDescription
        destinationTypeChooserView.setDefaultItem(destinationTypeDescription.destinationType)
        onDestinationTypeSelected(destinationTypeDescription.destinationType, focus)
    }

    /**
     * Maps the stored type code back to an AccountType and selects it without focus; an unknown
     * code gives null and the !! throws.
     */
    fun setDestinationTypeDescription(selectedOption: DestinationTypeDescription) {
        val accountType = AccountType.getAccountType(selectedOption.destinationType)
        setDestinationType(accountType!!, false)
    }

    /**
     * Passes a filter only when the number changed, the edited field has focus, the destination is
     * not fixed and the destination list exists; on success it records the number and logs the
     * event, so text written into an unfocused field emits nothing.
     */
    private fun shouldEmitFilter(f: TextViewAfterTextChangeEvent, number: String): Boolean {
        if (number != destinationQuery &&
            f.view().isFocused &&
            !isFixedDestination &&
            destinationAdapter != null
        ) {
            destinationQuery = number
            logEvent(MEDIUM, CustomEventData("typewrite_on_destination_fields_and_filter_it", "moneytransfer", null))
            return true
        }
        return false
    }

    /**
     * Clears all four account parts; focus moves to the first part only when asked.
     */
    protected fun clearAccountFields(focus: Boolean) {
        accountEditText1!!.setText("")
        accountEditText2.setText("")
        accountEditText3.setText("")
        accountEditText4.setText("")

        if (focus) {
            accountEditText1!!.requestFocus()
        }

    }

    /**
     * Clears all four card parts; focus moves to the first part only when asked.
     */
    protected fun clearCardFields(focus: Boolean) {
        cardEditText1!!.setText("")
        cardEditText2.setText("")
        cardEditText3.setText("")
        cardEditText4.setText("")

        if (focus) {
            cardEditText1!!.requestFocus()
        }
    }

    /**
     * Empties the card, account and IBAN fields, then focuses the first field of the first visible
     * group in the order card, account, IBAN; the institution field is neither cleared nor
     * focused.
     */
    protected fun clearFieldsAndFocus(focus: Boolean) {
        clearCardFields(false)
        clearAccountFields(false)
        clearShebaField(false)

        if (focus) {
            if (cardInputLayout.visibility == View.VISIBLE) {
                cardEditText1!!.requestFocus()
            } else if (accountInputLayout.visibility == View.VISIBLE) {
                accountEditText1!!.requestFocus()
            } else if (shebaInputLayout.visibility == View.VISIBLE) {
                shebaEditText!!.requestFocus()
            }
        }
    }

    private fun clearShebaField(focus: Boolean) {
        shebaEditText!!.setText("")

        if (focus) {
            shebaEditText!!.requestFocus()
        }
    }

    /**
     * Selects the type if needed, then spreads number over that type's fields with the watchers
     * paused. A card number needs at least 16 characters: "1234567812345678" fills 1234, 5678,
     * 1234 and 5678. Deposit and loan numbers are split on dashes and need three or four parts.
     */
    fun setDestinationNumber(number: String, accountType: AccountType, focus: Boolean) {
        // CARD is normalised to CARD_SHETAB before comparing with accountType, so a CARD number
        // for a CARD_SHETAB screen does not reselect the type.
        val selectedOption = if (accountType == AccountType.CARD) AccountType.CARD_SHETAB else accountType
        // Only a real change goes through setDestinationType, which updates the chooser and
        // notifies the subclass.
        if (selectedOption != this.accountType) setDestinationType(selectedOption, focus)
        // Watchers are paused so writing 4 characters into a card part does not jump focus while
        // the later parts are still being written.
        isTextWatchingEnabled = false
        when (selectedOption) {
            AccountType.CARD_SHETAB, AccountType.CARD -> {
                cardEditText1!!.setText(number.substring(0, 4))
                cardEditText2.setText(number.substring(4, 8))
                cardEditText3.setText(number.substring(8, 12))
                cardEditText4.setText(number.substring(12, 16))
            }
            AccountType.DEPOSIT -> {
                // dropLastWhile removes trailing empty parts, so "123-45-6789" yields three parts;
                // the fourth part is read only when the account_fourth_part resource is non-zero.
                accountEditText1!!.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                accountEditText2.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
                accountEditText3.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2])
                if (appResources().getInteger(R.integer.account_fourth_part) != 0) {
                    accountEditText4.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[3])
                }
            }
            AccountType.LOAN_NUMBER -> {
                // Loan numbers always need four dash-separated parts, whatever account_fourth_part
                // says.
                accountEditText1!!.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                accountEditText2.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
                accountEditText3.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2])
                accountEditText4.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[3])
            }
            AccountType.IBAN -> {
                // MoneyFormatter.formatSheba shapes the value before it goes into the IBAN field.
                shebaEditText!!.setText(MoneyFormatter.formatSheba(number))
            }
            else -> {
            }
        }
        isTextWatchingEnabled = true
        // With focus requested, the input is focused only when its container is visible, and the
        // keyboard is hidden afterwards.
        if (focus) {
            if (destinationNumberContainer.visibility == View.VISIBLE) focusDestinationInput()
            hostActivity()?.let { KeyboardUtil.hideKeyboard(it) }
        }
    }

    /**
     * Checks the fields of the current accountType and returns false at the first failure, leaving
     * the matching message in errorMessage and logging a HIGH failure event for every failure
     * except the INS_TRANSFER ones. errorMessage is reassigned before each group of checks, so
     * after a true result it still holds the last message set.
     */
    fun validateDestination(): Boolean {
        if (accountType == null) {
            errorMessage = getString(R.string.no_destination_type)
            logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_no_destination_type", null))
            return false
        }
        when (accountType) {
            AccountType.IBAN -> {
                errorMessage = resources.getString(R.string.error_fill_destination_field)
                if (MoneyFormatter.isEmptyInput(shebaEditText!!.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_InputTextSheba_is_empty", null))
                    return false
                }
                errorMessage = resources.getString(R.string.input_length_is_short)
                // The field must hold exactly 24 characters, counted without the IR prefix that
                // destinationNumber adds.
                if (shebaEditText!!.text.toString().length != 24) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_InputTextSheba_input_length_is_short", null))
                    return false
                }
                errorMessage = resources.getString(R.string.sheba_is_in_this_bank)
                // An IBAN that MoneyFormatter reports as belonging to this bank is rejected with
                // its own message.
                if (MoneyFormatter.isShebaOfThisBank(shebaEditText!!.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_InputTextSheba_sheba_is_in_this_bank", null))
                    return false
                }
            }
            AccountType.CARD, AccountType.CARD_SHETAB -> {

                // The empty checks run on all four card parts before any length check, so an empty
                // part always reports the fill message.
                errorMessage = resources.getString(R.string.error_fill_destination_field)
                if (MoneyFormatter.isEmptyInput(cardEditText1?.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_CARDSHETAB_Text1_is_empty", null))
                    return false
                }
                if (MoneyFormatter.isEmptyInput(cardEditText2.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_CARDSHETAB_Text2_is_empty", null))
                    return false
                }
                if (MoneyFormatter.isEmptyInput(cardEditText3.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_CARDSHETAB_Text3_is_empty", null))
                    return false
                }
                if (MoneyFormatter.isEmptyInput(cardEditText4.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_CARDSHETAB_Text4_is_empty", null))
                    return false
                }

                // Each card part must hold exactly 4 characters, 16 in all, matching the
                // 16-character split in setDestinationNumber.
                errorMessage = resources.getString(R.string.input_length_is_short)
                if (cardEditText1!!.text.toString().length != 4) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_CARDSHETAB_Text1_length_is_short", null))
                    return false
                }
                if (cardEditText2.text.toString().length != 4) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_CARDSHETAB_Text2_length_is_short", null))
                    return false
                }
                if (cardEditText3.text.toString().length != 4) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_CARDSHETAB_Text3_length_is_short", null))
                    return false
                }
                if (cardEditText4.text.toString().length != 4) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_CARDSHETAB_Text4_length_is_short", null))
                    return false
                }
            }
            AccountType.DEPOSIT -> {
                errorMessage = resources.getString(R.string.error_fill_destination_field)
                if (MoneyFormatter.isEmptyInput(accountEditText1!!.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_DEPOSIT_Text1_is_empty", null))
                    return false
                }
                if (MoneyFormatter.isEmptyInput(accountEditText2.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_DEPOSIT_Text2_is_empty", null))
                    return false
                }
                if (MoneyFormatter.isEmptyInput(accountEditText3.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_DEPOSIT_Text3_is_empty", null))
                    return false
                }
                // The fourth deposit part is required only when the account_fourth_part resource
                // is non-zero; part lengths are not checked for deposits.
                if (appResources().getInteger(R.integer.account_fourth_part) != 0) {
                    if (MoneyFormatter.isEmptyInput(accountEditText4.text.toString())) {
                        logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_DEPOSIT_Text4_is_empty", null))
                        return false
                    }
                }
            }
            AccountType.LOAN_NUMBER -> {
                errorMessage = resources.getString(R.string.error_fill_destination_field)
                if (MoneyFormatter.isEmptyInput(accountEditText1!!.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_LOAN_NUMBER_Text1_is_empty", null))
                    return false
                }
                if (MoneyFormatter.isEmptyInput(accountEditText2.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_LOAN_NUMBER_Text2_is_empty", null))
                    return false
                }
                if (MoneyFormatter.isEmptyInput(accountEditText3.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_LOAN_NUMBER_Text3_is_empty", null))
                    return false
                }
                if (MoneyFormatter.isEmptyInput(accountEditText4.text.toString())) {
                    logEvent(HIGH, CustomError("moneyTransfer", ErrorType.FAIL.name, "click_on_next_LOAN_NUMBER_Text4_is_empty", null))
                    return false
                }
            }
            // Institution transfers need both a typed number and a chosen institute.
            AccountType.INS_TRANSFER -> {
                errorMessage = resources.getString(R.string.error_fill_institute_number)
                if (MoneyFormatter.isEmptyInput(institutionNumberEditText.text.toString()))
                    return false
                errorMessage = resources.getString(R.string.error_choose_an_institute)
                if (selectedInstituteId == 0L)
                    return false
            }
            else -> {
            }
        }
        return true
    }

    /**
     * Creates both adapters with empty lists; the search handlers and shouldEmitFilter only emit
     * once destinationAdapter exists.
     */
    protected fun setupDestinationList() {
        setupPeopleList()
        destinationRecyclerView.layoutManager = RtlGridLayoutManager(
            context,
            1,
            RecyclerView.HORIZONTAL,
            false
        )
        // The empty view starts hidden until updateDestinationList sees a null or empty item list.
        destinationRecyclerView.setEmptyViewVisibility(View.GONE)
        destinationAdapter = DestinationAdapter(context, ArrayList(), peopleActionListener)
        destinationRecyclerView.adapter = destinationAdapter
    }

    private fun setupPeopleList() {
        peopleAdapter = PeopleAdapter(
            context,
            ArrayList(),
            peopleActionListener
        )
        peopleRecyclerView.layoutManager = LinearLayoutManager(context,
            RecyclerView.VERTICAL,
            false)
        peopleRecyclerView.adapter = peopleAdapter
    }

    /**
     * A null state, null items or an empty list all show the empty view; the contents are replaced
     * only when items is non-null, but the adapter is refreshed either way.
     */
    private fun updateDestinationList(state: SearchState?) {
        if (state?.items?.isEmpty() != false) {
            if (!destinationRecyclerView.isEmptyViewVisible()) {
                destinationRecyclerView.setEmptyViewVisibility(View.VISIBLE)
            }
        } else {
            if (destinationRecyclerView.isEmptyViewVisible()) {
                destinationRecyclerView.setEmptyViewVisibility(View.GONE)
            }
        }
        state?.items?.let {
            destinationAdapter!!.replaceDestinations(it)
        }
        destinationAdapter!!.notifyDataSetChanged()
    }

    /**
     * Both adapters get the state's number and name as highlight terms, which are null for a null
     * state, before the destination list is refreshed.
     */
    protected fun updatePeopleAndDestinations(state: SearchState?) {
        destinationAdapter!!.setHighlight(state?.number, state?.name)
        peopleAdapter!!.setHighlight(state?.number, state?.name)
        updateDestinationList(state)
    }

    /**
     * With a query, fills the fields from it and marks them prefilled. Without one, clears fields
     * that were prefilled; when the query is exactly empty rather than null and focus is set, it
     * also clears them and signals setNumberToNullRelay. The no-query branch always shows the
     * container.
     */
    protected fun updateDestinationNumber(state: AccountSearchParams?, focus: Boolean) {
        if (!TextUtils.isEmpty(state?.query)) {
            // Forces the container visible for accountId -1 and -3 through -9; -2, -10 and below,
            // and non-negative ids leave the visibility set in onStateChanged.
            if (state!!.accountId < 0 && state.accountId != -2L && state.accountId > -10L) destinationNumberContainer.visibility = View.VISIBLE
            // accountType and enabled must be non-null whenever a query is present, and enabled
            // decides whether the filled number gets focus.
            setDestinationNumber(state.query!!, state.accountType!!, state.enabled!!)
            wasPrefilled = true
        } else {
            val enabled = state?.enabled ?: false
            if (wasPrefilled!!) {
                clearFieldsAndFocus(enabled)
            }
            if (state?.query == "" && focus) {
                clearFieldsAndFocus(enabled)
                setNumberToNullRelay.onNext("null")
            }
            destinationNumberContainer.visibility = View.VISIBLE
            wasPrefilled = false
        }
        // People list contents come from the secondary state's items, while the destination list
        // uses the primary state's items.
        state?.items?.let {
            peopleAdapter!!.replacePeople(it)
        }
        peopleAdapter!!.notifyDataSetChanged()
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Returns the cached view for id, otherwise looks it up in the current root and caches it;
     * with no root view it returns null and caches nothing. A lookup that finds nothing stores
     * null, so the next call looks again.
     */
    fun findCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        val view = viewCache!![id]
        if (view != null) return view

        return if (getView() != null) {
            val newViewCache = requireView().findViewById<View>(id)
            viewCache!![id] = newViewCache
            newViewCache
        } else null
    }

    /**
     * Reads the content held by the ClipboardView and pushes it to the presenter; the cast throws
     * when the view is absent.
     */
    private fun emitClipboard() {
        val clipboard = (findCachedView(com.lannedor.mbank.R.id.clipboardView) as ClipboardView).clipboard
        destinationPasteRelay.onNext(clipboard ?: WatchClipboardResult())
    }

    /**
     * Hides the clipboard view through ViewVisibilityUtils and also hides the copy description
     * text.
     */
    private fun hideClipboard() {
        ViewVisibilityUtils.hide(findCachedView(com.lannedor.mbank.R.id.clipboardView) as ClipboardView)
        val descCopyTv: CustomTextView = findCachedView(com.lannedor.mbank.R.id.descCopyTv) as CustomTextView
        descCopyTv.visibility = View.GONE
    }

    /**
     * Mirrors showPeopleSuggestions, the state's strict flag, rather than the view's visibility.
     */
    val isClipboardVisible: Boolean
        get() = showPeopleSuggestions

    /**
     * Runs the collapse animation on the clipboard view, and only when it ends shows the copy
     * description and tells the presenter the clipboard was dismissed.
     */
    private fun showClipboard() {
        ViewVisibilityUtils.collapse(
            findCachedView(com.lannedor.mbank.R.id.clipboardView) as ClipboardView,
            object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    val descCopyTv: CustomTextView = findCachedView(com.lannedor.mbank.R.id.descCopyTv) as CustomTextView
                    descCopyTv.visibility = View.VISIBLE
                    dismissClipboardRelay.onNext(true)
                }
            })
    }

    /**
     * Users whose registration is incomplete get a deposit prompt instead of the rules screen.
     */
    private fun openRulesOrSettings() {
        if (!SettingManager.getInstance()
                .isRegistrationComplete
        ) {
            SnackbarHelper.showDepositPromptFor(this)
        } else navigateTo(MoneyTransferRulesFragment())
    }

    /**
     * Swaps the search label for an expanded SearchView; when the SearchView is already visible
     * nothing changes.
     */
    private fun showSearch() {
        if (searchEditView.visibility != View.VISIBLE) {
            searchTextView.visibility = View.INVISIBLE
            searchEditView.visibility = View.VISIBLE
            searchEditView.setIconified(false)
        }
    }

    /**
     * Each clear icon reports an account type through clearDestinationRelay for the presenter to
     * act on.
     */
    private fun setupClearButtons() {
        clearCardImage.setOnClickListener { clearDestinationRelay.onNext(AccountType.CARD) }
        clearAccountImage.setOnClickListener { clearDestinationRelay.onNext(AccountType.DEPOSIT) }
        clearAccountImage.setOnClickListener { clearDestinationRelay.onNext(AccountType.LOAN_NUMBER) }
        clearIbanImage.setOnClickListener { clearDestinationRelay.onNext(AccountType.IBAN) }
    }

    /**
     * A paste into the first card, IBAN or first account field forwards the current clipboard
     * content through emitClipboard.
     */
    private fun setupTextListeners() {
        cardEditText1!!.setListener(object : MonitoredCustomEditText.PasteListener {
            override fun onPaste() {
                emitClipboard()
            }
        })
        shebaEditText!!.setListener(object : MonitoredCustomEditText.PasteListener {
            override fun onPaste() {
                emitClipboard()
            }
        })
        accountEditText1!!.setListener(object : MonitoredCustomEditText.PasteListener {
            override fun onPaste() {
                emitClipboard()
            }
        })
        accountEditText1!!.setListener(object : MonitoredCustomEditText.PasteListener {
            override fun onPaste() {
                emitClipboard()
            }
        })
    }

    /**
     * Resolves every lateinit view field from the layout; all other setup reads these fields.
     */
    override fun bindViews() {
        destinationRecyclerView = findViewById(R.id.destinationRecyclerView)
        topContactLayout = findViewById(R.id.ln_topContactTransferMoney)
        nextButton = findViewById(R.id.go_to_next_step)
        peopleRecyclerView = findViewById(R.id.peopleEntityRecyclerView)
        val emptyView = findViewById<TextView>(R.id.empty_text_view)
        // The empty text view is attached to the destination list so updateDestinationList can
        // toggle it.
        destinationRecyclerView.setEmptyView(emptyView)
        destinationNumberContainer = findViewById(R.id.destination_number_container)
        destinationTypeChooserView = findViewById(R.id.destinationTypeChooserView)
        cardInputLayout = findViewById(R.id.destinationNumberLayoutCard)
        shebaInputLayout = findViewById(R.id.destinationNumberLayoutSheba)
        accountInputLayout = findViewById(R.id.destinationNumberLayoutAccount)
        institutionalInputLayout = findViewById(R.id.destinationNumberLayoutInstitutional)
        shebaEditText = findViewById(R.id.destinationNumberEditText1)
        cardEditText1 = findViewById(R.id.destinationNumberCardEditText1)
        cardEditText2 = findViewById(R.id.destinationNumberCardEditText2)
        cardEditText3 = findViewById(R.id.destinationNumberCardEditText3)
        cardEditText4 = findViewById(R.id.destinationNumberCardEditText4)
        clearCardImage = findViewById(R.id.clearCard)
        clearAccountImage = findViewById(R.id.clearAccount)
        clearIbanImage = findViewById(R.id.clearIBAN)
        accountEditText1 = findViewById(R.id.destinationNumberAccountEditText1)
        accountEditText2 = findViewById(R.id.destinationNumberAccountEditText2)
        accountEditText3 = findViewById(R.id.destinationNumberAccountEditText3)
        accountEditText4 = findViewById(R.id.destinationNumberAccountEditText4)
        searchContainer = findViewById(R.id.search)
        searchTextView = findViewById(R.id.search_text_view)
        searchEditView = findViewById(R.id.search_view)
    }

    /**
     * Wires clipboard, search, number-input and rules handlers. Search text and every number field
     * are debounced by 200 ms and observed on the main thread before they feed searchRelay or
     * filterRelay.
     */
    override fun setupListeners() {
        super.setupListeners()
        setupTextListeners()
        setupClearButtons()
        (findCachedView(com.lannedor.mbank.R.id.clipboardView) as ClipboardView?)!!.setListener(object : ClipboardView.Listener {
            override fun onClose() {
                showClipboard()
            }

            override fun onItemSelected(item: WatchClipboardResult?) {
                // The flag is set before emitting, so the state that answers the paste also
                // triggers Next.
                pendingNextClick = true
                emitClipboard()
            }

            override fun onDismiss() {
                // Hides the clipboard only while the state's strict flag is off.
                if (!isClipboardVisible) hideClipboard()
            }
        })
        searchEditView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                hostActivity()?.let { KeyboardUtil.hideKeyboard(it) }
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        // Closing the search restores the label and resends the current query text when the
        // destination list exists.
        searchEditView.setOnCloseListener {
            searchEditView.visibility = View.INVISIBLE
            searchTextView.visibility = View.VISIBLE
            if (destinationAdapter != null) {
                searchRelay.onNext(searchEditView.query)
            }
            // Returning false lets SearchView carry out its default close handling.
            false
        }
        // Tapping the label logs the action, opens the SearchView and resends its current query.
        searchTextView.setOnClickListener {
            logEvent(MEDIUM, CustomEventData("on_search_action_item_click", "moneytransfer", null))
            showSearch()
            if (destinationAdapter != null) {
                searchRelay.onNext(searchEditView.query)
            }
        }
        // Debounced query events reach searchRelay only when the text differs from searchQuery; a
        // submit event also hides the keyboard.
        disposable = RxSearchView.queryTextChangeEvents(searchEditView)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                if (it.isSubmitted) {
                    hostActivity()?.let { KeyboardUtil.hideKeyboard(it) }
                }
                if (it.queryText().toString() != searchQuery) {
                    searchQuery = it.queryText().toString()
                    if (destinationAdapter != null) {
                        searchRelay.onNext(searchEditView.query)
                    }
                    logEvent(MEDIUM, CustomEventData("typewrite_on_searchTextView", "moneytransfer", null))
                }
            }
        // Done on the IBAN keyboard only hides the keyboard, and returning true consumes the
        // action.
        shebaEditText!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hostActivity()?.let { KeyboardUtil.hideKeyboard(it) }
                true
            } else
                false
        }
        // One composite holds all nine field subscriptions so onDestroyView can drop them
        // together. The IBAN stream filters on the raw field text, the card streams on
        // destinationNumber and the account streams on accountNumberFromFields.
        inputDisposable = CompositeDisposable(RxTextView.afterTextChangeEvents(shebaEditText!!)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = f.view().text.toString()

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            },
        RxTextView.afterTextChangeEvents(cardEditText1!!)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = destinationNumber

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            },
        RxTextView.afterTextChangeEvents(cardEditText2)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = destinationNumber

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            },
        RxTextView.afterTextChangeEvents(cardEditText3)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = destinationNumber

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            },
        RxTextView.afterTextChangeEvents(cardEditText4)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = destinationNumber

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            },
        RxTextView.afterTextChangeEvents(accountEditText1!!)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = accountNumberFromFields

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            },
        RxTextView.afterTextChangeEvents(accountEditText2)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = accountNumberFromFields

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            },
        RxTextView.afterTextChangeEvents(accountEditText3)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = accountNumberFromFields

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            },
        RxTextView.afterTextChangeEvents(accountEditText4)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { f ->
                val number: String = accountNumberFromFields

                if (shouldEmitFilter(f, number)) {
                    filterRelay.onNext(number)
                }
            })
        // Auto-advance: when a card part reaches 4 characters, focus moves to the next part only
        // if that part is still empty, so editing a complete number does not jump around.
        cardEditText1!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!isTextWatchingEnabled) return
                if (cardEditText1!!.text != null && cardEditText1!!.text!!.length == 4 && cardEditText2.getText().length == 0) cardEditText2.requestFocus()
            }
        })
        cardEditText2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!isTextWatchingEnabled) return
                if (cardEditText2.text.length == 4 && cardEditText3.getText().length == 0) cardEditText3.requestFocus()
            }
        })
        cardEditText3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!isTextWatchingEnabled) return
                if (cardEditText3.text.length == 4 && cardEditText4.getText().length == 0) cardEditText4.requestFocus()
            }
        })
        // Done on the last card part only hides the keyboard; returning true consumes the action.
        cardEditText4.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hostActivity()?.let { KeyboardUtil.hideKeyboard(it) }
                true
            } else
                false
        }
        // Account parts advance at the lengths in account_first_part, account_second_part and
        // account_third_part; the first part also needs the number container to be visible.
        accountEditText1!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!isTextWatchingEnabled) return
                if (accountEditText1!!.text != null) if (accountEditText1!!.text!!.length == resources.getInteger(R.integer.account_first_part)) if (accountEditText2.getText().length == 0 && destinationNumberContainer.visibility == View.VISIBLE) accountEditText2.requestFocus()
            }
        })
        accountEditText2.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!isTextWatchingEnabled) return
                if (accountEditText2.text.length == resources.getInteger(R.integer.account_second_part)) if (accountEditText3.getText().length == 0) accountEditText3.requestFocus()
            }
        })
        accountEditText3.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                if (!isTextWatchingEnabled) return
                if (accountEditText3.text.length == resources.getInteger(R.integer.account_third_part)) if (accountEditText4.getText().length == 0) accountEditText4.requestFocus()
            }
        })
        // The rules button opens the rules screen or the registration prompt.
        findViewById<View>(R.id.rules)
            .setOnClickListener { openRulesOrSettings() }
    }

    /**
     * Disposes both subscriptions and empties the view cache; both disposables are lateinit, so
     * setupListeners must have run for this view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!disposable.isDisposed) disposable.dispose()
        if (!inputDisposable.isDisposed) inputDisposable.dispose()
        clearViewCache()
    }

    /**
     * Passes the clipboard view the arguments and current number, normalises CARD to CARD_SHETAB,
     * then reselects the current type from the database; accountType must be non-null here or the
     * !! throws.
     */
    override fun onResume() {
        super.onResume()
        (findCachedView(com.lannedor.mbank.R.id.clipboardView) as ClipboardView?)!!.setArgs(NavDestination(arguments, destinationNumber))
        if (accountType == AccountType.CARD) accountType = AccountType.CARD_SHETAB
        val destinationTypeDescription = SugarRecord.findWithQuery(
            DestinationTypeDescription::class.java,
            "SELECT * FROM `DESTINATION_TYPE_DESCRIPTION` WHERE `DESTINATION_TYPE`=" + accountType!!.code
        )[0]
        setDestinationTypeDescription(destinationTypeDescription as DestinationTypeDescription)
        val arguments = arguments
        if (arguments != null) {
            // Once PEOPLE_ID has been seen, isFromPeople stays true for the life of the fragment.
            if (arguments.containsKey("PEOPLE_ID")) isFromPeople = true
            if (isFromPeople!!) {
                searchContainer.visibility = View.GONE
            }
        }
    }

    /**
     * Gives the type chooser the transfer type from the Money_Transfer_Type argument, or the
     * TRANSFER default, and forwards chooser picks to the subclass.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val extras = arguments
        if (extras != null && extras.containsKey("Money_Transfer_Type")) {
            moneyTransferType = extras.getString("Money_Transfer_Type")
            destinationTypeChooserView.setMoneyTransferType(moneyTransferType)
        } else {
            destinationTypeChooserView.setMoneyTransferType(moneyTransferType)
        }
        destinationTypeChooserView.setListener(object : DestinationTypeChooserView.Listener {
            override fun onTypeChosen(typeChooserItem: DestinationTypeChooserItem) {
                val destinationType = typeChooserItem.destination.destinationType
                val currentType = accountType
                // A null current type or a different code counts as a change; picking the
                // already-selected type does nothing, and picks are reported with userAction
                // false.
                if (currentType == null || destinationType != currentType.code) {
                    onDestinationTypeSelected(typeChooserItem.destination.destinationType, false)
                }
            }
        })
    }
}
