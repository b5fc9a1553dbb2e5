/*
 * Reads phone contacts from the device and charge history from the app database. loadContacts
 * scans every phone row from the contacts provider. It strips dashes and spaces, rewrites
 * international prefixes to "09" and keeps one ContactEntity per distinct number. queryTopCharge
 * takes the newest matching TRANSACTION_HISTORY row and turns it into a TopChargeItem, which
 * SimTypeLoader also calls when loadSimTypes runs it. One shared instance is created lazily in the
 * companion and returned by getInstance.
 */
package unnamed

import io.reactivex.Observable
import android.content.ContentResolver
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.firebase.model.CustomEvent.EventLoggingLevel
import javax.inject.Inject

class ContactRepository {
    @Inject
    @JvmField
    var repository: AnalyticsTracker = MBankApplication.getAppComponent().getAnalyticsTracker()
    fun logEvent(
        loggingLevel: EventLoggingLevel,
        event: AnalyticsEvent
    ) {
        repository.logWithLevel(loggingLevel, event)
    }

    /** The saved contacts (people) of the app's database. */
    fun getContacts(): List<People> = TransactionRepository.getInstance().getAllPeople()

    fun searchContacts(input: String): List<People> = TransactionRepository.getInstance().searchPeople(input)

    fun loadContacts(): Observable<ArrayList<ContactEntity>> {
        // The body runs only when the Observable is subscribed, on the subscriber's scheduler, and
        // emits the one finished list.
        return Observable.fromCallable {
            var items = ArrayList<ContactEntity>()
            logEvent(
                EventLoggingLevel.LOW,
                CustomEventData("do_in_background", "load_contacts")
            )
            val cr: ContentResolver = MBankApplication.appContext.getContentResolver()
            // With no projection, selection or sort order, every column of every phone row is
            // returned in the provider's default order, and a null cursor yields an empty list.
            val cur: Cursor? = cr.query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null
            )
            if (cur != null) {
                try {
                while (cur.moveToNext()) {
                    val lookupKey =
                        cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY))
                    val id =
                        cur.getLong(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID))
                    val name =
                        cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                    // For example, " +98 912-345-6789 " becomes "+989123456789" after trimming and
                    // removing dashes and spaces, and then "09123456789" through the prefix rules
                    // below.
                    val number =
                        cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            .trim()
                            .replace("-", "")
                            .replace(" ", "")
                    // normalize international prefixes to the local "09" form
                    var num: String = if (number.startsWith("+989")) number.replaceFirst("+989", "09") else if (number.startsWith(
                            "9809"
                        )
                    ) number.replaceFirst("9809", "09") else if (number.startsWith("989")) number.replaceFirst(
                        "989",
                        "09"
                    ) else number
                    // Only numbers in "09" form after normalization are kept. Spaces were
                    // already removed before the prefix checks.
                    if (num.startsWith("09")) {
                        num = num.replace(" ", "")
                        var existingContact: ContactEntity? = null
                        for (contact in items) {
                            // Each entity built here holds exactly one number, so comparing first
                            // numbers checks every kept number. The first row with a given number
                            // wins, and later rows with it are dropped.
                            if (contact.phoneNumbers.first().number == num) {
                                existingContact = contact
                                break
                            }
                        }
                        if (existingContact == null) {
                            val tmpPeopleEntities = ArrayList<PeopleEntities>()
                            // The title is the operator name derived from the normalized number,
                            // and the entry is never marked as the default card.
                            val peopleEntity: PeopleEntities =
                                    PeopleEntities.Companion.newBuilder().number(num).peopleId(id)
                                        .title(
                                            OperatorUtil.getOperatorNameByMobileNumber(num)
                                        )
                                        .type(
                                            AccountType.PHONE_NUMBER
                                    ).defaultCard(false).build()
                            tmpPeopleEntities.add(peopleEntity)
                            // The contact URI is built from the lookup key rather than the row id.
                            val contactUri = Uri.withAppendedPath(
                                ContactsContract.Contacts.CONTENT_LOOKUP_URI,
                                lookupKey
                            )
                            val tmpContactItem: ContactEntity =
                                    ContactEntity(id, name, contactUri, tmpPeopleEntities)
                            items.add(tmpContactItem)
                        }
                    }
                }
                } finally {
                    // The cursor is closed after the rows are read, even when a row fails.
                    cur.close()
                }
            }
            // This end event is logged after the cursor is closed, and both events are logged even
            // when the list is empty.
            logEvent(
                EventLoggingLevel.LOW,
                CustomEventData("on_post_execute", "load_contacts")
            )
            items
        }
    }

    fun loadSimTypes(
        contactId: Long,
        fieldFullPhoneNumber: String?,
        dashboardPhoneIsUserChargeSim: Int
    ): Observable<Pair<List<Phone>, Long>> {
        // The loader runs when the Observable is subscribed and emits the phones together with the
        // given contactId.
        return Observable.fromCallable(
            SimTypeLoader(
                dashboardPhoneIsUserChargeSim,
                contactId,
                fieldFullPhoneNumber
            )
        )
    }

    /**
     * Utility for reading top charges from the database
     */
    companion object ChargeHistoryReader {
        /**
         * Created on first use of getInstance and reused on every later call.
         */
        private val shared by lazy { ContactRepository() }

        @JvmStatic
        fun getInstance(): ContactRepository = shared

        /**
         * query for get top chargeItem by number
         */
        fun queryTopChargeByNumber(phoneNumber: String): TopChargeItem? {
            // Spaces are removed before matching against TARGET, so "0912 345 6789" is looked up
            // as "09123456789".
            return queryTopCharge(
                2,
                7,
                phoneNumber.replace(" ", "")
            )
        }

        /**
         * sql query to load the latest top charge for the given number
         */
        fun queryTopCharge(
            creditA: Int,
            creditB: Int,
            number: String
        ): TopChargeItem? {
            val appDataSource: TransactionRepository =
                TransactionRepository.getInstance()
            val database: SQLiteDatabase? = appDataSource.database
            val ret = TopChargeItem()
            if (database != null && database.isOpen()) {
                // The query matches rows whose TYPE_ID is either value, whose TARGET equals the
                // number exactly, and whose DATA has a non-empty product_id. Rows are ordered by
                // ID DESC with a limit of 1, so only the newest match is read.
                val cursor = database.query(
                    "TRANSACTION_HISTORY",
                    arrayOf<String>(
                        "AMOUNT", "DATA", "TARGET", "TARGET_NAME", "TITLE",
                        "TYPE_ID"
                    ),
                    "(TYPE_ID=? OR TYPE_ID=?) AND TARGET=? AND DATA LIKE '%product_id\":\"_%' AND DATA NOT LIKE '%product_id\":\"\"%'",
                    arrayOf<String>(creditA.toString(), creditB.toString(), number),
                    null,
                    null,
                    "ID DESC",
                    1.toString()
                )
                // At most one row is read, and operator and SIM type are filled only when
                // getProductId finds a product id in its DATA.
                if (cursor.moveToFirst()) {
                    do {
                        val data =
                            cursor.getString(cursor.getColumnIndex("DATA"))
                        val productId: Any? = TopChargeContacts.getProductId(data)
                        if (productId != null) {
                            ret.setOperator(TopChargeContacts.getOperator(data))
                            ret.setSimType(TopChargeContacts.getOperatorSimType(data))
                        }
                    } while (cursor.moveToNext())
                }
                // Any exception from closing the cursor is swallowed.
                try {
                    cursor.close()
                } catch (e: Exception) {
                }
            }
            // Null is returned when the database is missing or closed, when no row matched, or
            // when no operator was found.
            return if (ret.getOperator() == null) null else ret
        }
    }
}
