/*
 * A screen where the user types or picks a mobile number, sees the detected operator and SIM type,
 * and buys a top-up, an internet package or a charge pin, or repeats a recent purchase with one
 * tap. It feeds an MVI presenter through three BehaviorSubjects (load request, contact selection,
 * operator/SIM override) plus debounced text from the number field. The presenter's answer comes
 * back through setSearchFilter, which refreshes the suggestions, the operator list, the
 * quick-purchase panels and the operator badge. Listeners share mutable fields (number, simCode,
 * simType, chargeOperator, peopleId, topChargeAndInternet), and the purchase and navigation
 * methods read whatever those fields hold at click time. The lateinit views are assigned in
 * bindViews, so any listener or view method run before it throws.
 */
package unnamed

import com.hannesdorfmann.mosby3.mvi.MviPresenter
import com.jakewharton.rxbinding2.widget.RxTextView
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.Observable
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.enums.ConnectionStatus
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.fragment.ChargeInternetListFragment
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CircularImageView
import com.lannedor.mbank.view.CustomAutoCompleteEditText
import com.lannedor.mbank.view.CustomTextView
import com.lannedor.mbank.view.TopChargeContactsView
import java.util.ArrayList
import java.util.concurrent.TimeUnit

/**
 * Looks the list up through requireView() on every access, so it only works while the fragment's
 * view exists; otherwise requireView throws IllegalStateException.
 */
private val ChargeInternetFragment.entities_recycler_view: RecyclerView get() = requireView().findViewById(R.id.entities_recycler_view)

/**
 * The presenter's view contract is HistoryViewContract: title, state, isLoading and results are
 * the intents it subscribes to, and setSearchFilter receives its rendered result.
 */
class ChargeInternetFragment : BaseFragment(), HistoryViewContract {

    // Emits true to ask the presenter to load contacts. Being a BehaviorSubject, it keeps the last
    // value for a subscriber that attaches later.
    private val loadRelay = BehaviorSubject.create<Boolean>()
    // Carries (contact id, number, code). The code shows -1L/null as a reset, 0L for the own
    // number when contacts permission is missing, code 4 for strip selections and code 5 for
    // numbers that came from the system contact picker.
    private val contactSelectRelay = BehaviorSubject.create<Triple<Long, String?, Int>>()
    // Emits a Phone(number, operator code, sim type) when the user overrides the operator of a row
    // in the operator list, so the presenter can recompute that row.
    private val changeOperatorAndSimRelay = BehaviorSubject.create<Phone>()
    // -1L means no strip contact is selected; onResume uses it to decide whether to re-click a
    // contact.
    private var selectedContactId: Long = -1L
    private var displayText: String = ""
    // True while the system contact picker is open, so onResume does not reselect a strip entry;
    // applyTopCharge clears it once a selected number arrives.
    private var contactPickerOpen = false
    private var entitiesAdapter: OperatorAdapter? = null
    private lateinit var buyCharge: Button
    private lateinit var buyChargePin: Button
    private lateinit var buyInternet: Button
    private lateinit var phoneNumberEditText: CustomAutoCompleteEditText
    private var autoCompleteAdapter: ContactSuggestAdapter? = null
    private var topChargeContactsView: TopChargeContactsView? = null
    // Normalized number, set by setAndValidatePhoneNumber or taken from the selected presenter
    // row, and used for SIM-type storage and the charge list page.
    private var number: String = ""
    private lateinit var topChargeDetail: View
    // Slot 0 holds the top-up item and slot 1 the internet-package item; either may be null. The
    // purchase, info and USSD paths index 0 and 1 directly, so they rely on both slots existing.
    private var topChargeAndInternet: MutableList<TopChargeItem?> = ArrayList()
    // Copied from hasCharge in onReport; when false, updateChargeViews clears every quick-purchase
    // panel.
    private var topChargeEnabled: Boolean = false
    private lateinit var lastChargeType: CustomTextView
    private lateinit var lastChargePrice: CustomTextView
    private lateinit var divider: View
    // These two flags record which quick-purchase panel is on screen; the topChargeDetail click
    // reads them to choose between buying the top-up and the internet package.
    private var internetChargeShown: Boolean = false
    private var simChargeShown: Boolean = false
    private lateinit var lastChargeIcon: CircularImageView
    private lateinit var internetChargeHolder: View
    private lateinit var internetChargeInfo: ImageView
    private lateinit var internetChargePackageName: CustomTextView
    private lateinit var simChargeHolder: View
    private lateinit var simChargePrice: CustomTextView
    private lateinit var operatorSelector: RelativeLayout

    init {
        ChargeInternetListFragment.PageType.ChargeOnly.ordinal
    }

    // SIM type as a string code; several reset paths set it back to "prepaid".
    private var simType: String = "prepaid"
    private lateinit var operatorTypeTextView: CustomTextView
    private lateinit var operatorImage: ImageView
    // Operator name chosen in applyOperatorImageAndType; it stays null until an operator code from
    // 0 to 3 is applied, and is passed on to the pin page and the charge list page.
    private var chargeOperator: String? = null
    // Holds the operator code given to applyOperatorImageAndType; -1 means none detected, and the
    // operator selector then refuses to open.
    private var simCode: Int = -1
    // Null when the operator dialog was opened from the header selector, otherwise the row
    // position it was opened for; operatorAndTypeChangeListener branches on it.
    private var selectedItemPosition: Int? = null
    private lateinit var simChargeIcon: ImageView
    private lateinit var operatorAndTypeChangeListener: OperatorAndTypeChangeListener
    private lateinit var internetDetailListener: InternetDetailListener
    private lateinit var newChargeContainer: View
    private lateinit var existContactChargeContainer: View
    private lateinit var selectPhoneContact: View
    private var permissionDialog: AlertViewDialog? = null
    private var topChargeContactsListener: ReportListener? = null
    // Starts at 0L and is later replaced by a repository lookup, People.SELF_ID or the "peopleId"
    // argument; it is passed along with every purchase.
    private var peopleId: Long? = 0L
    // Once true, onResume skips re-selecting a strip contact.
    private var selfContact = false
    private var contactName: String? = null
    private var contactNumber: String? = null
    // Copied from the selected row's fromPhoneBook; when true, applyOperatorImageAndType skips the
    // stored SIM-type lookup.
    private var preselected = false


    override fun getToolbarTitle(): CharSequence = this.getString(R.string.sim_charge_title)
    override fun getSubtitle(): CharSequence? = null

    override fun createPresenter(): MviPresenter<*, *> {
        return ChargeInternetPresenter(ContactRepository())
    }

    // Emits the field text only after 300 ms without further edits, so typing "0912" quickly
    // yields one emission. skipInitialValue drops the text already present at subscription, and
    // each setText below also feeds this stream.
    override fun title(): Observable<String> {
        return RxTextView.afterTextChangeEvents(phoneNumberEditText).skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)
                .map { it.editable().toString() }
    }

    override fun state(): Observable<Phone> {
        return changeOperatorAndSimRelay
    }

    override fun isLoading(): Observable<Boolean> {
        return loadRelay
    }

    override fun results(): Observable<Triple<Long, String?, Int>> {
        return contactSelectRelay
    }

    // Runs once per presenter result. Suggestions and the operator list refresh first, then
    // applyTopCharge updates the number and operator fields, and only then is the badge redrawn
    // from those fields.
    override fun setSearchFilter(state: ContactSearchResult) {
        // The !! relies on setupPhoneAutoComplete having run, which setupEntitiesRecycler does
        // from onViewCreated.
        autoCompleteAdapter!!.setItems(state.contacts)
        autoCompleteAdapter!!.notifyDataSetChanged()
        updateEntities(state)
        applyTopCharge(state)
        updateOperatorView(true)
    }

    fun updateEntities(state: ContactSearchResult) {
        entitiesAdapter!!.replaceItems(state.details)
        entitiesAdapter!!.notifyDataSetChanged()
    }

    // If the presenter marked a row as selected, its operator, type, phone-book flag and number
    // are adopted and the quick-purchase items for that number are reloaded. Otherwise operator
    // and type are derived from the raw typed number, with -1 as the fallback operator code.
    fun applyTopCharge(state: ContactSearchResult) {
        val phone = state.details?.find { next -> next.isSelected }

        if (phone != null) {
            simCode = phone.operatorCode
            simType = phone.simType
            preselected = phone.fromPhoneBook
            number = phone.number
            topChargeAndInternet.clear()
            topChargeAndInternet.addAll(TopChargeContacts.findTopChargeContacts(number))
            // updateChargeViews also ends with updateOperatorView(true), so in the selected case
            // the badge is drawn twice per result.
            updateChargeViews()
            contactPickerOpen = false
        } else {
            // With the -1 fallback, an unrecognized number keeps the operator selector blocked.
            simCode = OperatorUtil.getOperatorCode(state.number, -1)
            simType = OperatorUtil.getSimType(state.number)
            number = state.number
        }
    }

    override fun bindViews() {
        buyCharge = findViewById(R.id.buy_charge)
        buyInternet = findViewById(R.id.buy_internet)
        phoneNumberEditText = findViewById(R.id.edt_phone_number)
        operatorSelector = findViewById(R.id.layout_operator_selector)
        operatorTypeTextView = findViewById(R.id.fragment_charge_sim_operator_type_name)
        operatorImage = findViewById(R.id.fragment_charge_sim_operator_image)
        topChargeContactsView = findViewById(R.id.top_charge_view)
        buyChargePin = findViewById(R.id.buy_charge_pin)
        val tvTaraboadHint: CustomTextView = findViewById(R.id.tv_tarabord_hint)
        topChargeDetail = findViewById(R.id.top_charge_card_view)
        lastChargePrice = findViewById(R.id.tv_last_charge_price)
        lastChargeType = findViewById(R.id.tv_last_charge_type)
        lastChargeIcon = findViewById(R.id.iv_last_charge_icon)
        divider = findViewById(R.id.charge_pin_btn_divider)
        internetChargeHolder = findViewById(R.id.fragment_charge_internet_charge_holder)
        internetChargeInfo = findViewById(R.id.fragment_charge_internet_charge_info)
        internetChargePackageName = findViewById(R.id.fragment_charge_internet_charge_package_name)
        simChargeHolder = findViewById(R.id.fragment_charge_sim_charge_holder)
        simChargePrice = findViewById(R.id.fragment_charge_sim_charge_price)
        simChargeIcon = findViewById(R.id.iv_last_charge_icon2)
        existContactChargeContainer = findViewById(R.id.existContactChargeContainer)
        newChargeContainer = findViewById(R.id.newChargeContainer)
        selectPhoneContact = findViewById(R.id.selectPhoneContact)
        // Must come after the assignments above, because it writes the visibility of buyChargePin,
        // divider, buyInternet and buyCharge.
        applyChargeButtonVisibility()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_charge_sim, container, false)
    }

    override fun setupListeners() {
        buyCharge.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("open_choose_charge_fragment", "buy_charge_internet_btn", phoneNumberEditText.text.toString()))
            // The top-up list always opens as prepaid; showChargeList validates the number before
            // navigating.
            simType = "prepaid"
            showChargeList(ChargeInternetListFragment.PageType.ChargeOnly.ordinal)
        }

        buyInternet.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("open_choose_charge_fragment", "buy_charge_internet_btn", phoneNumberEditText.text.toString()))
            // validatePhoneNumber also normalizes and stores `number`, so the SIM-type checks
            // below see the cleaned 11-digit form.
            if (validatePhoneNumber()) {
                // If the type cannot be inferred from the number, a previously saved choice is
                // used; otherwise the user picks the type in a dialog before the internet list
                // opens.
                if (OperatorUtil.isNumberValidForDetectSimType(number)) {
                    showChargeList(ChargeInternetListFragment.PageType.InternetOnly.ordinal)
                } else {
                    if (PreferenceStore.hasSavedSimType(number)) {
                        showChargeList(ChargeInternetListFragment.PageType.InternetOnly.ordinal)
                    } else {
                        val simTypeDialog = SimTypeSelectionDialog(getHostActivity())
                        simTypeDialog.init(SimTypeSelectListener {
                            simType = it
                            // Both the type and the number's "saved" marker are stored, so the
                            // next internet purchase for this number passes hasSavedSimType and
                            // skips the dialog.
                            PreferenceStore.setSimType(number, simType)
                            PreferenceStore.addSavedSimTypeNumber(number)
                            showChargeList(ChargeInternetListFragment.PageType.InternetOnly.ordinal)
                        }, simType, simCode)
                        simTypeDialog.show()
                    }
                }
            }
        }

        // The header path (selectedItemPosition null) updates the local operator and type and
        // redraws the badge with false, which takes the non-lookup branch. The row path changes
        // only simType locally and sends the row's number with the new codes to the presenter,
        // whose result later comes back through setSearchFilter.
        operatorAndTypeChangeListener = OperatorAndTypeChangeListener { operatorCode, simTypeCode ->
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("operator_and_type_change_listener", "charge_internet", "operatorCode:$operatorCode" + "-simTypeCode:$simTypeCode"))
            if (selectedItemPosition == null) {
                simCode = operatorCode
                simType = simTypeCode
                updateOperatorView(false)
            } else {
                simType = simTypeCode
                val phone = entitiesAdapter!!.getItem(selectedItemPosition!!)
                changeOperatorAndSimRelay.onNext(Phone(phone!!.number, operatorCode, simTypeCode))
            }
        }

        operatorSelector.setOnClickListener {
            // -1 means no operator has been detected yet, so the dialog would have nothing to
            // start from.
            if (simCode == -1) {
                val msg = getString(R.string.enter_phone_number_first)
                ErrorBubble(msg).show(Toast.LENGTH_LONG)
            } else {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("operator_selector", "charge_internet", "operator_code:$simCode" + "-sim_type_code:$simType"))
                val requestCodeDialog = OperatorSelectionDialog(getHostActivity()!!)
                // Cleared so the dialog result takes the header path in
                // operatorAndTypeChangeListener.
                selectedItemPosition = null
                requestCodeDialog.init(operatorAndTypeChangeListener, simCode, simType)
                requestCodeDialog.show()
            }

        }

        // Opens the detail dialog for the internet item in slot 1. internetDetailListener is
        // assigned further down in this method, but clicks only happen after setupListeners
        // returns, so the lateinit is set by then.
        internetChargeInfo.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("internet_charge_info", "charge_internet", topChargeAndInternet[1]?.productId))
            InternetChargeInfoDialog(getHostActivity(), internetDetailListener, topChargeAndInternet[1]).show()
        }

        // The buy button inside the internet info dialog ends up here and buys the package in slot
        // 1.
        internetDetailListener = InternetDetailListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("buy_fast_internet_pkg", "internet_detail_listener"))
            purchaseInternetPackage()
        }

        // Opens the charge-pin page (id 1022) with the current operator name, which may still be
        // null.
        buyChargePin.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("buy_charge_pin", "charge_internet", chargeOperator))
            AppUtils.hideKeyboard(getHostActivity())
            val args = Bundle()
            args.putString("charge_operator", chargeOperator)
            router.openPage(1022, args)
        }

        // DONE only hides the keyboard and consumes the action; other actions return false so the
        // default handling still runs.
        phoneNumberEditText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("open_choose_charge_fragment", "phone_number_edittext_ime_action_done", phoneNumberEditText.text.toString()))
                AppUtils.hideKeyboard(getHostActivity())
                return@setOnEditorActionListener true
            }
            false
        }

        // Callbacks from the recent-contacts strip. onComplete clears the selection and panels and
        // returns to an empty new-number form with the keyboard open. The Triple(-1L, null, 4)
        // tells the presenter the selection is gone.
        topChargeContactsListener = object : ReportListener {
            override fun onComplete() {
                selectedContactId = -1L
                contactSelectRelay.onNext(Triple(-1L, null, 4))
                existContactChargeContainer.visibility = View.GONE
                newChargeContainer.visibility = View.VISIBLE
                phoneNumberEditText.setText("")
                hideCharges()
                simType = "prepaid"
                topChargeAndInternet.clear()
                simChargeShown = false
                internetChargeShown = false
                updateOperatorView(true)
                KeyboardUtils.showKeyboard(baseActivity, phoneNumberEditText)
            }

            // With hasCharge true, the tapped contact is selected and its number shown. With
            // hasCharge false and id -1L, the form is reset and the strip's first entry is
            // clicked. Any exception, including first() on a contact with no numbers, is printed
            // and swallowed.
            override fun onReport(id: Long, number: String?, hasCharge: Boolean, resultCode: Int) {
                AppUtils.hideKeyboard(baseActivity)
                try {
                    // The id is reset before the comparisons below, so the early returns there
                    // fire only when the reported id is -1L.
                    selectedContactId = -1L
                    topChargeEnabled = hasCharge
                    if (hasCharge) {
                        // Without contacts permission, a tap on the number stored as pinNumber is
                        // treated as the user's own number: it is sent with id 0 and mapped to
                        // People.SELF_ID.
                        if (!hasContactsPermission(context) && number.equals(SettingManager.getInstance().pinNumber)) {
                            displayText = number!!
                            contactSelectRelay.onNext(Triple(0L, number, 4))
                            peopleId = People.SELF_ID
                            existContactChargeContainer.visibility = View.VISIBLE
                            newChargeContainer.visibility = View.GONE
                            phoneNumberEditText.setText(displayText)
                            return
                        }
                        if (selectedContactId == id && selfContact) {
                            return
                        } else if (selectedContactId == id) {
                            return
                        } else {
                            selectedContactId = id
                            peopleId = TransactionRepository.getInstance().getPeopleIdByContact(selectedContactId)
                            existContactChargeContainer.visibility = View.VISIBLE
                            newChargeContainer.visibility = View.GONE
                            // Code 5 marks a number from the contact picker: the normalized
                            // contactNumber is shown and sent 110 ms later, and only if
                            // normalizePhoneNumber accepts it. Other codes show the given number,
                            // or the contact's first number when none is given.
                            if (resultCode != 5) {
                                displayText = if (TextUtils.isEmpty(number)) context.getContactPhoneNumbers(id).first() else number!!
                                contactSelectRelay.onNext(Triple(id, number, 4))
                            } else {
                                displayText = contactNumber!!
                                if (normalizePhoneNumber(contactNumber) != null) {
                                    Handler().postDelayed({ contactSelectRelay.onNext(Triple(id, contactNumber, 5)) }, 110)
                                }
                            }
                            phoneNumberEditText.setText(displayText)
                        }
                    } else if (!hasCharge && id == -1L) {
                        phoneNumberEditText.setText("")
                        hideCharges()
                        simType = "prepaid"
                        topChargeAndInternet.clear()
                        simChargeShown = false
                        internetChargeShown = false
                        updateOperatorView(true)
                        contactSelectRelay.onNext(Triple(-1L, null, 4))
                        existContactChargeContainer.visibility = View.GONE
                        newChargeContainer.visibility = View.VISIBLE
                        // After the reset, the strip's first entry is clicked, so the strip's
                        // listener runs again for that entry.
                        topChargeContactsView?.performClickAt(0)

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        // The !! is safe because the listener was assigned just above.
        topChargeContactsView?.setOnItemClickListener(topChargeContactsListener!!)


        // If the visible card is the top-up and there is no connection, the user may buy through
        // the SMS path. Otherwise the top-up or the internet package is bought directly. In every
        // case both quick panels are collapsed afterwards.
        topChargeDetail.setOnClickListener(ClickListenerWrapper(View.OnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("top_charge_detail", "top_charge_detail", if (simChargeShown) "buy_fast_charge_topup" else "buy_fast_internet_pkg"))
            if (simChargeShown) {
                if (!NetworkUtils.isConnected()) {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("show_connection_choose_dialog", "top_charge_detail"))
                    showChoiceDialog(getString(R.string.connection_error),
                            getString(R.string.send_request_error), null,
                            ClickListenerWrapper(View.OnClickListener {
                                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("buy_fast_charge_topup", "ussd"))
                                // Switches the app-wide connection status setting to SMS before
                                // purchaseTopCharge runs.
                                SettingManager.getInstance().connectionStatus = (ConnectionStatus.SMS)
                                purchaseTopCharge()
                            }), null, chargeOperator
                    )
                } else {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("buy_fast_charge_topup", "top_charge_detail"))
                    purchaseTopCharge()
                }
            }
            else {
                if (internetChargeShown) {
                    purchaseInternetPackage()
                }
            }
            // Collapsing happens after the purchase call is issued, and failures there are only
            // printed.
            try {
                hideTopChargeDetailView()
                hideChargeHolderViews()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }))

        // Same flow as the top-up branch of topChargeDetail: offline offers the SMS path, online
        // buys directly.
        simChargeHolder.setOnClickListener {
            if (!NetworkUtils.isConnected()) {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("show_connection_choose_dialog", "sim_charge_holder"))
                showChoiceDialog(getString(R.string.connection_error),
                        getString(R.string.send_request_error), null,
                        ClickListenerWrapper(View.OnClickListener {
                            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("buy_fast_charge_topup", "ussd"))
                            SettingManager.getInstance().connectionStatus = (ConnectionStatus.SMS)
                            purchaseTopCharge()
                        }), null, chargeOperator
                )
            } else {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("buy_fast_charge_topup", "sim_charge_holder"))
                purchaseTopCharge()
            }
        }

        internetChargeHolder.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("buy_fast_internet_pkg", "internet_charge_holder"))
            purchaseInternetPackage()
        }


        val supportView = findViewById<View>(R.id.support)

        supportView.setOnClickListener {
            showSupportDialog(supportView)
        }

        // The current selection and text are cleared and the picker flag is set before leaving.
        // Without permission, an explanation dialog is shown, and its onDismiss asks for
        // READ_CONTACTS with request code 101, which onRequestPermissionsResult answers by opening
        // the picker.
        selectPhoneContact.setOnClickListener {
            selectedContactId = -1L
            displayText = ""
            contactPickerOpen = true
            if (hasContactsPermission(context)) {
                pickContact(this@ChargeInternetFragment)
            } else {
                permissionDialog = AlertViewDialog(context, R.layout.alert_view, true,
                        object : AlertDialogListener {
                            override fun onPositiveClick() {
                                if (permissionDialog != null) {
                                    permissionDialog?.dismiss()
                                }
                            }

                            override fun onDismiss() {
                                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 101)
                            }

                            override fun onNeutralClick() {}
                        },
                        getString(R.string.read_contacts_permission_reason), getString(R.string.permission_request), getString(R.string.got_it), R.drawable.ic_key_black_24dp)
                permissionDialog?.setCanceledOnTouchOutside(true)
                permissionDialog?.show()
            }

        }

    }

    // Shows an anchored support popup whose button opens the dialer with the support number from
    // resources (a tel: URI through ACTION_VIEW) and then closes the popup.
    private fun showSupportDialog(anchorView: View) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                CustomEventData("support_clicked",
                        "charge_internet"))
        val view = LayoutInflater.from(context).inflate(R.layout.qa_charge_support, null)
        val button = view.findViewById<View>(R.id.button)
        val dialog = SupportDialog(context, view)
        button.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                    CustomEventData("support_clicked_tel",
                            "charge_internet"))
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getString(R.string.charge_support_tel_number))))
            dialog.dismiss()
        }
        dialog.show(anchorView)
    }

    // Handles only a successful pick with the picker request code. The first row of the returned
    // URI gives contact id, name and number. setAndValidatePhoneNumber normalizes the number into
    // `number` and the text field, whatever the validation result, and that normalized value
    // replaces contactNumber; e.g. "+98 912 345 6789" becomes "09123456789".
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ContactPermissionHelper.PICK_CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val uri = data!!.data
            if (uri != null) {
                MBankApplication.appContext.contentResolver.query(uri, null, null, null, null)?.apply {
                    moveToFirst()
                    val id = getLong(getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                    contactName = getString(getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    contactNumber = getString(getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))
                    setAndValidatePhoneNumber(contactNumber!!)
                    contactNumber = number
                    // Spaces are stripped again before the contact is added to the strip; onResume
                    // later selects it by displayText.
                    topChargeContactsView?.addContact(id, contactName!!, contactNumber!!.replace(" ", ""))
                    close()
                }
            }
        }
    }

    // References to the strip and its listener are dropped, and a still-visible permission dialog
    // is dismissed so it does not outlive the fragment.
    override fun onDestroy() {
        topChargeContactsListener = null
        topChargeContactsView = null
        super.onDestroy()
        if (permissionDialog != null) {
            if (permissionDialog!!.isShowing) {
                permissionDialog!!.dismiss()
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Extra charge options are set up only when both charge flags are on and the fragment was
        // opened without arguments.
        if (resources.getBoolean(R.bool.charge_available) && resources.getBoolean(R.bool.charge_pin_available) && arguments == null)
            setupChargeOptions()

        setupEntitiesRecycler()
        // On API 23 and later without READ_CONTACTS, an explanation dialog is shown whose
        // dismissal requests the permission with code 100. Otherwise contacts load right away
        // through loadRelay.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && getHostActivity()!!.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                    CustomEventData("request_permissions",
                            "charge_internet", "read_contacts"))
            permissionDialog = AlertViewDialog(hostContext, R.layout.alert_view, true,
                    object : AlertDialogListener {
                        override fun onPositiveClick() {
                            if (permissionDialog != null) {
                                permissionDialog?.dismiss()
                            }
                        }

                        override fun onDismiss() {
                            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 100)
                        }

                        override fun onNeutralClick() {}
                    },
                    getString(R.string.read_contacts_permission_reason), getString(R.string.permission_request), getString(R.string.got_it), R.drawable.ic_key_black_24dp)
            permissionDialog!!.setCanceledOnTouchOutside(true)
            permissionDialog?.show()
        } else {
            logEvent(CustomEvent.EventLoggingLevel.LOW,
                    CustomEventData("load_contacts",
                            "on_view_created", phoneNumberEditText.text.toString()))
            phoneNumberEditText.setHint(R.string.mobile_number)
            // The load request is posted 1000 ms later; loadRelay keeps the value for a presenter
            // that subscribes after it is emitted.
            Handler().postDelayed({ loadRelay.onNext(true) }, 1000)
        }

        // initPresenter only calls onPresenterInit, which is empty in this class.
        initPresenter()


        // After 50 ms the arguments are applied to the strip. phoneNumber together with selfId
        // marks the own number. Any arguments set selfContact, and getLong returns 0 for a missing
        // "contactId" or "peopleId", so peopleId becomes 0 when that key is absent.
        Handler().postDelayed({
            arguments?.getString("phoneNumber")?.let {
                if (arguments?.getBoolean("selfId", false) == true) {
                    selfContact = true
                    topChargeContactsView?.setSelfContact(it)
                }
            }
            if (arguments != null) {
                val contactId = arguments!!.getLong("contactId")
                selfContact = true
                val name = arguments!!.getString("name")
                if (name != null) {
                    topChargeContactsView?.setContactId(contactId, name)
                }
                if (arguments != null) {
                    peopleId = arguments!!.getLong("peopleId")
                }
            }

        }, 50)
    }

    // Both quick-purchase panels are collapsed when the screen pauses; errors are only printed.
    override fun onPause() {
        super.onPause()
        try {
            hideTopChargeDetailView()
            hideChargeHolderViews()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    // Unless the picker is open, after 300 ms and only for non-self contacts, the previous
    // selection is restored. A known contact id is re-clicked when the fragment was not opened
    // with contactId or phoneNumber. An id missing from the strip is added back and selected by
    // displayText. With no id but typed text, the strip entry with that phone is clicked.
    override fun onResume() {
        super.onResume()
        if (!contactPickerOpen) {
            Handler().postDelayed({
                try {
                    if (!selfContact) {
                        var index: Int? = null
                        if (selectedContactId != -1L) {
                            index = topChargeContactsView?.indexOfContactId(selectedContactId)

                            if (index?.toInt() != -1) {
                                if ((arguments == null || !arguments!!.containsKey("contactId")) && (arguments == null || !arguments!!.containsKey("phoneNumber"))) {
                                    topChargeContactsView?.performClickAt(index!!)

                                }
                            } else {
                                if (contactName != null)
                                    topChargeContactsView?.addContact(selectedContactId,
                                            contactName!!, contactNumber!!)
                                topChargeContactsView?.selectByPhoneNumber(displayText)

                            }
                        } else if (!TextUtils.isEmpty(phoneNumberEditText.text.toString())) {
                            index = topChargeContactsView?.indexOfPhone(phoneNumberEditText.text.toString())

                            if (index?.toInt() != -1) {
                                topChargeContactsView?.performClickAt(index!!)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }, 300)
        }

    }

    // The adapter and its callbacks are created once and later calls only refresh it. The recycler
    // setup and setupPhoneAutoComplete run on every call.
    fun setupEntitiesRecycler() {
        if (entitiesAdapter == null) {
            entitiesAdapter = OperatorAdapter(context!!, ArrayList(), object : OperatorAdapter.SelectionCallback {
                // Opens the operator dialog seeded with the row's operator and type. Storing the
                // position makes operatorAndTypeChangeListener send the change through
                // changeOperatorAndSimRelay.
                override fun onItemClick(position: Int) {
                    if (position == -1) return
                    val requestCodeDialog = OperatorSelectionDialog(getHostActivity()!!)
                    selectedItemPosition = position
                    requestCodeDialog.init(operatorAndTypeChangeListener, entitiesAdapter!!.getItem(position)!!.operatorCode,
                            entitiesAdapter!!.getItem(position)!!.simType)
                    requestCodeDialog.show()
                }

                // Adopts the row's operator and type and writes its number into the field, which
                // feeds the debounced title() stream and so a new presenter search. The event is
                // logged only when both quick items exist.
                override fun onOperatorSelected(position: Int, phoneNum: String) {
                    if (position == -1) return
                    if (topChargeAndInternet.size > 0 && topChargeAndInternet[0] != null && topChargeAndInternet[1] != null) {
                        val item = topChargeAndInternet[0]
                        val productId = item?.productId
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEventData("fast_charge_item_click_listener", "charge_internet", "phoneNumber:$phoneNum-product_Id:$productId"))
                    }
                    simCode = entitiesAdapter!!.getItem(position)!!.operatorCode
                    phoneNumberEditText.setText(phoneNum)
                    simType = entitiesAdapter!!.getItem(position)!!.simType

                }


            })
        } else entitiesAdapter!!.notifyDataSetChanged()

        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        entities_recycler_view!!.layoutManager = mLayoutManager
        // With no item animator, notifyDataSetChanged redraws rows without change animations.
        entities_recycler_view!!.itemAnimator = null
        // Nested scrolling is off, so the list scrolls with its parent instead of on its own.
        entities_recycler_view.isNestedScrollingEnabled = false
        entities_recycler_view.adapter = entitiesAdapter
        setupPhoneAutoComplete()

    }

    // The suggestion adapter is built with the application context and an empty list; later
    // presenter results fill it through setSearchFilter.
    fun setupPhoneAutoComplete() {
        if (autoCompleteAdapter == null) {
            autoCompleteAdapter = ContactSuggestAdapter(MBankApplication.appContext)
            autoCompleteAdapter!!.setItems(ArrayList())
            phoneNumberEditText.setAdapter(autoCompleteAdapter)
        } else autoCompleteAdapter!!.notifyDataSetChanged()
    }

    // Code 100 comes from the request in onViewCreated and triggers a contact load when granted;
    // code 101 comes from the contact button and opens the picker when granted. Each block runs
    // only when shouldShowRequestPermissionRationale is false, and a denial then shows a dialog
    // whose positive button opens the app settings.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100 && getHostActivity() != null && !ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity()!!, Manifest.permission.READ_CONTACTS))
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                        CustomEventData("permission_granted",
                                "charge_internet", "read_contacts"))
                logEvent(CustomEvent.EventLoggingLevel.LOW,
                        CustomEventData("load_contacts",
                                "on_request_permissions_result", phoneNumberEditText.text.toString()))
                loadRelay.onNext(true)
            } else {
                permissionDialog = AlertViewDialog(context, R.layout.alert_view, true,
                        object : AlertDialogListener {
                            override fun onPositiveClick() {
                                if (permissionDialog != null) {
                                    permissionDialog!!.dismiss()
                                    PermissionSettingsHelper.getInstance().openAppSettings(this@ChargeInternetFragment)
                                }
                            }

                            override fun onNeutralClick() {

                            }

                            override fun onDismiss() {

                            }
                        },
                        getString(R.string.permission_in_setting),
                        getString(R.string.permission_request),
                        getString(R.string.setting), R.drawable.ic_key_black_24dp)
                permissionDialog!!.setCanceledOnTouchOutside(true)
                permissionDialog!!.show()
            }

        if (requestCode == 101 && getHostActivity() != null && !ActivityCompat.shouldShowRequestPermissionRationale(getHostActivity()!!, Manifest.permission.READ_CONTACTS))
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                pickContact(this)
            else {
                permissionDialog = AlertViewDialog(context, R.layout.alert_view, true,
                        object : AlertDialogListener {
                            override fun onPositiveClick() {
                                if (permissionDialog != null) {
                                    permissionDialog!!.dismiss()
                                    PermissionSettingsHelper.getInstance().openAppSettings(this@ChargeInternetFragment)
                                }
                            }

                            override fun onNeutralClick() {

                            }

                            override fun onDismiss() {

                            }
                        },
                        getString(R.string.permission_in_setting),
                        getString(R.string.permission_request),
                        getString(R.string.setting), R.drawable.ic_key_black_24dp)
                permissionDialog!!.setCanceledOnTouchOutside(true)
                permissionDialog!!.show()
            }


    }

    // Empty or whitespace-only input sets an error, focuses the field and hides the keyboard.
    // Other input is trimmed of characters up to ' ' (spaces and control characters) and passed to
    // setAndValidatePhoneNumber, which also rewrites the field.
    private fun validatePhoneNumber(): Boolean {

        if (phoneNumberEditText.text.toString().trim { it <= ' ' }.isEmpty()) {

            phoneNumberEditText.error = getString(R.string.empty_or_wrong_mobile_number)
            phoneNumberEditText.requestFocus()
            KeyboardUtils.hideKeyboard(getHostActivity(), phoneNumberEditText)

            return false

        } else return setAndValidatePhoneNumber(phoneNumberEditText.text.toString().trim { it <= ' ' })
    }

    // Builds a tel: URI from the template returned by PreferenceStore.getConfigHostName. '#' is
    // encoded as %23, since an unencoded '#' would be parsed as the URI fragment. [mobileNum] is
    // replaced with the top-up item's phone number and [defaultAmount] with the value from
    // getConfigRetryCount.
    override fun dialEmergencyCharge() {
        var ussdPrefixCode = PreferenceStore.getConfigHostName()
        ussdPrefixCode = ussdPrefixCode.replace("#", Uri.encode("#"))
        ussdPrefixCode = ussdPrefixCode.replace("[mobileNum]", topChargeAndInternet[0]!!.phoneNumber)
        ussdPrefixCode = ussdPrefixCode.replace("[defaultAmount]", PreferenceStore.getConfigRetryCount().toString())
        val callIntent = Intent(Intent.ACTION_VIEW)
        callIntent.data = Uri.parse("tel:$ussdPrefixCode")
        startActivity(callIntent)
    }

    /**
     *  operatorCodes:
     *  irancell -> 0
     *  hamrah_aval -> 1
     *  rightel -> 2
     *  talia -> 3
     */
    fun applyOperatorImageAndType(operatorCode: Int, simCode: String, isPostPaid: Boolean) {
        // Codes outside 0 to 3, such as -1, leave the image and chargeOperator unchanged.
        when (operatorCode) {
            0 -> {
                operatorImage.setImageResource(R.drawable.charge_irancell)
                chargeOperator = "irancell"
            }
            1 -> {
                operatorImage.setImageResource(R.drawable.charge_mci)
                chargeOperator = "hamrah_aval"
            }
            2 -> {
                operatorImage.setImageResource(R.drawable.charge_rightel)
                chargeOperator = "rightel"
            }
            3 -> {
                operatorImage.setImageResource(R.drawable.charge_talia)
                chargeOperator = "talia"
            }
        }
        // If the type can be inferred from the typed number, the badge shows the SIM type name;
        // otherwise it shows the operator name.
        if (OperatorUtil.isNumberValidForDetectSimType(phoneNumberEditText.text.toString()))
            operatorTypeTextView.text = OperatorUtil.getSimTypeName(simCode)
        else {
            operatorTypeTextView.text = OperatorUtil.getNameOfOperatorFromCode(chargeOperator)
        }
        // This branch needs more than 10 characters in the field, a true third argument and a
        // number not flagged from the phone book. It then prefers the SIM type of a past top-up
        // for that number and falls back to the user's saved choice. For "09123456789" with true
        // and preselected false, findTopChargeByNumber is consulted first.
        if (phoneNumberEditText.text.length > 10 && isPostPaid && !preselected) {
            val top = ChargeInteractor.findTopChargeByNumber(phoneNumberEditText.text.toString())
            if (top != null) {
                operatorTypeTextView.text = OperatorUtil.getSimTypeName(top.simType)
                operatorImage.setImageResource(OperatorUtil.getOperatorIcon(chargeOperator))
            } else if (PreferenceStore.hasSavedSimType(phoneNumberEditText.text.toString())) {
                try {
                    val savedSimType = PreferenceStore.getSimType(phoneNumberEditText.text.toString())
                    // An empty saved value is ignored, so the badge keeps the name set above.
                    if (savedSimType != "") {
                        operatorTypeTextView.text = OperatorUtil.getSimTypeName(savedSimType)
                        simType = savedSimType
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } else if (phoneNumberEditText.text.length > 10 && !isPostPaid) {
            operatorTypeTextView.text = OperatorUtil.getSimTypeName(simCode)
        }
    }

    // Takes the top-up in slot 0, adopts its SIM type and passes it with the current field text to
    // ChargeTransactionManager, with this fragment as the callback. It passes 2 where
    // purchaseInternetPackage passes 7.
    private fun purchaseTopCharge() {
        val topChargeItem = topChargeAndInternet[0]
        simType = topChargeItem!!.simType
        ChargeTransactionManager.sendTopCharge(topChargeItem, peopleId, 2, phoneNumberEditText.text.toString(), this)
    }

    private fun purchaseInternetPackage() {
        val topChargeItem = topChargeAndInternet[1]
        simType = topChargeItem!!.simType
        ChargeTransactionManager.sendTopCharge(topChargeItem, peopleId, 7, phoneNumberEditText.text.toString(), this)
    }

    // With topChargeEnabled, four cases are handled. Both items: the two holders show and the
    // single card hides. Only internet: the card offers to repeat that package. Only top-up: the
    // card offers to repeat the charge. Neither: everything hides. When disabled, all panels hide,
    // the items and flags reset and the strip selection clears. Every path ends with a badge
    // redraw.
    fun updateChargeViews() {
        if (topChargeEnabled) {
            if (topChargeAndInternet.size > 0 && topChargeAndInternet[0] != null && topChargeAndInternet[1] != null) {
                hideTopChargeDetailView()
                showChargeHolders()
                // Amounts are negated for display, so a stored -20000 is shown as 20000 through
                // getPriceSpannable.
                val simPrice = StringUtil.getPriceSpannable((topChargeAndInternet[0]!!.amount.toInt() * -1).toString())
                internetChargePackageName.text = topChargeAndInternet[1]!!.title
                simChargePrice.text = simPrice
                simChargeIcon.setImageResource(OperatorUtil.getOperatorIcon(topChargeAndInternet[0]!!.operator))
                internetChargeShown = true
                simChargeShown = true
            } else {
                if (topChargeAndInternet.size > 0 && topChargeAndInternet[1] != null) {
                    hideChargeHolderViews()
                    showTopChargeDetail()
                    val simPrice = StringUtil.getPriceSpannable((topChargeAndInternet[1]!!.amount.toInt() * -1).toString())
                    lastChargeType.visibility = View.VISIBLE
                    lastChargeType.text = getString(R.string.repeat_purchase_parameter, topChargeAndInternet[1]!!.title)
                    lastChargePrice.visibility = View.VISIBLE
                    lastChargePrice.text = simPrice
                    lastChargeIcon.visibility = View.VISIBLE
                    lastChargeIcon.setImageResource(OperatorUtil.getOperatorIcon(topChargeAndInternet[1]!!.operator))
                    internetChargeShown = true
                    simChargeShown = false
                } else {
                    if (topChargeAndInternet.size > 0 && topChargeAndInternet[0] != null) {
                        hideChargeHolderViews()
                        showTopChargeDetail()
                        val simPrice = StringUtil.getPriceSpannable((topChargeAndInternet[0]!!.amount.toInt() * -1).toString())
                        lastChargeType.visibility = View.VISIBLE
                        lastChargeType.text = getString(R.string.repeat_buy_charge)
                        lastChargePrice.visibility = View.VISIBLE
                        lastChargePrice.text = simPrice
                        lastChargeIcon.visibility = View.VISIBLE
                        lastChargeIcon.setImageResource(OperatorUtil.getOperatorIcon(topChargeAndInternet[0]!!.operator))
                        simChargeShown = true
                        internetChargeShown = false
                    } else {
                        hideCharges()
                    }
                }
            }
        } else {
            hideCharges()
            topChargeAndInternet.clear()
            simChargeShown = false
            internetChargeShown = false
            if (topChargeContactsView != null) topChargeContactsView!!.resetSelection()
        }
        updateOperatorView(true)
    }

    private fun hideCharges() {
        hideTopChargeDetailView()
        hideChargeHolderViews()
    }

    // Returns 0 when both charge flags are on, otherwise 1008.
    override fun getPageId(): Int {
        return if (resources.getBoolean(R.bool.charge_available) && resources.getBoolean(R.bool.charge_pin_available)) {
            0
        } else 1008
    }

    // Collapses the single repeat-purchase card through KeyboardUtil.collapse.
    private fun hideTopChargeDetailView() {
        KeyboardUtil.collapse(this.topChargeDetail)
    }

    private fun hideChargeHolderViews() {
        KeyboardUtil.collapse(this.internetChargeHolder)
        KeyboardUtil.collapse(this.simChargeHolder)
    }

    fun initPresenter() {
        this.onPresenterInit()
    }

    fun onPresenterInit() {}

    // Removes '-', outer whitespace and inner spaces, converts digits with arabicToDecimal and
    // replaces a "+98" or "98" prefix with "0", writing each step back to the field. The result
    // must be 11 characters, match Patterns.PHONE, start with "09" and differ from one rejected
    // literal. E.g. "+98 912-345 6789" becomes "+989123456789", then "09123456789", and returns
    // true.
    fun setAndValidatePhoneNumber(mPhoneNumber: String): Boolean {

        if (mPhoneNumber.contains("-")) {
            number = mPhoneNumber.replace("-", "").trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        } else {
            number = mPhoneNumber.trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        }
        if (number.contains(" ")) {
            number = number.replace(" ", "").trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        }

        number = StringUtil.arabicToDecimal(this.number)
        if (number.startsWith("+98")) {
            number = number.substring(3).trim { it <= ' ' }
            number = "0" + number
            phoneNumberEditText.setText(number)
        }
        if (number.startsWith("98")) {
            number = number.substring(2).trim { it <= ' ' }
            number = "0" + number
            phoneNumberEditText.setText(number)
        }
        // Too short and too long get different error messages; both return false before the
        // pattern checks.
        if (number.length != 11) {
            if (number.length < 11) {
                phoneNumberEditText.error = getString(R.string.phone_number_error1)
            } else
                phoneNumberEditText.error = getString(R.string.phone_number_error4)
            return false
        }
        if (number.length == 11 && !Patterns.PHONE.matcher(number).matches()) {
            phoneNumberEditText.error = getString(R.string.phone_number_error3)
            return false
        } else if (!number.startsWith("09")) {
            phoneNumberEditText.error = getString(R.string.phone_number_error2)
            return false
        } else if (number == "09000000000") {
            phoneNumberEditText.error = getString(R.string.phone_number_error3)
            return false
        }
        return true
    }

    // The amount text of the top-up in slot 0 loses its first character (e.g. "-20000" becomes
    // "20000") and is looked up with the operator name. A code of 0 means no USSD code exists and
    // an error snackbar is shown; otherwise the charge is dialed for the item's phone number.
    override fun chargeByUssd() {
        val ussdPrice = topChargeAndInternet[0]!!.amount.toString()
        var ussdCode: Int
        val sb = ussdPrice.substring(1, topChargeAndInternet[0]!!.amount.toString().length)
        if (getUssdCode(chargeOperator, sb.toLong()) != 0) {
            ussdCode = getUssdCode(chargeOperator, sb.toLong())
            chargeUssd(topChargeAndInternet[0]!!.ussdFlag, ussdCode, topChargeAndInternet[0]!!.phoneNumber)
        } else {
            SnackbarHelper.showSnackbar(context, hostView, -2, SnackType.ERROR,
                    getString(R.string.no_charge_available_for_ussd))
        }
    }

    // Navigation to page 1015 happens only for a valid number, and the bundle carries the type,
    // page type, operator, number and peopleId. peopleId.toString() on a null Long gives the text
    // "null".
    private fun showChargeList(pageType: Int) {
        if (validatePhoneNumber()) {
            AppUtils.hideKeyboard(getHostActivity())
            val data = Bundle()
            data.putString("operator_sim_type", simType)
            data.putInt("page_type", pageType)
            data.putString("charge_operator", chargeOperator)
            data.putString("sim_number", number)
            data.putString("peopleId", peopleId.toString())
            router.openPage(1015, data)
        }
    }

    fun showTopChargeDetail() {
        KeyboardUtil.expand(topChargeDetail)
    }

    fun showChargeHolders() {
        KeyboardUtil.expand(internetChargeHolder)
        KeyboardUtil.expand(simChargeHolder)
    }

    // The flag becomes the third argument of applyOperatorImageAndType, so true enables the stored
    // SIM-type lookup there.
    private fun updateOperatorView(shouldNotify: Boolean) {
        applyOperatorImageAndType(simCode, simType, shouldNotify)
    }


    // The pin button and divider are hidden when both charge flags are on or when pins are
    // unavailable, so they stay visible only when pins are available and charge is not. Internet
    // availability shows the internet button, and the charge button follows charge_available. With
    // neither flag the layout defaults remain.
    fun applyChargeButtonVisibility() {
        if ((resources.getBoolean(R.bool.charge_available)) && (resources.getBoolean(R.bool.charge_pin_available))) {
            this.buyChargePin.visibility = View.GONE
            this.divider.visibility = View.GONE
        }
        if (!(resources.getBoolean(R.bool.charge_pin_available))) {

            this.buyChargePin.visibility = View.GONE
            this.divider.visibility = View.GONE
        }


        if (resources.getBoolean(R.bool.internet_pkg_available)) {
            this.buyInternet.visibility = View.VISIBLE
            this.buyCharge.visibility = View.GONE
            if (resources.getBoolean(R.bool.charge_available)) {
                this.buyCharge.visibility = View.VISIBLE
            }

        } else if (resources.getBoolean(R.bool.charge_available)) {
            this.buyCharge.visibility = View.VISIBLE
            this.buyInternet.visibility = View.GONE
        }
        // With charge_product_from_rest on, simType starts as "prepaid".
        if (resources.getBoolean(R.bool.charge_product_from_rest)) {
            ChargeInternetListFragment.PageType.ChargePlusInternet.ordinal
            simType = "prepaid"
        }
    }
}
