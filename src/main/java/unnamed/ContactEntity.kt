/*
 * Holds a contact's id, optional name and image Uri, plus a mutable list of phone entries that
 * Java code sees as a public field.
 */
package unnamed

import android.net.Uri
import com.lannedor.mbank.databaseModel.PeopleEntities
import kotlin.jvm.JvmField

data class ContactEntity(
    val id: Long,
    val name: String?,
    val imageUri: Uri,
    @JvmField var phoneNumbers : ArrayList<PeopleEntities>
)
