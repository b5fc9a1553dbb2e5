/*
 * Lets the user type or pick a mobile number and starts a gift card purchase for it. A number can
 * be typed, chosen from an autocomplete list that loadContacts builds on an IO thread, or picked
 * in the system contact picker through onActivityResult. Each path ends in submitPhoneNumber,
 * which normalizes and validates the text into the number field. A valid number then needs a gift
 * card token: if none is stored, requestGiftToken fetches one and continues in its success
 * callback; otherwise proceedToPurchase runs at once and passes the number, contact name and
 * people id to ContactLauncher. Access to contacts goes through the READ_CONTACTS permission, an
 * explanation dialog and onRequestPermissionsResult.
 */
package unnamed

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.ContactsContract
import android.text.Editable
import android.text.TextWatcher
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.view.CustomAutoCompleteEditText

class GiftCardFragment : BaseFragment() {

    private lateinit var buyGift: Button
    private lateinit var clearSimNum: ImageView
    private lateinit var supportView: View
    private lateinit var selectContact: View
    private lateinit var phoneNumberEditText: CustomAutoCompleteEditText
    private lateinit var selectedContactName: TextView
    /**
     * Shared by the explanation dialog and the go-to-settings dialog; each new dialog replaces the
     * reference, and onDestroy dismisses whichever one is still showing.
     */
    private var permissionDialog: AlertViewDialog? = null
    /**
     * Holds the last normalized number; proceedToPurchase reads it, so normalizeAndValidateNumber
     * must run first, including when proceedToPurchase runs later from the token callback.
     */
    private var number = ""
    private var contactName = ""
    /**
     * Stays 0 until a suggestion or a picked contact sets it; proceedToPurchase only looks up a
     * people id when it is above 0.
     */
    private var contactId: Long = 0
    /**
     * Stays -1 unless a people id above 0 is found for contactId.
     */
    private var peopleId: Long = -1
    private lateinit var contactSelectAdapter: ContactSuggestAdapter
    /**
     * Assigned only when contacts permission is held in onViewCreated, which is why onDestroyView
     * checks isInitialized.
     */
    private lateinit var backgroundDisposable: Disposable

    private lateinit var numberTextWatcher: TextWatcher

    /**
     * A null account id passes this check; only an id of exactly 0 stops the purchase with an
     * error.
     */
    private fun submitPhoneNumber() {
        val accountId = PreferenceStore.getAccountIdPayboom()
        if (accountId != null && accountId == 0L) {
            ErrorBubble(getString(R.string.exit_and_please_retry)).show(Toast.LENGTH_LONG)
            return
        }

        val inputText = phoneNumberEditText.text.toString().trim()
        if (inputText.isEmpty()) {
            phoneNumberEditText.error = getString(R.string.empty_or_wrong_mobile_number)
            phoneNumberEditText.requestFocus()
            Utils.hideKeyboard(phoneNumberEditText, activity)
            return
        }

        // Returns false after setting an error on the field, so nothing else happens for an
        // invalid number.
        if (normalizeAndValidateNumber(inputText)) {
            // A gift card token is needed before the purchase can go on
            val token = GiftCardSsoHelper.getGiftCardToken()
            if (token.isNullOrEmpty()) {
                requestGiftToken()
            } else {
                proceedToPurchase()
            }
        }
    }

    /**
     * Shows both the activity's progress view and this fragment's progress; each callback outcome
     * stops the fragment's progress.
     */
    private fun requestGiftToken() {
        baseActivity.showProgressView()
        startProgress()
        sendEvent(
            CustomEvent.EventLoggingLevel.MEDIUM,
            CustomEventData("get_GiftCard_sso_token", "dashboard", null)
        )

        GiftCardSsoHelper.requestGiftCardTokenWithListener(
            context,
            SettingManager.getInstance().pinNumber,
            Utils.getDeviceId(baseActivity),
            object : GiftCardSsoHelper.GiftCardCallback {
                override fun onSuccess() {
                    // The token result arrives asynchronously, so the fragment may no longer be
                    // attached; getString and the purchase step need it attached.
                    if (isAdded) {
                        stopProgress()
                        proceedToPurchase()
                    }
                }

                override fun onFailure() {
                    // Any exception while reporting the failure is swallowed, so a failed token
                    // request never crashes the screen.
                    try {
                        if (isAdded) {
                            stopProgress()
                            ErrorBubble(getString(R.string.error_can_not_gift_token))
                                .show(Toast.LENGTH_LONG)
                        }
                    } catch (e: Exception) {
                    }
                }
            })
    }

    /**
     * Writes the cleaned value into number and back into the field, then checks it. Example: "+98
     * 912-345-6789" loses its dashes, then its spaces to give "+989123456789", then "+98" becomes
     * "0", giving "09123456789". That has 11 characters, matches Patterns.PHONE and starts with
     * "09", so the result is true.
     */
    private fun normalizeAndValidateNumber(input: String): Boolean {
        number = if (input.contains("-")) {
            input.replace("-", "")
        } else {
            input
        }.trim { it <= ' ' }

        phoneNumberEditText.setText(number)

        if (number.contains(" ")) {
            number = number.replace(" ", "").trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        }

        number = StringUtil.arabicToDecimal(number)

        // Turn the international prefix into the local leading zero
        if (number.startsWith("+98")) {
            number = "0" + number.substring(3).trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        }

        // After the "+98" rewrite the number starts with "0", so this branch only catches input
        // that began with a bare "98".
        if (number.startsWith("98")) {
            number = "0" + number.substring(2).trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        }

        // Under 11 characters gets one message and over 11 another; either way validation stops
        // here.
        if (number.length != 11) {
            phoneNumberEditText.error =
                if (number.length < 11) {
                    getString(R.string.phone_number_error1)
                } else {
                    getString(R.string.phone_number_error4)
                }
            return false
        }

        // The length is already known to be 11 at this point, so only the pattern and the checks
        // below decide the result.
        if (number.length == 11 && !Patterns.PHONE.matcher(number).matches()) {
            phoneNumberEditText.error = getString(R.string.phone_number_error3)
            return false
        }

        if (!number.startsWith("09")) {
            phoneNumberEditText.error = getString(R.string.phone_number_error2)
            return false
        }

        // This exact number is rejected even though it passes every check above.
        if (number == "09000000000") {
            phoneNumberEditText.error = getString(R.string.phone_number_error3)
            return false
        }

        return true
    }

    /**
     * Relies on number already being normalized. Uses activity!!, so it throws if the fragment is
     * detached.
     */
    private fun proceedToPurchase() {
        Utils.hideKeyboard(activity)
        contactName = getContactNameByNumber(number, MBankApplication.appContext)
        // getPeopleIdByContact is called twice: once to test for a positive id and once to read
        // it; any id of 0 or less gives -1.
        peopleId =
            if (contactId > 0 && TransactionRepository.getInstance().getPeopleIdByContact(contactId) > 0)
                TransactionRepository.getInstance().getPeopleIdByContact(contactId)
            else -1
        ContactLauncher.openContactDialog(activity!!, number, contactName, peopleId)
    }

    override fun bindViews() {
        buyGift = findViewById(R.id.buy_gift)
        clearSimNum = findViewById(R.id.img_clear_sim_num)
        supportView = findViewById(R.id.support)
        selectContact = findViewById(R.id.selectPhoneContact)
        phoneNumberEditText = findViewById(R.id.edt_phone_number)
        selectedContactName = findViewById(R.id.tv_selected_contact_name)
    }

    override fun setupListeners() {
        super.setupListeners()

        buyGift.setOnClickListener { submitPhoneNumber() }

        clearSimNum.setOnClickListener {
            // Clears both the shown contact name and the typed number; contactId and contactName
            // keep their old values.
            selectedContactName.text = ""
            phoneNumberEditText.setText("")
        }

        selectContact.setOnClickListener { requestContactsPermission() }

        // Any edit of the number clears the shown contact name, since it may no longer match the
        // typed number.
        numberTextWatcher =
            object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    selectedContactName.text = ""
                }

                override fun afterTextChanged(s: Editable) {}
            }

        // Picking a suggestion removes the watcher, so later text changes no longer clear the name
        // shown here. id is the adapter's item id and becomes contactId.
        phoneNumberEditText.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, id ->
                phoneNumberEditText.removeTextChangedListener(numberTextWatcher)
                try {
                    contactName = contactSelectAdapter.getContact(position).name!!
                    selectedContactName.text = contactName
                } catch (e: Exception) {
                    contactName = "null"
                }
                contactId = id
            }

        supportView.setOnClickListener { showSupportPopup(supportView) }
    }

    override fun getScreenId(): Int {
        return 1066
    }

    override fun getTitle(): CharSequence {
        return getString(R.string.issuance_gift_card)
    }

    override fun getSubtitle(): CharSequence {
        return ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.gift_fragment, container, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only this request code with an OK result is handled; a missing data URI or a null cursor
        // ends the method quietly.
        val requestCodeSelectNumber = 1
        if (requestCode == requestCodeSelectNumber && resultCode == Activity.RESULT_OK) {
            try {
                val contactUri = data!!.data ?: return

                val cursor = MBankApplication.appContext
                        .contentResolver
                        .query(contactUri, null, null, null, null) ?: return

                // Only the first row is read. An empty cursor makes the reads below throw, and the
                // catch handles that; the cursor is closed either way.
                try {
                cursor.moveToFirst()
                contactId = cursor.getLong(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                val selectedContactName =
                    cursor.getString(
                        cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
                    )
                val selectedContactNumber =
                    cursor.getString(
                        cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                    )

                // Whitespace is stripped before normalizePhoneNumber, and the result goes through
                // the full submit path, including validation and the token check.
                val cleanNumber = selectedContactNumber.replace("\\s+".toRegex(), "")
                phoneNumberEditText.setText(normalizePhoneNumber(cleanNumber))
                // Overwritten by proceedToPurchase, which looks the name up again from the number.
                contactName = selectedContactName
                submitPhoneNumber()
                } finally {
                    cursor.close()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Dismissing a dialog that is still showing keeps it from outliving the fragment's window.
        if (permissionDialog != null && permissionDialog!!.isShowing) {
            permissionDialog!!.dismiss()
        }
    }

    override fun onStart() {
        super.onStart()
        fireEvent04()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The autocomplete list is built only when the permission is already held; the subscriber
        // disposes its own subscription once loading finishes.
        if (hasContactsPermission(context)) {
            backgroundDisposable =
                Observable.fromCallable { loadContacts() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { backgroundDisposable.dispose() }
        }
        // numberTextWatcher is a lateinit set in setupListeners, so that must have run before this
        // line or the access throws.
        phoneNumberEditText.addTextChangedListener(numberTextWatcher)
    }

    override fun onDestroyView() {
        // The disposable exists only if loading was started, so the check avoids an uninitialized
        // lateinit access.
        if (::backgroundDisposable.isInitialized) backgroundDisposable.dispose()
        super.onDestroyView()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 102 is the code requestContactsPermission uses; other results, or a detached fragment,
        // are ignored.
        if (requestCode != 102 || activity == null) {
            return
        }
        // The branch below runs only when no rationale is due; when one is due, nothing is shown.
        if (!ActivityCompat.shouldShowRequestPermissionRationale(
                activity!!, Manifest.permission.READ_CONTACTS
            )
        ) {
            // On a grant, calling requestContactsPermission again finds the permission and opens
            // the picker.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                requestContactsPermission()
            } else {
                // A denial with no rationale due leads to a dialog whose positive button opens the
                // app's settings page.
                permissionDialog =
                    AlertViewDialog(
                        context, R.layout.alert_view, true,
                        object : AlertDialogListener {
                            override fun onPositiveClick() {
                                if (permissionDialog != null) {
                                    permissionDialog!!.dismiss()
                                    PermissionSettingsHelper.getInstance().openAppSettings(this@GiftCardFragment)
                                }
                            }

                            override fun onNegativeClick() {}
                            override fun onDismiss() {}
                        },
                        getString(R.string.permission_in_setting),
                        getString(R.string.permission_request), getString(R.string.setting),
                        R.drawable.ic_key_black_24dp
                    )
                permissionDialog!!.setCanceledOnTouchOutside(true)
                permissionDialog!!.show()
            }
        }
    }

    /**
     * With permission, the picker opens at once. Without it, an explanation dialog is shown first,
     * and the system request is made from its onDismiss, so it follows any close of that dialog,
     * including the positive button, which only dismisses it.
     */
    private fun requestContactsPermission() {
        if (hasContactsPermission(context)) {
            pickContact(this)
        } else {
            permissionDialog =
                AlertViewDialog(context, R.layout.alert_view, true, object : AlertDialogListener {
                    override fun onPositiveClick() {
                        permissionDialog?.dismiss()
                    }

                    override fun onNegativeClick() {}
                    override fun onDismiss() {
                        requestPermissions(
                            arrayOf(Manifest.permission.READ_CONTACTS),
                            102
                        )
                    }
                }, getString(R.string.read_contacts_permission_reason),
                    getString(R.string.permission_request), getString(R.string.got_it),
                    R.drawable.ic_key_black_24dp)
            permissionDialog?.setCanceledOnTouchOutside(true)
            permissionDialog?.show()
        }
    }

    override fun onResume() {
        super.onResume()
        stopProgress()
    }

    /**
     * Runs on the IO thread from onViewCreated. Each phone row of the contacts provider is read,
     * and only numbers that end up in the 09 form are kept.
     */
    private fun loadContacts() {
        val contactList: MutableList<ContactEntity> = ArrayList()
        sendEvent(CustomEvent.EventLoggingLevel.LOW, CustomEventData("do_in_background", "load_contacts"))
        val cursor =
            MBankApplication.appContext.contentResolver
                .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)

        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                val lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))
                // These literal names are the provider's row id, display name and number columns;
                // the row id becomes the people id and the contact id here.
                val id = cursor.getLong(cursor.getColumnIndex("_id"))
                val displayName = cursor.getString(cursor.getColumnIndex("display_name"))
                val phoneNumber = cursor.getString(cursor.getColumnIndex("data1"))
                var number = phoneNumber.trim().replace("-", "").replace(" ", "")
                // Bring the known international forms to the local 09 form
                number =
                    if (number.startsWith("+989")) { number.replaceFirst("+989", "09")
                    } else {
                        if (number.startsWith("00989")) { number.replaceFirst("00989", "09")
                        } else {
                            if (number.startsWith("9809")) { number.replaceFirst("9809", "09")
                            } else {
                                if (number.startsWith("989")) {
                                    number.replaceFirst("989", "09")
                                } else {
                                    number
                                }
                            }
                        }
                    }
                // Numbers that do not reach the 09 form are dropped. Spaces were already removed
                // before the prefix checks.
                if (number.startsWith("09")) {
                    number = number.replace(" ", "")
                    // Duplicates are skipped by comparing against the single number each entry
                    // holds, so a number shared by two contacts appears once, under the first
                    // contact read.
                    val foundContact: ContactEntity? =
                        contactList.firstOrNull { it.phoneNumbers.first().number == number }
                    if (foundContact == null) {
                        val phoneNumbers: ArrayList<PeopleEntities> =
                            ArrayList()
                        // Each entry carries one number, titled with the operator name that
                        // OperatorUtil derives from that number, marked as a phone number and not
                        // a default card.
                        val entity =
                            PeopleEntities.newBuilder()
                                .number(number)
                                .peopleId(id)
                                .title(OperatorUtil.getOperatorNameByMobileNumber(number))
                                .type(AccountType.PHONE_NUMBER)
                                .defaultCard(false)
                                .build()
                        phoneNumbers.add(entity)
                        val lookupUri =
                            Uri.withAppendedPath(
                                ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)
                        contactList.add(ContactEntity(id, displayName, lookupUri, phoneNumbers))
                    }
                }
            }
            } finally {
                cursor.close()
            }
        }

        // The adapter is attached on the UI thread because views may only be changed there; the
        // list may be empty if no number qualified or the cursor was null.
        baseActivity.runOnUiThread {
            contactSelectAdapter = ContactSuggestAdapter(MBankApplication.appContext)
            contactSelectAdapter.setItems(contactList)
            phoneNumberEditText.setAdapter(contactSelectAdapter)
        }
    }

    @SuppressLint("InflateParams")
    private fun showSupportPopup(view: View) {
        sendEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("support_clicked", "charge_internet"))
        val inflater = LayoutInflater.from(context)
        // Inflated without a parent because the view goes into SupportDialog, hence the lint
        // suppression.
        val inflatedView = inflater.inflate(R.layout.qa_gift_support, null)
        val button = inflatedView.findViewById<View>(R.id.button)
        val dialog = SupportDialog(context, inflatedView)
        button.setOnClickListener {
            sendEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEventData("support_clicked_tel", "charge_internet"))
            // ACTION_VIEW with a tel: URI hands the number to a dialer instead of placing the
            // call, then the support dialog closes.
            val callIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("tel:${getString(R.string.gift_support_tel_number)}"))
            startActivity(callIntent)
            dialog.dismiss()
        }
        dialog.show(view)
    }
}
