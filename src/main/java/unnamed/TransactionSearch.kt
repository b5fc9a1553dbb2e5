/*
 * Runs a filtered transaction search and turns the repository results into a flat list of
 * SearchItem rows, with month and day header rows inserted between them. An instance holds the
 * active selections, the free search text, an optional month range and a where clause built from
 * the selections, and it runs a first search synchronously when constructed. addSelection,
 * removeSelection and applyFilter change the selections and the shared filter maps in
 * TransactionTypeState, TransactionFilterAdapter and AccountFilterAdapter. They then rebuild the
 * where clause and return an Observable that repeats the query and rebuilds the rows when
 * subscribed. The companion RowBuilder keeps no state, and callers run buildRows before
 * insertDateHeaders.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import java.util.TimeZone
import io.reactivex.Observable
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.enums.HistoryType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.transaction.history.chips.SearchSelection
import com.lannedor.mbank.util.transaction.TransactionUtil

class TransactionSearch(year: Int?, month: Int?) {
    companion object RowBuilder {
        /**
         * Makes one SIMPLE_ROW item per history, in input order, and holds a reference to each
         * history rather than a copy. Empty input gives an empty list.
         */
        fun buildRows(transactionHistories: List<TransactionHistory>): ArrayList<SearchItem> {
            val rows = ArrayList<SearchItem>()

            for (i in 0 until transactionHistories.size) {
                val transaction = transactionHistories[i]
                val row = SearchItem()
                row.history = transaction
                row.type = HistoryType.SIMPLE_ROW
                rows.add(row)
            }

            // Every row built above is SIMPLE_ROW, so only the very last row of the whole list is
            // relabelled SIMPLE_ROW_END_OF_MONTH, not the last row of each month.
            if (rows.size > 0) {
                val lastRow: SearchItem = rows[rows.size - 1]
                if (lastRow.type == HistoryType.SIMPLE_ROW) {
                    lastRow.type = HistoryType.SIMPLE_ROW_END_OF_MONTH
                }
            }

            return rows
        }

        /**
         * Inserts header rows into the list in place, in front of history rows, and compares each
         * row only with the history row before it. Example: [A on Jan 5, B on Jan 5, C on Feb 1]
         * becomes [FIRST_MONTH_ROW, DAY_ROW, A, B, MONTH_ROW, DAY_ROW, C]. Unsorted input gets a
         * new header at each change. Rows without a history are skipped, so a list that already
         * has headers gains duplicate headers if it is passed in again.
         */
        fun insertDateHeaders(items: ArrayList<SearchItem>) {
            val today = CalendarDate().toMillis()
            // These start values don't match the first history row, so that row always gets a
            // month header and, in practice, a day header.
            var lastDayMillis = 1L
            var lastMonth = 0
            var lastYear = 0
            var firstRow = true
            var i = 0
            while (i < items.size) {
                val r = items[i]
                if (r.history != null) {
                    val h: TransactionHistory = r.history!!
                    // Adds the default zone's offset so that integer division groups rows by local
                    // calendar day. Example: date 1_700_000_000_000 with offset 3_600_000 gives
                    // 1_700_003_600_000, and dividing by 86_400_000 gives day index 19675.
                    val millis = h.date + TimeZone.getDefault().getOffset(h.date)
                    // 86400000 ms in a day
                    val dayMillis = millis / 86400000

                    val c = DateUtils.calendarOf(h.date)
                    // A month header is added when the year or month differs from the previous
                    // history row. Only the first one in the list is FIRST_MONTH_ROW, and it takes
                    // the date of the history that starts the month.
                    if (c.year() != lastYear || c.month() != lastMonth) {
                        val monthRow = SearchItem()
                        lastYear = c.year()
                        lastMonth = c.month()
                        if (!firstRow) {
                            monthRow.type = HistoryType.MONTH_ROW
                        } else {
                            monthRow.type = HistoryType.FIRST_MONTH_ROW
                            firstRow = false
                        }
                        monthRow.date = h.date
                        // Inserts the header before the current history and moves i forward one,
                        // so items[i] is still that history row.
                        items.add(i++, monthRow)
                    }

                    // A change of month also changes the day index, so the month header goes in
                    // first and the day header after it, both ahead of the history.
                    if (dayMillis != lastDayMillis) {
                        val dayRow = SearchItem()

                        // Rows whose day of week equals the entry HolidayDays.days[6] get the
                        // holiday variant of the day header.
                        if (c.dayOfWeek() == HolidayDays.days[6]) {
                            dayRow.type = HistoryType.DAY_ROW_HOLIDAY
                        } else {
                            dayRow.type = HistoryType.DAY_ROW
                        }
                        dayRow.date = h.date
                        items.add(i++, dayRow)
                        lastDayMillis = dayMillis
                    }
                }
                // Steps past the current row. The inserted headers were already skipped by the
                // increments above.
                i++
            }
        }
    }

    /**
     * Read once from the application context. A Category selection with exactly this name matches
     * transactions that have no category.
     */
    private val withoutCategoryTitle: String = MBankApplication.appContext.getString(R.string.without_category_title)

    /**
     * Active chips, which drive buildWhereClause. The pairs returned by the search methods hold
     * this same list object, so later changes are visible to whoever holds them.
     */
    private var selections = ArrayList<SearchSelection>()
    private var searchText = ""
    /**
     * Stay null unless the constructor gets both year and month. They then bound a one-month
     * range.
     */
    private var startTime: Long? = null
    private var endTime: Long? = null
    /**
     * Must be rebuilt after every change to selections, because the search callables read it when
     * they run.
     */
    private var whereClause = ""
    /**
     * Replaced with a new list on each search.
     */
    var rows: ArrayList<SearchItem>? = null

    /**
     * Month is handled as 1–12 here. Example: year 2023, month 12 gives a range from 2023-12-01 to
     * 2024-01-01, since month 12 rolls over to January of the next year. The first search then
     * runs right away on the constructing thread.
     */
    init {
        if (year != null && month != null) {
            val from = CalendarDate()
            from.setDate(year, month, 1)

            val to = CalendarDate()
            if (month < 12) {
                to.setDate(year, month + 1, 1)
            } else {
                to.setDate(year + 1, 1, 1)
            }

            startTime = DateUtils.toDayStartMillis(from)
            endTime = DateUtils.toDayStartMillis(to)
        }
        whereClause = buildWhereClause()
        val transactionHistories = TransactionRepository.getInstance()
            .searchTransactions(whereClause, searchText, startTime, endTime)
        rows = RowBuilder.buildRows(transactionHistories)
        RowBuilder.insertDateHeaders(rows!!)

    }


    /**
     * Removes every selection with the same name and type. If any was removed, it rebuilds the
     * where clause and clears the matching flag in the shared filter maps. A Transaction name must
     * parse as an Int, or toInt throws. Ids 1, 2 and 6 also clear the paired ids 11, 8 and 12. The
     * returned Observable repeats the search even when nothing was removed.
     */
    fun removeSelection(searchSelection: SearchSelection): Observable<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>> {
        val removed =
            selections.removeAll { item -> item.name == searchSelection.name && item.type == searchSelection.type }
        if (removed) {
            whereClause = buildWhereClause()
            if (searchSelection.type == SearchSelection.Type.Transaction) {
                when (searchSelection.name.toInt()) {
                    1 -> {
                        TransactionTypeState.typeMap?.put(11, false)
                    }
                    2 -> {
                        TransactionTypeState.typeMap?.put(8, false)
                    }
                    6 -> {
                        TransactionTypeState.typeMap?.put(12, false)
                    }
                }
                TransactionTypeState.typeMap?.put(searchSelection.name.toInt(), false)
            } else if (searchSelection.type == SearchSelection.Type.Category) {
                TransactionFilterAdapter.selections?.put(searchSelection.name, false)
            } else if (searchSelection.type == SearchSelection.Type.AccountDeposit) {
                AccountFilterAdapter.selectedCards?.let { map ->
                    map.keys.forEach { card ->
                        if (card.depositNumber == searchSelection.name) {
                            map.put(card, false)
                        }
                    }
                }

            } else if (searchSelection.type == SearchSelection.Type.AccountCard) {
                AccountFilterAdapter.selectedCards?.let { map ->
                    map.keys.forEach { card ->
                        if (card.pan == searchSelection.name) {
                            map.put(card, false)
                        }
                    }
                }
            }
        }

        // Copies searchText now. whereClause, startTime and endTime are read from the fields only
        // when the callable runs on subscription, on the subscribing thread.
        val searchText = searchText
        return Observable.fromCallable {
            val transactionHistories = TransactionRepository.getInstance()
                .searchTransactions(whereClause, searchText, startTime, endTime)
            rows = RowBuilder.buildRows(transactionHistories)
            RowBuilder.insertDateHeaders(rows!!)
            Pair(rows!!, selections)
        }.observeOn(Schedulers.trampoline())
    }


    /**
     * Runs applySelection first, so the where clause is already rebuilt before the search
     * Observable is created.
     */
    fun addSelection(searchSelection: SearchSelection): Observable<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>> {
        applySelection(searchSelection)
        val searchText = searchText
        return Observable.fromCallable {
            val transactionHistories = TransactionRepository.getInstance()
                .searchTransactions(whereClause, searchText, startTime, endTime)
            rows = RowBuilder.buildRows(transactionHistories)
            RowBuilder.insertDateHeaders(rows!!)
            Pair(rows!!, selections)
        }.observeOn(Schedulers.trampoline())
    }

    /**
     * Does nothing for a duplicate with the same name and type. Otherwise it adds the selection,
     * rebuilds the clause and sets its flag to true. For Transaction it sets only the selection's
     * own id, unlike removeSelection, which also clears the paired ids.
     */
    fun applySelection(searchSelection: SearchSelection) {
        val exists =
            selections.firstOrNull { item -> item.name == searchSelection.name && item.type == searchSelection.type }
        if (exists == null) {
            selections.add(searchSelection)
            whereClause = buildWhereClause()
            if (searchSelection.type == SearchSelection.Type.Transaction) {
                TransactionTypeState.typeMap?.put(
                    searchSelection.name.toInt(), true
                )
            } else if (searchSelection.type == SearchSelection.Type.Category) {
                TransactionFilterAdapter.selections?.put(searchSelection.name, true)
            } else if (searchSelection.type == SearchSelection.Type.AccountCard) {
                AccountFilterAdapter.selectedCards?.let { map ->
                    map.keys.forEach { card ->
                        if (card.pan == searchSelection.name) {
                            map.put(card, true)
                        }
                    }
                }
            } else if (searchSelection.type == SearchSelection.Type.AccountDeposit) {
                AccountFilterAdapter.selectedCards?.let { map ->
                    map.keys.forEach { card ->
                        if (card.depositNumber == searchSelection.name) {
                            map.put(card, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * mergeFilter does not rebuild the clause itself, so this call is needed before the search
     * runs.
     */
    fun applyFilter(filter: SelectionFilterState): Observable<Pair<ArrayList<SearchItem>, ArrayList<SearchSelection>>> {
        mergeFilter(filter)
        whereClause = buildWhereClause()
        val searchText = searchText
        return Observable.fromCallable {
            val transactionHistories = TransactionRepository.getInstance()
                .searchTransactions(whereClause, searchText, startTime, endTime)
            rows = RowBuilder.buildRows(transactionHistories)
            RowBuilder.insertDateHeaders(rows!!)
            Pair(rows!!, selections)
        }.observeOn(Schedulers.trampoline())
    }

    /**
     * Takes true entries in the filter maps as "add if missing" and false entries as "remove".
     * Duplicate checks use the per-type snapshots taken at the start, before any change. It does
     * not touch the shared flag maps. The Transaction check parses every existing Transaction name
     * with toInt.
     */
    fun mergeFilter(filter: SelectionFilterState) {
        val transactions = selections.filter { t -> t.type == SearchSelection.Type.Transaction }
        val categories = selections.filter { t -> t.type == SearchSelection.Type.Category }
        val accounts = selections.filter { t -> t.type == SearchSelection.Type.AccountCard }
        val deposit = selections.filter { t -> t.type == SearchSelection.Type.AccountDeposit }

        filter.typeMap.forEach {
            if (it.value) {
                if (transactions.firstOrNull { t -> t.name.toInt() == it.key } == null) {
                    val newSelection = SearchSelection()
                    newSelection.type = SearchSelection.Type.Transaction
                    newSelection.name = it.key.toString()
                    selections.add(newSelection)
                }
            } else {
                selections.removeAll { t -> t.type == SearchSelection.Type.Transaction && t.name == it.key.toString() }
            }
        }

        filter.categoryMap.forEach {
            if (it.value) {
                if (categories.firstOrNull { t -> t.name == it.key } == null) {
                    var newSelection: SearchSelection? = null
                    // A category is added only if TransactionFilterAdapter.categories has its
                    // key; unknown keys add nothing.
                    TransactionFilterAdapter.categories?.get(it.key)?.let { category ->
                        newSelection = SearchSelection()
                        newSelection!!.type = SearchSelection.Type.Category
                        newSelection!!.name = it.key
                        // Category chips carry a default drawable plus the category's image URL as
                        // fallback and image.
                        newSelection!!.extraId = R.drawable.category_default
                        newSelection!!.extraText = TransactionUtil.getCategoryImageUrl(category)
                    }
                    newSelection?.let {
                        this.selections.add(it)
                    }
                }
            } else {
                selections.removeAll { t -> t.type == SearchSelection.Type.Category && t.name == it.key }
            }
        }

        // This loop and the next both walk the same map. An entry with both a pan and a deposit
        // number yields both an AccountCard and an AccountDeposit selection. Entries with an empty
        // pan are not added here.
        filter.accountSelectionList.forEach {
            if (it.value) {
                if (!it.key.pan.isNullOrEmpty()) {
                    if (accounts.none { t -> t.name == it.key.pan }) {
                        val newSelection = SearchSelection()
                        newSelection.type = SearchSelection.Type.AccountCard
                        newSelection.name = it.key.pan.toString()
                        selections.add(newSelection)
                    }
                }
            } else {
                selections.removeAll { t -> t.type == SearchSelection.Type.AccountCard && t.name == it.key.pan }
            }
        }

        filter.accountSelectionList.forEach {
            if (it.value) {
                if (!it.key.depositNumber.isNullOrEmpty()) {
                    if (deposit.none { t -> t.name == it.key.depositNumber }) {
                        val newSelection = SearchSelection()
                        newSelection.type = SearchSelection.Type.AccountDeposit
                        newSelection.name = it.key.depositNumber.toString()
                        selections.add(newSelection)
                    }
                }
            } else {
                selections.removeAll { t -> t.type == SearchSelection.Type.AccountDeposit && t.name == it.key.depositNumber }
            }
        }
    }


    /**
     * The first pass ANDs together the Transaction, Category and Tag groups, and ORs each group's
     * items inside parentheses. Groups come in the order their types first appear in selections.
     * Example: Transaction 3 and 5 plus Category Food gives (TYPE_ID = 3 OR TYPE_ID = 5) AND (DATA
     * LIKE '%"category":"Food"%'). Names put in quotes have each ' doubled.
     */
    fun buildWhereClause(): String {
        val builder = StringBuilder()
        val accountBuilder = StringBuilder()
        val groupedSelection = selections.groupBy { it.type }
        groupedSelection.forEach {
            val selectionQuery = when (it.key) {
                SearchSelection.Type.Transaction -> {
                    it.value.joinToString(
                        prefix = "(",
                        separator = " OR ",
                        postfix = ")",
                        transform = { s ->
                            "TYPE_ID = ${s.name}"
                        })
                }
                SearchSelection.Type.Category -> {
                    it.value.joinToString(
                        prefix = "(",
                        separator = " OR ",
                        postfix = ")",
                        transform = { s ->
                            if (withoutCategoryTitle != s.name) {
                                "DATA LIKE '%\"category\":\"${s.name?.replace("'", "''")}\"%'"
                            } else {
                                "DATA LIKE '%\"category\":\"\"%' OR DATA NOT LIKE '%\"category\"%'"
                            }
                        })
                }
                SearchSelection.Type.Tag -> {
                    it.value.joinToString(
                        prefix = "(",
                        separator = " OR ",
                        postfix = ")",
                        transform = { s ->
                            "DATA LIKE '%\"tags\":\"[%${s.name?.replace("'", "''")}%]\"%'"
                        })
                }
                else -> ""
            }
            // Types handled by the other pass give an empty string here and add no separator.
            if (builder.isNotEmpty() && selectionQuery.isNotEmpty()) {
                builder.append(" AND ")
            }
            builder.append(selectionQuery)
        }
        // The second pass ORs the card and deposit groups, which both match on SOURCE_NUM.
        groupedSelection.forEach {
            val selectionQuery = when (it.key) {
                SearchSelection.Type.AccountCard -> {
                    it.value.joinToString(" OR ", "(", ")") { s ->
                        "SOURCE_NUM = '${s.name?.replace("'", "''")}'"
                    }
                }
                SearchSelection.Type.AccountDeposit -> {
                    it.value.joinToString(
                        prefix = "(",
                        separator = " OR ",
                        postfix = ")",
                        transform = { s ->
                            "SOURCE_NUM = '${s.name?.replace("'", "''")}'"
                        })
                }
                else -> ""
            }
            accountBuilder.apply {
                if (isNotEmpty() && selectionQuery.isNotEmpty()) {
                    append(" OR ")
                }
                append(selectionQuery)
            }
        }

        val topQuery = builder.toString()
        var accountTopQuery = accountBuilder.toString()
        // Kept equal to the account query so it can be copied with SOURCE_NUM changed to TARGET.
        var sourceQueryType = accountBuilder.toString()

        var t = topQuery
        var s = accountTopQuery
        // When any account is selected, the account part is widened to also match TARGET. Example:
        // card 1234 with a non-empty topQuery gives ((SOURCE_NUM = '1234') OR (TARGET = '1234')).
        if (s.isNotEmpty()) {
            if (topQuery.isEmpty()) {
                s = "($s OR ${sourceQueryType.replace("SOURCE_NUM", "TARGET")})"
            } else if (s.isNotEmpty() && t.contains("TYPE_ID = 10")) {
                val parts = t.split("TYPE_ID")
                if (parts != null && parts.size > 1) {
                }
            }
            s = "($s OR ${sourceQueryType.replace("SOURCE_NUM", "TARGET")})"
        }

        // Example: t (TYPE_ID = 3) and that account part combine into (TYPE_ID = 3) AND
        // (((SOURCE_NUM = '1234') OR (TARGET = '1234'))). With no selections the result is an
        // empty string.
        val whereClause = if (s.isNotEmpty() && t.isNotEmpty()) {
            "$t AND ($s)"
        } else if (s.isNotEmpty()) {
            "($s)"
        } else {
            t
        }
        // If the clause has an account part, contains TYPE_ID = 10 and not TYPE_ID = 11, and
        // topQuery has at most one TYPE_ID term (split gives at most 2 parts), every SOURCE_NUM
        // becomes TARGET. Example: type 10 plus card 1234 then matches that card only as TARGET.
        return if (whereClause.contains("SOURCE_NUM") && whereClause.contains("TYPE_ID = 10") && !whereClause.contains(
                "TYPE_ID = 11"
            )
        ) {
            val parts = topQuery.split("TYPE_ID")
            if (parts.size <= 2) {
                whereClause.replace("SOURCE_NUM", "TARGET")
            } else {
                whereClause
            }
        } else {
            whereClause
        }
    }

    /**
     * Stores the text for later searches. This method takes the where clause at call time and
     * emits only the rows.
     */
    fun searchByText(searchText: String): Observable<ArrayList<SearchItem>> {
        this.searchText = searchText
        val whereClause = whereClause
        return Observable.fromCallable {
            val transactionHistories = TransactionRepository.getInstance()
                .searchTransactions(whereClause, searchText, startTime, endTime)

            rows = RowBuilder.buildRows(transactionHistories)
            RowBuilder.insertDateHeaders(rows!!)
            rows!!
        }.observeOn(Schedulers.trampoline())
    }
}
