/*
 * Maintains one in-memory list of TopChargeItem entries: up to five targets most frequent among
 * recent TRANSACTION_HISTORY rows of TYPE_ID 2 and 7, the number stored as pinNumber, a
 * placeholder new-entry item and device contacts picked later, along with which of them are
 * selected. loadTopCharge or reloadContacts has to run first, because the list starts null and
 * most other methods dereference it with !!. Some changes edit the list in place, while
 * addTopContact swaps in a new list, so an earlier reference can go stale. Methods built on
 * fromCallable act on subscription, and the others act at call time.
 */
package unnamed

import com.orm.SugarRecord
import io.reactivex.Observable
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.sina.R
import org.json.JSONException
import org.json.JSONObject

class TopChargeContacts {
    /**
     * Null until reloadContacts assigns a fresh ArrayList, and replaced again by each
     * addTopContact call, so its identity changes over time.
     */
    private var topChargeContacts: MutableList<TopChargeItem>? = null

    /**
     * Defers selectContact until subscription, then emits the live list it changed. If the list is
     * still null, the Observable fails with a NullPointerException.
     */
    fun selectContactObservable(item: DeviceContact): Observable<List<TopChargeItem>> {
        val cp: Observable<List<TopChargeItem>> = Observable.fromCallable {
            selectContact(item)
            topChargeContacts!!
        }
        return cp
    }

    /**
     * Selects the entry whose contactId matches the picked contact, and adds a new type-5 entry
     * when none matches. Either way, every other entry is deselected first.
     */
    private fun selectContact(contact: DeviceContact) {
        var found: TopChargeItem? = null
        for (t in topChargeContacts!!) {
            if (contact.contactId == t.contactId) {
                found = t
                break
            }
        }
        //new contact needs to added
        if (found == null) {
            val topChargeItem: TopChargeItem = TopChargeItem()
            topChargeItem.productId = ""
            topChargeItem.vendorId = ""
            topChargeItem.isAmazing = false
            topChargeItem.operator = ColorMapper.getOperatorName(1)
            topChargeItem.amount = 0
            topChargeItem.target = ""
            topChargeItem.contactId = contact.contactId
            topChargeItem.name = contact.name
            topChargeItem.photoUri =
                getContactPhotoUri(contact.contactId, MBankApplication.appContext)
            topChargeItem.type = 5
            topChargeItem.description = ""
            for (oldT in topChargeContacts!!) {
                oldT.isSelected = false
            }
            topChargeItem.isSelected = true
            // Inserts in place after the head entry, which after loadFromDatabase is the
            // placeholder. For example, [New, Own, X] becomes [New, Contact, Own, X], while an
            // empty list just gets the contact at index 0.
            topChargeContacts!!.add(if (topChargeContacts!!.isEmpty()) 0 else 1, topChargeItem)
        } else {
            for (oldT in topChargeContacts!!) {
                oldT.isSelected = false
            }
            found.isSelected = true
        }


    }

    /**
     * Prepends by copying into a new list and replacing the field, so the item lands at index 0. A
     * list reference handed out earlier won't see this or later changes. addAll at index 1 on the
     * one-item list is the same as appending.
     */
    private fun addTopContact(item: TopChargeItem) {
        val topChargeTemp: MutableList<TopChargeItem> = mutableListOf()
        topChargeTemp.add(item)
        topChargeTemp.addAll(1, topChargeContacts!!)
        topChargeContacts = topChargeTemp
    }

    /**
     * Prepends the type-4 placeholder, named from R.string.res_new and marked selected, without
     * deselecting the entries already present.
     */
    public fun addNewContactItem() {
        val newContactItem: TopChargeItem = TopChargeItem()
        newContactItem.productId = ""
        newContactItem.vendorId = ""
        newContactItem.isAmazing = false
        newContactItem.operator = ColorMapper.getOperatorName(1)
        newContactItem.amount = 0
        newContactItem.target = ""
        newContactItem.name = MBankApplication.appContext.getString(R.string.res_new)
        newContactItem.type = 4
        newContactItem.description = ""
        newContactItem.isSelected = true
        addTopContact(newContactItem)
    }

    /**
     * Prepends a type-3 entry for the stored pinNumber, with its operator derived from the
     * formatted number and isSelected taken from the argument.
     */
    private fun addOwnNumber(selected: Boolean) {
        val topChargeItem: TopChargeItem = TopChargeItem()
        val phoneNumber = SettingManager.getInstance().pinNumber
        topChargeItem.productId = ""
        topChargeItem.vendorId = ""
        topChargeItem.isAmazing = false
        topChargeItem.operator = ColorMapper.getOperatorName(
            ColorMapper.getOperatorNameByNumber(
                MoneyFormatter.formatNumber(
                    phoneNumber
                ), 1
            )
        )
        topChargeItem.amount = 0
        topChargeItem.target = phoneNumber
        // If this lookup yields null, the !! on contactId below throws a NullPointerException and
        // nothing is added.
        topChargeItem.contactId = findContactIdByNumber(phoneNumber, MBankApplication.appContext)
        topChargeItem.name = getContactNameByNumber(
            topChargeItem.phoneNumber,
            MBankApplication.appContext
        )
        topChargeItem.photoUri =
            getContactPhotoUri(topChargeItem.contactId!!, MBankApplication.appContext)
        topChargeItem.type = 3
        topChargeItem.description = ""
        topChargeItem.isSelected = selected
        addTopContact(topChargeItem)
    }

    /**
     * Does all its work synchronously when called; Observable.just only wraps the resulting list
     * reference.
     */
    public fun loadTopCharge(phoneNumber: String): Observable<List<TopChargeItem>> {
        // Must run before reloadContacts, so that the reload query already excludes this number's
        // rows.
        hideTopChargeTransactions(phoneNumber)
        reloadContacts()
        // Needed because addNewContactItem marks the placeholder selected during the reload, so
        // after this nothing is selected.
        deselectAll()


        return Observable.just(topChargeContacts)


    }

    /**
     * Marks every DONE row of TYPE_ID 2 or 7 targeting this number as hidden, and loadFromDatabase
     * skips such rows. Doubling single quotes keeps a quote inside the SQL literal, e.g. a'b
     * becomes 'a''b'.
     */
    private fun hideTopChargeTransactions(phoneNumber: String) {
        val stringQuery =
            "UPDATE \'TRANSACTION_HISTORY\' SET IS_HIDDEN_TOP_CHARGE ='true' where (TYPE_ID=2 OR TYPE_ID=7) AND STATUS=\'DONE\' AND TARGET IS NOT NULL AND TARGET <> ''  AND TARGET='" + phoneNumber.replace("'", "''") + "'"
        // findWithQuery serves only to execute the UPDATE; its returned list is ignored.
        SugarRecord.findWithQuery(TransactionHistory::class.java, stringQuery)
    }

    private fun deselectAll() {
        for (i in topChargeContacts!!.indices) {
            topChargeContacts!![i].isSelected = false
        }
    }

    /**
     * Deselects immediately on call, not on subscription, and then emits Unit.
     */
    fun deselectAllAsync(): Observable<Any> {
        deselectAll()
        return Observable.just(Unit)
    }

    /**
     * Appends up to five history-based entries to the current list, then may prepend the pinNumber
     * entry and prepends the placeholder. When the repository database is null or closed, nothing
     * is added, not even the placeholder.
     */
    fun loadFromDatabase() {
        val query: TransactionRepository =
            TransactionRepository.getInstance()
        val database = query.database
        if (database != null && database.isOpen) {
            // The table argument is a subquery holding the 30 newest visible DONE rows of type 2
            // or 7 with a non-empty target. The outer query groups these by TARGET, counts them as
            // C and keeps the five most frequent. For example, targets X four times, Y twice and Z
            // once yield X, Y, Z. AMOUNT, DATA and TITLE come from one row of each group, chosen
            // by SQLite.
            val values_cursor = database.query(
                "(" +
                        "SELECT * FROM TRANSACTION_HISTORY where (TYPE_ID=2 OR TYPE_ID=7) AND STATUS='DONE' AND TARGET IS NOT NULL AND TARGET <> '' AND (IS_HIDDEN_TOP_CHARGE IS NULL OR IS_HIDDEN_TOP_CHARGE !='true') ORDER BY DATE DESC" + " LIMIT 30" + ")",
                arrayOf<String>(
                    "AMOUNT",
                    "DATA",
                    "TARGET",
                    "TARGET_NAME",
                    "TITLE",
                    "TYPE_ID",
                    "COUNT(ID) AS " + "C"
                ),
                null,
                null, "TARGET",
                null,
                "C" + " DESC",
                5.toString()
            )
            // The finally block closes the cursor even if building an item throws.
            try {
            if (values_cursor.moveToFirst()) {
                do {
                    val target = values_cursor.getString(values_cursor.getColumnIndex("TARGET"))
                    val cId =
                        findContactIdByNumber(target, MBankApplication.appContext)

                    // A row is skipped when an existing entry has the same non-null contact id. A
                    // number with no contact id is never treated as a duplicate here.
                    var exist = false
                    for (t in topChargeContacts!!) {
                        if (t.contactId != null && t.contactId == cId) {
                            exist = true
                            break
                        }

                    }

                    if (!exist) {
                        val topChargeItem = TopChargeItem()
                        val data =
                            values_cursor.getString(values_cursor.getColumnIndex("DATA"))
                        // DATA holds the transaction JSON, and missing keys or unparsable JSON
                        // fall back to null or false in the companion getters.
                        topChargeItem.productId = getProductId(data)
                        topChargeItem.vendorId = getVendorId(data)
                        topChargeItem.isAmazing = isAmazing(data)
                        topChargeItem.operator = getOperator(data)
                        topChargeItem.amount =
                            values_cursor.getLong(values_cursor.getColumnIndex("AMOUNT"))
                        topChargeItem.target =
                            values_cursor.getString(values_cursor.getColumnIndex("TARGET"))
                        topChargeItem.contactId = cId
                        topChargeItem.name = getContactNameByNumber(
                            topChargeItem.phoneNumber,
                            MBankApplication.appContext
                        )
                        topChargeItem.photoUri = getContactPhotoUri(
                            findContactIdByNumber(
                                topChargeItem.phoneNumber,
                                MBankApplication.appContext
                            ), MBankApplication.appContext
                        )
                        val text: String
                        // TYPE_ID 2 maps to item type 1 and TYPE_ID 7 to type 2. The description
                        // is TITLE followed directly by the AMOUNT text and the ریال suffix, so
                        // TITLE Charge with AMOUNT 10000 gives Charge10000 ریال.
                        if (values_cursor.getInt(values_cursor.getColumnIndex("TYPE_ID")) == 2) {
                            topChargeItem.type = 1
                            text =
                                values_cursor.getString(values_cursor.getColumnIndex("TITLE")) + (""
                                        + values_cursor.getString(
                                    values_cursor.getColumnIndex("AMOUNT")
                                )) + " ریال"
                        } else if (values_cursor.getInt(values_cursor.getColumnIndex("TYPE_ID")) == 7) {
                            topChargeItem.type = 2
                            text =
                                values_cursor.getString(values_cursor.getColumnIndex("TITLE")) + (""
                                        + values_cursor.getString(
                                    values_cursor.getColumnIndex("AMOUNT")
                                )) + " ریال"
                        } else {
                            text = ""
                        }
                        topChargeItem.description = text
                        topChargeContacts!!.add(topChargeItem)
                    }
                } while (values_cursor.moveToNext())
            }
            // The pinNumber entry is added only while fewer than five entries exist and none
            // already carries that number. It goes to the front, and the placeholder is then
            // prepended ahead of it, e.g. [New, Own, X, Y, Z].
            if (topChargeContacts!!.size < 5 && !containsOwnNumber()) {
                addOwnNumber(false)
            }
            addNewContactItem()
            } finally {
            // Any exception from close is caught and discarded.
            try {
                values_cursor.close()
            } catch (ex: java.lang.Exception) {
                val st = "executeQuery: $ex"
            }
            }
        }
    }

    /**
     * Swaps in an empty list and repopulates it, then returns whatever reference is current, which
     * addTopContact has already replaced whenever the database was open.
     */
    public fun reloadContacts(): MutableList<TopChargeItem> {
        topChargeContacts = ArrayList()
        loadFromDatabase()

        return topChargeContacts!!
    }

    /**
     * On subscription, empties the list in place and then selects the contact. Since nothing can
     * match, the emitted list holds just that contact, selected, at index 0.
     */
    fun replaceAllWith(item: DeviceContact): Observable<List<TopChargeItem>> {
        val cp: Observable<List<TopChargeItem>> = Observable.fromCallable {
            topChargeContacts!!.clear()
            selectContact(item)
            topChargeContacts!!
        }
        return cp
    }

    /**
     * On subscription, deselects every other index and then selects the given position. An
     * out-of-range position fails the Observable with IndexOutOfBoundsException after the other
     * entries were already cleared. Emits Unit on success.
     */
    fun selectOnly(position: Int): Observable<Any> {
        val cp: Observable<Any> = Observable.fromCallable {
            for (i in topChargeContacts!!.indices) {
                if (i != position) {
                    topChargeContacts!![i].isSelected = false
                }
            }
            topChargeContacts!![position].isSelected = true
        }
        return cp
    }

    /**
     * On subscription, clears the list in place and prepends the pinNumber entry as selected, so
     * the emitted list holds exactly that one item. If addOwnNumber throws, the list stays empty.
     */
    fun resetTopCharge(): Observable<List<TopChargeItem>> {
        val cp: Observable<List<TopChargeItem>> = Observable.fromCallable {
            topChargeContacts!!.clear()
            addOwnNumber(true)
            topChargeContacts!!
        }
        return cp
    }

    companion object {

        /**
         * Returns two slots, the latest TYPE_ID 2 match first and the TYPE_ID 7 match second, each
         * null when nothing qualifies.
         */
        fun findTopChargeContacts(phoneNumber: String): MutableList<TopChargeItem?> {
            val topList: MutableList<TopChargeItem?> = ArrayList()
            topList.add(findTransactionContact(2, phoneNumber))
            topList.add(findTransactionContact(7, phoneNumber))
            return topList
        }

        /**
         * Reads at most one row, the newest for this type and target whose DATA text has a
         * non-empty product_id. The _ in LIKE demands at least one character after the opening
         * quote, and NOT LIKE rejects an empty value. Type and target are bound as arguments.
         */
        private fun findTransactionContact(operationType: Int, phoneNumber: String): TopChargeItem? {
            val query: TransactionRepository =
                TransactionRepository.getInstance()
            val database = query.database
            val topChargeItem = TopChargeItem()
            if (database != null && database.isOpen) {
                val values_cursor = database.query("TRANSACTION_HISTORY",
                    arrayOf<String>(
                        "AMOUNT",
                        "DATA",
                        "TARGET",
                        "TARGET_NAME",
                        "TITLE",
                        "TYPE_ID"
                    ),
                    "TYPE_ID=? AND TARGET=? AND DATA LIKE \'%product_id\":\"_%\' AND DATA NOT LIKE \'%product_id\":\"\"%\'",
                    arrayOf(operationType.toString(), phoneNumber),
                    null,
                    null, "DATE DESC",
                    1.toString()
                )
                if (values_cursor.moveToFirst()) {
                    do {
                        val data =
                            values_cursor.getString(values_cursor.getColumnIndex("DATA"))
                        // Fields are filled only when product_id parses. Otherwise the item keeps
                        // its initial values, and the amount check below decides the result.
                        if (getProductId(data) != null) {
                            topChargeItem.productId = getProductId(data)
                            topChargeItem.productId = getProductId(data)
                            topChargeItem.vendorId = getVendorId(data)
                            topChargeItem.isAmazing = isAmazing(data)
                            topChargeItem.operator = getOperator(data)
                            topChargeItem.internetTraffic = getInternetTraffic(data)
                            topChargeItem.operatorSimType = getOperatorSimType(data)
                            topChargeItem.amount =
                                values_cursor.getLong(values_cursor.getColumnIndex("AMOUNT"))
                            topChargeItem.target =
                                values_cursor.getString(values_cursor.getColumnIndex("TARGET"))
                            topChargeItem.name = getContactNameByNumber(
                                topChargeItem.phoneNumber,
                                MBankApplication.appContext
                            )
                            topChargeItem.photoUri = getContactPhotoUri(
                                findContactIdByNumber(
                                    topChargeItem.phoneNumber,
                                    MBankApplication.appContext
                                ), MBankApplication.appContext
                            )
                            val text: String
                            if (values_cursor.getInt(values_cursor.getColumnIndex("TYPE_ID")) == 2) {
                                topChargeItem.type = 1
                                text =
                                    values_cursor.getString(values_cursor.getColumnIndex("TITLE")) + (""
                                            + values_cursor.getString(
                                        values_cursor.getColumnIndex(
                                            "AMOUNT"
                                        )
                                    )) + " ریال"
                            } else if (values_cursor.getInt(values_cursor.getColumnIndex("TYPE_ID")) == 7) {
                                // Unlike type 2, the TYPE_ID 7 description here is TITLE alone,
                                // without the amount and suffix.
                                topChargeItem.type = 2
                                text =
                                    values_cursor.getString(values_cursor.getColumnIndex("TITLE"))
                            } else {
                                text = ""
                            }
                            topChargeItem.description = text
                        }
                    } while (values_cursor.moveToNext())
                }
                try {
                    values_cursor.close()
                } catch (ex: java.lang.Exception) {
                    val st = "executeQuery: $ex"
                }
            }
            // Any item whose amount is 0L, including a row storing AMOUNT 0, is reported as null.
            if (topChargeItem.amount == 0L) {
                return null
            }
            return topChargeItem
        }

        /**
         * Malformed JSON doesn't throw here. It prints the stack trace and yields an empty
         * JSONObject, so each getter then meets a missing key; for example, data abc makes
         * getProductId return null.
         */
        fun parseData(data: String): JSONObject {
            val topupJSONObject: JSONObject
            return try {
                topupJSONObject = JSONObject(data)
                topupJSONObject
            } catch (e: JSONException) {
                e.printStackTrace()
                JSONObject()
            }
        }

        /**
         * Each getter reparses DATA and maps a missing key to its fallback: an empty string here
         * and for the sim type, null for operator, product and vendor ids.
         */
        private fun getInternetTraffic(data: String): String {
            return try {
                val internetTraffic: String = parseData(data).getString("internet_traffic")
                internetTraffic
            } catch (e: JSONException) {
                e.printStackTrace()
                ""
            }
        }

        public fun getOperator(data: String): String? {
            return try {
                val operator: String = parseData(data).getString("Operator")
                operator
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        public fun getOperatorSimType(data: String): String {
            return try {
                val operatorType: String = parseData(data).getString("Operator_sim_type")
                operatorType
            } catch (e: JSONException) {
                e.printStackTrace()
                ""
            }
        }

        /**
         * org.json getString coerces non-string values, so a numeric product_id 12 comes back as
         * the string 12.
         */
        public fun getProductId(data: String): String? {
            return try {
                val product_id: String = parseData(data).getString("product_id")
                product_id
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        public fun getVendorId(data: String): String? {
            return try {
                val vendor_id: String = parseData(data).getString("vendor_id")
                vendor_id
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

        /**
         * getBoolean also accepts the strings true and false in any case. Any other value, or a
         * missing key, gives false.
         */
        private fun isAmazing(data: String): Boolean {
            return try {
                val is_amazing: Boolean = parseData(data).getBoolean("is_amazing")
                is_amazing
            } catch (e: JSONException) {
                e.printStackTrace()
                false
            }
        }
    }

    /**
     * Compares each entry's phoneNumber with the current pinNumber, and throws a
     * NullPointerException if the list has not been loaded yet.
     */
    public fun containsOwnNumber(): Boolean {
        for (item in topChargeContacts!!) {
            if (item.phoneNumber == SettingManager.getInstance().pinNumber) {
                return true
            }
        }

        return false


    }
}
