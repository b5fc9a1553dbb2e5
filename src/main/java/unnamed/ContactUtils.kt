/*
 * Reads the device contacts provider to list, test and look up contact phone numbers. Numbers are
 * normalized by stripping spaces and dashes and rewriting several prefixes into a leading 0, and
 * only results that start with 09 are kept. The same rewrite steps appear in
 * getContactPhoneNumbers, normalizePhoneNumber and hasMobileNumber. Lookups by number go through
 * PhoneLookup filter URIs. Several entry points first call hasContactsPermission and return an
 * empty, null or -1 result without READ_CONTACTS.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.provider.ContactsContract
import androidx.fragment.app.Fragment
import java.util.ArrayList
import java.util.Random

/**
 * Returns the contact's numbers that normalize to a 09 prefix, without duplicates, in the order
 * TransactionRepository.sortTargetsByHistory gives for the people id mapped to this contact. A
 * null receiver yields an empty list. Range lint is suppressed because getColumnIndex results are
 * passed straight to the getters.
 */
@SuppressLint("Range")
fun Context?.getContactPhoneNumbers(contactId: Long): ArrayList<String> {
    if (this != null) {
        val projection = arrayOf("_id", "display_name", "lookup", "has_phone_number")

        val cursor = contentResolver.query(
            ContactsContract.Contacts.CONTENT_URI,
            projection,
            "_id=?",
            arrayOf(contactId.toString()),
            null
        )

        val phoneList = ArrayList<String>()

        // The has_phone_number flag comes from the single matching contact row, and the phone
        // table is queried by contact_id only when it is positive.
        if (cursor != null && cursor.moveToFirst()) {
            val hasPhoneNumber =
                cursor.getInt(cursor.getColumnIndex(
                    "has_phone_number")) > 0
            if (hasPhoneNumber) {
                val cursorPhone = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    null,
                    "contact_id = ?",
                    arrayOf(contactId.toString()),
                    null
                )

                if (cursorPhone != null) try {
                if (cursorPhone.moveToFirst()) {
                    do {
                        // Characters up to and including space are trimmed, then dashes and spaces
                        // are removed, so "0912 345-6789" becomes "09123456789".
                        val phoneNumValue =
                            cursorPhone.getString(cursorPhone.getColumnIndex(
                                "data1")).trim { it <= ' ' }.replace("-", "").replace(" ", "")
                        var newPhoneNumValue: String? = phoneNumValue
                        // Drops the first three characters and prepends 0, for example
                        // "+989121234567" becomes "0" + "9121234567" = "09121234567", which skips
                        // the later prefix checks.
                        if (newPhoneNumValue!!.startsWith("+989")) {
                            newPhoneNumValue =
                                "0" + newPhoneNumValue!!.substring(
                                    3
                                )
                        }
                        // For example "00989121234567" drops four characters to "9121234567", then
                        // becomes "09121234567".
                        if (newPhoneNumValue!!.startsWith("00989")) {
                            newPhoneNumValue =
                                "0" + newPhoneNumValue!!.substring(
                                    4
                                )
                        }
                        // Drops two characters, so "980912345678" becomes "0912345678". This
                        // starts with 09, so the next check does not apply.
                        if (newPhoneNumValue!!.startsWith("9809")) {
                            newPhoneNumValue =
                                newPhoneNumValue!!.substring(2)
                        }
                        // For example "989121234567" drops two characters to "9121234567", then
                        // becomes "09121234567".
                        if (newPhoneNumValue!!.startsWith("989")) {
                            newPhoneNumValue =
                                "0" + newPhoneNumValue!!.substring(
                                    2
                                )
                        }
                        // The contains check means a number stored in two formats, such as
                        // "+98912..." and "0912...", is added once.
                        if (newPhoneNumValue!!.startsWith("09") && !phoneList.contains(
                                newPhoneNumValue
                            )
                        ) {
                            phoneList.add(newPhoneNumValue)
                        }
                    } while (cursorPhone.moveToNext())
                }
                } finally {
                    cursorPhone.close()
                }
            }
        }
        // The main cursor is closed whether or not it had a row.
        cursor?.close()

        // The list is passed for sorting even when it is empty.
        val peopleId = TransactionRepository.getInstance().getPeopleIdByContact(contactId)
        return TransactionRepository.getInstance().sortTargetsByHistory(peopleId, phoneList)
    }
    return arrayListOf()
}

/**
 * Applies the same prefix rewrites as getContactPhoneNumbers to one number. It returns null for
 * null input or for any result not starting with 09, so a landline such as "021..." yields null.
 */
fun normalizePhoneNumber(destinationNumber: String?): String? {
    return if (destinationNumber != null) {
        val phoneNumValue =
            destinationNumber.trim { it <= ' ' }.replace("-", "")
                .replace(" ", "")
        var newPhoneNumValue: String? = phoneNumValue
        if (newPhoneNumValue!!.startsWith("+989")) {
            newPhoneNumValue =
                "0" + newPhoneNumValue.substring(
                    3
                )
        }
        if (newPhoneNumValue.startsWith("00989")) {
            newPhoneNumValue =
                "0" +
                        newPhoneNumValue.substring(
                            4
                        )
        }
        if (newPhoneNumValue.startsWith("9809")) {
            newPhoneNumValue = newPhoneNumValue.substring(2)
        }
        if (newPhoneNumValue.startsWith("989")) {
            newPhoneNumValue =
                "0" +
                        newPhoneNumValue.substring(
                            2
                        )
        }

        return if (newPhoneNumValue.startsWith("09"))
            newPhoneNumValue
        else
            null
    } else {
        return null
    }
}

/**
 * Returns true as soon as one phone row of the contact normalizes to a 09 prefix, closing both
 * cursors first. It returns false when no row does, when the contact has no phone flag, or when no
 * contact row matches. No permission check is made here.
 */
fun hasMobileNumber(context: Context, id: Long): Boolean {
    val projection = arrayOf("_id", "has_phone_number")

    val cursor = context.contentResolver.query(
        ContactsContract.Contacts.CONTENT_URI,
        projection,
        "_id=?",
        arrayOf(id.toString()),
        null
    )
    if (cursor != null && cursor.moveToFirst()) {
        val hasPhoneNumber =
            cursor.getInt(cursor.getColumnIndex(
                "has_phone_number")) > 0
        if (hasPhoneNumber) {
            val cursorPhone = context.contentResolver.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                "contact_id = ?",
                arrayOf(id.toString()),
                null
            )
            if (cursorPhone != null && cursorPhone.moveToFirst()) {
                do {
                    val phoneNumValue =
                        cursorPhone.getString(cursorPhone.getColumnIndex(
                            "data1")).trim { it <= ' ' }.replace("-", "").replace(" ", "")
                    var newPhoneNumValue: String? = phoneNumValue
                    if (newPhoneNumValue!!.startsWith("+989")) {
                        newPhoneNumValue =
                            "0" + newPhoneNumValue!!.substring(
                                3
                            )
                    }
                    if (newPhoneNumValue!!.startsWith("00989")) {
                        newPhoneNumValue =
                            "0" +
                                    newPhoneNumValue!!.substring(
                                        4
                                    )
                    }
                    if (newPhoneNumValue!!.startsWith("9809")) {
                        newPhoneNumValue =
                            newPhoneNumValue!!.substring(2)
                    }
                    if (newPhoneNumValue!!.startsWith("989")) {
                        newPhoneNumValue =
                            "0" + newPhoneNumValue!!.substring(
                                2
                            )
                    }
                    if (newPhoneNumValue!!.startsWith("09")) {
                        cursorPhone.close()
                        cursor.close()
                        return true
                    }
                } while (cursorPhone.moveToNext())
            }
            cursorPhone?.close()
        }
    }
    cursor?.close()
    return false
}

/**
 * Returns the display name of the first PhoneLookup match. The result is an empty string without
 * permission, when the query throws or returns null, or when nothing matches.
 */
fun getContactNameByNumber(phoneNumber: String, context: Context): String {
    if (!hasContactsPermission(context)) return ""
    val uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber))
    val projection = arrayOf("display_name")
    var contactName = ""
    var cursor: Cursor? = null
    try {
        cursor = context.contentResolver.query(uri, projection, null, null, null)
    } catch (e: Exception) {
        e.printStackTrace()
    }
    if (cursor == null) {
        return contactName
    } else {
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(0)
        }
        cursor.close()
    }
    return contactName
}

/**
 * Does nothing without contacts permission. The fragment's onActivityResult receives the picked
 * phone row with ContactPermissionHelper.PICK_CONTACT_REQUEST_CODE.
 */
fun pickContact(fragment: Fragment) {
    // A null fragment context also fails the permission check, so nothing is launched.
    if (!hasContactsPermission(fragment.context)) return
    try {
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(
            Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), ContactPermissionHelper.PICK_CONTACT_REQUEST_CODE
        )
    } catch (e: Exception) {
        e.printStackTrace()
    }
}

/**
 * The loop reads every matching row, so the _id of the last row wins. The result is -1 without
 * permission, when the query throws or when the cursor is null.
 */
fun findContactIdByNumber(contactNumber: String, context: Context): Long {
    if (!hasContactsPermission(context)) return -1L
    val phoneNumber = Uri.encode(contactNumber)
    var contactId = Random().nextInt().toLong()
    try {
        val c: Cursor? = context.contentResolver.query(
            Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                phoneNumber
            ),
            arrayOf("display_name", "_id"), null, null, null
        )

        if (c != null) {
            while (c.moveToNext())
                contactId = c.getLong(c.getColumnIndexOrThrow("_id"))
            c.close()
            return contactId
        }
    } catch (e: Exception) {
        return -1L
    }
    return -1L
}

/**
 * Builds the contact's photo sub-URI from the id alone, without querying whether the contact or
 * photo exists.
 */
fun getContactPhotoUri(contactId: Long, context: Context): Uri? {
    if (!hasContactsPermission(context)) return null
    return Uri.withAppendedPath(
        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId),
        "photo"
    )
}

/**
 * Like findContactIdByNumber, but the result is 0 when no row matches and -1 for a null cursor or
 * missing permission. Query exceptions are not caught here.
 */
fun queryContactIdByNumber(contactNumber: String, context: Context): Long {
    if (!hasContactsPermission(context)) return -1L
    val phoneNumber = Uri.encode(contactNumber)
    val uri = Uri.withAppendedPath(
        ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
        phoneNumber
    )
    val projection = arrayOf("display_name", "_id")
    var contactId: Long = 0

    val c =
        context.contentResolver.query(uri, projection, null, null, null)

    if (c != null) {
        while (c.moveToNext())
            contactId = c.getLong(c.getColumnIndexOrThrow("_id"))
        c.close()
    } else {
        return -1L
    }
    return contactId
}

/**
 * Below API 23 the permission counts as granted because it was given at install. A null context is
 * always false.
 */
fun hasContactsPermission(context: Context?): Boolean {
    return context != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(
        android.Manifest.permission.READ_CONTACTS
    ) == PackageManager.PERMISSION_GRANTED)
}
