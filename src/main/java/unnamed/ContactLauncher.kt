/*
 * Static entry points, callable from Java, that open contacts through ContactsOpener;
 * openContactDialog passes only the activity on.
 */
package unnamed

import android.app.Activity
import android.content.Context

class ContactLauncher {
    companion object {
        @JvmStatic
        fun openContactDialog(activity: Activity, phoneNumber: String, contactName: String, contactId: Long) {
            ContactLauncher.openContacts(activity)
        }

        @JvmStatic
        fun openContacts(context: Context?) {
            ContactsOpener.open(context)
        }
    }
}
