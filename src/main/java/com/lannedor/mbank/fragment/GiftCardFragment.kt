/*
 * Lets the user enter or pick a mobile number and, once it passes validation, opens a gift-card
 * web page for that number. When contact permission is held, phone contacts are loaded on a
 * background thread, converted to the local "09" form and given to the field's autocomplete
 * adapter. A suggestion click or the system contact picker fills the field and may set name and
 * peopleId, and a text watcher clears these whenever the text changes. purchaseGift runs
 * validateNumber, which rewrites the field and stores the cleaned number in number, then pushes
 * GiftCardWebViewFragment with number, name and peopleId.
 */
package com.lannedor.mbank.fragment

import android.Manifest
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
import android.widget.AdapterView.OnItemClickListener
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.component.AppPageFragment
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.view.CustomAutoCompleteEditText
import unnamed.TransactionRepository
import unnamed.AppUtils
import unnamed.ContactSuggestAdapter
import unnamed.ContactPermissionHelper
import io.reactivex.disposables.Disposable
import io.reactivex.Observable
import unnamed.OperatorUtil
import unnamed.ContactEntity
import io.reactivex.schedulers.Schedulers
import unnamed.StringUtil
import unnamed.SupportPopup

class GiftCardFragment:AppPageFragment() {
    private lateinit var buyGift: Button
    private lateinit var clearSimNum: ImageView
    /**
     * Holds the cleaned number written by validateNumber; purchaseGift reads it after a successful
     * validation.
     */
    private var number = ""
    private var name = ""
    private lateinit var supportView: View
    private var phoneTextWatcher: TextWatcher? = null
    private lateinit var backgroundDisposable: Disposable
    private lateinit var contactSelectAdapter: ContactSuggestAdapter

    private lateinit var selectContact: View
    private lateinit var phoneNumberEditText: CustomAutoCompleteEditText
    private lateinit var selectedContactName: TextView
    /**
     * -1 means no saved person is linked to the current number; it is reset to -1 on every text
     * change.
     */
    private var peopleId: Long = -1L


    private val contactProjection = arrayOf(
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.LOOKUP_KEY
    )


    override fun getTitleResId(): Int {
        return 1066
    }

    override fun getTitleText(): CharSequence {
        return getString(R.string.issuance_gift_card)
    }

    override fun getFooterText(): CharSequence {
        return ""
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.fragment_gift_card, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (ContactPermissionHelper.hasContactPermission(context)) {

            // Contacts load only when permission is already held; without it the field has no
            // suggestion adapter until this code runs again.
            backgroundDisposable = Observable.fromCallable { loadContacts() }
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .subscribe {
                        // The subscription disposes itself after loadContacts finishes, so
                        // onDestroyView only has work to do while the load is still running.
                        backgroundDisposable.dispose()
                    }

        }
        // phoneTextWatcher is assigned in setupListeners, so this registration only has effect if
        // that method ran before this point.
        phoneNumberEditText.addTextChangedListener(phoneTextWatcher);

    }

    override fun bindViews() {
        buyGift = findViewById(R.id.buy_gift) as Button
        clearSimNum = findViewById(R.id.img_clear_sim_num) as ImageView
        supportView = findViewById(R.id.support)
        selectContact = findViewById(R.id.selectPhoneContact)
        phoneNumberEditText = findViewById(R.id.edt_phone_number) as CustomAutoCompleteEditText
        selectedContactName = findViewById(R.id.tv_selected_contact_name) as TextView


    }

    override fun onResume() {
        super.onResume()
        resetActivityState()
    }

    override fun onDestroyView() {
        // backgroundDisposable is only assigned when contact permission was held in onViewCreated,
        // hence the initialization check.
        if (::backgroundDisposable.isInitialized) backgroundDisposable.dispose()
        super.onDestroyView()
    }

    override fun setupListeners() {
        super.setupListeners()
        buyGift.setOnClickListener{ purchaseGift() }
        // Clearing the text also fires the watcher, which resets peopleId.
        clearSimNum.setOnClickListener {
            selectedContactName.text = ""
            phoneNumberEditText.setText("")
        }
        selectContact.setOnClickListener{ pickContact() }

        phoneTextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

                // Any change to the number, whether typed or set in code, detaches the previously
                // chosen contact.
                selectedContactName.text=""
                peopleId = -1L
            }

            override fun afterTextChanged(s: Editable) {}
        }

        phoneNumberEditText.onItemClickListener =
                OnItemClickListener { adapterView, view, position, id ->
                    phoneNumberEditText.removeTextChangedListener(phoneTextWatcher)
                    try {
                        name = contactSelectAdapter.getContact(position).name!!
                        selectedContactName.text = name
                    } catch (e: Exception) {
                        // If the adapter has no contact at that position or its name is null, name
                        // falls back to the literal string "null", which purchaseGift also uses
                        // for an unknown name.
                        name = "null"
                    }
                    try {
                        // A stored id of 0 means the contact is not linked to a saved person
                        peopleId = if (TransactionRepository.getInstance().getPeopleIdByContact(id) != 0L) {
                            TransactionRepository.getInstance().getPeopleIdByContact(id)
                        } else {
                            -1
                        }
                    } catch (e: Exception) {
                        // On failure peopleId keeps whatever value it had before the click.
                        e.printStackTrace()
                    }
                    phoneNumberEditText.addTextChangedListener(phoneTextWatcher)




                }
        supportView.setOnClickListener{ showSupportMenu(supportView) }
    }

    private fun showSupportMenu(view:View) {

        logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEvent.CustomEvent("support_clicked", "charge_internet"))
        // The popup layout is inflated with no parent because SupportPopup hosts it rather than
        // the fragment's view tree.
        val customView = LayoutInflater.from(context).inflate(R.layout.support_popup, null)




        val callSupport = customView.findViewById<View>(R.id.btnCallSupport)


        val popupWindow = SupportPopup(context, customView)


        callSupport.setOnClickListener {
            logEvent(CustomEvent.EventLoggingLevel.MEDIUM, CustomEvent.CustomEvent("support_clicked_tel", "charge_internet"))
            // Opens the dialer through a tel: URI built from the support number string, then
            // closes the popup.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + getString(R.string.about_call_us_number))))
            popupWindow.dismiss()
        }

        popupWindow.show(view)


    }

    private fun loadContacts() {

        val contacts = ArrayList<ContactEntity>()
        logEvent(CustomEvent.EventLoggingLevel.LOW, CustomEvent.CustomEvent("do_in_background", "load_contacts"))

        // Runs on an io thread: it queries every phone data row, and each row yields at most one
        // ContactEntity.
        val cursor = MBankApplication.appContext.contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, null)
        if (cursor != null) {
            try {
            while (cursor.moveToNext()) {
                val lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY))
                val id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                val name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME))
                var noImport = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                // Whitespace at the ends, dashes and inner spaces are removed first, so "+98
                // 912-345-6789" becomes "+989123456789".
                noImport = noImport.trim { it <= ' ' }.replace("-", "").replace(" ", "")

                // Convert international prefixes to the local "09" form
                if (noImport.startsWith("+989"))
                    noImport = noImport.replace("+989", "09");
                else if (noImport.startsWith("00989"))
                    noImport = noImport.replace("00989", "09");
                else if (noImport.startsWith("9809"))
                    noImport = noImport.replace("9809", "09");
                else if (noImport.startsWith("989"))
                    // Order matters because "989" is a prefix of none of the earlier forms but
                    // would match after them; for example "989123456789" becomes "09123456789".
                    noImport = noImport.replaceFirst("989", "09");

                // Numbers that still do not start with "09", such as landlines or foreign numbers,
                // are dropped from the suggestions.
                if (noImport.startsWith("09")) {
                    noImport = noImport.replace(" ", "")
                    val peopleEntities = ArrayList<PeopleEntities>()
                    // Each contact gets one PeopleEntities record holding the number, the row id
                    // as peopleId and the operator name as its title.
                    peopleEntities.add(PeopleEntities.newBuilder().number(noImport).peopleId(id).title(OperatorUtil.getOperatorName(MBankApplication.appContext, noImport)).type(AccountType.PHONE_NUMBER).defaultCard(false).build())
                    val contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey)

                    contacts.add(ContactEntity(id, name, contactUri, peopleEntities))
                }
            }
            } finally {
                cursor.close()
            }
        }
        // The adapter is created and attached on the UI thread because setAdapter changes a view,
        // and this method runs off the main thread.
        baseActivity.runOnUiThread {
            contactSelectAdapter = ContactSuggestAdapter(MBankApplication.appContext)
            contactSelectAdapter.setContacts(contacts)
            phoneNumberEditText.setAdapter(contactSelectAdapter)
        }

    }

    private fun purchaseGift() {
        // An empty or blank field shows an error, focuses the field and opens the keyboard instead
        // of validating.
        if (phoneNumberEditText.text.toString().trim { it <= ' ' }.isEmpty()) {
            phoneNumberEditText.error = getString(R.string.register_enter_phone)
            phoneNumberEditText.requestFocus()
            AppUtils.showKeyboard(phoneNumberEditText, activity)
            return
        }
        val phone = phoneNumberEditText.text.toString().trim { it <= ' ' }
        // validateNumber rewrites the field, which the watcher would take for an edit.
        val pickedPeopleId = peopleId
        val valid = validateNumber(phone)
        peopleId = pickedPeopleId
        if (valid) {
            AppUtils.hideKeyboard(activity)
            // The name is looked up again from the cleaned number, so it replaces any name set by
            // a suggestion click or the picker; an empty result becomes "null".
            name = ContactPermissionHelper.getContactName(number, MBankApplication.appContext)
            if (name == "")
                 name = "null"

            // peopleId is either a linked person's id or -1.
            pushFragment(GiftCardWebViewFragment.create(number, name, peopleId))
        }

    }

    private fun validateNumber(phone: String): Boolean {
        // Each setText below fires the watcher and resets peopleId, which is why purchaseGift
        // saves and restores it around this call.
        number = if (phone.contains("-")) {
            phone.replace("-", "").trim { it <= ' ' }.also { phoneNumberEditText.setText(it) }
        } else {
            phone.trim { it <= ' ' }.also { phoneNumberEditText.setText(it) }
        }
        if (number.contains(" ")) {
            number = number.replace(" ", "").trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        }
        // Eastern-Arabic digits are converted before the prefix and length checks, so those checks
        // see ASCII digits.
        number = StringUtil.arabicToDecimal(number)
        // For example "+989123456789" becomes "9123456789" and then "09123456789".
        if (number.startsWith("+98")) {
            number = number.substring(3)
            number = "0" + number.trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        }
        if (number.startsWith("98")) {
            number = number.substring(2)
            number = "0" + number.trim { it <= ' ' }
            phoneNumberEditText.setText(number)
        }
        // Exactly 11 characters are required: a shorter number asks for the full number, a longer
        // one says only 11 characters are allowed.
        if (number.length != 11) {
            if (number.length < 11)
                phoneNumberEditText.error = getString(R.string.enter_full_phone_number)
            else
                phoneNumberEditText.error = getString(R.string.enter_only_11_character)
            return false
        } else if (number.length == 11) {
            if (!Patterns.PHONE.matcher(number).matches()) {
                phoneNumberEditText.error = getString(R.string.phoneNumberInvalid)
                return false
            }
        }
        // After the length and pattern checks, the number must also start with "09".
        if (!number.startsWith("09")) {
            phoneNumberEditText.error = getString(R.string.allPhonesStartWith)
            return false
        }

        if (number == "09000000000") {
            phoneNumberEditText.error = getString(R.string.phoneNumberInvalid)
            return false
        }

        return true
    }

    private fun pickContact() {

        if (ContactPermissionHelper.hasContactPermission(context)) {


            // With permission held the system contact picker opens; its result arrives in
            // onActivityResult under PICK_CONTACT_REQUEST_CODE.
            ContactPermissionHelper.pickContact(this)
        } else {
            // Request code 102 is matched in onRequestPermissionsResult, which calls this method
            // again once the permission is granted.
            requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 102)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ContactPermissionHelper.PICK_CONTACT_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {

                try {
                    // Get the URI and query the content provider for the phone number
                    val contactUri = data!!.data

                    contactUri?.let {
                        val cursor = MBankApplication.appContext.contentResolver.query(it, null, null, null, null)
                        cursor?.use {
                            // On an empty cursor the column reads that follow throw, and the outer
                            // catch absorbs that.
                            it.moveToFirst()
                            it.getLong(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID))
                            val name = it.getString(it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                            val columnOrderData = it.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER)
                            // Retrieve the phone number from the NUMBER column
                            var number = it.getString(columnOrderData)
                            // All whitespace is removed before findContact, so "0912 345 6789" is
                            // passed as "09123456789".
                            var reduced = Regex("\\s+").replace(number, "")
                            it.close()

                            // This setText fires the watcher, which clears the shown contact name
                            // and resets peopleId to -1.
                            phoneNumberEditText.setText(ContactPermissionHelper.findContact(reduced))

                            this.name = name

                            // Validation and navigation start right away, so picking a contact
                            // proceeds to the gift page with no further tap.
                            purchaseGift()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, p: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, p, grantResults)
        if (requestCode == 102)
            // If the permission is denied or the result is empty, nothing happens and the picker
            // does not open.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                pickContact()
            }

    }

}
