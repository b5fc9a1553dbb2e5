/*
 * Drives a screen for buying SIM charge or internet packages for a phone number that is typed,
 * picked from the phone book or chosen from a strip of recent contacts. Typing, contact selection
 * and per-row operator changes go out as Rx observables to ChargeInternetPresenter. The presenter
 * answers through setSearchFilter, which fills both adapters and runs applyState. applyState loads
 * the contact's last SIM charge and internet items into topChargeAndInternet, and refreshTopCharge
 * turns them into one-tap repeat cards. Those cards, or the buttons, lead to a TopupTransaction
 * with a confirmation screen, or to a list fragment that receives the number, operator and SIM
 * type in a Bundle. The fields number, operatorIndex, simType, contactId, peopleId and the two
 * top-charge flags are shared by all these paths, so changing one handler can change what a later
 * purchase sends.
 */
package com.lannedor.mbank.fragment.chargeInternet

import com.jakewharton.rxbinding2.widget.RxTextView
import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import com.google.android.material.snackbar.Snackbar

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.enums.ConnectionStatus
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.fragment.ChargeInternetListFragment
import com.lannedor.mbank.fragment.PaymentConfirmationFragment
import com.lannedor.mbank.fragment.ReceiptFragment
import com.lannedor.mbank.network.response.TopUpResponse
import com.lannedor.mbank.view.CircularImageView
import com.lannedor.mbank.view.CustomAutoCompleteEditText
import com.lannedor.mbank.view.CustomTextView
import com.lannedor.mbank.view.TopChargeContactsView

import java.util.concurrent.TimeUnit

import retrofit2.Call
import retrofit2.Response

import unnamed.TransactionRepository
import unnamed.PreferenceStore
import unnamed.AppUtils
import unnamed.AmountFormatter
import io.reactivex.subjects.BehaviorSubject
import unnamed.ChargeInteractor
import unnamed.ChargeInternetPresenter
import unnamed.ContactRepository
import unnamed.HistoryViewContract
import unnamed.ContactSearchResult
import unnamed.ChargeUtil
import unnamed.ClickListenerWrapper
import unnamed.ContactPermissionHelper
import unnamed.ContactSuggestAdapter
import unnamed.DateUtil
import unnamed.InternetDetailListener
import unnamed.InternetChargeInfoDialog
import unnamed.KeyboardUtil
import unnamed.KeyboardUtil2
import unnamed.Logger
import unnamed.NetworkUtils
import unnamed.ApiCallback2
import unnamed.OperatorAndTypeChangeListener
import unnamed.OperatorParams
import unnamed.OperatorSelectionDialog
import io.reactivex.Observable
import unnamed.TransferSubscriberCallback
import unnamed.Phone
import unnamed.PhoneEntityAdapter
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import com.lannedor.mbank.databaseModel.People
import unnamed.PreferenceStore2
import unnamed.SettingManager
import unnamed.SimTypeSelectionDialog
import unnamed.SimTypeSelectListener
import unnamed.SnackUtil
import unnamed.SupportPopup
import unnamed.TopChargeItem
import unnamed.ReportListener
import unnamed.TopChargeContacts
import unnamed.TopupTransaction

/**
 * Implements HistoryViewContract so the MVI base can subscribe to isLoading, title, results and
 * state as intents and push results back through setSearchFilter.
 */
class SimChargeInternetFragment : AppPageFragment(), HistoryViewContract {

    companion object {

    }

    /**
     * Operator code string sent in bundles and used for icons and analytics; set from
     * operatorIndex in updateOperatorViews or from the last remote charge, and null until one of
     * those runs.
     */
    private var operatorCode: String? = null
    private var numberNormalized: Boolean = false


    /**
     * Returns the context field of this class, which is set to the hosting activity on the first
     * onViewCreated and stays null before that.
     */
    fun getContextOrNull(): Context? = context
    /**
     * Doubles as a "first setup done" marker: onCreateView and onViewCreated check it for null to
     * decide whether to inflate and initialise again.
     */
    private var context: Context? = null
    private var view: View? = null

    /**
     * On the first call it inflates the layout and keeps it in the view field; once context is
     * set, later calls return that same view, so the fields and state bound to it survive being
     * shown again.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        view = if (this.context == null) {
            val contentView = inflater.inflate(R.layout.fragment_charge_internet, container, false)
            contentView
        } else {
            view
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When both SIM and PIN charge are enabled and no arguments were passed, the base class is
        // told to suppress its resume actions.
        if (resources.getBoolean(R.bool.has_sim_charge) && resources.getBoolean(R.bool.has_pin_charge) && arguments == null)
            suppressResumeActions()

        // One-time setup guarded by the context field, so adapters are not recreated and contacts
        // are not reloaded each time the view is re-attached.
        if (this.context == null) {
            this.context = activity
            setAdapter()

            // On API 23 and above, runtime READ_CONTACTS permission is needed; request code 100 is
            // matched in onRequestPermissionsResult, which emits on loadRelay once it is granted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && activity!!.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEvent.CustomEvent("request_permissions", "charge_internet", "read_contacts"))
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 100)
            } else {
                logEvent(CustomEvent.EventLoggingLevel.LOW, CustomEvent.CustomEvent("load_contacts", "on_view_created", phoneNumberEditText.text.toString()))
                phoneNumberEditText.setHint(R.string.select_number_hint)
                // Emitting true on loadRelay tells the presenter through isLoading() to load
                // contacts; the one-second delay lets the presenter subscribe first.
                Handler().postDelayed(Runnable { loadRelay.onNext(true) }, 1000)
            }
        }
        resetNumberState()
        // Arguments are read 50 ms later, after the view has been laid out, so the top contacts
        // view can take a selection.
        Handler().postDelayed(Runnable {

            val phoneNumber = arguments?.getString("phoneNumber")
            // A phoneNumber argument with selfId true marks the user's own number as the selected
            // contact.
            if (phoneNumber != null && arguments != null && arguments!!.getBoolean("selfId", false)) {
                selfContactSelected = true
                topContactsView.setSelfContact(phoneNumber)
            }
            if (arguments != null) {
                // getLong returns 0 when the key is missing, so any non-null Bundle passes a
                // contactId. selfContactSelected is set to true here as well, which stops onResume
                // from reselecting a contact.
                val contactId = arguments!!.getLong("contactId")
                selfContactSelected = true
                val name = arguments!!.getString("name")
                if (name != null)
                    topContactsView.setContactId(contactId, name)
                // peopleId also falls back to 0 when the key is absent.
                if (arguments != null)
                    peopleId = arguments!!.getLong("peopleId")

            }

        }, 50)
    }

    /**
     * Resolves every lateinit view reference; these are needed by setupListeners, setAdapter and
     * the refresh methods, and reading one before this runs throws
     * UninitializedPropertyAccessException.
     */
    override fun bindViews() {
        buyCharge = findViewById(R.id.buy_charge) as Button
        buyInternet = findViewById(R.id.buy_internet) as Button
        phoneNumberEditText = findViewById(R.id.edt_phone_number) as CustomAutoCompleteEditText
        operatorSelector = findViewById(R.id.layout_operator_selector) as RelativeLayout
        operatorTypeTextView = findViewById(R.id.operator_type_text_view) as CustomTextView
        operatorImage = findViewById(R.id.operator_image) as ImageView
        topContactsView = findViewById(R.id.top_charge_view) as TopChargeContactsView
        topContactsView.setAppPageFragment(this@SimChargeInternetFragment)
        buyChargePin = findViewById(R.id.buy_charge_pin) as Button
        tarabordHint = findViewById(R.id.tv_tarabord_hint) as CustomTextView
        topChargeDetail = findViewById(R.id.top_charge_card_view)
        lastChargePrice = findViewById(R.id.tv_last_charge_price) as CustomTextView
        lastChargeType = findViewById(R.id.tv_last_charge_type) as CustomTextView
        lastChargeIcon = findViewById(R.id.iv_last_charge_icon) as CircularImageView
        divider = findViewById(R.id.charge_pin_btn_divider)

        internetChargeHolder = findViewById(R.id.internet_charge_holder)
        internetChargeInfo = findViewById(R.id.internet_charge_info) as ImageView
        internetChargePackageName = findViewById(R.id.internet_charge_package_name) as CustomTextView
        simChargeHolder = findViewById(R.id.sim_charge_holder)

        simChargePrice = findViewById(R.id.sim_charge_price) as CustomTextView
        simChargeIcon = findViewById(R.id.iv_last_charge_icon2) as ImageView
        existContactChargeContainer = findViewById(R.id.existContactChargeContainer)
        newChargeContainer = findViewById(R.id.newChargeContainer)
        selectPhoneContact = findViewById(R.id.selectPhoneContact)

        // Runs after every view is bound because it sets button visibilities from resource flags.
        applyResourceVisibility()
    }

    /**
     * Clears numberNormalized so a re-created view starts as if the number had not been normalised
     * yet.
     */
    private fun resetNumberState() {
        noOpHook()
        this.numberNormalized = false
    }

    override fun onPause() {
        super.onPause()
        // The catch also absorbs a lateinit access error if the holder views were never bound
        // before the fragment paused.
        try {
            hideTopChargeDetail()
            hideChargeHolders()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

    }

    private lateinit var phoneNumberEditText: CustomAutoCompleteEditText
    /**
     * True when the selection came from arguments or the user's own number; while it is true,
     * onResume does not click a contact in the strip again.
     */
    private var selfContactSelected: Boolean = false
    private lateinit var contactSelectAdapter: ContactSuggestAdapter
    private lateinit var phoneEntityAdapter: PhoneEntityAdapter
    private lateinit var buyCharge: Button
    private lateinit var buyChargePin: Button
    private lateinit var buyInternet: Button
    private lateinit var topContactsView: TopChargeContactsView

    private lateinit var topChargeDetail: View
    private lateinit var lastChargeType: CustomTextView
    private lateinit var lastChargePrice: CustomTextView
    private lateinit var divider: View
    private lateinit var lastChargeIcon: CircularImageView

    private lateinit var internetChargeHolder: View
    private lateinit var internetChargeInfo: ImageView
    private lateinit var internetChargePackageName: CustomTextView


    private lateinit var simChargeHolder: View
    private lateinit var simChargePrice: CustomTextView
    private lateinit var operatorSelector: RelativeLayout
    private lateinit var operatorTypeTextView: CustomTextView
    private lateinit var operatorImage: ImageView
    /**
     * Row index in phoneEntityAdapter whose operator is being edited, or null when the header
     * operator selector is open; operatorAndTypeChangeListener branches on it.
     */
    private var selectedIndex: Int? = null
    private lateinit var simChargeIcon: ImageView

    private lateinit var operatorAndTypeChangeListener: OperatorAndTypeChangeListener
    private lateinit var internetDetailListener: InternetDetailListener
    private lateinit var tarabordHint: CustomTextView
    /**
     * Set by the top contacts listener from its isSaved flag; refreshTopCharge shows repeat cards
     * only when it is true.
     */
    private var hasChargeHistory: Boolean = false
    /**
     * With lastChargeIsSim it encodes the visible card: both true means the two holders,
     * showingTopCharge alone means the internet detail card, lastChargeIsSim alone means the SIM
     * detail card, and both false means none.
     */
    private var showingTopCharge = false
    /**
     * The detail card click reads it to choose between payTopCharge and payInternetPackage.
     */
    private var lastChargeIsSim = false
    private lateinit var newChargeContainer: View
    private lateinit var existContactChargeContainer: View
    private lateinit var selectPhoneContact: View
    /**
     * Name and number of the contact picked in onActivityResult; onReport uses contactNumber for
     * page type 5 and onResume uses both to re-add the contact.
     */
    private var contactName: String? = null
    private var contactNumber: String? = null

    /**
     * Position of the operator used by updateOperatorViews: 0 to 3 select a known icon and
     * operator code, and other values leave the previous ones.
     */
    private var operatorIndex = 0
    /**
     * Copied from the selected entity's fromPhoneBook flag; when true, updateOperatorViews skips
     * the last-charge and saved-SIM-type lookups.
     */
    private var fromSavedItem: Boolean = false

    /**
     * Resource flags decide the visible buttons. The PIN button and its divider stay visible only
     * when has_pin_charge is true and has_sim_charge is false.
     */
    private fun applyResourceVisibility() {
        if (resources.getBoolean(R.bool.has_sim_charge) && resources.getBoolean(R.bool.has_pin_charge)) {
            buyChargePin.visibility = View.GONE
            divider.visibility = View.GONE
        }
        if (!resources.getBoolean(R.bool.has_pin_charge)) {
            buyChargePin.visibility = View.GONE
            divider.visibility = View.GONE

        }
        // With only_sim_charge, the internet button is shown and the charge button appears only if
        // has_sim_charge is also true; otherwise has_sim_charge alone shows charge and hides
        // internet.
        if (resources.getBoolean(R.bool.only_sim_charge)) {
            buyInternet.visibility = View.VISIBLE
            buyCharge.visibility = View.GONE
            if (resources.getBoolean(R.bool.has_sim_charge)) {
                buyCharge.visibility = View.VISIBLE
            }
        } else if (resources.getBoolean(R.bool.has_sim_charge)) {
            buyCharge.visibility = View.VISIBLE
            buyInternet.visibility = View.GONE
        }

        // only_internet_charge forces the page type and resets the SIM type to prepaid.
        if (resources.getBoolean(R.bool.only_internet_charge)) {
            pageType = ChargeInternetListFragment.PageType.ChargePlusInternet.ordinal
            simType = "prepaid"
        }
    }


    /**
     * Builds a tel: URI from a configured template, filling [mobileNum] with the last SIM charge
     * item's number and [defaultAmount] with a configured value; topChargeAndInternet[0] must be
     * present.
     */
    override fun onPrimaryAction() {
        val encodedHash = Uri.encode("#")
        // "#" is replaced with its URI encoding (%23) first, because a raw "#" would be read as
        // the start of the URI fragment and cut off the rest of the code.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(("tel:" + PreferenceStore.getConfigHostName().replace("#", encodedHash)
                .replace("[mobileNum]", topChargeAndInternet[0]!!.phoneNumber)
                .replace("[defaultAmount]", PreferenceStore.getConfigRetryCount().toString())))))
    }

    override fun onSecondaryAction() {
        // Stored amounts are negative, so dropping the first character removes the minus sign: an
        // amount of -20000 becomes "-20000", then "20000", then 20000.
        val amount = topChargeAndInternet[0]!!.amount.toString().substring(1, topChargeAndInternet[0]!!.amount.toString().length)
        // A result of 0 from findOperatorCode means no code exists for this operator and amount,
        // and an indefinite error snack is shown instead of dialling.
        if (findOperatorCode(operatorCode, amount.toInt()) != 0)
            dialChargeCode(topChargeAndInternet[0]!!.isAmazing, findOperatorCode(operatorCode, amount.toInt()), topChargeAndInternet[0]!!.phoneNumber)
        else
            SnackUtil.showSnack(getContext(), contentView, Snackbar.LENGTH_INDEFINITE,
                    SnackType.ERROR, getString(R.string.service_not_available_for_information_provider))


    }

    /**
     * Registers every click and editor handler; lambdas read lateinit fields such as
     * internetDetailListener when clicked, not when registered, so the order of assignments below
     * is not a problem.
     */
    override fun setupListeners() {

        buyCharge.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("open_choose_charge_fragment", "buy_charge_internet_btn", phoneNumberEditText.text.toString()))

            // A plain charge always uses the prepaid SIM type before opening the list with the
            // charge-only page type.
            simType = "prepaid"
            openChargePageWithType(ChargeInternetListFragment.PageType.ChargeOnly.ordinal)
        }

        buyInternet.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("open_choose_charge_fragment", "buy_charge_internet_btn", phoneNumberEditText.text.toString()))
            // Internet needs a known SIM type: it is taken from the number when ChargeUtil can
            // detect it, or from a type saved earlier for that number; otherwise the user picks
            // one in a dialog.
            if (isPhoneNumberValid()) {
                if (ChargeUtil.isNumberValidForDetectSimType(number))
                    openChargePageWithType(ChargeInternetListFragment.PageType.InternetOnly.ordinal)
                else if (PreferenceStore.hasSavedSimType(number))
                    openChargePageWithType(ChargeInternetListFragment.PageType.InternetOnly.ordinal)
                else {
                    val simTypeDialog = SimTypeSelectionDialog(activity!!)
                    // The picked type is saved against the number, so the next internet purchase
                    // for it goes to the list page without the dialog.
                    simTypeDialog.init(object : SimTypeSelectListener {
                        override fun onSimTypeSelected(selectedSimType: String) {
                            simType = selectedSimType
                            PreferenceStore.setSimType(number, selectedSimType)
                            PreferenceStore.addSavedSimTypeNumber(number)
                            openChargePageWithType(ChargeInternetListFragment.PageType.InternetOnly.ordinal)
                        }
                    }, simType, operatorIndex)
                    simTypeDialog.show()
                }
            }
        }

        // Shared by the header selector and the per-row operator buttons; selectedIndex tells
        // which one opened the dialog.
        operatorAndTypeChangeListener = object : OperatorAndTypeChangeListener {
            override fun onOperatorAndTypeChanged(operatorCode: Int, simTypeCode: String) {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("operator_and_type_change_listener", "charge_internet", "operatorCode:$operatorCode-simTypeCode:$simTypeCode"))
                // Header case: the fragment's operator and SIM type change and the header views
                // are redrawn from them.
                if (selectedIndex == null) {
                    operatorIndex = operatorCode
                    simType = simTypeCode
                    refreshOperatorView(false)
                } else {
                    simType = simTypeCode
                    val entity = phoneEntityAdapter.getItem(selectedIndex!!)!!
                    changeOperatorAndSimRelay.onNext(Phone(entity.number, operatorCode, simTypeCode))
                }
            }

        }

        operatorSelector.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("operator_selector", "charge_internet", "operator_code:$operatorIndex-sim_type_code:$simType"))
            OperatorSelectionDialog(activity!!).apply {
                // selectedIndex is cleared before init so the shared listener takes the header
                // branch.
                selectedIndex = null
                init(operatorAndTypeChangeListener, operatorIndex, simType)
            }.show()
        }

        // Opens the detail dialog for the last internet package at index 1; the dialog's buy
        // callback goes to internetDetailListener.
        internetChargeInfo.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEvent.CustomEvent("internet_charge_info", "charge_internet", topChargeAndInternet[1]?.productId))
            InternetChargeInfoDialog(activity!!, internetDetailListener, topChargeAndInternet[1]).show()
        }

        internetDetailListener = object : InternetDetailListener {
            override fun onBuyClicked() {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("buy_fast_internet_pkg", "internet_detail_listener"))
                payInternetPackage()
            }
        }

        // PIN charge sends only the current operator code in the Bundle; no number validation
        // happens on this path.
        buyChargePin.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("buy_charge_pin", "charge_internet", operatorCode))
            AppUtils.hideKeyboard(activity)
            val bundle = Bundle()
            bundle.putString("charge_operator", operatorCode)
            presenterHolder.openFragment(1022, bundle)
        }


        // On Done, only the keyboard is hidden; returning true consumes the action and returning
        // false lets other IME actions through.
        phoneNumberEditText.setOnEditorActionListener { view, i, keyEvent ->
            if (i == EditorInfo.IME_ACTION_DONE) {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("open_choose_charge_fragment", "phone_number_edittext_ime_action_done", phoneNumberEditText.text.toString()))
                AppUtils.hideKeyboard(activity)
                true
            } else false

        }

        // Receives clicks from the top contacts strip: onComplete resets the screen for a new
        // number and onReport applies the chosen contact.
        val topChargeListener = object : ReportListener {
            // Puts the screen back to entering a new number. Emitting a -1 contact id tells the
            // presenter nothing is selected, the cached items and flags are dropped, and the
            // keyboard opens on the number field.
            override fun onComplete() {
                contactId = -1L
                contactSelectRelay.onNext(Triple(-1L, null, 4))
                existContactChargeContainer.visibility = View.GONE
                newChargeContainer.visibility = View.VISIBLE
                phoneNumberEditText.setText("")
                hideAllHolders()
                simType = "prepaid"
                topChargeAndInternet.clear()
                lastChargeIsSim = false
                showingTopCharge = false
                refreshOperatorView(true)
                KeyboardUtil2.showKeyboard(baseActivity, phoneNumberEditText)
            }

            // Applies a tapped contact: it sets contactId, peopleId and the number text, and emits
            // the selection on contactSelectRelay so the presenter can search. Exceptions are
            // printed and swallowed, so a half-applied selection can remain.
            override fun onReport(contactId: Long, phone: String?, isSaved: Boolean, pageType: Int) {
                AppUtils.hideKeyboard(baseActivity)
                try {
                    // Because contactId is reset to -1 here, the equality checks below return
                    // early only when the reported contactId is also -1.
                    this@SimChargeInternetFragment.contactId = -1L
                    hasChargeHistory = isSaved
                    if (isSaved) {
                        // Without contacts permission, the user's own PIN number is treated as the
                        // self contact: peopleId becomes People.SELF_ID and 0 is emitted as the
                        // contact id.
                        if (!ContactPermissionHelper.hasContactsPermission(getContext()) && phone.equals(SettingManager.getInstance().pinNumber)) {
                            selectedContactName = phone!!
                            contactSelectRelay.onNext(Triple(0L, phone, 4))
                            peopleId = People.SELF_ID
                            existContactChargeContainer.visibility = View.VISIBLE
                            newChargeContainer.visibility = View.GONE

                            phoneNumberEditText.setText(selectedContactName)
                        } else {
                            if (this@SimChargeInternetFragment.contactId == contactId && selfContactSelected) {

                                return
                            }
                            if (this@SimChargeInternetFragment.contactId == contactId) {

                                return
                            }
                            // peopleId for a real contact is looked up in TransactionRepository
                            // from the contact id.
                            this@SimChargeInternetFragment.contactId = contactId
                            peopleId = TransactionRepository.getInstance().getPeopleIdByContact(this@SimChargeInternetFragment.contactId)
                            existContactChargeContainer.visibility = View.VISIBLE
                            newChargeContainer.visibility = View.GONE

                            // Page type 5 comes from a contact picked in onActivityResult, whose
                            // number is already in contactNumber; other types take the reported
                            // phone, or the contact's first phone number when it is empty.
                            if (pageType != 5) {
                                // The emission is posted 80 ms later, after the number text below
                                // has been set.
                                selectedContactName = if (TextUtils.isEmpty(phone)) {
                                    ContactPermissionHelper.getPhoneNumbers(getContextOrNull(), contactId).first()
                                } else phone!!
                                Handler().postDelayed(Runnable {
                                    contactSelectRelay.onNext(Triple(contactId, phone, 4))
                                }, 80)
                            } else {
                                // contactNumber must be non-null here; it is filled by
                                // onActivityResult before the picked contact is added to the
                                // strip.
                                selectedContactName = contactNumber!!
                                if (ContactPermissionHelper.findContact(contactNumber) != null)
                                    Handler().postDelayed(Runnable {
                                        contactSelectRelay.onNext(Triple(contactId, contactNumber, 5))
                                    }, 80)

                            }
                            // selectedContactName holds a phone number, not a display name, so
                            // this puts the number in the field, which also emits through title().
                            phoneNumberEditText.setText(selectedContactName)
                        }
                    } else {
                        // A contact with no charge history resets the purchase state the same way
                        // as onComplete, then clicks the first item in the strip.
                        if (this@SimChargeInternetFragment.contactId == contactId) {

                            return
                        }

                        phoneNumberEditText.setText("")
                        hideAllHolders()
                        simType = "prepaid"
                        topChargeAndInternet.clear()
                        lastChargeIsSim = false
                        showingTopCharge = false
                        refreshOperatorView(true)
                        contactSelectRelay.onNext(Triple(-1L, null, 4))
                        existContactChargeContainer.visibility = View.GONE
                        newChargeContainer.visibility = View.VISIBLE
                        topContactsView.performClickAt(0)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        topContactsView.setOnItemClickListener(topChargeListener)

        // Detail card click: the SIM charge is paid directly when online; offline, a dialog offers
        // to switch the connection status to SMS before paying.
        topChargeDetail.setOnClickListener(ClickListenerWrapper(View.OnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("top_charge_detail", "top_charge_detail", if (lastChargeIsSim) "buy_fast_charge_topup" else "buy_fast_internet_pkg"))
            if (lastChargeIsSim) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("show_connection_choose_dialog", "top_charge_detail"))
                    showConfirmDialogWithText(getString(R.string.smsInformationTitle),
                            getString(R.string.sms_information_text), null, ClickListenerWrapper(View.OnClickListener {
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("buy_fast_charge_topup", "ussd"))
                        SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS)
                        payTopCharge()
                    }), null, operatorCode)
                } else {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("buy_fast_charge_topup", "top_charge_detail"))
                    payTopCharge()
                }
            } else if (showingTopCharge)
                payInternetPackage()
            try {
                hideTopChargeDetail()
                hideChargeHolders()
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }))
        // Same online and SMS fallback as the detail card, for the SIM holder shown when both
        // items exist.
        simChargeHolder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (!NetworkUtils.isNetworkAvailable()) {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("show_connection_choose_dialog", "sim_charge_holder"))
                    showConfirmDialogWithText(getString(R.string.smsInformationTitle), getString(R.string.sms_information_text), null, ClickListenerWrapper(object : View.OnClickListener {
                        override fun onClick(view: View?) {
                            logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("buy_fast_charge_topup", "ussd"))
                            SettingManager.getInstance().setConnectionStatus(ConnectionStatus.SMS)
                            payTopCharge()
                        }
                    }), null, operatorCode)
                } else {
                    logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("buy_fast_charge_topup", "sim_charge_holder"))
                    payTopCharge()
                }
            }
        })
        // The internet holder pays with no network check, unlike the SIM paths above.
        internetChargeHolder.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("buy_fast_internet_pkg", "internet_charge_holder"))
                payInternetPackage()
            }
        })
        var supportView: View = findViewById(R.id.support_view)
        supportView.setOnClickListener {
            showSupportPopup(supportView)
        }

        // Clears the current contact before the picker opens; resumeSkipped stops onResume from
        // reselecting the old contact when the fragment comes back from the picker.
        selectPhoneContact.setOnClickListener {
            contactId = -1L
            selectedContactName = ""
            resumeSkipped = true
            if (ContactPermissionHelper.hasContactsPermission(getContext())) {
                ContactPermissionHelper.pickContact(this)
            } else {
                // Request code 101 is matched in onRequestPermissionsResult, which opens the
                // picker once permission is granted.
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 101)
            }
        }

    }

    /**
     * Handles only a successful contact pick. The picked row's contact id, display name and number
     * are read and added to the top contacts strip.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (requestCode == ContactPermissionHelper.PICK_CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            val uri = intent!!.data
            if (uri != null) {
                val cursor = MBankApplication.appContext.contentResolver.query(uri, null, null, null, null)
                if (cursor != null) {
                    // The URI points at a single picked row, so the first row is read;
                    // getColumnIndexOrThrow throws if the provider returns no such column.
                    cursor.moveToFirst()
                    val contactID = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                    contactName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
                    contactNumber = cursor
                            .getString(cursor
                                    .getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER))


                    // Called for its side effects: it normalises the number into the number field
                    // and edit text and sets any error. Its Boolean result is not used here.
                    normalizeAndValidateNumber(contactNumber!!)

                    // contactNumber now holds the normalised form, for example "0912 345 6789"
                    // becomes "09123456789".
                    contactNumber = number
                    topContactsView.addContact(contactID, contactName!!, contactNumber!!.replace(" ", ""))

                    // The cursor is closed only after the contact has been added.
                    cursor.close()
                }
            }
        }
    }

    /**
     * Shows a popup anchored to the support view; tapping its call item opens the dialler with the
     * support number from resources and dismisses the popup.
     */
    private fun showSupportPopup(anchor: View) {
        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEvent.CustomEvent("support_clicked", "charge_internet"))
        val popupView = LayoutInflater.from(context).inflate(R.layout.popup_contact_support, null)
        val callView = popupView.findViewById<View>(R.id.call_view)
        val popup = SupportPopup(context, popupView)
        callView.setOnClickListener(View.OnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEvent.CustomEvent("support_clicked_tel", "charge_internet"))
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getString(R.string.support_number))))
            popup.dismiss()
        })
        popup.show(anchor)
    }

    /**
     * Builds the saved-numbers list adapter when the context is set, then the autocomplete
     * adapter. phoneNumberEditText must already be bound by bindViews.
     */
    override fun setAdapter() {
        if (this.context != null) {
            phoneEntityAdapter = PhoneEntityAdapter(this.context!!, mutableListOf(), object : PhoneEntityAdapter.ItemListener {
                // A tapped row copies its operator and SIM type into the fragment and puts its
                // number in the field; setting the text starts a new presenter search through
                // title().
                override fun onItemClick(position: Int, item: String) {
                    if (position == -1)
                        return
                    // The two-item check only decides whether the analytics event is logged.
                    if (topChargeAndInternet.size > 0 && topChargeAndInternet[0] != null && topChargeAndInternet[1] != null) {
                        logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("fast_charge_item_click_listener", "charge_internet", "phoneNumber:$item-product_Id:${topChargeAndInternet[0]?.productId}"))
                    }
                    operatorIndex = phoneEntityAdapter.getItem(position)!!.operatorCode
                    phoneNumberEditText.setText(item)
                    simType = phoneEntityAdapter.getItem(position)!!.simType

                }

                override fun onOperatorClick(position: Int) {
                    if (position == -1)
                        return
                    OperatorSelectionDialog(activity!!).apply {
                        // Setting the row index makes the shared listener emit a Phone for
                        // this row instead of changing the header.
                        selectedIndex = position
                        init(operatorAndTypeChangeListener, phoneEntityAdapter.getItem(position)!!.operatorCode, phoneEntityAdapter.getItem(position)!!.simType)
                    }.show()
                }
            })

            val linearLayout = LinearLayoutManager(this.context, LinearLayoutManager.VERTICAL, false)

            getView()!!.findViewById<RecyclerView>(R.id.entities_recycler_view)
                    .apply {
                        this.layoutManager = linearLayout
                        // The item animator is removed so notifyDataSetChanged in updateAdapter
                        // redraws rows without animation, and nested scrolling is off so the list
                        // scrolls with its parent.
                        this.itemAnimator = null
                        this.isNestedScrollingEnabled = false
                        this.adapter = phoneEntityAdapter
                    }
        }
        // Runs even when context is null, because it uses the application context.
        setupContactAdapter()
    }

    /**
     * Starts the autocomplete suggestions empty; setSearchFilter fills them with state.contacts.
     */
    private fun setupContactAdapter() {
        contactSelectAdapter = ContactSuggestAdapter(MBankApplication.appContext)
        contactSelectAdapter.setItems(ArrayList())
        phoneNumberEditText.setAdapter(contactSelectAdapter)
    }


    /**
     * An empty field shows an error, focuses the field and opens the keyboard. Otherwise
     * validation and normalisation go to normalizeAndValidateNumber, which also rewrites the
     * field.
     */
    private fun isPhoneNumberValid(): Boolean {
        var valid = false
        if (phoneNumberEditText.text.toString().trim().isEmpty()) {
            valid = false
            phoneNumberEditText.setError(getString(R.string.invalid_sim_charge_info))
            phoneNumberEditText.requestFocus()
            AppUtils.showKeyboard(phoneNumberEditText, activity)
        } else {
            valid = normalizeAndValidateNumber(phoneNumberEditText.text.toString().trim())
        }

        return valid
    }


    /**
     * Opens the list fragment only for a valid number. The Bundle carries the SIM type, page type,
     * operator code, normalised number and peopleId.
     */
    private fun openChargePageWithType(pageType: Int) {

        if (isPhoneNumberValid()) {
            numberNormalized = true

            AppUtils.hideKeyboard(activity)
            val bundle = Bundle()
            bundle.putString("operator_sim_type", simType)
            bundle.putInt("page_type", pageType)
            bundle.putString("charge_operator", operatorCode)
            bundle.putString("sim_number", number)
            // peopleId is nullable, so toString writes "null" if it is null.
            bundle.putString("peopleId", peopleId.toString())
            presenterHolder.openFragment(1015, bundle)
        }
    }

    // Strips separators and the country code, then checks that an 11-digit 09 mobile number remains
    private fun normalizeAndValidateNumber(number: String): Boolean {
        // Example: "+98 912-345-6789" loses its dashes here, then its spaces, then the +98 branch
        // turns "+989123456789" into "09123456789". Each rewrite also sets the field text, which
        // emits through title().
        if (number.contains("-")) {
            this.number = number.replace("-", "").trim()
            this.numberNormalized = true
            phoneNumberEditText.setText(this.number)
        } else {
            this.number = number.trim()
            this.numberNormalized = true
            phoneNumberEditText.setText(this.number)

        }
        if (this.number.contains(" ")) {
            this.number = this.number.replace(" ", "")
                    .trim()
            this.numberNormalized = true
            phoneNumberEditText.setText(this.number)
        }
        // Digits go through AmountFormatter.arabicToDecimal before the prefix checks.
        this.number = AmountFormatter.arabicToDecimal(this.number)
        // "+98" and then "98" are replaced with "0"; the second check sees the result of the
        // first, and "0912…" does not start with "98".
        if (this.number.startsWith("+98")) {
            this.number = "0" + this.number.substring(3)
                    .trim()
            this.numberNormalized = true
            phoneNumberEditText.setText(this.number)
        }

        if (this.number.startsWith("98")) {
            this.number = "0" + this.number.substring(2)
                    .trim()
            this.numberNormalized = true
            phoneNumberEditText.setText(this.number)
        }
        // Checks run in this order: length (under 11 gives the minimum error, over 11 the
        // maximum), Patterns.PHONE, the 09 prefix, then the single value "09000000000". For
        // example "9123456789" has 10 digits and fails on length.
        if (this.number.length != 11) {
            if (this.number.length < 11)
                phoneNumberEditText.setError(getString(R.string.error_minimum_ii_characters))
            else
                phoneNumberEditText.setError(getString(R.string.error_maximum_characters))
        } else if (this.number.length == 11 && !Patterns.PHONE.matcher(this.number).matches()) {
            phoneNumberEditText.setError(getString(R.string.error_not_valid_phone_number))

        } else if (!this.number.startsWith("09")) {
            phoneNumberEditText.setError(getString(R.string.error_phone_number_must_startwith_09))
        } else if (this.number == "09000000000") {
            phoneNumberEditText.setError(getString(R.string.error_not_valid_phone_number))
        } else {
            return true
        }
        return false
    }

    /**
     * No footer is shown on this page.
     */
    override fun getFooterText(): CharSequence? {
        return null
    }

    /**
     * Returns 0 when both SIM and PIN charge are enabled, and 1008 otherwise.
     */
    override fun getTitleResId(): Int {
        return if (resources.getBoolean(R.bool.has_sim_charge) && resources.getBoolean(R.bool.has_pin_charge))
            0 else
            1008
    }

    override fun getTitleText(): CharSequence {
        return getString(R.string.sim_charge_title)
    }

    /**
     * Redraws the operator views from the fragment's own operatorIndex and simType.
     */
    private fun refreshOperatorView(fromContact: Boolean) {
        updateOperatorViews(operatorIndex, simType, fromContact)
    }

    /**
     * Sets the operator icon and code from the index, then the SIM type label. For a full-length
     * number picked from a contact, the last remote charge or a saved SIM type can override these.
     */
    private fun updateOperatorViews(index: Int, simTypeCode: String, fromContact: Boolean) {

        // Indexes outside 0 to 3 keep the previous image and operatorCode.
        when (index) {
            0 -> {
                operatorImage.setImageResource(R.drawable.ic_mtn)
                operatorCode = "irancell"
            }
            1 -> {
                operatorImage.setImageResource(R.drawable.ic_mci)
                operatorCode = "hamrah_aval"
            }
            2 -> {
                operatorImage.setImageResource(R.drawable.ic_rightel)
                operatorCode = "rightel"
            }
            3 -> {
                operatorImage.setImageResource(R.drawable.ic_taliya)
                operatorCode = "talia"
            }

        }
        val number = phoneNumberEditText.text.toString()
        // When ChargeUtil can tell the SIM type from the number, the label uses simTypeCode;
        // otherwise the label is derived from the number.
        if (ChargeUtil.isNumberValidForDetectSimType(number)) {
            operatorTypeTextView.text = ChargeUtil.getSimTypeName(MBankApplication.appContext, simTypeCode)
        } else {
            operatorTypeTextView.text = ChargeUtil.getSimTypeNameByNumber(MBankApplication.appContext, phoneNumberEditText.text.toString())

        }

        // More than 10 characters means a full 11-digit number. Entries from the phone book
        // (fromSavedItem) skip these lookups.
        if (phoneNumberEditText.text.length > 10 && fromContact && !fromSavedItem) {
            // A last remote charge for the number overrides the label, operatorCode, icon and
            // simType, so a repeat purchase uses the operator and type used before.
            val lastRemoteCharge = ChargeInteractor.findLastCharge(phoneNumberEditText.text.toString())
            if (lastRemoteCharge != null) {
                operatorTypeTextView.text = ChargeUtil.getSimTypeName(context, lastRemoteCharge.simType)
                operatorCode = lastRemoteCharge.operator
                operatorImage.setImageResource(ChargeUtil.getOperatorIcon(operatorCode))
                simType = lastRemoteCharge.simType

            } else {

                // Without a remote charge, a SIM type saved for the number is used when it is not
                // empty; errors while reading it are printed and ignored.
                if (PreferenceStore.hasSavedSimType(phoneNumberEditText.text.toString()))
                    try {
                        val code = PreferenceStore.getSimType(phoneNumberEditText.text.toString())

                        if (code != "") {
                            operatorTypeTextView.text = ChargeUtil.getSimTypeName(context, code)
                            simType = code

                        }
                    } catch (e: Exception) {
                        e.printStackTrace()

                    }
            }

        } else if (phoneNumberEditText.text.length > 10 && !fromContact) {
            // For a number that was typed rather than picked, the label follows simTypeCode.
            operatorTypeTextView.text = ChargeUtil.getSimTypeName(MBankApplication.appContext, simTypeCode)

        }

    }

    /**
     * Normalised destination number, written by normalizeAndValidateNumber and applyState. The
     * list Bundle sends this field, while the payment methods read the edit text.
     */
    private var number = ""
    /**
     * Id of the selected phone-book contact; -1 means none. onReport and onResume compare against
     * it.
     */
    var contactId: Long = -1L
    /**
     * Text put in the number field for the selected contact; every assignment here gives it a
     * phone number or an empty string.
     */
    var selectedContactName: String = ""
    /**
     * Index 0 holds the last SIM charge item (type 2) and index 1 the last internet package (type
     * 7). Either may be null. applyState refills the list from TopChargeContacts, and selecting a new
     * contact clears it.
     */
    private var topChargeAndInternet: MutableList<TopChargeItem?> = mutableListOf()
    /**
     * Set when the contact picker opens and cleared in applyState; while true, onResume does not
     * reselect a contact.
     */
    var resumeSkipped: Boolean = false
    /**
     * Builds a SIM charge purchase from topChargeAndInternet[0] and pushes a confirmation screen.
     * The callback reacts to the server's answer and opens the receipt on success.
     */
    private fun payTopCharge() {
        // The description is a fixed prefix plus the operator title, with the special-charge title
        // added when the item is flagged isAmazing.
        val description = if (topChargeAndInternet[0]!!.isAmazing) "شارژ " + ChargeUtil.getAmazingChargeTitle(context, operatorCode) +
                " " + ChargeUtil.getOperatorTitle(context, topChargeAndInternet[0]!!.operator) else
            "شارژ " + ChargeUtil.getOperatorTitle(context, topChargeAndInternet[0]!!.operator)

        // The destination is read from the edit text, which holds the normalised number after
        // validation.
        val selectedNumber: String = phoneNumberEditText.text.toString()
        val contactName = ContactPermissionHelper.getContactName(selectedNumber, MBankApplication.appContext)
        var price: Long? = topChargeAndInternet[0]?.amount
        // Stored amounts are negative; price is made positive for analytics, for example -10000
        // becomes 10000.
        price?.let { if (it < 0) price = price!! * -1 }

        logEvent(CustomEvent.EcommerceAddToCardEvent(
                topChargeAndInternet[0]?.productId,
                description,
                2.toString(),
                null,
                price?.toDouble(),
                price?.toDouble(),
                null,
                null,
                System.currentTimeMillis().toString(),
                2))

        // Values recorded with the transaction; type_id 2 marks a SIM charge and is also the
        // typeId used to delete history rows on error 85.
        val transactionStore = HashMap<String, String>()
        transactionStore["ref_num"] = AppUtils.getNextTransactionRefId(activity)
        transactionStore["dest_phone_number"] = selectedNumber
        transactionStore["name"] = contactName
        transactionStore["operator"] = topChargeAndInternet[0]!!.operator
        transactionStore["sim_type"] = simType
        transactionStore["internet_traffic"] = "0"
        transactionStore["is_amazing"] = topChargeAndInternet[0]!!.isAmazing.toString()
        transactionStore["date"] = DateUtil.getCurrentDate().toString()
        transactionStore["type_id"] = 2.toString()
        transactionStore["product_id"] = topChargeAndInternet[0]!!.productId
        transactionStore["service_type"] = topChargeAndInternet[0]!!.vendorId
        var amount = topChargeAndInternet[0]!!.amount
        transactionStore["people_id"] = peopleId.toString()
        // The amount charged is also made positive, so -10000 is sent as 10000.
        if (amount < 0) amount *= -1

        // The contact name is shown when known, and the number otherwise; the operator icon comes
        // from the stored item's operator.
        val request = TopupTransaction(this, amount, description, if (TextUtils.isEmpty(contactName)) selectedNumber else contactName, transactionStore, OperatorParams(ChargeUtil.getOperatorIcon(topChargeAndInternet[0]!!.operator)))
        request.setPaymentCallback(object : TransferSubscriberCallback {
            // Nothing is sent while this method runs; the API call is enqueued only when the
            // request calls onCall with the account id.
            override fun <T> onCall(apiCall: Call<T>, accountId: Long) {
                startProgress()
                apiCall.enqueue(object : ApiCallback2<T>(activity as MainActivity?, request) {

                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        super.onResponse(call, response)
                        if (!response.isSuccessful()) {
                            // super.onResponse runs first, then the code stored under
                            // "errorCode_response" is read. For 85, the history rows for this type
                            // and number are deleted, so the repeat card for that product stops
                            // appearing.
                            val errorCode = PreferenceStore2.getInt("errorCode_response", 0)
                            if (errorCode == 85) {
                                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomError("buy_fast_charge_topup",
                                        CustomEvent.ErrorType.FAIL.name, "stored_product_id_has_been_deleted", errorCode.toString()))


                                 deleteTopChargeItem(2,transactionStore["dest_phone_number"]!!,
                                         topChargeAndInternet[0]?.productId); }
                        }
                    }

                    // A returned balance is written to the request and cached on its account card
                    // before request.markTransactionDone(), so the receipt can show it.
                    override fun onSuccess(call: Call<T>, response: Response<T>) {
                        if (response.body() is TopUpResponse) {
                            val topUpResponse = response.body() as TopUpResponse?
                            logEvent(CustomEvent.EcommercePurchaseEvent(null, price?.toDouble(), topUpResponse?.trackerId, null, null, null, null, 2))
                            request.updateReferenceNumber(topUpResponse!!.trackerId)
                            val balance = topUpResponse.balance
                            if (balance != null) {
                                request.updateBalance(balance)
                                val card = request.accountCard
                                card.setLastBalance(balance)
                                card.save()
                            }
                        }
                        // The transaction is marked done whether or not the body was a
                        // TopUpResponse, then the receipt for the account id is pushed.
                        request.markTransactionDone()
                        val receiptFragment = ReceiptFragment.newInstanceById(accountId)
                        AppUtils.hideKeyboard(activity)
                        pushFragment(receiptFragment)
                    }

                    // A network failure only hides the keyboard and logs; no error is shown here.
                    override fun onFail(call: Call<T>, t: Throwable) {
                        AppUtils.hideKeyboard(activity)
                        Logger.log("failed", "on failure")
                    }
                })
            }
        })
        // The confirmation screen holds the request and starts the payment that leads to onCall
        // above.
        val confirmationFragment = PaymentConfirmationFragment()
        confirmationFragment.setTransaction(request)

        pushFragment(confirmationFragment)
    }

    /**
     * Builds an internet package purchase from topChargeAndInternet[1], with the same callbacks as
     * payTopCharge but type_id 7 and no startProgress call.
     */
    private fun payInternetPackage() {
        val number = phoneNumberEditText.text.toString()
        // The display name is the package item's name, falling back to the number when it is
        // empty.
        val selectedContactName = if (topChargeAndInternet[1] != null) topChargeAndInternet[1]!!.name else ""

        var price: Long? = topChargeAndInternet[1]?.amount
        price?.let { if (it < 0) price = price!! * -1 }

        logEvent(CustomEvent.EcommerceAddToCardEvent(
                topChargeAndInternet[1]?.productId,
                topChargeAndInternet[1]?.internetPkgName,
                7.toString(),
                null,
                price?.toDouble(),
                price?.toDouble(),
                null,
                null,
                System.currentTimeMillis().toString(),
                2))

        val transactionStore = HashMap<String, String>()
        transactionStore["ref_num"] = AppUtils.getNextTransactionRefId(activity)
        transactionStore["dest_phone_number"] = number
        transactionStore["name"] = selectedContactName
        transactionStore["internet_traffic"] = topChargeAndInternet[1]!!.internetPkgTraffic
        // Unlike payTopCharge, the operator comes from the fragment's current operatorCode, not
        // from the stored item, and it must not be null.
        transactionStore["operator"] = operatorCode!!
        transactionStore["sim_type"] = simType
        transactionStore["date"] = DateUtil.getCurrentDate().toString()
        transactionStore["type_id"] = 7.toString()
        transactionStore["product_id"] = topChargeAndInternet[1]!!.productId
        transactionStore["service_type"] = topChargeAndInternet[1]!!.vendorId
        transactionStore["people_id"] = peopleId.toString()


        // Stored amounts are negative; -30000 is charged as 30000.
        var amount = topChargeAndInternet[1]!!.amount
        if (amount < 0) amount *= -1

        val request = TopupTransaction(this, amount, topChargeAndInternet[1]!!.internetPkgName, if (!TextUtils.isEmpty(selectedContactName)) selectedContactName else number, transactionStore, OperatorParams(ChargeUtil.getOperatorIcon(operatorCode)))
        request.setPaymentCallback(object : TransferSubscriberCallback {
            override fun <T> onCall(apiCall: Call<T>, accountId: Long) {
                apiCall.enqueue(object : ApiCallback2<T>(activity as MainActivity?, request) {

                    // On error code 85, the stored internet history rows for this number (type 7)
                    // are deleted.
                    override fun onResponse(call: Call<T>, response: Response<T>) {
                        super.onResponse(call, response)
                        if (!response.isSuccessful()) {
                            val errorCode = PreferenceStore2.getInt("errorCode_response", 0)
                            if (errorCode == 85) {
                                logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomError("buy_fast_internet_pkg",
                                        CustomEvent.ErrorType.FAIL.name, "stored_product_id_has_been_deleted", errorCode.toString()))


                                deleteTopChargeItem(7,transactionStore["dest_phone_number"]!!,
                                        topChargeAndInternet[1]?.productId); }
                        }
                    }

                    override fun onSuccess(call: Call<T>, response: Response<T>) {
                        if (response.body() is TopUpResponse) {
                            val topUpResponse = response.body() as TopUpResponse
                            logEvent(CustomEvent.EcommercePurchaseEvent(null, price?.toDouble(), topUpResponse.trackerId, null, null, null, null, 2))
                            request.updateReferenceNumber(topUpResponse.trackerId)
                            val balance = topUpResponse.balance
                            if (balance != null) {
                                request.updateBalance(balance)
                                val card = request.accountCard
                                card.setLastBalance(balance)
                                card.save()
                            }
                        }
                        // Marks the transaction done and shows the receipt for the returned
                        // account id.
                        request.markTransactionDone()
                        val receiptFragment = ReceiptFragment.newInstanceById(accountId)
                        AppUtils.hideKeyboard(activity)

                        pushFragment(receiptFragment)
                    }

                    override fun onFail(call: Call<T>, t: Throwable) {
                        AppUtils.hideKeyboard(activity)
                        Logger.log("failed", "on failure")
                    }
                })
            }
        })
        // The request runs only once the confirmation screen triggers onCall.
        val confirmationFragment = PaymentConfirmationFragment()
        confirmationFragment.setTransaction(request)

        pushFragment(confirmationFragment)
    }


    /**
     * Chooses the repeat cards from the cached items and sets the flags read by the detail card
     * click, then redraws the operator views.
     */
    private fun refreshTopCharge() {


        if (hasChargeHistory) {

            // Both items present: the two side-by-side holders are shown, with the SIM price taken
            // from item 0 and the package name from item 1.
            if (topChargeAndInternet.size > 0 && topChargeAndInternet[0] != null && topChargeAndInternet[1] != null) {
                hideTopChargeDetail()
                showChargeHolders()
                // Amounts are stored negative, so -20000 becomes 20000 before formatting.
                val internetPrice = AmountFormatter.formatAmount((topChargeAndInternet[0]!!.amount.toInt() * -1).toString())

                internetChargePackageName.text = topChargeAndInternet[1]!!.internetPkgName
                simChargePrice.text = internetPrice
                simChargeIcon.setImageResource(ChargeUtil.getOperatorIcon(topChargeAndInternet[0]!!.operator))
                showingTopCharge = true
                lastChargeIsSim = true

            } else if (topChargeAndInternet.size > 0 && topChargeAndInternet[1] != null) {
                // Only the internet item: the single detail card shows a fixed prefix plus the
                // package name, its price and its operator icon.
                hideChargeHolders()
                showTopChargeDetail()
                val internetPrice = AmountFormatter.formatAmount((topChargeAndInternet[1]!!.amount.toInt() * -1).toString())

                lastChargeType.visibility = View.VISIBLE
                lastChargeType.text = "تکرار خرید " + topChargeAndInternet[1]!!.internetPkgName
                lastChargePrice.visibility = View.VISIBLE
                lastChargePrice.text = internetPrice
                lastChargeIcon.visibility = View.VISIBLE
                lastChargeIcon.setImageResource(ChargeUtil.getOperatorIcon(topChargeAndInternet[1]!!.operator))
                showingTopCharge = true
                lastChargeIsSim = false

            } else if (topChargeAndInternet.size > 0 && topChargeAndInternet[0] != null) {
                // Only the SIM item: the detail card shows the SIM price, and lastChargeIsSim
                // routes its click to payTopCharge.
                hideChargeHolders()
                showTopChargeDetail()
                val tarabordPrice = AmountFormatter.formatAmount((topChargeAndInternet[0]!!.amount.toInt() * -1).toString())
                lastChargeType.visibility = View.VISIBLE
                lastChargeType.text = "تکرار شارژ "
                lastChargePrice.visibility = View.VISIBLE
                lastChargePrice.text = tarabordPrice
                lastChargeIcon.visibility = View.VISIBLE
                lastChargeIcon.setImageResource(ChargeUtil.getOperatorIcon(topChargeAndInternet[0]!!.operator))
                lastChargeIsSim = true
                showingTopCharge = false
            } else {
                // History exists but neither item is present, so every card is hidden.
                hideAllHolders()
            }

        } else {
            // Without history, the cache and flags are cleared and the strip selection is reset,
            // so a stale repeat purchase cannot be triggered.
            hideAllHolders()
            topChargeAndInternet.clear()
            lastChargeIsSim = false
            showingTopCharge = false
            topContactsView.resetSelection()

        }
        // Runs in every case so the operator and SIM type views match the new selection.
        refreshOperatorView(true)
    }

    /**
     * Expanding and collapsing are delegated to KeyboardUtil for each card view.
     */
    private fun showTopChargeDetail() {
        KeyboardUtil.expand(topChargeDetail)

    }

    private fun hideTopChargeDetail() {
        KeyboardUtil.collapse(topChargeDetail)
    }

    private fun showChargeHolders() {
        KeyboardUtil.expand(internetChargeHolder)
        KeyboardUtil.expand(simChargeHolder)
    }

    private fun hideChargeHolders() {
        KeyboardUtil.collapse(internetChargeHolder)
        KeyboardUtil.collapse(simChargeHolder)

    }

    private fun hideAllHolders() {
        hideTopChargeDetail()
        hideChargeHolders()
    }

    /**
     * Reselects the last contact after the fragment resumes, unless the contact picker set
     * resumeSkipped or a self or argument contact is active. The 300 ms delay lets the strip's
     * contents settle first.
     */
    override fun onResume() {
        super.onResume()
        if (!resumeSkipped)
            Handler().postDelayed(Runnable {
                try {
                    if (!selfContactSelected) {
                        // A known contact is clicked again only if no contactId or phoneNumber
                        // argument was passed; otherwise arguments have already set the selection.
                        if (contactId != -1L) {
                            val selectedPosition = topContactsView.indexOfContactId(contactId)
                            if (selectedPosition != -1) {
                                if (arguments == null || !arguments!!.containsKey("contactId")) {
                                    if (arguments == null || !arguments!!.containsKey("phoneNumber")) {
                                        topContactsView.performClickAt(selectedPosition)
                                    }
                                }
                            } else {
                                // A contact missing from the strip is added back from the picker
                                // data (contactName and contactNumber are set together) and then
                                // selected by number.
                                if (contactName != null) topContactsView.addContact(contactId, contactName!!, contactNumber!!)
                                topContactsView.selectByPhoneNumber(selectedContactName)
                            }
                        } else if (!TextUtils.isEmpty(selectedContactName)) {
                            // With no contact id, the number in selectedContactName is looked up
                            // in the strip and clicked if present.
                            val index = topContactsView.indexOfPhone(selectedContactName)
                            if (index != -1) {
                                topContactsView.performClickAt(index)
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, 300)


    }

    /**
     * The default is 0. It is -2 for the user's own number without contacts permission, and
     * otherwise comes from TransactionRepository or the arguments. It is sent as text in bundles and
     * transactions.
     */
    private var peopleId: Long? = 0L


    /**
     * Code 100 is the contacts load request from onViewCreated and code 101 is the picker request;
     * a denied or empty result does nothing.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            val permissionResult = grantResults.firstOrNull()
            if (permissionResult != null && permissionResult == PackageManager.PERMISSION_GRANTED) {
                logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEvent.CustomEvent("permission_granted", "charge_internet", "read_contacts"))
                logEvent(CustomEvent.EventLoggingLevel.LOW, CustomEvent.CustomEvent("load_contacts", "on_request_permissions_result", phoneNumberEditText.text.toString()))
                loadRelay.onNext(true)
            }
        }
        if (requestCode == 101) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactPermissionHelper.pickContact(this)
            }
        }
    }

    /**
     * Deletes the stored history rows of one type for one number; productId is only logged. Errors
     * are printed and swallowed.
     */
    private fun deleteTopChargeItem(typeId: Int, target: String, productId: String?) {
        logEvent(CustomEvent.EventLoggingLevel.HIGH, CustomEvent.CustomEvent("delete_top_charge_internet_item", "charge_internet", productId))
        // Values are bound through "?" placeholders, so the number is passed as a parameter rather
        // than joined into the SQL.
        val query = "DELETE FROM 'TRANSACTION_HISTORY' WHERE `TYPE_ID`=? AND `TARGET`=?"
        try {
            val database: SQLiteDatabase? = TransactionRepository.getInstance().database
            if (database != null && database.isOpen) {
                database.execSQL(query, arrayOf<Any>(typeId.toString(), target))
                // Closes the database handle returned by TransactionRepository after the delete.
                database.close()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * The presenter reads load requests from here; as a BehaviorSubject it replays the last value
     * to a late subscriber.
     */
    override fun isLoading(): Observable<Boolean> {
        return loadRelay
    }

    /**
     * Emits the field text 300 ms after the last edit, skipping the value present at subscription.
     * Typing "0912" quickly gives one emission, and setText calls in this class emit the same way.
     */
    override fun title(): Observable<String> {
        return RxTextView
                .afterTextChangeEvents(phoneNumberEditText)
                .skipInitialValue()
                .debounce(300, TimeUnit.MILLISECONDS)
                .map { it.editable().toString() }
    }

    /**
     * Emits (contact id, phone, page type) selections from the top contacts listener; -1 means no
     * contact.
     */
    override fun results(): Observable<Triple<Long, String?, Int>> {
        return contactSelectRelay
    }

    /**
     * Emits row-level operator and SIM type changes from the operator dialog.
     */
    override fun state(): Observable<Phone> {
        return changeOperatorAndSimRelay
    }


    /**
     * Each presenter gets a new ContactRepository.
     */
    override fun createPresenter(): MviPresenter<*, *> {
        return ChargeInternetPresenter(ContactRepository())
    }

    /**
     * Replaces the saved-numbers list and redraws it fully.
     */
    private fun updateAdapter(state: ContactSearchResult) {
        phoneEntityAdapter.setItems(state.details)
        phoneEntityAdapter.notifyDataSetChanged()
    }

    private var simType = "prepaid"
    /**
     * Each relay is a BehaviorSubject, so the presenter gets the most recent value even if it
     * subscribes after an emission.
     */
    private val loadRelay = BehaviorSubject.create<Boolean>()
    private val contactSelectRelay = BehaviorSubject.create<Triple<Long, String?, Int>>()
    private val changeOperatorAndSimRelay = BehaviorSubject.create<Phone>()


    /**
     * When a row is selected, its operator, SIM type, phone-book flag and number become the
     * fragment's state, and its repeat items are loaded. Otherwise the operator and SIM type are
     * derived from the searched number.
     */
    private fun applyState(state: ContactSearchResult) {
        val selectedEntity = state.details?.firstOrNull { it.isSelected }

        selectedEntity?.let {
            operatorIndex = selectedEntity.operatorCode
            simType = selectedEntity.simType
            fromSavedItem = selectedEntity.fromPhoneBook
            this.number = selectedEntity.number
            this.topChargeAndInternet.clear()
            // The list is refilled for the current number so that refreshTopCharge reads index 0
            // as the SIM item and index 1 as the internet item.
            this.topChargeAndInternet.addAll(TopChargeContacts.findTopChargeContacts(this.number))
            refreshTopCharge()
            // Clearing resumeSkipped here lets onResume reselect contacts again once a result has
            // been applied.
            resumeSkipped = false
        } ?: run {
            operatorIndex = ChargeUtil.getOperatorIndex(state.number, 1)
            simType = ChargeUtil.getSimType(state.number)
            this.number = state.number
        }
    }

    /**
     * Render callback from the presenter: suggestions and the list are updated before applyState,
     * so the selected row is visible when the fields change.
     */
    override fun setSearchFilter(state: ContactSearchResult) {
        contactSelectAdapter.setItems(state.contacts)
        contactSelectAdapter.notifyDataSetChanged()
        updateAdapter(state)
        applyState(state)
        // Called again after applyState because the no-selection branch does not redraw the
        // operator views itself.
        refreshOperatorView(true)
    }

    /**
     * Set to the combined page type when only_internet_charge is on; openChargePageWithType uses
     * its own parameter of the same name.
     */
    private var pageType: Int = ChargeInternetListFragment.PageType.ChargeOnly.ordinal

    private fun noOpHook() {

    }
}
