/*
 * Shows the transaction history between the user and one person (a People record) and a panel of
 * actions for that person: transfer, loan payment, charge, gift card and details. The fragment
 * acts as a ContactHistoryView: UI events such as panel clicks, pause, retry and load-more are
 * pushed into BehaviorSubjects and exposed as signal observables, and the resulting
 * ContactHistoryViewState objects come back through renderViewState. renderViewState either
 * redraws the list, spinner, empty or error view, or runs the matching click handler. Handlers
 * open other pages through resultBus, show an AlertViewDialog, or ask for READ_CONTACTS with
 * request codes 100, 101 or 102, which onRequestPermissionsResult resumes. The fields alertDialog
 * and refreshOnResume are shared across these paths: the first holds the last dialog built, and
 * the second decides whether onResume reloads the history.
 */
package unnamed

import android.Manifest
import io.reactivex.subjects.BehaviorSubject
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.PorterDuff
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.provider.ContactsContract
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R.id.contactHistoryFragment_contactActionsPanel
import com.lannedor.mbank.R.id.contactHistoryFragment_emptyTxtView
import com.lannedor.mbank.R.id.contactHistoryFragment_loadingIndicator
import com.lannedor.mbank.R.id.contactHistoryFragment_recyclerView
import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.component.MainActivity
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.MoneyTransferType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.ContactActionPanelItems
import com.lannedor.mbank.view.ContactActionsPanel
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.CustomTextView
import com.orm.SugarRecord
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

class ContactHistoryFragment : BaseFragment(), ContactHistoryView, ContactActionPanelItems.OnActionClickListener 
{
	// Assigned in onViewCreated; getLoadMoreSignal and the delayed runnable in onResume read it,
	// so they must not run before the view is created.
	private lateinit var adapter : ContactHistoryAdapter
	// Set from the "CONTACT_ID" argument in readArguments. getPeopleIdSignal and addActionItems
	// force-unwrap it, while the other uses skip when it is null; the value -2 takes its own path
	// in charge and gift.
	private var peopleId : Long? = null
	// Loaded by id in readArguments and may be null; onActivityResult rewrites and saves it after
	// a contact is picked, and the charge and gift paths force-unwrap it for any id other than -2.
	private var people : People? = null
	// Page of the last shown transaction plus one, computed in showHistory and passed to
	// adapter.loadMore; it stays null until history is first shown or when the last item has no
	// page.
	private var nextOffset : Int? = null
	// Holds whichever dialog was built most recently; the shared listeners dismiss through this
	// field, so each new dialog replaces the reference to the previous one.
	private var alertDialog : AlertViewDialog? = null

	// Created in createDialogListeners; given to dialogs that ask the user to link the person to a
	// phonebook contact, and its positive click starts the permission check and contact picker.
	private var retryDialogListener : AlertDialogListener? = null
	// Created in createDialogListeners; its positive click only dismisses the current alertDialog.
	private var dismissDialogListener : AlertDialogListener? = null

	// Carries peopleId when the empty or error text is tapped and on resume while refreshOnResume
	// is set. Being a BehaviorSubject, it replays the last id to a new subscriber.
	private val retrySubject : BehaviorSubject<Long> = BehaviorSubject.create()

	// One subject per panel action, each fed true by onActionClick and returned unchanged by its
	// signal getter.
	private val transferActionSubject : BehaviorSubject<Boolean> = BehaviorSubject.create()
	private val loanActionSubject : BehaviorSubject<Boolean> = BehaviorSubject.create()
	private val chargeActionSubject : BehaviorSubject<Boolean> = BehaviorSubject.create()
	private val giftActionSubject : BehaviorSubject<Boolean> = BehaviorSubject.create()
	private val moreActionSubject : BehaviorSubject<Boolean> = BehaviorSubject.create()
	// Fed by emitProfileClick with whether peopleId is known.
	private val profileClickSubject : BehaviorSubject<Boolean> = BehaviorSubject.create()
	// Fed true in onPause, before super.onPause runs.
	private val pauseSubject : BehaviorSubject<Boolean> = BehaviorSubject.create()

	// Set only in addActionItems, and only ever from false to true. They decide whether the
	// transfer and loan buttons are drawn normally or greyed, and whether a click opens the page
	// or shows a warning.
	private var hasTransferAccount : Boolean = false
	private var hasLoanAccount : Boolean = false
	// Starts true so the first onResume triggers a reload. The transfer, loan, charge and gift
	// handlers set it true, and opening a receipt from the list sets it false, so coming back from
	// a receipt keeps the list and its scroll position.
	private var refreshOnResume : Boolean = true

	override fun getAvatarUrl () : String
	{
		// A null image and the marker "EMPTY PATH" both yield "", which onResume reads as no
		// avatar and then falls back to getDefaultAvatarRes.
		return people?.image?.let { if (it == "EMPTY PATH") "" else it } ?: ""
	}

	override fun getDefaultAvatarRes () : Int
	{
		return R.drawable.avatar_default
	}

	override fun getTitle () : CharSequence
	{
		// Falls back to the localized no-name string when the person is not found or has no name.
		return people?.name ?: getString(R.string.with_out_name)
	}

	override fun getSubtitle () : CharSequence
	{
		return ""
	}

	override fun getAnalyticsId () : Int
	{
		return 1061
	}

	override fun onCreateView (inflater : LayoutInflater, container : ViewGroup?, savedInstanceState : Bundle?) : View?
	{
		return inflater.inflate(R.layout.fragment_contact_history, container, false)
	}

	override fun getPresenter () : ContactHistoryPresenter
	{
		// The presenter is taken from the application state rather than being constructed by this
		// fragment.
		return MBankApplication.getAppState(context).getContactHistoryPresenter()
	}

	override fun getPeopleIdSignal () : Observable<Long>
	{
		// Emits the single id on the io scheduler; throws if peopleId is still null, so
		// readArguments must run first.
		return Observable.just(peopleId!!).subscribeOn(Schedulers.io())
	}

	override fun getTransferActionSignal () : Observable<Boolean>
	{
		return transferActionSubject
	}

	override fun getLoanActionSignal () : Observable<Boolean>
	{
		return loanActionSubject
	}

	override fun getChargeActionSignal () : Observable<Boolean>
	{
		return chargeActionSubject
	}

	override fun getGiftActionSignal () : Observable<Boolean>
	{
		return giftActionSubject
	}

	override fun getMoreActionSignal () : Observable<Boolean>
	{
		return moreActionSubject
	}

	override fun getProfileClickSignal () : Observable<Boolean>
	{
		return profileClickSubject
	}

	override fun getPauseSignal () : Observable<Boolean>
	{
		return pauseSubject
	}

	override fun getRetrySignal () : Observable<Long>
	{
		return retrySubject
	}

	override fun getLoadMoreSignal () : Observable<Pair<Long, Int>>
	{
		// Delegates to the adapter with the current peopleId and nextOffset; the adapter must
		// already be set by onViewCreated.
		return adapter.loadMore(peopleId, nextOffset)
	}

	override fun renderViewState (contactHistoryViewState : ContactHistoryViewState)
	{
		// Branches are tested in order and only the first match runs. The first four need a
		// page-loading or pause flag (the last two also accept more-history loading). No list and
		// no error shows the spinner, an empty list shows the empty state, a non-empty list shows
		// it, and an error shows the error state. For example, page loading with an empty list and
		// an error set shows the empty state, not the error. While any of these loading branches
		// match, click flags in the same state are not acted on.
		if ((contactHistoryViewState.isPageLoading || contactHistoryViewState.isOnPause) && contactHistoryViewState.transactions == null && contactHistoryViewState.error == null)
		{
			showPageLoading()
		}
		else if ((contactHistoryViewState.isPageLoading || contactHistoryViewState.isOnPause) && contactHistoryViewState.transactions?.isEmpty() == true)
		{
			showEmptyState()
		}
		else if ((contactHistoryViewState.isPageLoading || contactHistoryViewState.isMoreHistoryLoading || contactHistoryViewState.isOnPause) && !contactHistoryViewState.transactions.isNullOrEmpty())
		{
			showHistory(contactHistoryViewState)
		}
		else if ((contactHistoryViewState.isPageLoading || contactHistoryViewState.isMoreHistoryLoading || contactHistoryViewState.isOnPause) && contactHistoryViewState.error != null)
		{
			showErrorState()
		}

		else if (contactHistoryViewState.isTransferActionClicked)
		{
			onTransferClick()
		}
		else if (contactHistoryViewState.isLoanActionClicked)
		{
			onLoanClick()
		}
		else if (contactHistoryViewState.isChargeActionClicked)
		{
			onChargeClick()
		}
		else if (contactHistoryViewState.isGiftActionClicked)
		{
			onGiftClick()
		}
		else if (contactHistoryViewState.isMoreActionClicked)
		{
			onProfileActionBarClick()
		}

		else if (contactHistoryViewState.isProfileClicked)
		{
			onProfileActionClick()
		}
	}

	private fun addActionItems ()
	{
		// No items are built while the fragment has no context.
		context?.let {
			val actionItems : MutableList<ContactActionPanelItems> = ArrayList()

			val profileActionItem : ContactActionPanelItems = ContactActionPanelItems(it)
			// Each item carries the id that onActionClick switches on: 6 details, 7 loan, 5 gift,
			// 2 charge, 1 transfer. Items are added in that panel order, with loan and gift
			// depending on resource flags.
			profileActionItem.setAction(getString(R.string.details), R.drawable.ic_user_dashboard, 6)
			profileActionItem.setListener(this)
			actionItems.add(profileActionItem)

			// Scans the person's stored accounts: any card, Shetab card, IBAN or deposit enables
			// transfer, a loan number enables loan, and other types are ignored.
			TransactionRepository.getInstance().getPeopleEntities(peopleId!!).forEach()
			{
				when (it.getType())
				{
					AccountType.CARD, AccountType.CARD_SHETAB, AccountType.IBAN, AccountType.DEPOSIT ->
					{
						hasTransferAccount = true
					}
					AccountType.LOAN_NUMBER ->
					{
						hasLoanAccount = true
					}
					else ->
					{}
				}
			}

			// When the is_asr24_services flag is true no loan button is added; otherwise one is
			// always added, tinted grey with MULTIPLY when the person has no loan number.
			if(!resources.getBoolean(R.bool.is_asr24_services)) {
			if (hasLoanAccount)
			{
				val loanActionItem : ContactActionPanelItems = ContactActionPanelItems(it)
				loanActionItem.setAction(getString(R.string.pay_loan), R.drawable.other_loan, 7)
				loanActionItem.setListener(this)
				actionItems.add(loanActionItem)
			}
			else
			{
				val loanActionItem : ContactActionPanelItems = ContactActionPanelItems(it)
				loanActionItem.setActionWithColor(getString(R.string.pay_loan), R.drawable.other_loan, ContextCompat.getColor(it, R.color.grey_500), PorterDuff.Mode.MULTIPLY, 7)
				loanActionItem.setListener(this)
				actionItems.add(loanActionItem)
			}
			}
			// The gift button appears only when the gift boolean resource is true.
			if (it.resources.getBoolean(R.bool.gift))
			{
				val giftActionItem : ContactActionPanelItems = ContactActionPanelItems(it)
				giftActionItem.setAction(getString(R.string.issuance_gift_card), R.drawable.giftcard, 5)
				giftActionItem.setListener(this)
				actionItems.add(giftActionItem)
			}

			// The charge button is always added and never greyed; onChargeClick does its own
			// checks.
			val chargeActionItem : ContactActionPanelItems = ContactActionPanelItems(it)
			chargeActionItem.setAction(getString(R.string.purchase_charge), R.drawable.charge, 2)
			chargeActionItem.setListener(this)
			actionItems.add(chargeActionItem)

			// The transfer button is always added. Without a transfer account it is tinted grey
			// with SRC_ATOP but still clickable, and onTransferClick then shows a warning.
			if (hasTransferAccount)
			{
				val transferActionItem : ContactActionPanelItems = ContactActionPanelItems(it)
				transferActionItem.setAction(getString(R.string.transfer), R.drawable.money_transfer, 1)
				transferActionItem.setListener(this)
				actionItems.add(transferActionItem)
			}
			else
			{
				val transferActionItem : ContactActionPanelItems = ContactActionPanelItems(it)
				transferActionItem.setActionWithColor(getString(R.string.transfer), R.drawable.money_transfer, ContextCompat.getColor(it, R.color.grey_500), PorterDuff.Mode.SRC_ATOP, 1)
				transferActionItem.setListener(this)
				actionItems.add(transferActionItem)
			}

			// The cast requires the view with this id to be a ContactActionsPanel.
			requireView().findViewById<View>(contactHistoryFragment_contactActionsPanel).let()
			{
				(it as ContactActionsPanel).setActions(actionItems)
			}
		}
	}

	private fun onTransferClick ()
	{
		// With a transfer account, sets refreshOnResume and opens page 1003 with the person id and
		// TRANSFER type; otherwise shows a warning closed by dismissDialogListener. The event is
		// logged in both cases, and a logging failure is only printed.
		if (hasTransferAccount)
		{
			refreshOnResume = true
			peopleId?.let()
			{
				val money_transfer_bundle = Bundle()
				money_transfer_bundle.putLong("PEOPLE_ID", it)
				money_transfer_bundle.putString("Money_Transfer_Type", MoneyTransferType.TRANSFER.name)
				resultBus.openPage(1003, money_transfer_bundle)
			}
		}
		else
		{
			alertDialog = AlertViewDialog(context, R.layout.alert_view, true, dismissDialogListener, getString(R.string.contact_not_include_transfer_number), getString(R.string.warning_contact), getString(R.string.got_it), R.drawable.money_transfer)
			alertDialog?.setCanceledOnTouchOutside(true)
			alertDialog?.show()
		}
		try
		{
			logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("on_transfer_action_item_click", "contactHistory", null))
		}
		catch (e : Exception)
		{
			e.printStackTrace()
		}
	}

	private fun onLoanClick ()
	{
		// Same flow as onTransferClick, with the LOAN type and a loan-number warning.
		if (hasLoanAccount)
		{
			refreshOnResume = true
			peopleId?.let()
			{
				val loan_number_bundle = Bundle()
				loan_number_bundle.putLong("PEOPLE_ID", it)
				loan_number_bundle.putString("Money_Transfer_Type", MoneyTransferType.LOAN.name)
				resultBus.openPage(1003, loan_number_bundle)
			}
		}
		else
		{
			alertDialog = AlertViewDialog(context, R.layout.alert_view, true, dismissDialogListener, getString(R.string.contact_not_include_loan_number), getString(R.string.warning_contact), getString(R.string.got_it), R.drawable.ic_action_loan)
			alertDialog?.setCanceledOnTouchOutside(true)
			alertDialog?.show()
		}
		try
		{
			logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("on_loan_action_item_click", "contactHistory", null))
		}
		catch (e : Exception)
		{
			e.printStackTrace()
		}
	}

	private fun onChargeClick ()
	{
		// Set before any branch, so it stays true even when only a dialog is shown.
		refreshOnResume = true
		peopleId?.let()
		{ id ->
			// -2 stands for the user's own entry
			if (id == -2L)
			{
				// The own entry opens page 1006 with selfId and the stored pinNumber as phone
				// number, without any contact lookup.
				val bundle : Bundle = Bundle()
				bundle.putBoolean("selfId", true)
				bundle.putString("phoneNumber", SettingManager.getInstance().pinNumber)
				resultBus.openPage(1006, bundle)
			}
			else
			{
				// A positive contactId means the person is linked to a phonebook contact;
				// otherwise the retry dialog offers to pick one.
				if (people!!.contactId > 0)
				{
					if (hasContactsPermission(context))
					{
						// Reading the contact's numbers needs READ_CONTACTS, which the branch
						// above checks first.
						if (hasMobileNumber(MBankApplication.appContext, people!!.contactId))
						{
							val bundle : Bundle = Bundle()
							bundle.putLong("contactId", people!!.contactId)
							bundle.putLong("peopleId", people!!.getId())
							bundle.putString("name", people!!.name)
							resultBus.openPage(1006, bundle)
						}
						else
						{
							// The linked contact has no mobile number; retryDialogListener lets
							// the user pick another contact, which relinks the person in
							// onActivityResult.
							alertDialog = AlertViewDialog(context, R.layout.alert_view, true, retryDialogListener, getString(R.string.select_again_person_from_phonebook), getString(R.string.mobile_number_not_exist_for_this_contact), getString(R.string.select_contact), R.drawable.charge)
							alertDialog?.setCanceledOnTouchOutside(true)
							alertDialog?.show()
						}
					}
					else
					{
						// The explanation dialog requests READ_CONTACTS with code 100 from
						// onDismiss, so the request follows closing the dialog. When the
						// permission is granted, onRequestPermissionsResult runs onChargeClick
						// again. The also block returns the dialog itself, so alertDialog still
						// refers to it.
						alertDialog = AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener
						{
							override fun onPositiveClick ()
							{
								if (alertDialog != null)
									alertDialog?.dismiss()
							}

							override fun onNegativeClick ()
							{

							}

							override fun onDismiss ()
							{
								requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 100)
							}
						}, getString(R.string.read_contacts_permission_reason), getString(R.string.permission_request), getString(R.string.got_it), R.drawable.ic_key_black_24dp).also {
							it?.setCanceledOnTouchOutside(true)
							it?.show()
						}
					}
				}
				else
				{
					alertDialog = AlertViewDialog(context, R.layout.alert_view, true, retryDialogListener, getString(R.string.connect_person_to_contact_for_charge), getString(R.string.warning_contact), getString(R.string.select_contact), R.drawable.charge)
					alertDialog?.setCanceledOnTouchOutside(true)
					alertDialog?.show()
				}
			}
		}
		try
		{
			logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("on_charge_action_item_click", "contactHistory", null))
		}
		catch (e : Exception)
		{
			e.printStackTrace()
		}
	}

	private fun onGiftClick ()
	{
		refreshOnResume = true
		// Without internet only the no-internet snackbar is shown, and the event is still logged.
		if (NetworkUtils.isInternetConnected())
		{
			peopleId?.let()
			{ id ->
				if (id == -2L)
				{
					// The own entry opens the contact dialog with the user's pinNumber and
					// username and the id -2.
					ContactLauncher.openContactDialog(activity!!, SettingManager.getInstance().pinNumber, SettingManager.getInstance().username, -2L)
				}
				else
				{
					if (people!!.contactId > 0)
					{
						if (hasContactsPermission(context))
						{
							// Exactly one number goes straight to the contact dialog, several open
							// a picker whose choice does the same, and none shows the retry
							// dialog.
							val numbers = MBankApplication.appContext.getContactPhoneNumbers(people!!.contactId)
							if (numbers.size > 0)
							{
								if (numbers.size == 1)
								{
									ContactLauncher.openContactDialog(activity!!, numbers[0], people!!.name!!, people!!.getId())
								}
								else
								{
									ContactNumberPickerDialog(activity, numbers, R.layout.contact_phone_number_chooser_dialog, true, object : StringChoiceCallback
									{
										override fun onChoice (number : String)
										{
											ContactLauncher.openContactDialog(activity!!, number, people!!.name!!, people!!.getId())
										}
									}).show()
								}
							}
							else
							{
								alertDialog = AlertViewDialog(context, R.layout.alert_view, true, retryDialogListener, getString(R.string.select_again_person_from_phonebook), getString(R.string.mobile_number_not_exist_for_this_contact), getString(R.string.select_contact), R.drawable.charge)
								alertDialog?.setCanceledOnTouchOutside(true)
								alertDialog?.show()
							}
						}
						else
						{
							// Same as in onChargeClick, but with request code 102, so a grant runs
							// onGiftClick again.
							alertDialog = AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener
							{
								override fun onPositiveClick ()
								{
									if (alertDialog != null)
										alertDialog?.dismiss()
								}

								override fun onNegativeClick ()
								{

								}

								override fun onDismiss ()
								{
									requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 102)
								}
							}, getString(R.string.read_contacts_permission_reason), getString(R.string.permission_request), getString(R.string.got_it), R.drawable.ic_key_black_24dp).also {
								it?.setCanceledOnTouchOutside(true)
								it?.show()
							}
						}
					}
					else
					{
						// The person is not linked to a phonebook contact; the retry dialog leads
						// to the contact picker.
						alertDialog = AlertViewDialog(context, R.layout.alert_view, true, retryDialogListener, getString(R.string.connect_person_to_contact_for_gift), getString(R.string.warning_contact), getString(R.string.select_contact), R.drawable.ic_giftcard)
						alertDialog?.setCanceledOnTouchOutside(true)
						alertDialog?.show()
					}
				}
			}
		}
		else
		{
			SnackbarHelper.showNoInternet(MBankApplication.appContext, view)
		}
		try
		{
			logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("on_gift_action_item_click", "contactHistory", null))
		}
		catch (e : Exception)
		{
			e.printStackTrace()
		}
	}

	private fun onProfileActionClick ()
	{
		// Opens PeopleDetailFragment with target request code 3168; onActivityResult closes this
		// screen when that fragment reports RESULT_OK.
		peopleId?.let()
		{
			val bundle : Bundle = Bundle()
			bundle.putLong("PEOPLE_ID", it)
			val peopleDetailFragment : PeopleDetailFragment = PeopleDetailFragment()
			peopleDetailFragment.setTargetFragment(this, 3168)
			peopleDetailFragment.arguments = bundle
			showFragment(peopleDetailFragment)
		}
		try
		{
			logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("on_profile_action_item_click", "contactHistory", null))
		}
		catch (e : Exception)
		{
			e.printStackTrace()
		}
	}

	private fun onProfileActionBarClick ()
	{
		// Opens nothing directly; opening the detail page is left to the isProfileClicked branch
		// of renderViewState.
		emitProfileClick()
		try
		{
			logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("on_profile_actionbar_action_item_click", "contactHistory", null))
		}
		catch (e : Exception)
		{
			e.printStackTrace()
		}
	}

	private fun emitProfileClick ()
	{
		// Emits false when no person id is known.
		profileClickSubject.onNext(peopleId != null)
	}

	private fun showHistory (state : ContactHistoryViewState)
	{
		// Hides the spinner and empty view, then replaces all adapter items and redraws the whole
		// list.
		requireView().findViewById<ProgressBar>(contactHistoryFragment_loadingIndicator).visibility = View.GONE
		requireView().findViewById<CustomRecycleView>(contactHistoryFragment_recyclerView).setEmptyViewVisibility(View.GONE)
		adapter.setItems(state.transactions)
		adapter.notifyDataSetChanged()
		state.transactions?.let()
		{
			// The offset is the last element's page plus one; for example, a last page of 3 gives
			// nextOffset 4, and a null page gives null. The list must be non-empty, which
			// renderViewState ensures before calling this.
			nextOffset = it[(it.size) - 1].page?.plus(1)
			adapter.loadMore(peopleId, nextOffset)
		}
	}

	private fun showPageLoading ()
	{
		// Only the spinner and empty view change; list contents are left as they were.
		requireView().findViewById<ProgressBar>(contactHistoryFragment_loadingIndicator).visibility = View.VISIBLE
		requireView().findViewById<CustomRecycleView>(contactHistoryFragment_recyclerView).setEmptyViewVisibility(View.GONE)
	}

	private fun showEmptyState ()
	{
		requireView().findViewById<ProgressBar>(contactHistoryFragment_loadingIndicator).visibility = View.GONE
		requireView().findViewById<CustomRecycleView>(contactHistoryFragment_recyclerView).setEmptyViewVisibility(View.VISIBLE)
		// A refresh icon is drawn below the text, and tapping the text emits peopleId on
		// retrySubject to reload. showErrorState reuses this view with a warning icon.
		requireView().findViewById<CustomTextView>(contactHistoryFragment_emptyTxtView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_refresh)
		requireView().findViewById<CustomTextView>(contactHistoryFragment_emptyTxtView).text = getString(R.string.contact_history_empty_list)
		requireView().findViewById<CustomTextView>(contactHistoryFragment_emptyTxtView).setOnClickListener()
		{
			peopleId?.let { retrySubject.onNext(it) }
		}
	}

	private fun showErrorState ()
	{
		requireView().findViewById<ProgressBar>(contactHistoryFragment_loadingIndicator).visibility = View.GONE
		requireView().findViewById<CustomRecycleView>(contactHistoryFragment_recyclerView).setEmptyViewVisibility(View.VISIBLE)
		requireView().findViewById<CustomTextView>(contactHistoryFragment_emptyTxtView).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_warning)
		requireView().findViewById<CustomTextView>(contactHistoryFragment_emptyTxtView).text = getString(R.string.contact_history_error)
		requireView().findViewById<CustomTextView>(contactHistoryFragment_emptyTxtView).setOnClickListener()
		{
			peopleId?.let { retrySubject.onNext(it) }
		}
	}

	override fun onActivityResult (requestCode : Int, resultCode : Int, data : Intent?)
	{
		super.onActivityResult(requestCode, resultCode, data)
		// 3168 is the code set on PeopleDetailFragment in onProfileActionClick; an OK result backs
		// out of this screen.
		if (requestCode == 3168)
		{
			if (resultCode == Activity.RESULT_OK)
			{
				activity?.onBackPressed()
			}
		}
		else if (requestCode == ContactPermissionHelper.PICK_CONTACT_REQUEST_CODE && resultCode == Activity.RESULT_OK)
		{
			try
			{
				// A missing intent throws here and ends in the outer catch.
				val contactUri = data!!.data
				if (contactUri != null)
				{
					val cursor : Cursor? = MBankApplication.appContext.contentResolver.query(contactUri, null, null, null, null)
					if (cursor != null)
					{
						try
						{
						// Only the first row is read. A missing column makes getColumnIndexOrThrow
						// throw into the outer catch, and finally still closes the cursor.
						cursor.moveToFirst()
						val contactId : Long = cursor.getLong(cursor.getColumnIndexOrThrow("contact_id"))
						val name : String? = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.DISPLAY_NAME))
						val lookupKey : String? = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.LOOKUP_KEY))
						// The lookup URI is stored as the person's image, so getAvatarUrl returns
						// this string afterwards.
						val uri : Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)
						if (people != null)
						{
							people?.let()
							{
								it.image = uri.toString()
							}
							people?.let()
							{
								it.contactId = contactId
							}
							people?.let()
							{
								it.name = name
							}
							// When people is null nothing is changed or saved and no confirmation
							// dialog appears.
							people?.save()

							alertDialog = AlertViewDialog(context, R.layout.alert_view, true, dismissDialogListener, getString(R.string.connection_between_people_and_contact_done), getString(R.string.done), getString(R.string.got_it), R.drawable.ic_marker_done)
							alertDialog?.setCanceledOnTouchOutside(true)
							alertDialog?.show()
						}
						}
						finally
						{
							cursor.close()
						}
					}
				}
			}
			catch (e : Exception)
			{
				e.printStackTrace()
			}
		}
	}

	private fun requestContactPermission ()
	{
		// With the permission, the picker opens and its result lands in onActivityResult;
		// otherwise an explanation dialog requests it with code 101.
		if (hasContactsPermission(context))
		{
			pickContact(this)
		}
		else
		{
			alertDialog = AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener
			{
				override fun onPositiveClick ()
				{
					if (alertDialog != null)
						alertDialog?.dismiss()
				}

				override fun onNegativeClick ()
				{
				}

				override fun onDismiss ()
				{
					requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 101)
				}
			}, getString(R.string.read_contacts_permission_reason), getString(R.string.permission_request), getString(R.string.got_it), R.drawable.ic_key_black_24dp).also {
				it?.setCanceledOnTouchOutside(true)
				it?.show()
			}
		}
	}

	override fun onRequestPermissionsResult (requestCode : Int, permissions : Array<out String>, grantResults : IntArray)
	{
		// Codes 100, 101 and 102 come from the charge, picker and gift requests. Each acts only
		// when an activity exists and shouldShowRequestPermissionRationale is false. A grant
		// reruns the original action, and a denial shows a dialog whose positive click opens the
		// app settings. When a rationale would be shown, nothing happens. grantResults[0] expects
		// at least one result.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults)
		when (requestCode)
		{
			100 ->
			{
				if (activity != null)
				{
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.READ_CONTACTS))
					{
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						{
							// Runs the charge flow again, which now passes its permission check.
							onChargeClick()
						}
						else
						{
							alertDialog = AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener
							{
								override fun onPositiveClick ()
								{
									if (alertDialog != null)
									{
										alertDialog!!.dismiss()
										PermissionSettingsHelper.getInstance().openAppSettings(this@ContactHistoryFragment)
									}
								}

								override fun onNegativeClick ()
								{
								}

								override fun onDismiss ()
								{
								}
							}, getString(R.string.permission_in_setting), getString(R.string.permission_request), getString(R.string.setting), R.drawable.ic_key_black_24dp).also {
								it?.setCanceledOnTouchOutside(true)
								it?.show()
							}
						}
					}
				}
			}
			101 ->
			{
				if (activity != null)
				{
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.READ_CONTACTS))
					{
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						{
							// Opens the contact picker directly, without the explanation dialog.
							pickContact(this)
						}
						else
						{
							alertDialog = AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener
							{
								override fun onPositiveClick ()
								{
									if (alertDialog != null)
									{
										alertDialog!!.dismiss()
										PermissionSettingsHelper.getInstance().openAppSettings(this@ContactHistoryFragment)
									}
								}

								override fun onNegativeClick ()
								{

								}

								override fun onDismiss ()
								{

								}
							}, getString(R.string.permission_in_setting), getString(R.string.permission_request), getString(R.string.setting), R.drawable.ic_key_black_24dp).also {
								it?.setCanceledOnTouchOutside(true)
								it?.show()
							}
						}
					}
				}
			}
			102 ->
			{
				if (activity != null)
				{
					if (!ActivityCompat.shouldShowRequestPermissionRationale(activity!!, Manifest.permission.READ_CONTACTS))
					{
						if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
						{
							// Runs the gift flow again, which now passes its permission check.
							onGiftClick()
						}
						else
						{
							alertDialog = AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener
							{
								override fun onPositiveClick ()
								{
									if (alertDialog != null)
									{
										alertDialog!!.dismiss()
										PermissionSettingsHelper.getInstance().openAppSettings(this@ContactHistoryFragment)
									}
								}

								override fun onNegativeClick ()
								{
								}

								override fun onDismiss ()
								{
								}
							}, getString(R.string.permission_in_setting), getString(R.string.permission_request), getString(R.string.setting), R.drawable.ic_key_black_24dp).also {
								it?.setCanceledOnTouchOutside(true)
								it?.show()
							}
						}
					}
				}
			}
		}
	}

	override fun readArguments ()
	{
		super.readArguments()
		// With arguments but no "CONTACT_ID" key, Bundle.getLong returns 0; the id is null only
		// when there are no arguments. The People lookup may then return null.
		peopleId = arguments?.getLong("CONTACT_ID")
		people = SugarRecord.findById(People::class.java, peopleId)
	}

	override fun onViewCreated (view : View, savedInstanceState : Bundle?)
	{
		super.onViewCreated(view, savedInstanceState)
		// With reverse layout, adapter position 0 sits at the bottom, and that is where
		// smoothScrollToPosition(0) in onResume scrolls.
		val linearLayoutManager : LinearLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, true)
		requireView().findViewById<RecyclerView>(contactHistoryFragment_recyclerView).layoutManager = linearLayoutManager
		requireView().findViewById<CustomRecycleView>(contactHistoryFragment_recyclerView).addItemDecoration(SpacingItemDecoration(5, 10))
		// The empty text view serves as the list's empty view, toggled by setEmptyViewVisibility
		// in the render helpers.
		requireView().findViewById<CustomRecycleView>(contactHistoryFragment_recyclerView).setEmptyView(requireView().findViewById<CustomTextView>(contactHistoryFragment_emptyTxtView))
		// set Adapter
		adapter = ContactHistoryAdapter(context!!, object : ContactSelectListener
		{
			override fun onContactSelected (id : Long)
			{
				// Opening a receipt clears refreshOnResume, so coming back does not reload the
				// list, rescroll it or reset the title.
				val fragment : ReceiptFragment = ReceiptFragment.newInstanceFromHistory(id, true)
				(activity as MainActivity).showFragment(fragment)
				refreshOnResume = false
			}
		})
		requireView().findViewById<RecyclerView>(contactHistoryFragment_recyclerView).adapter = adapter
		// Runs after the view exists because addActionItems attaches the items through
		// requireView.
		addActionItems()
	}

	override fun onActionClick (actionId : Int)
	{
		// The ids match those set in addActionItems, and unknown ids are ignored. Each emits true
		// instead of acting directly; the handler runs when renderViewState receives a state with
		// the matching clicked flag.
		when (actionId)
		{
			1 ->
			{
				transferActionSubject.onNext(true)
			}
			7 ->
			{
				loanActionSubject.onNext(true)
			}
			2 ->
			{
				chargeActionSubject.onNext(true)
			}
			5 ->
			{
				giftActionSubject.onNext(true)
			}
			6 ->
			{
				moreActionSubject.onNext(true)
			}
		}
	}

	override fun onResume ()
	{
		super.onResume()
		// Reloads the history by emitting the id on retrySubject, unless a receipt was just
		// opened.
		if (refreshOnResume)
		{
			peopleId?.let()
			{
				retrySubject.onNext(it)
			}
		}
		// After 450 ms on the main looper, and only while refreshOnResume is set, this scrolls to
		// position 0 and sets the title with the avatar URL or the default icon. Exceptions, such
		// as requireView after the view is gone, are caught and printed.
		Handler().postDelayed(object : Runnable
		{
			override fun run ()
			{
				try
				{
					if (adapter.itemCount > 0 && refreshOnResume)
						requireView().findViewById<CustomRecycleView>(contactHistoryFragment_recyclerView).smoothScrollToPosition(0)
					if (refreshOnResume)
					{
						if (getAvatarUrl().isNotEmpty())
							(baseActivity as BaseActivity).setTitleAndSubtitle(getTitle(), getAvatarUrl())
						else
							(baseActivity as BaseActivity).setTitleWithIcon(getTitle(), getDefaultAvatarRes())
					}
				}
				catch (e : Exception)
				{
					e.printStackTrace()
				}

			}
		}, 450)
	}

	override fun onPause ()
	{
		// The pause signal is emitted before the superclass handles the pause.
		pauseSubject.onNext(true)
		super.onPause()
	}

	override fun onDestroyView ()
	{
		super.onDestroyView()
	}

	// Until this runs, both listener fields are null and dialogs built with them receive null.
	override fun createDialogListeners ()
	{
		retryDialogListener = object : AlertDialogListener
		{
			override fun onPositiveClick ()
			{
				// Dismisses before the permission check, which may put its explanation dialog in
				// alertDialog. alertDialog must be the dialog this listener was passed to.
				alertDialog!!.dismiss()
				requestContactPermission()
			}

			override fun onNegativeClick ()
			{
			}

			override fun onDismiss ()
			{
			}
		}
		dismissDialogListener = object : AlertDialogListener
		{
			override fun onPositiveClick ()
			{
				// Dismisses whichever dialog alertDialog currently holds, which must be the one
				// this listener was passed to.
				alertDialog!!.dismiss()
			}

			override fun onNegativeClick ()
			{
			}

			override fun onDismiss ()
			{
			}
		}
	}
}
