package unnamed

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.fragment.app.Fragment

/** The contacts helpers of ContactUtils.kt for the charge and contact screens. */
object ContactPermissionHelper {

    /** The request code that pickContact starts the phone book with. */
    const val PICK_CONTACT_REQUEST_CODE = 1

    @JvmStatic
    fun hasContactsPermission(context: Context?): Boolean = unnamed.hasContactsPermission(context)

    @JvmStatic
    fun hasContactPermission(context: Context?): Boolean = unnamed.hasContactsPermission(context)

    @JvmStatic
    fun getContactName(phoneNumber: String, context: Context): String = getContactNameByNumber(phoneNumber, context)

    @JvmStatic
    fun getPhoneNumbers(context: Context?, contactId: Long): ArrayList<String> = context.getContactPhoneNumbers(contactId)

    @JvmStatic
    fun hasPhoneNumber(context: Context, contactId: Long): Boolean = hasMobileNumber(context, contactId)

    /** The number in its 09... form, or null when it is not a mobile number. */
    @JvmStatic
    fun findContact(number: String?): String? = normalizePhoneNumber(number)

    /** As ContactUtils.pickContact, for the app's pages (support fragments). */
    @JvmStatic
    fun pickContact(fragment: Fragment) {
        if (!unnamed.hasContactsPermission(fragment.context)) return
        try {
            fragment.startActivityForResult(
                Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI), PICK_CONTACT_REQUEST_CODE
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
