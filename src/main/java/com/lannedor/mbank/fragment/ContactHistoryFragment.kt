/*
 * Shows the transaction history and action panel for one saved contact (a People record) and
 * passes user intent to an MVI presenter. User actions are pushed into BehaviorSubjects that the
 * presenter reads through the observe methods. The presenter answers with a
 * ContactHistoryViewState, which render() turns into a loading, empty, error or list screen, or
 * into one action handler. The handlers open other pages, ask for the contacts permission, or show
 * ConfirmDialog2 prompts. Those prompts can send the user to the system contact picker, and
 * onActivityResult links the picked device contact to the People record.
 */
package com.lannedor.mbank.fragment

import io.reactivex.schedulers.Schedulers
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import androidx.recyclerview.widget.LinearLayoutManager
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.MoneyTransferType
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.view.ContactActionPanelItems
import com.lannedor.mbank.view.ContactActionsPanel
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.CustomTextView

import unnamed.AppComponent
import unnamed.TransactionRepository
import unnamed.PreferenceStore
import io.reactivex.subjects.BehaviorSubject
import unnamed.ConfirmDialog2
import unnamed.ContactHistoryAdapter
import unnamed.ContactHistoryStateObject
import unnamed.ContactHistoryView
import unnamed.ContactHistoryViewState
import unnamed.ContactNumberPickerDialog
import unnamed.ContactPermissionHelper
import androidx.core.content.ContextCompat
import unnamed.DialogButtonListener
import com.orm.SugarRecord
import unnamed.NetworkUtils
import io.reactivex.Observable
import unnamed.OnContactItemClickListener
import com.hannesdorfmann.mosby3.mvi.MviPresenter
import unnamed.R
import unnamed.SettingManager
import unnamed.SettingsNavigator
import unnamed.SnackUtil
import unnamed.SpacingItemDecoration
import unnamed.StringChoiceCallback

/**
 * Acts as the MVI view: it feeds intents out through the observe methods and takes state back
 * through render, while ActionItemListener delivers taps from the action panel.
 */
class ContactHistoryFragment : AppPageFragment(), ContactHistoryView,
    ContactActionPanelItems.ActionItemListener {
    /**
     * Set once in readArguments and read by nearly every handler; most handlers do nothing while
     * it is null.
     */
    private var peopleId: Long? = null
    /**
     * The page to ask for after the last rendered item; showContacts derives it, and
     * observePagingRequests reads it.
     */
    private var nextPage: Int? = null
    /**
     * Holds the dialog that is showing now, so the shared listeners can dismiss whichever dialog
     * opened last.
     */
    private var activeDialog: ConfirmDialog2? = null
    private var confirmListener: DialogButtonListener? = null
    private var people: People? = null
    private lateinit var adapter: ContactHistoryAdapter
    private var dismissListener: DialogButtonListener? = null
    /**
     * These two flags start false and are only ever set to true, in setupActionPanel. They decide
     * whether the loan and transfer actions open a page or show an explanation dialog.
     */
    private var hasLoanAccount = false
    private var hasCardAccount = false

    /**
     * BehaviorSubjects replay their latest value to each new subscriber, so a presenter that
     * subscribes again gets the last retry, action or pause event at once.
     */
    private val retrySubject = BehaviorSubject.create<Long>()
    private val transferActionSubject = BehaviorSubject.create<Boolean>()
    private val loanActionSubject = BehaviorSubject.create<Boolean>()
    private val chargeActionSubject = BehaviorSubject.create<Boolean>()
    private val giftActionSubject = BehaviorSubject.create<Boolean>()
    private val moreActionSubject = BehaviorSubject.create<Boolean>()
    private val profileClickSubject = BehaviorSubject.create<Boolean>()
    private val pauseSubject = BehaviorSubject.create<Boolean>()
    /**
     * When true, onResume reloads the history and, after a delay, scrolls to the top and refreshes
     * the header. Opening a receipt from a list item sets it to false.
     */
    private var refreshOnResume = true

    val appComponent: AppComponent
        get() = MBankApplication.get(context).appComponent

    override fun getTitleResId(): Int =
        1061

    override fun getIconRes(): Int =
        2131230834

    override fun getTitleText(): CharSequence =
        people?.name ?: getString(2131690972) // R.string.with_out_name

    override fun getFooterText(): CharSequence =
        ""

    /**
     * Returns the image path stored on the People record; after a device contact is linked this is
     * the contact lookup URI. The sentinel "EMPTY PATH" and a missing path both become "".
     * onResume uses that empty result to choose the icon header over the two-line header.
     */
    override fun getSecondaryText(): String {
            val path = people?.image
            if (path != null) {
                if (path == "EMPTY PATH") {
                    return ""
                }
                return path
            }
            return ""
        }

    /**
     * Emits the peopleId held at the moment of the call, subscribed on the io scheduler.
     */
    override fun observePeopleId(): Observable<Long> {
        return Observable.just(peopleId).subscribeOn(Schedulers.io())
    }

    override fun observeRetry(): Observable<Long> {
        return retrySubject
    }

    /**
     * Needs the adapter, which is lateinit and only created in onViewCreated. It passes nextPage
     * as it stands when the presenter asks.
     */
    override fun observePagingRequests(): Observable<Pair<Long, Int>> {
        return adapter.observePaging(peopleId, nextPage)
    }

    override fun observeTransferAction(): Observable<Boolean> {
        return transferActionSubject
    }

    override fun observeLoanAction(): Observable<Boolean> {
        return loanActionSubject
    }

    override fun observeChargeAction(): Observable<Boolean> {
        return chargeActionSubject
    }

    override fun observeGiftAction(): Observable<Boolean> {
        return giftActionSubject
    }

    override fun observeMoreAction(): Observable<Boolean> {
        return moreActionSubject
    }

    override fun observeProfileClick(): Observable<Boolean> {
        return profileClickSubject
    }

    override fun observePause(): Observable<Boolean> {
        return pauseSubject
    }

    override fun createPresenter(): MviPresenter<*, *> {
        return MBankApplication.getAppState(context).getContactHistoryPresenter()
    }

    /**
     * The branches are checked in order, so the first match wins. Example: isLoading with items =
     * [] shows the empty state; isLoading with items = null and error = null shows the spinner. If
     * items is non-empty and an error is also set, the list wins over the error. The action flags
     * are only reached when no loading, loading-more or retrying flag matches together with the
     * item and error conditions.
     */
    override fun render(contactHistoryViewState: ContactHistoryViewState) {
        if ((contactHistoryViewState.isLoading || contactHistoryViewState.isRetrying)
            && contactHistoryViewState.items == null
            && contactHistoryViewState.error == null
        ) {
            showLoadingState()

        } else if ((contactHistoryViewState.isLoading || contactHistoryViewState.isRetrying)
            && contactHistoryViewState.items != null
            && contactHistoryViewState.items!!.isEmpty()
        ) {
            showEmptyState()

        } else if ((contactHistoryViewState.isLoading || contactHistoryViewState.isLoadingMore || contactHistoryViewState.isRetrying)
            && contactHistoryViewState.items != null
            && contactHistoryViewState.items!!.isNotEmpty()
        ) {
            showContacts(contactHistoryViewState)

        } else if ((contactHistoryViewState.isLoading || contactHistoryViewState.isLoadingMore || contactHistoryViewState.isRetrying)
            && contactHistoryViewState.error != null
        ) {
            showErrorState()

        } else if (contactHistoryViewState.isTransferAction) {
            handleTransferAction()

        } else if (contactHistoryViewState.isLoanAction) {
            handleLoanAction()

        } else if (contactHistoryViewState.isChargeAction) {
            handleChargeAction()

        } else if (contactHistoryViewState.isGiftAction) {
            handleGiftAction()

        } else if (contactHistoryViewState.isMoreAction) {
            handleMoreAction()

        } else if (contactHistoryViewState.isProfileClick) {
            openAccountDetails()
        }
    }

    private fun showLoadingState() {
        requireView().findViewById<ProgressBar>(R.id.contactHistoryFragment_loadingIndicator).visibility =
            View.VISIBLE
        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
            .setEmptyViewVisibility(View.GONE)
    }

    /**
     * Replaces the adapter's whole list, then works out nextPage from the page of the final item.
     * For example, if the last item has page 3, nextPage becomes 4; if its page is null, nextPage
     * becomes null.
     */
    private fun showContacts(contactHistoryViewState: ContactHistoryViewState) {
        requireView().findViewById<ProgressBar>(R.id.contactHistoryFragment_loadingIndicator).visibility =
            View.GONE
        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
            .setEmptyViewVisibility(View.GONE)
        adapter.setItems(contactHistoryViewState.items)
        adapter.notifyDataSetChanged()
        var lastItem = contactHistoryViewState.items
        if (lastItem != null) {
            val historyItem: ContactHistoryStateObject = lastItem!![lastItem!!.size - 1]
            val lastPage = historyItem.page
            nextPage = if (lastPage != null) lastPage + 1 else null
            adapter.observePaging(peopleId, nextPage)
        }
    }

    /**
     * The empty view doubles as a retry button: tapping it pushes peopleId into retrySubject, so
     * the presenter reloads the history. showErrorState wires the same tap.
     */
    private fun showEmptyState() {
        requireView().findViewById<ProgressBar>(R.id.contactHistoryFragment_loadingIndicator).visibility =
            View.GONE
        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
            .setEmptyViewVisibility(View.VISIBLE)
        requireView().findViewById<CustomTextView>(R.id.contactHistoryFragment_emptyTxtView)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 2131231289)
        requireView().findViewById<CustomTextView>(R.id.contactHistoryFragment_emptyTxtView)
            .text = getString(2131689885)
        requireView().findViewById<CustomTextView>(R.id.contactHistoryFragment_emptyTxtView)
            .setOnClickListener {
                if (peopleId != null) {
                    retrySubject.onNext(peopleId!!)
                }
            }
    }

    private fun showErrorState() {
        requireView().findViewById<ProgressBar>(R.id.contactHistoryFragment_loadingIndicator).visibility =
            View.GONE
        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
            .setEmptyViewVisibility(View.VISIBLE)
        requireView().findViewById<CustomTextView>(R.id.contactHistoryFragment_emptyTxtView)
            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 2131231309)
        requireView().findViewById<CustomTextView>(R.id.contactHistoryFragment_emptyTxtView)
            .text = getString(2131689886)
        requireView().findViewById<CustomTextView>(R.id.contactHistoryFragment_emptyTxtView)
            .setOnClickListener {
                if (peopleId != null) {
                    retrySubject.onNext(peopleId!!)
                }
            }
    }

    /**
     * With a card-type account the transfer page opens with the TRANSFER type. Without one, a
     * dialog explains the case, and its button only closes the dialog.
     */
    private fun handleTransferAction() {
        if (hasCardAccount) {
            refreshOnResume = true
            if (peopleId != null) {
                val transferBundle = Bundle()
                transferBundle.putLong("PEOPLE_ID", peopleId!!)
                transferBundle.putString("Money_Transfer_Type", MoneyTransferType.TRANSFER.name)
                presenterHolder.openPage(1003, transferBundle)
            }
        } else {
            activeDialog = ConfirmDialog2(
                context, 2131492913, true, dismissListener,
                getString(2131689889),
                getString(2131690961),
                getString(2131690142),
                2131231371
            )
            activeDialog!!.setCanceledOnTouchOutside(true)
            activeDialog!!.show()
        }
    }

    /**
     * Same pattern as the transfer action, for the LOAN type, gated on hasLoanAccount.
     */
    private fun handleLoanAction() {
        if (hasLoanAccount) {
            refreshOnResume = true
            if (peopleId != null) {
                val loanBundle = Bundle()
                loanBundle.putLong("PEOPLE_ID", peopleId!!)
                loanBundle.putString("Money_Transfer_Type", MoneyTransferType.LOAN.name)
                presenterHolder.openPage(1003, loanBundle)
            }
        } else {
            activeDialog = ConfirmDialog2(
                context, 2131492913, true, dismissListener,
                getString(2131689888),
                getString(2131690961),
                getString(2131690142),
                2131231221
            )
            activeDialog!!.setCanceledOnTouchOutside(true)
            activeDialog!!.show()
        }
    }

    /**
     * Chooses how to start a charge. A peopleId of -2 uses the user's own pinNumber with selfId
     * set. A record linked to a device contact (contactId > 0) needs the contacts permission and
     * at least one phone number. A record without a linked contact gets a dialog whose button
     * opens the contact picker.
     */
    private fun handleChargeAction() {
        refreshOnResume = true
        if (peopleId != null) {
            if (peopleId == -2L) {
                val bundle = Bundle()
                bundle.putBoolean("selfId", true)
                bundle.putString("phoneNumber", SettingManager.getInstance().pinNumber)
                presenterHolder.openPage(1006, bundle)
            } else if (people!!.contactId > 0) {
                if (ContactPermissionHelper.hasContactPermission(context)) {
                    if (ContactPermissionHelper.hasPhoneNumber(
                            MBankApplication.appContext, people!!.contactId
                        )
                    ) {
                        val chargeBundle = Bundle()
                        chargeBundle.putLong("contactId", people!!.contactId)
                        chargeBundle.putLong("peopleId", people!!.id)
                        chargeBundle.putString("name", people!!.name)
                        presenterHolder.openPage(1006, chargeBundle)
                    } else {
                        activeDialog = ConfirmDialog2(
                            context, 2131492913, true, confirmListener,
                            getString(2131690599),
                            getString(2131690297),
                            getString(2131690602),
                            2131231087
                        )
                        activeDialog!!.setCanceledOnTouchOutside(true)
                        activeDialog!!.show()
                    }
                } else {
                    // Request code 100 ties the answer to the charge branch of
                    // onRequestPermissionsResult, which calls this method again once the
                    // permission is granted.
                    requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 100)
                }
            } else {
                activeDialog = ConfirmDialog2(
                    context, 2131492913, true, confirmListener,
                    getString(2131689876),
                    getString(2131690961),
                    getString(2131690602),
                    2131231087
                )
                activeDialog!!.setCanceledOnTouchOutside(true)
                activeDialog!!.show()
            }
        }
    }

    /**
     * Request codes match their callers: 100 resumes the charge flow, 102 resumes the gift flow,
     * and 101 resumes contact picking. Only code 100 reacts to a denial, with a snack whose action
     * opens the app's system settings.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 100) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleChargeAction()
            } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                SnackUtil.showSnack(MBankApplication.appContext, contentView, 0, SnackType.NORMAL, resources.getString(2131689879), resources.getString(2131690623), View.OnClickListener {
                    SettingsNavigator.getInstance().openAppSettings(
                        this@ContactHistoryFragment
                    )
                },null)
            }
        } else if (requestCode == 102) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                handleGiftAction()
            }
        } else if (requestCode == 101) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ContactPermissionHelper.pickContact(this)
            }
        }
    }

    /**
     * Checks the network before anything else. For a linked contact it reads all phone numbers:
     * one number opens the gift card page directly, several open a picker dialog, and none shows a
     * dialog that leads to the contact picker. For example, with numbers [a, b] the user picks b
     * and the gift page gets b.
     */
    private fun handleGiftAction() {
        refreshOnResume = true
        if (NetworkUtils.isConnected()) {
            if (peopleId != null) {
                if (peopleId == -2L) {
                    val giftFragment = GiftCardWebViewFragment.newInstance(
                        SettingManager.getInstance().pinNumber, SettingManager.getInstance().userName,
                        -2L
                    )
                    pushFragment(giftFragment)

                } else if (people!!.contactId > 0) {
                    if (ContactPermissionHelper.hasContactPermission(context)) {
                        val phoneNumberList =
                            ContactPermissionHelper.getPhoneNumbers(
                                MBankApplication.appContext, people!!.contactId
                            )
                        if (phoneNumberList.size > 0) {
                            if (phoneNumberList.size == 1) {
                                val giftFragment =
                                    GiftCardWebViewFragment.newInstanceForPeople(
                                        phoneNumberList[0], people!!
                                    )
                                pushFragment(giftFragment)

                            } else {
                                // The callback reads people when the user chooses, not when the
                                // dialog is built.
                                ContactNumberPickerDialog(
                                    activity,
                                    phoneNumberList,
                                    2131492971,
                                    true,
                                    object : StringChoiceCallback {
                                        override fun onChoice(number: String) {
                                            val giftFragment =
                                                GiftCardWebViewFragment
                                                    .newInstanceForPeople(number, people!!)
                                            pushFragment(giftFragment)
                                        }
                                    }).show()
                            }
                        } else {
                            activeDialog = ConfirmDialog2(
                                context,
                                2131492913,
                                true,
                                confirmListener,
                                getString(2131690599),
                                getString(2131690297),
                                getString(2131690602),
                                2131231087
                            )
                            activeDialog!!.setCanceledOnTouchOutside(true)
                            activeDialog!!.show()
                        }
                    } else {
                        requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 102)
                    }
                } else {
                    activeDialog = ConfirmDialog2(
                        context, 2131492913, true, confirmListener,
                        getString(2131689877),
                        getString(2131690961),
                        getString(2131690602),
                        2131231258
                    )
                    activeDialog!!.setCanceledOnTouchOutside(true)
                    activeDialog!!.show()
                }
            }
        } else {
            SnackUtil.showNoConnection(MBankApplication.appContext, view)
        }
    }

    /**
     * The "more" action opens the account details through the same profile-click path as the
     * header.
     */
    private fun handleMoreAction() {
        notifyProfileClick()
    }

    /**
     * Request code 101 lets onRequestPermissionsResult open the picker once the permission is
     * granted.
     */
    private fun openContactPicker() {
        if (ContactPermissionHelper.hasContactPermission(context)) {
            ContactPermissionHelper.pickContact(this)
        } else {
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 101)
        }
    }

    /**
     * The details page is given this fragment as its target with request code 3168. If it returns
     * RESULT_OK with that code, onActivityResult presses back and closes this page too.
     */
    private fun openAccountDetails() {
        if (peopleId != null) {
            val bundle = Bundle()
            bundle.putLong("PEOPLE_ID", peopleId!!)
            val fragment = ContactAccountFragment()
            fragment.setTargetFragment(this@ContactHistoryFragment, 3168)
            fragment.arguments = bundle
            pushFragment(fragment)
        }
    }

    /**
     * Builds the action panel. The ids 6, 7, 5, 2 and 1 passed to bind match the cases in
     * onActionItemClick. This method also scans the contact's accounts to set hasCardAccount and
     * hasLoanAccount, so render's transfer and loan handlers depend on it having run. It needs
     * peopleId to be set.
     */
    private fun setupActionPanel() {
        val context = context ?: return
        val actionItems = ArrayList<ContactActionPanelItems>()
        actionItems.add(
            ContactActionPanelItems(context)
                .bind(getString(2131689962), 2131231308, 6) // R.string.details
                .withListener(this)
        )

        var sourceAccount: PeopleEntities
        val dataSource = TransactionRepository.getInstance()
        val accounts = dataSource.getPeopleEntities(peopleId!!)
        for (entity in accounts) {
            sourceAccount = entity
            // CARD, DEPOSIT, CARD_SHETAB and IBAN all count as card-type accounts for transfers;
            // other account types set neither flag.
            when (sourceAccount.type) {
                AccountType.CARD, AccountType.DEPOSIT, AccountType.CARD_SHETAB, AccountType.IBAN -> hasCardAccount =
                    true

                AccountType.LOAN_NUMBER -> hasLoanAccount = true
            }
        }

        // The loan item is added only when this boolean resource is false. Without a loan account
        // it is still added, tinted with a color resource, and tapping it then shows the
        // explanation dialog.
        if (!resources.getBoolean(2131034143)) {
            if (hasLoanAccount) {
                actionItems.add(
                    ContactActionPanelItems(context)
                        .bind(
                            getString(2131690452), // R.string.pay_loan
                            2131231403, 7
                        )
                        .withListener(this)
                )
            } else {
                actionItems.add(
                    ContactActionPanelItems(context)
                        .bindTinted(
                            getString(2131690452), // R.string.pay_loan
                            2131231403,
                            ContextCompat.getColor(context, 2131099940),
                            PorterDuff.Mode.MULTIPLY, 7
                        )
                        .withListener(this)
                )
            }
        }

        // The gift card item depends on a services flag read from resources; the charge item is
        // always added.
        val servicesFlag = PreferenceStore.getServicesFlag(context.resources)
        if (servicesFlag.giftCard) {
            actionItems.add(
                ContactActionPanelItems(context)
                    .bind(
                        getString(2131690217), // R.string.issuance_gift_card
                        2131231191, 5
                    )
                    .withListener(this)
            )
        }

        actionItems.add(
            ContactActionPanelItems(context)
                .bind(getString(2131690521), // R.string.purchase_charge
                    2131231087, 2
                )
                .withListener(this)
        )

        if (hasCardAccount) {
            actionItems.add(
                ContactActionPanelItems(context)
                    .bind(
                        getString(2131690901), // R.string.transfer
                        2131231371, 1
                    )
                    .withListener(this)
            )
        } else {
            actionItems.add(
                ContactActionPanelItems(context)
                    .bindTinted(
                        getString(2131690901), // R.string.transfer
                        2131231371,
                        ContextCompat.getColor(context, 2131099940),
                        PorterDuff.Mode.SRC_ATOP, 1
                    )
                    .withListener(this)
            )
        }

        requireView().findViewById<ContactActionsPanel>(R.id.contactHistoryFragment_contactActionsPanel)
            .setItems(actionItems)
    }

    /**
     * Emits true only when a contact id is known. render opens the account details only for states
     * whose isProfileClick flag is set.
     */
    fun notifyProfileClick() {
        profileClickSubject.onNext(peopleId != null)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(2131493077, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The layout manager is built with reverseLayout set to true, so position 0 sits at the
        // bottom. onResume's smoothScrollToPosition(0) therefore moves to that end.
        val linearLayoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, true)
        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
            .setLayoutManager(linearLayoutManager)
        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
            .addItemDecoration(SpacingItemDecoration(5, 10))
        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
            .setEmptyView(
                requireView().findViewById<CustomTextView>(R.id.contactHistoryFragment_emptyTxtView)
            )
        // The adapter has to exist before setupActionPanel and before the presenter asks for
        // paging. Tapping an item shows its receipt through MainActivity and turns off the refresh
        // on the next resume, so coming back from a receipt keeps the list where it was.
        adapter =
                ContactHistoryAdapter(context!!, object : OnContactItemClickListener {
                    override fun onItemClick(transactionId: Long) {
                        val receiptFragment =
                            ReceiptFragment.newInstanceFromHistory(transactionId, true)
                        (activity as MainActivity).showFragment(receiptFragment)
                        refreshOnResume = false
                    }
                })
        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
            .setAdapter(adapter)
        setupActionPanel()
    }

    /**
     * Unless a receipt was just opened, this reloads the history on every resume by pushing
     * peopleId into retrySubject.
     */
    override fun onResume() {
        resetActivityState()
        super.onResume()
        if (refreshOnResume && peopleId != null) {
            retrySubject.onNext(peopleId!!)
        }
        // Runs 450 ms later on the current thread's looper. If the view is gone by then,
        // requireView throws, and the catch logs the exception instead of crashing.
        Handler().postDelayed(Runnable {
            try {
                if (adapter.itemCount > 0) {
                    if (refreshOnResume)
                        requireView().findViewById<CustomRecycleView>(R.id.contactHistoryFragment_recyclerView)
                            .smoothScrollToPosition(0)
                }
                if (refreshOnResume) {
                    if (secondaryText.isEmpty())
                        baseActivity.setHeaderIcon(titleText, iconRes)
                    else
                        baseActivity.setHeader(titleText, secondaryText)
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }, 450)
    }

    /**
     * Bundle.getLong gives 0 when the key is absent; peopleId stays null only when the arguments
     * themselves are null. The People record is loaded once here and reused by the handlers.
     */
    override fun readArguments() {
        super.readArguments()
        peopleId = arguments?.getLong("CONTACT_ID")
        people = SugarRecord.findById(People::class.java, peopleId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3168 && resultCode == Activity.RESULT_OK) {
            activity?.onBackPressed()
        }
        // Reads the picked contact's id, display name and lookup key from the first row of the
        // result. It writes them onto the People record, with the lookup URI stored as image, then
        // saves the record and shows a confirmation dialog. The cursor is closed in finally even
        // if a column is missing.
        if (requestCode == ContactPermissionHelper.PICK_CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            try {
                val uri = data!!.data
                if (uri != null) {
                    val c = MBankApplication.appContext.contentResolver.query(uri, null, null, null, null)
                    if (c != null) {
                        try {
                        c.moveToFirst()
                        val id = c.getLong(c.getColumnIndexOrThrow(ContactsContract.Contacts.Entity.CONTACT_ID))
                        val name = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.Entity.DISPLAY_NAME))
                        val key = c.getString(c.getColumnIndexOrThrow(ContactsContract.Contacts.Entity.LOOKUP_KEY))
                        val contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, key)
                        if (people != null) {
                            people?.image = contactUri.toString()
                            people?.contactId = id
                            people?.name = name
                            people?.save()
                            activeDialog = ConfirmDialog2(
                                context, 2131492913, true, dismissListener,
                                getString(2131689878),
                                getString(2131689975),
                                getString(2131690142),
                                2131231266
                            )
                            activeDialog!!.setCanceledOnTouchOutside(true)
                            activeDialog!!.show()
                        }
                        } finally {
                            c.close()
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()

            }

        }
    }

    /**
     * Builds the two shared dialog listeners. Dialogs built before this runs would get null
     * listeners. Both dismiss activeDialog, so they act on the most recently shown dialog.
     */
    override fun bindViews() {

        // Opens the picker before dismissing. If permission is missing, the picker flow resumes
        // later through request code 101.
        confirmListener = object : DialogButtonListener {
            override fun onClick() {
                openContactPicker()
                activeDialog!!.dismiss()
            }

            override fun onCancelClick() {

            }
        }
        dismissListener = object : DialogButtonListener {
            override fun onClick() {
                activeDialog!!.dismiss()
            }

            override fun onCancelClick() {
            }
        }
    }

    override fun onPause() {
        pauseSubject.onNext(true)
        super.onPause()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Maps panel ids to intent subjects; ids not listed here are ignored.
     */
    override fun onActionItemClick(actionId: Int) {
        when (actionId) {
            1 -> transferActionSubject.onNext(true)

            2 -> chargeActionSubject.onNext(true)

            5 -> giftActionSubject.onNext(true)

            6 -> moreActionSubject.onNext(true)

            7 -> loanActionSubject.onNext(true)
        }
    }

    companion object
}
