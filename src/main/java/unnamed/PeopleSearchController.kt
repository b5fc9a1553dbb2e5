/*
 * Holds the people list for a money-transfer screen, narrows it for search input, and turns a
 * picked row or account entity into AccountSearchParams. The constructor fills basePeopleList from
 * TransactionRepository according to the bundle's transfer type and PEOPLE_ID. resultPeopleList
 * starts as a copy of it, usually behind a new-person row. filterPeopleAsync and searchPeopleAsync
 * refill resultPeopleList in place from basePeopleList. The selection methods change the selected
 * flags on both lists and fill selectedEntities. Every async method except selectItemAsync does
 * its work only when its Observable is subscribed.
 */
package unnamed

import io.reactivex.Observable
import android.os.Bundle
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.MoneyTransferType
import com.lannedor.mbank.sina.R
import java.util.Locale

/**
 * Controller for searching and filtering people/contacts.
 * Manages people lists, search filters, selections, and entity selection logic.
 */
class PeopleSearchController(private var arguments: Bundle?) {

    private lateinit var allPeopleList: List<PeopleItem>
    /**
     * Source list that every search and filter reads from; it is set during construction and not
     * reassigned afterwards.
     */
    private lateinit var basePeopleList: List<PeopleItem>
    /**
     * List handed out for display; search, filter and refresh clear and refill this same instance
     * rather than replacing it. Rows other than those inserted at the front are the same
     * PeopleItem objects as in basePeopleList, so a flag changed on one shows in the other.
     */
    lateinit var resultPeopleList: ArrayList<PeopleItem>
        private set
    /**
     * Account entities of the chosen person. findEntityPosition rebuilds this list; the
     * copied-number path, the new-number path and clearSelectionsAsync empty it. Each
     * AccountSearchParams built here receives it as items.
     */
    private val selectedEntities = ArrayList<PeopleSelection>()
    /**
     * Read only by prependSelectedPerson; while it is null, no extra row is put in front of the
     * results.
     */
    private var selection: WatchClipboardResult? = null
    /**
     * Decides which entity types addEntityIfMatches keeps. It starts as TRANSFER and is
     * overwritten from the bundle's Money_Transfer_Type inside findEntityPosition.
     */
    private var transferType: String? = MoneyTransferType.TRANSFER.name

    /**
     * Picks the starting lists from the bundle. LOAN with PEOPLE_ID shows only that person, and
     * LOAN without it shows five suggestions behind a new-person row. TRANSFER, or a bundle
     * without a type, goes through loadPeopleFromBundle.
     */
    init {
        val bundle = arguments
        if (bundle != null && bundle.containsKey("Money_Transfer_Type")) {
            val transferTypeStr = bundle.getString("Money_Transfer_Type")
            if (transferTypeStr == MoneyTransferType.LOAN.name) {
                if (bundle.containsKey("PEOPLE_ID")) {
                    val peopleId = bundle.getLong("PEOPLE_ID")
                    basePeopleList = mutableListOf(
                        TransactionRepository.getInstance().getPeopleItem(peopleId)
                    )
                    // There is no new-person row here: with a fixed person the list holds only
                    // that one item.
                    resultPeopleList = ArrayList(basePeopleList.size)
                    resultPeopleList.addAll(basePeopleList)
                } else {
                    basePeopleList = TransactionRepository.getInstance().getPeopleSuggestions(5)
                    resultPeopleList = ArrayList(basePeopleList.size + 1)
                    resultPeopleList.addAll(basePeopleList)
                    // The new-person row goes to index 0, flagged true, so the result list is one
                    // longer than the base list.
                    resultPeopleList.add(0, PeopleItem(createNewPeople(), true))
                }
            } else if (transferTypeStr == MoneyTransferType.TRANSFER.name) {
                loadPeopleFromBundle(arguments)
            }
        } else {
            loadPeopleFromBundle(arguments)
        }
    }

    /**
     * Matches on account numbers only, through numberMatchesQuery, and uses the query as given,
     * without trimming or lowercasing. A non-empty query yields the new-person row followed by the
     * matching base items. A null or empty query restores the full list through refreshResults and
     * leaves name and number null.
     */
    fun filterPeopleAsync(query: String?): Observable<SearchState> {
        return Observable.fromCallable {
            var normalizedQuery: String? = null
            var cleanedQuery: String? = null

            if (query != null && query.isNotEmpty()) {
                val clearedQuery = DigitNormalizer.getInstance().clearTextForSearch(query)
                cleanedQuery = query
                normalizedQuery = clearedQuery

                val filteredList = ArrayList<PeopleItem>()
                filteredList.clear()

                for (peopleItem in basePeopleList) {
                    if (numberMatchesQuery(peopleItem, query, clearedQuery)) {
                        filteredList.add(peopleItem)
                    }
                }

                resultPeopleList.clear()
                resultPeopleList.addAll(filteredList)
                resultPeopleList.add(0, PeopleItem(createNewPeople(), true))
            } else {
                refreshResults()
            }

            val searchState = SearchState().apply {
                items = resultPeopleList
                name = cleanedQuery
                number = normalizedQuery
                // True only when filtering dropped at least one base item. With 10 base items and
                // 3 matches the result holds 4 rows, and 4 <= 10 gives true. After refreshResults
                // it holds at least 11 rows, which gives false.
                isEnable = resultPeopleList.size <= basePeopleList.size
            }
            searchState
        }
    }

    /**
     * Matches the trimmed, lowercased query against names, stored accounts, and each entity's
     * title and number through matchesPerson. Unlike filterPeopleAsync, it shows the matches
     * without a new-person row in front.
     */
    fun searchPeopleAsync(query: CharSequence?): Observable<SearchState> {
        return Observable.fromCallable {
            var originalQuery: String? = null
            var clearedQuery: String? = null

            if (query != null) {
                // The trim drops every leading and trailing char up to and including the space, so
                // tabs and control characters go too. Lowercasing uses the device locale.
                val queryLowercase = query.toString().trim { it <= ' ' }.lowercase(Locale.getDefault())

                if (queryLowercase.isEmpty()) {
                    refreshResults()
                } else {
                    val cleared = DigitNormalizer.getInstance().clearTextForSearch(queryLowercase)
                    clearedQuery = cleared

                    val filteredList = ArrayList<PeopleItem>()
                    filteredList.clear()

                    for (peopleItem in basePeopleList) {
                        if (matchesPerson(peopleItem, queryLowercase, cleared)) {
                            filteredList.add(peopleItem)
                        }
                    }

                    resultPeopleList.clear()
                    resultPeopleList.addAll(filteredList)
                }
                // Set even when the query trims to nothing, so name is non-null whenever query was
                // non-null.
                originalQuery = queryLowercase
            } else {
                refreshResults()
            }

            val searchState = SearchState().apply {
                items = resultPeopleList
                name = originalQuery
                number = clearedQuery
                // On the filtering path this always holds, because the matches are a subset of
                // basePeopleList. After refreshResults the new-person row makes it false.
                isEnable = resultPeopleList.size <= basePeopleList.size
            }
            searchState
        }
    }

    /**
     * Observable.just takes a value that is already built, so buildSelection runs and changes the
     * selection flags at call time, not on subscription. position indexes resultPeopleList as it
     * is currently shown.
     */
    fun selectItemAsync(position: Int, query: String): Observable<AccountSearchParams> {
        return Observable.just(buildSelection(position, true, query))
    }

    /**
     * Reports one specific account entity: marks its owner selected and returns that entity's
     * number and type. selectedEntities is left as the last findEntityPosition or clear left it.
     */
    fun selectEntityAsync(entity: PeopleEntities): Observable<AccountSearchParams> {
        return Observable.fromCallable {
            val peopleId = entity.peopleId
            val accountNumber = entity.number
            val accountType = entity.getType()
            markSelectedPerson(peopleId)

            val params = AccountSearchParams().apply {
                query = accountNumber
                accountId = peopleId
                this.accountType = accountType
                enabled = true
                items = selectedEntities
            }
            params
        }
    }

    /**
     * Resets the selection to the new-person row. Any row whose id is NEW_NUMBER_ID becomes
     * selected, all other rows become unselected, and the entity list is emptied.
     */
    fun clearSelectionsAsync(): Observable<Any> {
        return Observable.fromCallable {
            // Only the first two result rows are visited, because rows are inserted only at the
            // front (the new-person row and the prepended selection). The remaining rows are base
            // items, which the next loop covers.
            for (i in 0..1) {
                if (resultPeopleList.size > i) {
                    resultPeopleList[i].selected = (resultPeopleList[i].people.id != null && resultPeopleList[i].people.id == People.NEW_NUMBER_ID.toLong())
                }
            }

            for (peopleItem in basePeopleList) {
                peopleItem.selected = (peopleItem.people.id != null && peopleItem.people.id == People.NEW_NUMBER_ID.toLong())
            }

            selectedEntities.clear()
            Unit
        }
    }

    /**
     * Marks the row at position selected, then branches on contactId. A copied number is
     * classified by its text, the new-number row carries only its id, and any other person gets an
     * account entity picked through findEntityPosition. The selected argument becomes enabled.
     */
    private fun buildSelection(position: Int, selected: Boolean, query: String): AccountSearchParams {
        var entity: PeopleEntities? = null
        val selectedPeople = resultPeopleList[position]
        val people = selectedPeople.people
        val peopleId = people.id

        // Unselect all base items first; the chosen row may be the new-person row, which is not in
        // basePeopleList.
        for (peopleItem in basePeopleList) {
            peopleItem.selected = false
        }
        // Must be set before findEntityPosition runs, because that method returns an empty entity
        // list for an unselected item.
        selectedPeople.selected = true

        val params: AccountSearchParams = if (people.contactId == People.COPIED_NUMBER_ID.toLong()) {
            selectedEntities.clear()
            var accountNumber = people.accounts
            // Text starting with IR is IBAN. Four groups of digits separated by dots or dashes,
            // such as 12-345-123456-1, are DEPOSIT. Anything else is treated as a card with its
            // spaces removed, so 1234 5678 becomes 12345678.
            val accountType = when {
                accountNumber!!.startsWith("IR") -> AccountType.IBAN
                Regex("[0-9]{1,4}[-.][0-9]{1,3}[-.][0-9]{5,8}[-.][0-9]{1,3}").matches(accountNumber!!) -> AccountType.DEPOSIT
                else -> {
                    accountNumber = accountNumber.replace(" ", "")
                    AccountType.CARD_SHETAB
                }
            }

            markSelectedPerson(peopleId)
            val searchParams = AccountSearchParams().apply {
                this.query = accountNumber
                this.accountId = peopleId
                this.accountType = accountType
                enabled = selected
                items = selectedEntities
            }
            searchParams
        } else if (people.contactId == People.NEW_NUMBER_ID.toLong()) {
            selectedEntities.clear()
            markSelectedPerson(peopleId)

            val searchParams = AccountSearchParams().apply {
                accountId = peopleId
                enabled = selected
                items = selectedEntities
            }
            searchParams
        } else {
            // findEntityPosition clears and refills selectedEntities for this person, so the
            // lookups below read the fresh list.
            val entityPosition = findEntityPosition(selectedPeople, query)
            // entityPosition indexes selectedEntities. If it is past the end of
            // selectedEntities, fall back to the first entry, or null when none was kept.
            entity = if (selectedEntities.size > 0 && selectedEntities.size > entityPosition) {
                selectedEntities[entityPosition].entity
            } else {
                selectedEntities.firstOrNull()?.entity
            }

            if (entity != null) {
                val accountNumber = entity.number
                val accountType = entity.getType()
                markSelectedPerson(peopleId)

                val searchParams = AccountSearchParams().apply {
                    this.query = accountNumber
                    this.accountId = peopleId
                    this.accountType = accountType
                    enabled = selected
                    items = selectedEntities
                }
                searchParams
            } else {
                // With no usable entity, only the person id is reported. markSelectedPerson is
                // skipped, so the flags stay as they were set before the branch.
                val searchParams = AccountSearchParams().apply {
                    accountId = peopleId
                    enabled = selected
                    items = selectedEntities
                }
                searchParams
            }
        }
        return params
    }

    /**
     * Rebuilds selectedEntities for the item and returns the selectedEntities index that receives
     * the first match's flag. Returns 0 when the query is empty or nothing matches.
     */
    private fun findEntityPosition(peopleItem: PeopleItem, query: String): Int {
        var selectedIndex = 0
        selectedEntities.clear()

        // An unselected item leaves selectedEntities empty and returns 0.
        if (peopleItem.selected) {
            val peopleEntitiesWithHistory = TransactionRepository.getInstance().getPeopleEntitiesWithHistory(peopleItem.people)
            val size = peopleEntitiesWithHistory.size
            var found = false
            var index = 0
            // Carried over to the next entity when the current one is not added
            var isSelected = true

            while (index < size) {
                // Only the first entity whose number matches is flagged. Once a match is found,
                // isSelected is no longer recomputed; it resets to false only after an entity is
                // added.
                if (query.isNotEmpty() && !found) {
                    val entityNumber = peopleEntitiesWithHistory[index].number
                    val queryNumber = entityNumber != null &&
                            textMatchesQuery(entityNumber, query, DigitNormalizer.getInstance().clearTextForSearch(query))
                    isSelected = queryNumber
                    if (queryNumber) {
                        // The current size is the index the entity will get if it is added.
                        // Example under TRANSFER with entities phone, card A and card B, where
                        // only B matches: phone is skipped, A lands at index 0 unflagged, and B is
                        // found while the size is 1. B then lands at index 1 flagged, and 1 is
                        // returned.
                        selectedIndex = selectedEntities.size
                        found = true
                    }
                }

                // With a bundle, addEntityIfMatches filters by transferType, which is refreshed
                // from the bundle when the bundle has the key. Without a bundle, every type except
                // phone and loan numbers is kept.
                val bundle = arguments
                if (bundle != null) {
                    if (bundle.containsKey("Money_Transfer_Type")) {
                        transferType = bundle.getString("Money_Transfer_Type")
                        if (!addEntityIfMatches(peopleEntitiesWithHistory[index], isSelected)) {
                            index++
                            continue
                        }
                    } else if (!addEntityIfMatches(peopleEntitiesWithHistory[index], isSelected)) {
                        index++
                        continue
                    }
                } else {
                    if (peopleEntitiesWithHistory[index].getType() == AccountType.PHONE_NUMBER ||
                        peopleEntitiesWithHistory[index].getType() == AccountType.LOAN_NUMBER
                    ) {
                        index++
                        continue
                    }
                    selectedEntities.add(PeopleSelection(peopleEntitiesWithHistory[index], isSelected))
                }
                isSelected = false
                index++
            }
        }
        return selectedIndex
    }

    /**
     * Under TRANSFER it keeps every type except PHONE_NUMBER and LOAN_NUMBER, and under LOAN only
     * LOAN_NUMBER. Any other transferType, or null, keeps nothing. The return value tells
     * findEntityPosition whether the entity was appended.
     */
    private fun addEntityIfMatches(entity: PeopleEntities, isSelected: Boolean): Boolean {
        val added: Boolean
        if (transferType == MoneyTransferType.TRANSFER.name) {
            if (entity.getType() != AccountType.PHONE_NUMBER) {
                if (entity.getType() != AccountType.LOAN_NUMBER) {
                    selectedEntities.add(PeopleSelection(entity, isSelected))
                    added = true
                    return added
                }
                added = false
                return added
            }
            added = false
            return added
        } else {
            if (transferType.equals(MoneyTransferType.LOAN.name, ignoreCase = false) && entity.getType() == AccountType.LOAN_NUMBER) {
                selectedEntities.add(PeopleSelection(entity, isSelected))
                added = true
                return added
            }
            added = false
            return added
        }
    }

    /**
     * Same layout as the LOAN branch of init, except that suggestions are limited to one and
     * fetched twice, once for allPeopleList and once for basePeopleList.
     */
    private fun loadPeopleFromBundle(bundle: Bundle?) {
        if (bundle != null && bundle.containsKey("PEOPLE_ID")) {
            val peopleId = bundle.getLong("PEOPLE_ID")
            basePeopleList = mutableListOf(
                TransactionRepository.getInstance().getPeopleItem(peopleId)
            )
            resultPeopleList = ArrayList(basePeopleList.size)
            resultPeopleList.addAll(basePeopleList)
        } else {
            allPeopleList = TransactionRepository.getInstance().getPeopleSuggestions(1)
            basePeopleList = TransactionRepository.getInstance().getPeopleSuggestions(1)
            resultPeopleList = ArrayList(basePeopleList.size + 1)
            resultPeopleList.addAll(basePeopleList)
            resultPeopleList.add(0, PeopleItem(createNewPeople(), true))
        }
    }

    /**
     * Builds a fresh placeholder on each call. Both contactId and id are NEW_NUMBER_ID, so
     * buildSelection recognizes it by contactId and the selection loops recognize it by id.
     */
    private fun createNewPeople(): People {
        val people = People(
            MBankApplication.appContext.getString(R.string.res_new),
            "EMPTY PATH",
            People.NEW_NUMBER_ID
        )
        people.setId(People.NEW_NUMBER_ID.toLong())
        return people
    }

    /**
     * Selects exactly the rows whose id equals peopleId and unselects the rest, across the first
     * two result rows and all base items; a null id never matches.
     */
    private fun markSelectedPerson(peopleId: Long) {
        for (i in 0..1) {
            if (resultPeopleList.size > i) {
                resultPeopleList[i].selected = resultPeopleList[i].people.id != null && resultPeopleList[i].people.id == peopleId
            }
        }

        for (peopleItem in basePeopleList) {
            peopleItem.selected = peopleItem.people.id != null && peopleItem.people.id == peopleId
        }
    }

    /**
     * Checks the name, then the stored accounts, then each entity's title and number, and stops at
     * the first hit. Only the name is lowercased before comparison. Each call queries
     * TransactionRepository, so a search queries it once per base item.
     */
    private fun matchesPerson(peopleItem: PeopleItem, query: String, clearedQuery: String): Boolean {
        val people = peopleItem.people

        val name = people.name?.lowercase(Locale.getDefault())
        if (name != null && textMatchesQuery(name, query, clearedQuery)) {
            return true
        }

        val accounts = people.accounts
        if (accounts != null && textMatchesQuery(accounts, query, clearedQuery)) {
            return true
        }

        val peopleEntities = TransactionRepository.getInstance().getPeopleEntitiesWithHistory(people)
        for (entity in peopleEntities) {
            if (entity != null) {
                val number = entity.title
                if (number != null && textMatchesQuery(number, query, clearedQuery)) {
                    return true
                }
            }

            if (entity != null) {
                val entityNumber = entity.number
                if (entityNumber != null && textMatchesQuery(entityNumber, query, clearedQuery)) {
                    return true
                }
            }
        }

        return false
    }

    /**
     * Looks only at entity numbers, skipping null entities and null numbers; names and titles play
     * no part.
     */
    private fun numberMatchesQuery(peopleItem: PeopleItem, query: String, clearedQuery: String): Boolean {
        val people = peopleItem.people
        val peopleEntities = TransactionRepository.getInstance().getPeopleEntitiesWithHistory(people)

        for (entity in peopleEntities) {
            if (entity != null && entity.number != null && textMatchesQuery(entity.number!!, query, clearedQuery)) {
                return true
            }
        }
        return false
    }

    /**
     * Tries a plain substring match with the query and with its cleared form first. Otherwise it
     * runs the text through normalizeDigits and then clearTextForSearch, runs the cleared query
     * through normalizeDigits, and checks whether the first contains the second.
     */
    private fun textMatchesQuery(text: String, query: String, clearedQuery: String): Boolean {
        if (text.contains(query) || text.contains(clearedQuery)) {
            return true
        }

        val clearedText = DigitNormalizer.getInstance().clearTextForSearch(DigitNormalizer.getInstance().normalizeDigits(text))
        val normalizedQuery = DigitNormalizer.getInstance().normalizeDigits(clearedQuery)
        return clearedText.contains(normalizedQuery)
    }

    /**
     * Puts the remembered person at index 0, ahead of the new-person row, unflagged.
     */
    private fun prependSelectedPerson() {
        if (selection != null && selection!!.people != null) {
            resultPeopleList.add(0, PeopleItem(selection!!.people!!, false))
        }
    }

    /**
     * Restores the unfiltered view: the new-person row plus all base items. The new-person row is
     * flagged only when no base item is selected, so an earlier selection stays marked instead of
     * the new row.
     */
    private fun refreshResults() {
        resultPeopleList.clear()
        resultPeopleList.addAll(basePeopleList)

        val hasSelected = basePeopleList.any { it.selected }
        resultPeopleList.add(0, PeopleItem(createNewPeople(), !hasSelected))
        prependSelectedPerson()
    }
}
