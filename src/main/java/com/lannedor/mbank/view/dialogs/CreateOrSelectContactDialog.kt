/*
 * Bottom-sheet dialog where the user either types or picks a name to add a contact, or taps a
 * person already saved. onCreateView finds the views, then asks for READ_CONTACTS or loads device
 * contacts straight away into the name field's autocomplete; the grid below lists People stored
 * through SugarRecord. The shared selectedPeople is rewritten by the text watcher on each edit and
 * replaced when a dropdown entry is chosen. The add button hands it to listener.onContactPicked
 * once the trimmed name is non-empty, while grid taps go to onContactIdSelected. Most steps also
 * log an event through firebaseManager.
 */
package com.lannedor.mbank.view.dialogs

import android.Manifest
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import com.google.android.material.snackbar.Snackbar

import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.R
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.SnackType
import com.lannedor.mbank.firebase.model.CustomEvent
import com.lannedor.mbank.view.CustomAutoCompleteEditText
import com.lannedor.mbank.view.CustomRecycleView
import com.lannedor.mbank.view.CustomTextView
import com.lannedor.mbank.view.RtlGridLayoutManager

import com.lannedor.mbank.adapter.ContactWithImageAdapter
import com.lannedor.mbank.interfaces.OnPersonClickListener
import unnamed.ContactEntity
import unnamed.ContactPickListener
import unnamed.ContactSelectAdapter
import com.orm.SugarRecord
import unnamed.SnackUtil

class CreateOrSelectContactDialog : BottomSheetDialogFragment() {

    private lateinit var rootView: View
    private lateinit var createNewContact: View
    private lateinit var personNameTv: CustomAutoCompleteEditText
    private lateinit var contactList: CustomRecycleView
    private lateinit var contactSelectAdapter: ContactSelectAdapter
    /**
     * What the add button reports: either a typed name with no contact id, or a full copy of a
     * chosen device contact.
     */
    private var selectedPeople: People = People()
    /**
     * Set before the view is created; if non-null it is written into the name field, which also
     * fills selectedPeople through the watcher.
     */
    var targetName: String? = null
    private val nameWatcher = NameTextWatcher()
    internal val firebaseManager = MBankApplication.getAppComponent().dataManager

    /**
     * Nullable, so picks and grid taps are silently dropped when no listener is set.
     */
    var listener: ContactPickListener? = null

    private inner class NameTextWatcher : TextWatcher {

        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(editable: Editable) {
            // The predicate trims spaces and control characters at both ends, e.g. "  ab \n"
            // becomes "ab".
            selectedPeople.name = personNameTv.text.toString().trim { it <= ' ' }
            // Any edit breaks the link to a chosen device contact, so the id falls back to
            // NO_PERSON_ID and the image to the "EMPTY PATH" marker.
            selectedPeople.contactId = People.NO_PERSON_ID
            selectedPeople.image = "EMPTY PATH"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        rootView = inflater.inflate(R.layout.create_or_select_contact_dialog, container, false)
        createNewContact = rootView.findViewById(R.id.contactDialog_addBtn)
        contactList = rootView.findViewById(R.id.contactListRv)
        personNameTv = rootView.findViewById(R.id.contactDialog_personNameTv)

        // Must run after personNameTv is found, because loadContacts sets the adapter on it.
        checkPermissionAndLoad()

        // Attached before targetName is written, so a prefilled name also reaches selectedPeople.
        personNameTv.addTextChangedListener(nameWatcher)

        if (targetName != null)
            personNameTv.setText(targetName)

        personNameTv.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                    CustomEvent.CustomEvent("on_item_click_listener", "create_or_select_contact_dialog"))

            // The watcher is detached while selectedPeople is replaced with the chosen contact;
            // once re-attached, any later typing turns it back into a plain typed name.
            personNameTv.removeTextChangedListener(nameWatcher)
            val builder = People.Builder()
            builder.contactId(contactSelectAdapter.getContact(position).id)
                    .name(contactSelectAdapter.getContact(position).name)
                    .image(contactSelectAdapter.getContact(position).imageUri.toString())
            selectedPeople = builder.build()
            personNameTv.addTextChangedListener(nameWatcher)
        }

        createNewContact.setOnClickListener {
            firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                    CustomEvent.CustomEvent("create_new_contact_click_listener", "create_or_select_contact_dialog"))

            // Only the field text is checked; a failing name shows a snackbar and nothing is
            // reported.
            if (validateName()) {
                firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                        CustomEvent.CustomEvent("create_new_contact", "create_or_select_contact_dialog"))
                listener?.onContactPicked(selectedPeople)
            }
        }

        // Three-column grid laid out right to left.
        contactList.layoutManager = RtlGridLayoutManager(MBankApplication.appContext, 3)
        val emptyView = rootView.findViewById<CustomTextView>(R.id.placeHolderTv)
        contactList.setEmptyView(emptyView)
        // The grid shows People already stored in SugarRecord. Device contacts feed only the
        // autocomplete dropdown.
        if (SugarRecord.count<People>(People::class.java) > 0) {
            firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                    CustomEvent.CustomEvent("create_contact_adapter",
                            "create_or_select_contact_dialog",
                            SugarRecord.count<People>(People::class.java).toString()))

            contactList.setEmptyViewVisibility(View.GONE)
            // Every stored People row is loaded at once, and a tap on one goes to
            // onContactIdSelected, not onContactPicked.
            contactList.adapter = ContactWithImageAdapter(MBankApplication.appContext, SugarRecord.listAll(People::class.java),
                    OnPersonClickListener {
                        listener?.onContactIdSelected(it)
                    })
        } else {
            firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                    CustomEvent.CustomEvent("empty_contact", "create_or_select_contact_dialog"))

            // With nothing stored, the placeholder shows and the list itself is hidden.
            contactList.setEmptyViewVisibility(View.VISIBLE)
            contactList.visibility = View.GONE
        }
        return rootView
    }

    private fun checkPermissionAndLoad() {
        val context = activity ?: return
        // Below Android M the permission is granted at install, so contacts load without asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {
                firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                        CustomEvent.CustomEvent("request_permissions", "create_or_select_contact_dialog", "read_contacts"))

                // Requested through the fragment so the answer reaches onRequestPermissionsResult
                // here; the code 1001 must match the check there.
                requestPermissions(arrayOf(Manifest.permission.READ_CONTACTS), 1001)
            } else {
                firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                        CustomEvent.CustomEvent("load_contacts", "create_or_select_contact_dialog"))

                loadContacts()
            }
        } else {
            firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                    CustomEvent.CustomEvent("load_contacts", "create_or_select_contact_dialog"))

            loadContacts()
        }
    }

    private fun validateName(): Boolean {
        val name = personNameTv.text.toString().trim { it <= ' ' }
        if (TextUtils.isEmpty(name)) {
            SnackUtil.show(activity, rootView, Snackbar.LENGTH_LONG,
                    SnackType.NORMAL, getString(R.string.invalid_name))
            return false
        }
        return true
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the contacts request is handled; if it is denied, nothing loads and the name field
        // gets no suggestions.
        if (requestCode == 1001) {
            // An empty grantResults means the request was cut off, and it is treated like a
            // denial.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                firebaseManager.logEvent(CustomEvent.EventLoggingLevel.MEDIUM,
                        CustomEvent.CustomEvent("permission_granted", "create_or_select_contact_dialog", "read_contacts"))
                loadContacts()
            }
        }
    }

    private fun loadContacts() {
        val context = activity ?: return
        val list = ArrayList<ContactEntity>()
        // Queries every device contact in the provider's default order, reading only the columns
        // in PROJECTION.
        val cursor = context.contentResolver.query(ContactsContract.Contacts.CONTENT_URI, PROJECTION,
                null, null, null)

        // A null cursor leaves the field without an adapter, so typing still works but nothing is
        // suggested.
        if (cursor == null)
            return

        // Places the cursor before the first row so the loop's first moveToNext lands on row 0.
        cursor.moveToPosition(-1)
        while (cursor.moveToNext()) {
            // Index 2 is LOOKUP_KEY only because of the order in PROJECTION; reordering that array
            // breaks this line.
            val lookupKey = cursor.getString(2)
            val id = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID))
            var name: String? = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.Contacts.DISPLAY_NAME
            ))
            // Contacts with no display name still get an entry, with an empty name.
            if (name == null) {
                name = ""
            }
            // Phone numbers are not read here; each entry carries an empty list.
            val phoneNumbers = ArrayList<PeopleEntities>()
            // The lookup URI is built by appending the contact's lookup key to CONTENT_LOOKUP_URI.
            list.add(ContactEntity(id, name, Uri.withAppendedPath(
                    ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey),
                    phoneNumbers))
        }
        cursor.close()
        // Each load builds a new adapter, replacing any set by an earlier load such as the one
        // after a permission grant.
        contactSelectAdapter = ContactSelectAdapter(context)
        contactSelectAdapter.setItems(list)
        personNameTv.setAdapter(contactSelectAdapter)
    }

    private var viewCache: HashMap<Any?, Any?>? = null

    fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        /**
         * The column order matters: loadContacts reads the lookup key by position 2.
         */
        private val PROJECTION = arrayOf(
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.Contacts.LOOKUP_KEY
        )
    }
}
