package unnamed

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract

/** Opens the phone's contacts app. */
object ContactsOpener {

    @JvmStatic
    fun open(context: Context?) {
        if (context == null) return
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
