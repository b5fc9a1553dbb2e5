/*
 * Runs the shared destination-entry screen for money transfers. The destination number is typed
 * into one of several field groups: four card boxes, four account boxes, one IBAN box or an
 * institution number. The accountType field decides which group is read. User actions such as
 * searching, picking a contact, pasting or clearing go out to the presenter through
 * BehaviorSubject relays exposed by the observe methods. The presenter's DestinationViewState
 * comes back through render, which fills the inputs and lists. bindViews must run before
 * setupListeners, and initDestinationRecycler before the first render, because the adapters and
 * views are dereferenced with !! or lateinit. Subclasses react to type changes and to a completed
 * number.
 */
package com.lannedor.mbank.fragment

import com.jakewharton.rxbinding2.widget.RxSearchView
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SearchView
import android.widget.TextView

import com.lannedor.mbank.R
import com.lannedor.mbank.adapter.DestinationTypeChooserItem
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.databaseModel.DestinationTypeDescription
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.MoneyTransferType
import com.lannedor.mbank.view.CustomButton
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.CustomTextView
import com.lannedor.mbank.view.MonitoredCustomEditText
import com.lannedor.mbank.view.RtlGridLayoutManager
import com.lannedor.mbank.view.destinationTypeChooserView.DestinationTypeChooserView

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import kotlin.jvm.JvmField

import unnamed.TransactionRepository
import unnamed.AppUtils
import unnamed.AmountFormatter
import unnamed.BankRegistry
import io.reactivex.disposables.Disposable
import unnamed.DestinationAdapter
import unnamed.DestinationArgs
import unnamed.DestinationInfo
import unnamed.DestinationPresenter
import unnamed.DestinationView
import unnamed.DestinationViewState
import io.reactivex.Observable
import unnamed.PeopleAdapter
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import com.lannedor.mbank.databaseModel.People
import unnamed.RecyclerListener
import unnamed.SearchState
import unnamed.SettingManager
import unnamed.SnackUtil

/**
 * Abstract base that subclasses finish by implementing onDestinationTypeChanged and
 * onDestinationNumberReady; it is both the fragment and the DestinationView the presenter drives.
 */
abstract class DestinationBasedFragment : AppPageFragment(), DestinationView {

    lateinit var rc: CustomRecycleView
    lateinit var topContactTransferMoneyContiner: LinearLayout
    private lateinit var peopleEntityRV: RecyclerView
    private var destinationAdapter: DestinationAdapter? = null
    private var peopleAdapter: PeopleAdapter? = null
    lateinit var destinationNumberContainer: View
    lateinit var goToNextButton: CustomButton
    private lateinit var destinationTypeChooserView: DestinationTypeChooserView
    private lateinit var description: CustomTextView
    lateinit var destinationInputTextSheba: ViewGroup
    lateinit var destinationInputTextAccount: ViewGroup
    lateinit var destinationInputTextCard: ViewGroup
    lateinit var institutionalContainer: ViewGroup
    @JvmField
    var ibanInput: MonitoredCustomEditText? = null
    @JvmField
    var cardInput1: MonitoredCustomEditText? = null
    lateinit var destinationInputTextCardText2: EditText
    lateinit var destinationInputTextCardText3: EditText
    lateinit var destinationInputTextCardText4: EditText
    private lateinit var clearCardImage: ImageView
    private lateinit var clearAccountImage: ImageView
    private lateinit var clearIBANImage: ImageView
    @JvmField
    var accountInput1: MonitoredCustomEditText? = null
    lateinit var destinationInputTextAccountText2: EditText
    lateinit var destinationInputTextAccountText3: EditText
    lateinit var destinationInputTextAccountText4: EditText
    lateinit var searchTextView: TextView
    private lateinit var searchContiner: View
    private lateinit var searchEditView: SearchView
    lateinit var destinationInputTextInstitutionNumber: EditText
    /**
     * Used only by validateDestination for INS_TRANSFER, where 0 means no amount has been entered
     * yet.
     */
    @JvmField
    var transferAmount: Long = 0
    /**
     * Holds the debounced search subscription made in setupListeners; onDestroyView disposes it,
     * so setupListeners must have run first or the lateinit read throws.
     */
    private lateinit var disposable: Disposable
    /**
     * Chooses which input group getDestinationNumber and validateDestination read; null yields an
     * empty number and a validation failure.
     */
    private var accountType: AccountType? = null
    @JvmField
    var errorMessage: String? = null
    /**
     * Starts as the TRANSFER name and is replaced by the "Money_Transfer_Type" argument in
     * onViewCreated, even with null if the argument holds null.
     */
    private var moneyTransferType: String? = MoneyTransferType.TRANSFER.name
    /**
     * Last query text forwarded to searchRelay; debounced events carrying the same text are
     * dropped by comparing against it.
     */
    private var searchQuery: String = ""
    /**
     * True after a render filled a number, so a later render with an empty number knows the inputs
     * must be cleared.
     */
    private var hasNumber: Boolean? = false
    /**
     * Set in onResume when the arguments carry "PEOPLE_ID"; once true the search container is
     * hidden.
     */
    private var hasPeopleId: Boolean? = false
    /**
     * The text watchers move focus only while this is true; fillDestinationNumber turns it off
     * while it writes all boxes at once.
     */
    @JvmField
    var autoAdvanceEnabled = true
    /**
     * Id from the last rendered DestinationInfo, or -1 when the state had none; getPeopleId trusts
     * it only when positive.
     */
    private var peopleId: Long = -1

    /**
     * One listener instance is shared by both adapters, so a tap in either list lands in the same
     * two relays.
     */
    private var itemSelectListener = object : RecyclerListener {
        override fun onPositionSelected(position: Int) {
            peopleSelectRelay.onNext(position)
        }

        override fun onIdSelected(id: Long) {
            peopleEntitySelectRelay.onNext(id)
        }
    }

    /**
     * Both adapters get the same name and number to highlight; a null state passes nulls and still
     * refreshes the list.
     */
    private fun applySearchState(searchState: SearchState?) {
        destinationAdapter!!.setHighlight(searchState?.name, searchState?.number)
        peopleAdapter!!.setHighlight(searchState?.name, searchState?.number)
        updateDestinationList(searchState)
    }

    fun getAccountType(): AccountType? = accountType

    fun setAccountType(selectedType: AccountType?) {
        this.accountType = selectedType
    }

    /**
     * A positive id from the last render is returned directly. Otherwise the current number is
     * looked up in the repository, and if no person matches, the stored value comes back
     * unchanged, for example -1 after a render without destination info.
     */
    fun getPeopleId(): Long {
        if (peopleId > 0) {
            return peopleId
        }
        val selectPeople = TransactionRepository.getInstance().findPeopleByNumber(getDestinationNumber())
        return if (selectPeople == null) peopleId else selectPeople.id
    }

    /**
     * Besides returning the bank name, this rewrites accountType: any 16-character number without
     * a dash is treated as CARD_SHETAB before the lookup, whatever group it came from.
     */
    fun getBankFormattedNumber(): String {
        val number = getDestinationNumber()
        if (number.length == 16 && !number.contains("-")) {
            accountType = AccountType.CARD_SHETAB
        }

        return BankRegistry.getInstance().getAccountBankName(accountType, number)
    }

    /**
     * Joins the boxes of the active group. Card boxes are concatenated directly, IBAN gets the
     * "IR" prefix, and account and loan boxes are joined with dashes. A null or unlisted type
     * gives "".
     */
    fun getDestinationNumber(): String {
        var destinationNumber = ""
        accountType?.let {
            when (it) {
                AccountType.CARD,
                AccountType.CARD_SHETAB -> destinationNumber =
                        cardInput1!!.text.toString() + destinationInputTextCardText2.text.toString() + destinationInputTextCardText3.text.toString() + destinationInputTextCardText4.text.toString()
                AccountType.IBAN -> destinationNumber = "IR" + ibanInput!!.text.toString()
                AccountType.DEPOSIT -> {
                    destinationNumber =
                            accountInput1!!.text.toString() + "-" + destinationInputTextAccountText2.text.toString() + "-" + destinationInputTextAccountText3.text.toString() + "-" + destinationInputTextAccountText4.text.toString()}
                AccountType.LOAN_NUMBER -> {
                    destinationNumber =
                            accountInput1!!.text.toString() + "-" + destinationInputTextAccountText2.text.toString() + "-" + destinationInputTextAccountText3.text.toString() + "-" + destinationInputTextAccountText4.text.toString()}
                AccountType.INS_TRANSFER -> {
                    destinationNumber = destinationInputTextInstitutionNumber.text.toString()}
                else -> {}
            }
        }
        // If the joined text starts or ends with a dash, every dash is removed, not only the edge
        // one. For example, account boxes "12", "34", "5", "" join to "12-34-5-" and come back as
        // "12345", while "12-34-5-6" is kept as is.
        return if (destinationNumber.endsWith("-")
                || destinationNumber.startsWith("-"))
            destinationNumber.replace("-", "")
        else destinationNumber
    }

    /**
     * Clears the four card boxes, then optionally focuses the first; the same pattern follows for
     * account and IBAN.
     */
    private fun clearCardInputs(focus: Boolean) {
        cardInput1!!.setText("")
        destinationInputTextCardText2.setText("")
        destinationInputTextCardText3.setText("")
        destinationInputTextCardText4.setText("")
        if (focus) {
            cardInput1!!.requestFocus()
        }
    }

    private fun clearAccountInputs(focus: Boolean) {
        accountInput1!!.setText("")
        destinationInputTextAccountText2.setText("")
        destinationInputTextAccountText3.setText("")
        destinationInputTextAccountText4.setText("")
        if (focus) {
            accountInput1!!.requestFocus()
        }
    }

    private fun clearIbanInput(focus: Boolean) {
        ibanInput!!.setText("")
        if (focus) {
            ibanInput!!.requestFocus()
        }
    }

    /**
     * Clears all three groups without moving focus, then focuses the first box of whichever group
     * is visible, checking card, then account, then IBAN. If none is visible, focus stays where it
     * was.
     */
    private fun resetDestinationInputs(focus: Boolean) {
        clearCardInputs(false)
        clearAccountInputs(false)
        clearIbanInput(false)
        if (focus) {
            when {
                destinationInputTextCard.visibility == View.VISIBLE -> cardInput1!!.requestFocus()
                destinationInputTextAccount.visibility == View.VISIBLE -> accountInput1!!.requestFocus()
                destinationInputTextSheba.visibility == View.VISIBLE -> ibanInput!!.requestFocus()
            }
        }
    }

    /**
     * Assigns the lateinit view fields from the layout; every later method relies on this having
     * run. The empty-state text view is attached to rc here, so rc can toggle it itself.
     */
    override fun bindViews() {
        rc = findViewById(R.id.destinationRecyclerView)
        topContactTransferMoneyContiner = findViewById(R.id.ln_topContactTransferMoney)
        goToNextButton = findViewById(R.id.go_to_next_step)
        peopleEntityRV = findViewById(R.id.peopleEntityRecyclerView)
        val emptyView = findViewById<TextView>(R.id.send_empty_text_view)
        rc.setEmptyView(emptyView)
        destinationNumberContainer = findViewById(R.id.destination_number_container)
        description = findViewById(R.id.destination_type_description)
        destinationTypeChooserView = findViewById(R.id.destinationTypeChooserView)
        destinationInputTextCard = findViewById(R.id.destinationNumberLayoutCard)
        destinationInputTextSheba = findViewById(R.id.destinationNumberLayoutSheba)
        destinationInputTextAccount = findViewById(R.id.destinationNumberLayoutAccount)
        institutionalContainer = findViewById(R.id.destinationNumberLayoutInstitutional)
        ibanInput = findViewById(R.id.sheba_input_view)
        cardInput1 = findViewById(R.id.card_input_1)
        destinationInputTextCardText2 = findViewById(R.id.destinationNumberCardEditText2)
        destinationInputTextCardText3 = findViewById(R.id.destinationNumberCardEditText3)
        destinationInputTextCardText4 = findViewById(R.id.destinationNumberCardEditText4)
        clearCardImage= findViewById(R.id.clearCard)
        clearAccountImage= findViewById(R.id.clearAccount)
        clearIBANImage= findViewById(R.id.clearIBAN)
        accountInput1 = findViewById(R.id.account_input_1)
        destinationInputTextAccountText2 = findViewById(R.id.destinationNumberAccountEditText2)
        destinationInputTextAccountText3 = findViewById(R.id.destinationNumberAccountEditText3)
        destinationInputTextAccountText4 = findViewById(R.id.destinationNumberAccountEditText4)
        searchContiner = findViewById(R.id.search)
        searchTextView = findViewById(R.id.search_text_view)
        searchEditView = findViewById(R.id.search_view)
    }

    override fun setupListeners() {
        super.setupListeners()
        // The paste and clear listeners dereference the bound inputs, so they are attached only
        // after bindViews.
        attachPasteListeners()
        attachClearListeners()
        // Submitting hides the keyboard. Returning false from both callbacks leaves the
        // SearchView's default handling in place; query changes are handled by the debounced
        // stream below instead.
        searchEditView.setOnQueryTextListener(object : SearchView.OnQueryTextListener{
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (activity != null)
                    AppUtils.hideKeyboard(activity)
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                return false
            }
        })
        // Closing swaps the search field back to its text label and re-emits the current query, so
        // the list is refreshed for the cleared search. It only emits once the destination adapter
        // exists.
        searchEditView.setOnCloseListener(object : SearchView.OnCloseListener{
            override fun onClose(): Boolean {
                searchEditView.visibility = View.INVISIBLE
                searchTextView.visibility = View.VISIBLE
                if (destinationAdapter != null)
                    searchRelay.onNext(searchEditView.query)
                return false
            }
        })

        // Tapping the label expands the search field and pushes the current query, so the list
        // matches what the field shows.
        searchTextView.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                showSearchField()
                if (destinationAdapter != null)
                    searchRelay.onNext(searchEditView.query)
            }
        })
        // Query changes are debounced by 200 ms. Debounce delivers on a background scheduler, so
        // results are moved back to the main thread before they touch views or the relay. Only a
        // real change of text is forwarded.
        val disposableSv = RxSearchView.queryTextChangeEvents(searchEditView)
                .debounce(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { searchEvent ->
                            if (searchEvent.isSubmitted && activity != null) {
                                AppUtils.hideKeyboard(activity)
                            }
                            if (searchEvent.queryText().toString() != searchQuery) {
                                searchQuery = searchEvent.queryText().toString()
                                if (destinationAdapter != null)
                                    searchRelay.onNext(searchEditView.query)
                            }
                }
        disposable = disposableSv

    // Done on the IBAN keyboard hides it and consumes the action; any other action is left to the
    // default handling.
    ibanInput!!.setOnEditorActionListener(object : TextView.OnEditorActionListener{
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
    return if (actionId == EditorInfo.IME_ACTION_DONE) {
    if (activity != null) {
    AppUtils.hideKeyboard(activity)
    }
    true
    } else {
    false
    }
    }
    })

    // After the first card box reaches 4 characters, focus jumps to the second, but only if that
    // box is still empty, so editing an already filled number does not steal focus. The next two
    // watchers repeat this for boxes 2→3 and 3→4.
    cardInput1!!.addTextChangedListener(object : TextWatcher{
    override fun afterTextChanged(s: Editable) {
    if (!autoAdvanceEnabled)
    return
    val cardInput1Text = cardInput1!!.text
    if (cardInput1Text != null && cardInput1Text.length == 4 && destinationInputTextCardText2.text.isEmpty()) {
    destinationInputTextCardText2.requestFocus()
    }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
    })

    destinationInputTextCardText2.addTextChangedListener(object : TextWatcher{
    override fun afterTextChanged(s: Editable) {
    if (!autoAdvanceEnabled)
    return
    if (destinationInputTextCardText2.text.length == 4 && destinationInputTextCardText3.text.isEmpty()) {
    destinationInputTextCardText3.requestFocus()
    }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
    })

    destinationInputTextCardText3.addTextChangedListener(object : TextWatcher{
    override fun afterTextChanged(s: Editable) {
    if (!autoAdvanceEnabled)
    return
    if (destinationInputTextCardText3.text.length == 4 && destinationInputTextCardText4.text.isEmpty()) {
    destinationInputTextCardText4.requestFocus()
    }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
    })

    // The last card box has no further box to jump to, so Done there only hides the keyboard.
    destinationInputTextCardText4.setOnEditorActionListener(object : TextView.OnEditorActionListener{
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
    if (actionId == EditorInfo.IME_ACTION_DONE) {
    activity?.let {
    AppUtils.hideKeyboard(it)
    }
    return true
    } else {
    return false
    }
    }
    })

    // Account boxes use per-box lengths from integer resources instead of a fixed 4. The first box
    // additionally requires the number container to be visible before it moves focus.
    accountInput1!!.addTextChangedListener(object : TextWatcher{
    override fun afterTextChanged(s: Editable) {
    if (!autoAdvanceEnabled)
    return
    val accountInput1Text = accountInput1!!.text
    if (accountInput1Text != null && accountInput1Text.length == resources.getInteger(R.integer.account_1_length) && destinationInputTextAccountText2.text.isEmpty() && destinationNumberContainer.visibility == View.VISIBLE) {
    destinationInputTextAccountText2.requestFocus()
    }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
    })

    destinationInputTextAccountText2.addTextChangedListener(object : TextWatcher{
    override fun afterTextChanged(s: Editable) {
    if (!autoAdvanceEnabled)
    return
    if (destinationInputTextAccountText2.text.length == resources.getInteger(R.integer.account_2_length) && destinationInputTextAccountText3.text.isEmpty()) {
    destinationInputTextAccountText3.requestFocus()
    }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
    })

    destinationInputTextAccountText3.addTextChangedListener(object : TextWatcher{
    override fun afterTextChanged(s: Editable) {
    if (!autoAdvanceEnabled)
    return
    if (destinationInputTextAccountText3.text.length == resources.getInteger(R.integer.account_3_length) && destinationInputTextAccountText4.text.isEmpty()) {
    destinationInputTextAccountText4.requestFocus()
    }
    }

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }
    })

    // The search area's clickable region opens the transfer rules instead of the search.
    findViewById<View>(R.id.search_clickable_area).setOnClickListener(object : View.OnClickListener{
    override fun onClick(v: View?) {
    showMoneyTransferRules()
    }
    })
    }

    /**
     * The empty view follows the incoming item count: null or zero items show it, any items hide
     * it. A null item list leaves the adapter's old rows in place but still triggers a full
     * refresh.
     */
    private fun updateDestinationList(searchState: SearchState?) {
        if (searchState?.items == null || searchState.items.size == 0) {
            if (!rc.isEmptyViewVisible())
                rc.setEmptyViewVisibility(View.VISIBLE)
        } else {
            if (rc.isEmptyViewVisible())
                rc.setEmptyViewVisibility(View.GONE)
        }
        searchState?.items?.let {
            destinationAdapter!!.replaceDestinations(it)
        }
        destinationAdapter!!.notifyDataSetChanged()
    }

    /**
     * Expands the SearchView by de-iconifying it; this runs only when the field is hidden, so
     * repeated taps do nothing.
     */
    private fun showSearchField() {
        if (searchEditView.visibility != View.VISIBLE) {
            searchTextView.visibility = View.INVISIBLE
            searchEditView.visibility = View.VISIBLE
            searchEditView.isIconified = false
        }

    }

    /**
     * Pushes the number currently typed to the clipboard relay. It then normalizes CARD to
     * CARD_SHETAB and reloads the type from the description table. accountType must be non-null
     * here, and a row for its code must exist, or the !! or [0] throws.
     */
    override fun onResume() {
        super.onResume()
        watchClipboardRelay.onNext(getDestinationNumber())
        if (accountType == AccountType.CARD) {
            accountType = AccountType.CARD_SHETAB
        }
        val description = DestinationTypeDescription.findWithQuery(DestinationTypeDescription::class.java, "SELECT * FROM `DESTINATION_TYPE_DESCRIPTION` WHERE `DESTINATION_TYPE`=" + accountType!!.code)[0]
        // Goes through applyAccountType, so the subclass's onDestinationTypeChanged runs on every
        // resume with fillNumber false.
        selectDestinationType(description)
        if (arguments != null) {
            if (arguments!!.containsKey("PEOPLE_ID"))
                hasPeopleId = true
            if (hasPeopleId!!) {
                searchContiner.visibility = View.GONE
            }
        }
    }

    /**
     * Receives the destination type code and whether the change came from filling a known number.
     */
    protected abstract fun onDestinationTypeChanged(destinationType: Int, fillNumber: Boolean)

    /**
     * Called only from fillDestinationNumber, and only when fillNumber is true and the number
     * container is visible.
     */
    protected abstract fun onDestinationNumberReady()

    /**
     * Creates both adapters with empty lists; render and the search callbacks dereference them
     * with !!, so this must run before the first state arrives. The destination list is a
     * single-row horizontal grid.
     */
    fun initDestinationRecycler() {
        initPeopleRecycler()
        val layoutManager: RecyclerView.LayoutManager = RtlGridLayoutManager(context, 1, LinearLayoutManager.HORIZONTAL, false)
        rc.setLayoutManager(layoutManager)
        rc.setEmptyViewVisibility(View.GONE)
        destinationAdapter = DestinationAdapter(context, ArrayList(), itemSelectListener)
        rc.setAdapter(destinationAdapter)

    }

    private fun initPeopleRecycler() {
        peopleAdapter = PeopleAdapter(context, ArrayList(), itemSelectListener)
        val layoutManager: RecyclerView.LayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        peopleEntityRV.layoutManager = layoutManager
        peopleEntityRV.adapter = peopleAdapter
    }

    /**
     * A CARD request is normalized to CARD_SHETAB. If the type differs from the current one,
     * applyAccountType runs first so the subclass can switch the visible group before the text is
     * written.
     */
    fun fillDestinationNumber(number: String, type: AccountType, fillNumber: Boolean) {
        var destinationType = type
        if (destinationType == AccountType.CARD) {
            destinationType = AccountType.CARD_SHETAB
        }
        if (destinationType != accountType) {
            applyAccountType(destinationType, fillNumber)
        }
        // Writing boxes one after another would fire the auto-advance watchers and jump focus, so
        // they are paused until every box is set.
        autoAdvanceEnabled = false
        when (destinationType) {
            AccountType.CARD_SHETAB -> {
                // Card numbers are cut into four 4-character slices, so the number must have at
                // least 16 characters or substring throws.
                cardInput1!!.setText(number.substring(0, 4))
                destinationInputTextCardText2.setText(number.substring(4, 8))
                destinationInputTextCardText3.setText(number.substring(8, 12))
                destinationInputTextCardText4.setText(number.substring(12, 16))
            }
            AccountType.CARD -> {
                cardInput1!!.setText(number.substring(0, 4))
                destinationInputTextCardText2.setText(number.substring(4, 8))
                destinationInputTextCardText3.setText(number.substring(8, 12))
                destinationInputTextCardText4.setText(number.substring(12, 16))
            }
            AccountType.IBAN -> ibanInput!!.setText(AmountFormatter.formatIban(number))
            AccountType.DEPOSIT -> {
                // Account and loan numbers are split on "-", and the first four parts fill the
                // boxes. For example, "100-2-33-4" fills "100", "2", "33", "4". Fewer than four
                // parts throws an index exception.
                accountInput1!!.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                destinationInputTextAccountText2.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
                destinationInputTextAccountText3.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2])
                destinationInputTextAccountText4.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[3])
            }
            AccountType.LOAN_NUMBER -> {
                accountInput1!!.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0])
                destinationInputTextAccountText2.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[1])
                destinationInputTextAccountText3.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[2])
                destinationInputTextAccountText4.setText(number.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[3])
            }
            else -> {}
        }
        autoAdvanceEnabled = true
        // Only a fill marked fillNumber tells the subclass the number is ready and hides the
        // keyboard.
        if (fillNumber) {
            if (destinationNumberContainer.visibility == View.VISIBLE)
                onDestinationNumberReady()
            if (activity != null)
                AppUtils.hideKeyboard(activity)
        }
    }

    /**
     * Pasting into a box reports which destination type was pasted into, so the presenter can read
     * and place the clipboard content.
     */
    private fun attachPasteListeners() {
        cardInput1!!.setListener(object : MonitoredCustomEditText.PasteListener{
            override fun onPaste() {
                destinationPasteRelay.onNext(AccountType.CARD)
            }
        })
        ibanInput!!.setListener(object : MonitoredCustomEditText.PasteListener{
            override fun onPaste() {
                destinationPasteRelay.onNext(AccountType.IBAN)
            }
        })
        accountInput1!!.setListener(object : MonitoredCustomEditText.PasteListener{
            override fun onPaste() {
                destinationPasteRelay.onNext(AccountType.DEPOSIT)
            }
        })
        // Sends LOAN_NUMBER when the loan type is active and DEPOSIT for any other type, because
        // loan and deposit share the same account boxes.
        accountInput1!!.setListener(object : MonitoredCustomEditText.PasteListener{
            override fun onPaste() {
                destinationPasteRelay.onNext(if (accountType == AccountType.LOAN_NUMBER) AccountType.LOAN_NUMBER else AccountType.DEPOSIT)
            }
        })
    }

    /**
     * Each clear icon reports the type of its group to the presenter instead of clearing the boxes
     * directly; clearing happens when a later state arrives.
     */
    private fun attachClearListeners() {
        clearCardImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                clearDestinationRelay.onNext(AccountType.CARD)
            }
        })
        clearAccountImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                clearDestinationRelay.onNext(AccountType.DEPOSIT)
            }
        })
        // Sends LOAN_NUMBER only while the loan type is active, otherwise DEPOSIT, since the
        // account boxes serve both.
        clearAccountImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                clearDestinationRelay.onNext(if (accountType == AccountType.LOAN_NUMBER) AccountType.LOAN_NUMBER else AccountType.DEPOSIT)
            }
        })
        clearIBANImage.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                clearDestinationRelay.onNext(AccountType.IBAN)
            }
        })
    }

    /**
     * The transfer type must reach the chooser before its listener is set, so the chooser can
     * decide which options to offer.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (arguments != null && arguments!!.containsKey("Money_Transfer_Type"))
            moneyTransferType = arguments!!.getString("Money_Transfer_Type")
        destinationTypeChooserView.setMoneyTransferType(moneyTransferType)
        destinationTypeChooserView.setListener(object : DestinationTypeChooserView.Listener{
            override fun onTypeChosen(item: DestinationTypeChooserItem) {
                val type = item.destination.destinationType
                // Choosing the already active type does nothing. When no type is set yet, any
                // choice passes. A null description clears the text rather than leaving the
                // previous one.
                if (accountType == null || type != accountType!!.code) {
                    onDestinationTypeChanged(item.destination.destinationType, false)
                    item.destination.destinationTypeDescription?.let {
                        description.text = AmountFormatter.unescape(item.destination.destinationTypeDescription)
                    } ?: run {
                        description.text = ""
                    }
                }
            }
        })
    }

    /**
     * Until registration is complete, a snackbar is shown instead of the rules page.
     */
    private fun showMoneyTransferRules() {
        val settingManager = SettingManager.getInstance()
        if (!settingManager.isRegistrationComplete) {
            SnackUtil.showRulesDisabled(this)
        } else {
            pushFragment(MoneyTransferRulesFragment())
        }
    }

    /**
     * Each group of checks first stores the message it would fail with, so after a false return
     * errorMessage explains why. After a true return it still holds the last message set and
     * should not be shown.
     */
    fun validateDestination(): Boolean {
        if (accountType == null) {
            errorMessage = getString(R.string.no_destination_part_selected_error)
            return false
        }
        when (accountType) {
            AccountType.IBAN -> {
                errorMessage = resources.getString(R.string.destination_number_empty_error)
                if (AmountFormatter.isBlankValue(ibanInput!!.text.toString())) {
                    return false
                }
                errorMessage = resources.getString(R.string.destination_number_length_error)
                val ibanNumber = ibanInput!!.text.toString()
                // The box holds the IBAN without its "IR" prefix, which getDestinationNumber adds,
                // so exactly 24 characters are required here.
                if (ibanNumber.length != 24) {
                    return false
                }
                errorMessage = resources.getString(R.string.sheba_incorrect)
                if (AmountFormatter.isInvalidIban(ibanNumber)) {
                    return false
                }
            }
            AccountType.CARD_SHETAB,
            AccountType.CARD -> {
                // Card boxes are checked for blanks first and only then for length, so a
                // half-typed number reports empty before it reports length.
                errorMessage = resources.getString(R.string.destination_number_empty_error)
                if (AmountFormatter.isBlankValue(cardInput1?.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextCardText2.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextCardText3.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextCardText4.text.toString())) {
                    return false
                }
                errorMessage = resources.getString(R.string.destination_number_length_error)
                if (cardInput1!!.text.toString().length != 4) {
                    return false
                }
                if (destinationInputTextCardText2.text.toString().length != 4) {
                    return false
                }
                if (destinationInputTextCardText3.text.toString().length != 4) {
                    return false
                }
                if (destinationInputTextCardText4.text.toString().length != 4) {
                    return false
                }
            }
            AccountType.DEPOSIT -> {
                errorMessage = resources.getString(R.string.destination_number_empty_error)
                if (AmountFormatter.isBlankValue(accountInput1!!.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextAccountText2.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextAccountText3.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextAccountText4.text.toString())) {
                    return false
                }
            }
            AccountType.LOAN_NUMBER -> {
                errorMessage = resources.getString(R.string.destination_number_empty_error)
                if (AmountFormatter.isBlankValue(accountInput1!!.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextAccountText2.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextAccountText3.text.toString())) {
                    return false
                }
                if (AmountFormatter.isBlankValue(destinationInputTextAccountText4.text.toString())) {
                    return false
                }
            }
            // Institution transfers also need a non-zero transferAmount, because the amount lives
            // in this fragment rather than in a box.
            AccountType.INS_TRANSFER -> {
                errorMessage = resources.getString(R.string.insurance_empty_no)
                if (AmountFormatter.isBlankValue(destinationInputTextInstitutionNumber.text.toString())) {
                    return false
                }
                errorMessage = resources.getString(R.string.no_amount_entered)
                if (transferAmount == 0L) {
                    return false
                }
            }
            else -> {}
        }
        return true
    }

    /**
     * Maps the row's type code to an AccountType and applies it without filling a number.
     */
    fun selectDestinationType(selectedOption: DestinationTypeDescription) {
        val accountType = AccountType.getAccountType(selectedOption.destinationType)
        applyAccountType(accountType, false)
    }

    fun applyAccountType(selectedOption: AccountType, fillNumber: Boolean) {
        // This takes the first description row for the code and requires at least one. fillNumber is
        // passed through to onDestinationTypeChanged.
        val description = DestinationTypeDescription.find(DestinationTypeDescription::class.java, "DESTINATION_TYPE= ?", "" + selectedOption.code).get(0)
        // The raw column text is shown here, while the chooser listener in onViewCreated unescapes
        // it first.
        this.description.text = description.destinationTypeDescription
        // The chooser is synced to the type before the subclass is told, so both show the same
        // selection.
        destinationTypeChooserView.setDefaultItem(description.destinationType)
        this.onDestinationTypeChanged(description.destinationType, fillNumber)
    }

    /**
     * The search subscription is tied to the view's lifetime, so it is disposed with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        if (!disposable.isDisposed)
            disposable.dispose()
    }

    /**
     * BehaviorSubjects replay their latest value to each new subscriber, so a presenter that
     * re-subscribes after the view is recreated receives the last query, selection, paste or clear
     * again.
     */
    private val searchRelay = BehaviorSubject.create<CharSequence>()
    private val watchClipboardRelay = BehaviorSubject.create<String>()
    private val peopleSelectRelay = BehaviorSubject.create<Int>()
    private val peopleEntitySelectRelay = BehaviorSubject.create<Long>()
    /**
     * Public, unlike the other relays, so code outside these methods can push paste-enabled
     * changes.
     */
    @JvmField
    val pasteEnabledRelay = BehaviorSubject.create<Boolean>()!!
    private val destinationPasteRelay = BehaviorSubject.create<AccountType>()
    private val clearDestinationRelay = BehaviorSubject.create<AccountType>()
    /**
     * Receives the literal string "null" from applyDestinationState when an empty number must be
     * cleared.
     */
    private val setNumberToNullRelay = BehaviorSubject.create<String>()

    /**
     * Each observe method hands one relay to the DestinationView contract as a plain Observable.
     */
    override fun observeSearch(): Observable<CharSequence> {
        return searchRelay
    }

    override fun observeClipboard(): Observable<String> {
        return watchClipboardRelay
    }

    override fun observePeopleSelect(): Observable<Int> {
        return peopleSelectRelay
    }

    override fun observePeopleEntitySelect(): Observable<Long> {
        return peopleEntitySelectRelay
    }

    override fun observePasteEnabled(): Observable<Boolean> {
        return pasteEnabledRelay
    }

    override fun observeDestinationPaste(): Observable<AccountType> {
        return destinationPasteRelay
    }

    override fun observeClearDestination(): Observable<AccountType> {
        return clearDestinationRelay
    }

    override fun observeSetNumberToNull(): Observable<String> {
        return setNumberToNullRelay
    }

    /**
     * The fragment arguments are wrapped once per presenter creation, so the presenter sees the
     * same arguments as onResume and onViewCreated.
     */
    override fun createPresenter(): MviPresenter<*, *> {
        return DestinationPresenter(DestinationArgs(arguments))
    }

    /**
     * ignoreAutoAdvance carries the state's destination-visible flag from render.
     */
    private fun applyDestinationState(destinationInfo: DestinationInfo?, ignoreAutoAdvance: Boolean) {
        // Empty or missing number: if a number was shown before, the inputs are cleared, with
        // focus only when the info asks for auto-advance. An explicit "" while the destination is
        // visible clears again and emits "null", so the presenter can drop its stored number.
        if (TextUtils.isEmpty(destinationInfo?.number)) {
            val autoAdvance = destinationInfo?.isAutoAdvance ?: false
            if (hasNumber!!)
                resetDestinationInputs(autoAdvance)
            if (destinationInfo != null && destinationInfo.number == "" && ignoreAutoAdvance) {
                resetDestinationInputs(autoAdvance)
                setNumberToNullRelay.onNext("null")
            }
            destinationNumberContainer.visibility = View.VISIBLE
            hasNumber = false
        } else {
            // Requires a non-null id. A negative id other than People.SELF_ID forces the number
            // container visible before filling. The info's auto-advance flag becomes fillNumber,
            // so it decides whether the subclass is told the number is ready.
            if (destinationInfo?.getId()!! < 0 && destinationInfo!!.getId() != People.SELF_ID)
                destinationNumberContainer.visibility = View.VISIBLE
            fillDestinationNumber(destinationInfo!!.number!!, destinationInfo.getAccountType()!!,
                    destinationInfo.isAutoAdvance!!)
            hasNumber = true
        }

        // The people list is replaced only when the info carries people, but it is refreshed on
        // every call.
        destinationInfo?.getPeople()?.let {
            peopleAdapter!!.replacePeople(it)
        }

        peopleAdapter!!.notifyDataSetChanged()
    }

    /**
     * Shows the destination container, then applies search results, then the destination. The
     * destination step runs last, so its own visibility changes win.
     */
    override fun render(state: DestinationViewState) {
        // A null id inside non-null destination info throws here.
        peopleId = if (state.getDestinationInfo() != null) state.getDestinationInfo()!!.getId()!! else -1L
        if (state.isDestinationVisible) {
            destinationNumberContainer.visibility = View.VISIBLE
        } else {
            destinationNumberContainer.visibility = View.GONE
        }
        applySearchState(state.getSearchState())
        applyDestinationState(state.getDestinationInfo(), state.isDestinationVisible)
        try {
            // More than one search result aligns the top contact row to the end; one or zero
            // centers it. A null item list leaves the gravity unchanged.
            if (state.getSearchState()?.items != null){
                if (state.getSearchState()?.items!!.size > 1
                ) {
                    topContactTransferMoneyContiner.gravity = Gravity.END
                } else {
                    topContactTransferMoneyContiner.gravity = Gravity.CENTER
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
