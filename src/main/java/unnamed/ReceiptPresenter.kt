/*
 * Drives the receipt screen for one stored transaction. bindIntents turns each view intent into a
 * UiEvent and merges them with events pushed into stateRelay. It folds them on the main thread
 * through viewStateReducer, starting from a state built from the screen arguments. For most edits,
 * the reducer copies the previous TransactionDetails into a new builder, re-reads the
 * TransactionHistory row and saves its change through SugarRecord. The two save helpers link the
 * transaction to a person and store a PeopleEntities record for one of its accounts, only when no
 * entity with that number exists yet.
 */
package unnamed

import com.hannesdorfmann.mosby3.mvi.MviBasePresenter
import com.orm.SugarRecord
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.Observable
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import com.lannedor.mbank.MBankApplication
import com.lannedor.mbank.databaseModel.People
import com.lannedor.mbank.databaseModel.PeopleEntities
import com.lannedor.mbank.databaseModel.TransactionHistory
import com.lannedor.mbank.enums.AccountType
import com.lannedor.mbank.enums.TransactionStatus
import com.lannedor.mbank.network.request.EnrichType
import com.lannedor.mbank.sina.R
import com.lannedor.mbank.util.transaction.TransactionUtil

/**
 * Receipt screen presenter. Every input stream is merged, folded into one TransactionDetails by
 * viewStateReducer, and each distinct state is passed to TransferViewModel2::setCallback.
 */
class ReceiptPresenter(val feedLoader: CategoryTagLoader,
                       val arguments: Bundle?) : MviBasePresenter<TransferViewModel2, TransactionDetails>() {
    /**
     * Handed to requestStatus and cancelAchTransfer and also merged as an intent source, so any
     * event placed on it reaches the reducer. As a BehaviorSubject it replays its latest event to
     * each new subscriber.
     */
    val stateRelay = BehaviorSubject.create<UiEvent>()

    /**
     * Builds the single UiEvent stream from every view observable and subscribes its reduced
     * states to the view through subscribeViewState.
     */
    public override fun bindIntents() {
        // intent { stateRelay } does not read the view; it only wraps the subject so relay events
        // join the same merge as view intents.
        val events = intent { stateRelay }.subscribeOn(Schedulers.computation())

        // Streams that call feedLoader are subscribed on Schedulers.io(). Streams that only map a value
        // use Schedulers.computation().
        val transfer = intent { it.observeShare() }
                .flatMap { feedLoader.requestStatus(it.first, it.second, stateRelay).map(ToSyncedAction).subscribeOn(Schedulers.io()) }

        // Each cancel request starts its own cancelAchTransfer call, and flatMap lets earlier
        // calls keep running. The response becomes UiEvent.Done, which has no reducer branch, so
        // the else branch returns the previous state unchanged.
        val cancel = intent { it.observeCancelRequest() }
                .flatMap { feedLoader.cancelAchTransfer(it, stateRelay).map(ToCancelAchAction).subscribeOn(Schedulers.io()) }

        // Every pause emission becomes Retry, whose branch re-reads the history and may call
        // syncTransactionChanges.
        val retry = intent { it.observePause() }.map(ToCheckedAction).subscribeOn(Schedulers.computation())
        // A back press becomes Refresh, whose branch can open description as a URL and pop the
        // back stack.
        val refresh = intent { it.observeBackPressed() }.map(ToLoadingAction).subscribeOn(Schedulers.computation())
        // Maps to Cancel, which sets forceRefresh for that one state only, since forceRefresh is
        // not copied forward.
        val forceRefresh = intent { it.observeOnBack() }.map(ToShowAction).subscribeOn(Schedulers.computation())
        // Success and Toggle (below) carry a Boolean the reducer never reads; they only rebuild
        // the copied state.
        val success = intent { it.observeTerminalEdit() }.map(ToOpenedAction).subscribeOn(Schedulers.computation())
        // Every note text emission becomes ShowNote and is saved to the row, even when the text is
        // unchanged.
        val note = intent { it.observeNoteText() }.map(ToNoteAction).subscribeOn(Schedulers.computation())
        val toggle = intent { it.observePermission() }.map(ToZeroAction).subscribeOn(Schedulers.computation())
        // Terminal text becomes SelectTerminal; the row is written only when the text differs from
        // terminalName.
        val terminal = intent { it.observeTerminalText() }.map(ToCategoryAction2).subscribeOn(Schedulers.computation())
        // Tag text becomes ShowTag, which the reducer puts into footer.
        val tag = intent { it.observeTagsText() }.map(ToTagAction).subscribeOn(Schedulers.computation())

        // onErrorReturn sits inside the flatMap, so a failed loadTags call emits Reset and ends
        // only that call. The outer intent stream keeps running, and Reset falls through to the
        // reducer's else branch.
        val tags = intent { it.observeTransaction() }
                .flatMap { feedLoader.loadTags(it).map(ToTagChipsAction).onErrorReturn(ToErrorAction2).subscribeOn(Schedulers.io()) }

        // The Pair's first value is the selected flag and its second is the chip, as ToTagsAction
        // unpacks them.
        val toggleTag = intent { it.observeTagChange() }.map(ToTagsAction).subscribeOn(Schedulers.computation())
        val category = intent { it.observeCategory() }.map(ToItemAction2).subscribeOn(Schedulers.computation())
        // Position lookups go through feedLoader.getCategoryAt but are subscribed on
        // Schedulers.computation(). The Category found becomes the same SelectCategory event as a
        // direct pick.
        val categoryAt = intent { it.observeCategoryPosition() }
                .flatMap { feedLoader.getCategoryAt(it).map(ToItemAction).subscribeOn(Schedulers.computation()) }
        // A name from observeNote becomes ShowName; a name equal to the stored category changes
        // nothing.
        val categoryName = intent { it.observeNote() }.map(ToCategoryAction).subscribeOn(Schedulers.computation())
        // Each emission becomes ClearInput, which clears category and categoryImageId when either
        // is set.
        val clearCategory = intent { it.observeAddPerson() }.map(ToEnrichAction).subscribeOn(Schedulers.computation())

        // amount <= 0 is passed as the first flag to both loaders; for example, amount 0 gives
        // true and amount 150 gives false. startWith subscribes loadRecentCategories first, so its
        // list reaches ShowCategories before the full list. An error in either loader ends this
        // call with Reset.
        val categories = intent { it.observeRefresh() }
            .flatMap { feedLoader.loadCategories(it.amount <= 0, it.terminalId, it.psp).startWith(feedLoader.loadRecentCategories(it.amount <= 0, it.terminalId, it.psp)).map(ToTransactionsAction).onErrorReturn(ToErrorAction).subscribeOn(Schedulers.io()) }

        // The Int becomes level, which Refresh later passes to openUrlAndFinish as the activity
        // result code.
        val level = intent { it.observePaymentStatus() }.map(ToIntegerAction).subscribeOn(Schedulers.computation())
        val person = intent { it.observePerson() }.map(ToPeopleSelectedAction).subscribeOn(Schedulers.computation())
        // The Long becomes SetTime, and savePeopleForTransaction uses it as the id of the People
        // row to link.
        val people = intent { it.observeContactId() }.map(ToPeopleAction).subscribeOn(Schedulers.computation())
        // Maps to Dismiss, which sets showDetails. Retry then reloads the row by its id and no
        // longer syncs.
        val dismiss = intent { it.observeLoading() }.map(ToFavoriteAction).subscribeOn(Schedulers.computation())
        val footer = intent { it.observeBackNavigation() }.map(ToVisibilityAction).subscribeOn(Schedulers.computation())
        val badge = intent { it.observeProgress() }.map(ToVisibilityAction2).subscribeOn(Schedulers.computation())
        // Sets secure and billCode for the next state. billCode and secure are not copied, so any
        // later event drops them, and Retry turns secure off explicitly.
        val billCode = intent { it.observeBillIdPair() }.map(ToPairAction).subscribeOn(Schedulers.computation())

        // The nesting only groups the arguments. Every stream is merged exactly once, and events
        // keep no order across sources. Everything after observeOn(AndroidSchedulers.mainThread()), including the
        // reducer's database writes, runs there.
        val updates = Observable.merge<UiEvent>(
                Observable.merge<UiEvent>(
                        Observable.merge<UiEvent>(transfer, events, cancel, footer),
                        Observable.merge<UiEvent>(retry, refresh, clearCategory, badge),
                        Observable.merge<UiEvent>(success, note, toggle, terminal),
                        Observable.merge<UiEvent>(tag, tags, toggleTag, categories)
                ),
                Observable.merge<UiEvent>(
                        Observable.merge<UiEvent>(category, categoryAt, categoryName, level),
                        Observable.merge<UiEvent>(person, people, dismiss, forceRefresh),
                        billCode
                )
        ).observeOn(AndroidSchedulers.mainThread())

        // Seed state for scan. With null arguments, this block sets no values on the builder.
        val originUi = TransactionDetails.Builder().apply {
            arguments?.apply {
                // A missing Id key falls back to 0L. When findById finds no row, history stays
                // null, and the ?. calls skip the unread update.
                val id = if (containsKey("Id")) getLong("Id") else 0L
                val toggle = if (containsKey("FromHistory")) getBoolean("FromHistory") else false
                val redirect = if (containsKey("RedirectUrl")) getString("RedirectUrl") else null
                val history = SugarRecord.findById(TransactionHistory::class.java, id)
                // Opening the receipt marks the row read and saves it at once, before any state is
                // emitted.
                history?.setUnread(false)?.save()
                setTransactionHistory(history)
                // FromHistory is stored as enableSound. Refresh pops the back stack only when it
                // is false, so a missing key means popping.
                setEnableSound(toggle)
                // RedirectUrl is stored as description, which the Refresh branch opens as a URL
                // when non-null.
                setDescription(redirect)
                // closeOnFinish starts true; the first ShowCategories sets it false for every
                // later state.
                setCloseOnFinish(true)
            }
        }.build()

        // scan emits originUi first, then one state per event. distinctUntilChanged drops a state
        // equal to the one before; that includes the same object returned by the reducer's else
        // branch.
        val states = updates.scan(originUi, ::viewStateReducer)
                .distinctUntilChanged()

        subscribeViewState(states, TransferViewModel2::setCallback)
    }

    /**
     * The bank is keyed by the first six characters, so "1234567890123456" looks up "123456". A
     * string shorter than six characters makes substring throw.
     */
    fun getBankByShetabCode(shetabCode: String): BankInfo {
        return BankRegistry.getInstance().getBankByCode(shetabCode.substring(0, 6))
    }

    /**
     * The account number is first converted with MoneyFormatter.toShebaId, then looked up as an
     * IBAN.
     */
    fun getBankByShebaId(sourceNum: String): BankInfo {
        return BankRegistry.getInstance().getBankByIban(MoneyFormatter.toShebaId(sourceNum))
    }

    /**
     * Does nothing when feedLoader has no activity. Otherwise it starts an ACTION_VIEW intent on
     * the parsed URL, sets resultCode with an empty Intent, then finishes the activity, in that
     * order. The result is set before finishing, so the caller receives it.
     */
    fun openUrlAndFinish(description: String, resultCode: Int) {
        val activity = feedLoader.abstractActivity
        if (activity != null) {
            activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(description)))
            activity.setResult(resultCode, Intent())
            activity.finish()
        }
    }

    /**
     * Matches only on the NUMBER column, so an entity with the same number under another person
     * also counts. Returns true for one or more rows.
     */
    fun hasExistingEntity(items: PeopleEntities): Boolean {
        val select = SugarRecord.find<PeopleEntities>(PeopleEntities::class.java, "NUMBER = ?", items.number)
        return select != null && select.size > 0
    }

    /**
     * Runs only when the history has a non-blank target or source name, or a LOAN_NUMBER target;
     * otherwise it returns SaveResult(null, false) and saves nothing. It links the history to the
     * People row whose id is re.value and stores one account as a PeopleEntities. The error flag
     * is false on every path.
     */
    fun savePeopleForTransaction(transferHistory: TransactionHistory, re: UiEvent.SetTime): SaveResult {
        if (MoneyFormatter.isBlank(transferHistory.targetName).not() || MoneyFormatter.isBlank(transferHistory.sourceName).not() || transferHistory.targetType == AccountType.LOAN_NUMBER) {
            val people = SugarRecord.findById(People::class.java, re.value)
            transferHistory.peopleId = people.id

            // Only loan targets copy the person's name onto the history; other types set peopleId
            // alone.
            if (transferHistory.targetType == AccountType.LOAN_NUMBER)
                transferHistory.peopleName = people.name

            // Picks the account to store. A blank target name, or a target number that already
            // matches a person, stores the source account (sourceNum and sourceType); otherwise
            // the target account is stored. For example, an empty targetName always takes the
            // source.
            val peopleEntities = if (MoneyFormatter.isBlank(transferHistory.targetName) || TransactionRepository.getInstance().findPeopleByNumberPart(transferHistory.target) != null) {
                // Card types resolve bank id and title by the first six digits; DEPOSIT uses the
                // default bank; every other type, LOAN_NUMBER included, goes through the Sheba
                // lookup. defaultCard is false.
                PeopleEntities.newBuilder().bankId(if (transferHistory.sourceType != AccountType.CARD_SHETAB && transferHistory.sourceType != AccountType.CARD)
                    if (transferHistory.sourceType == AccountType.DEPOSIT)
                        BankRegistry.getInstance().defaultBankId
                    else
                        getBankByShebaId(transferHistory.sourceNum).id
                else
                    getBankByShetabCode(transferHistory.sourceNum).id).defaultCard(false).number(transferHistory.sourceNum).peopleId(people.id).title(if (transferHistory.sourceType != AccountType.CARD_SHETAB && transferHistory.sourceType != AccountType.CARD)
                    if (transferHistory.sourceType == AccountType.DEPOSIT)
                        BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().defaultBankId)
                    else
                        getBankByShebaId(transferHistory.sourceNum).title
                else
                    getBankByShetabCode(transferHistory.sourceNum).title).type(transferHistory.sourceType).build()
            } else {
                // Target side: DEPOSIT and LOAN_NUMBER both use the default bank id, while a loan
                // takes its title from R.string.bank_loan instead of a bank title.
                PeopleEntities.newBuilder().bankId(if (transferHistory.targetType != AccountType.CARD_SHETAB && transferHistory.targetType != AccountType.CARD)
                    if (transferHistory.targetType == AccountType.DEPOSIT || transferHistory.targetType == AccountType.LOAN_NUMBER)
                        BankRegistry.getInstance().defaultBankId
                    else
                        getBankByShebaId(transferHistory.target).id
                else
                    getBankByShetabCode(transferHistory.target).id).defaultCard(false).number(transferHistory.target).peopleId(people.id).title(if (transferHistory.targetType != AccountType.CARD_SHETAB && transferHistory.targetType != AccountType.CARD)
                    if (transferHistory.targetType == AccountType.DEPOSIT)
                        BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().defaultBankId)
                    else if (transferHistory.targetType == AccountType.LOAN_NUMBER)
                        MBankApplication.appContext.getString(R.string.bank_loan)
                    else
                        getBankByShebaId(transferHistory.target).title
                else
                    getBankByShetabCode(transferHistory.target).title).type(transferHistory.targetType).build()
            }

            // people and the history are saved even when the entity already exists. In that case
            // the method skips the block below and returns SaveResult(null, false).
            people.save()
            transferHistory.save()
            if (hasExistingEntity(peopleEntities).not()) {
                peopleEntities.save()
                // relinkHistory runs only after a new entity has been stored.
                TransactionRepository.getInstance().relinkHistory(people, transferHistory.sourceNum, transferHistory.target, transferHistory.typeId, transferHistory.targetType)
                return SaveResult(MBankApplication.appContext.getString(R.string.saved), false)
            }
        }
        return SaveResult(null, false)
    }

    /**
     * Creates a new People from the picked contact when isNewPeople is set. The target number is
     * checked first: if it matches no person, the target account is stored; otherwise, if the
     * source number matches no person, the source account is stored. Every other case, including
     * isNewPeople false, returns people_is_exists with error true. A blank name returns
     * SaveResult(null, false) and writes nothing.
     */
    fun saveNewPeopleForTransaction(transferHistory: TransactionHistory, people: People): SaveResult {
        return when {
            transferHistory.isNewPeople && TransactionRepository.getInstance().findPeopleByNumberPart(transferHistory.target) == null -> {
                if (MoneyFormatter.isBlank(people.name).not()) {
                    // contactId is narrowed with toInt(). save() returns the new row id, which is
                    // written straight into the history.
                    val newPeople = People(people.name, people.image, people.contactId.toInt())
                    // The person row is written before the existence check, so it stays even when
                    // the entity already exists. accounts is persisted only by the second save in
                    // the new-entity branch.
                    transferHistory.peopleId = newPeople.save()
                    transferHistory.peopleName = newPeople.name

                    // Same bank resolution as the target branch of savePeopleForTransaction, but
                    // the entity is marked defaultCard.
                    val peopleEntities = PeopleEntities.newBuilder().bankId(if (transferHistory.targetType != AccountType.CARD_SHETAB && transferHistory.targetType != AccountType.CARD)
                        if (transferHistory.targetType == AccountType.DEPOSIT || transferHistory.targetType == AccountType.LOAN_NUMBER)
                            BankRegistry.getInstance().defaultBankId
                        else
                            getBankByShebaId(transferHistory.target).id
                    else
                        getBankByShetabCode(transferHistory.target).id).defaultCard(true).number(transferHistory.target).peopleId(newPeople.id).title(if (transferHistory.targetType != AccountType.CARD_SHETAB && transferHistory.targetType != AccountType.CARD)
                        if (transferHistory.targetType == AccountType.DEPOSIT)
                            BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().defaultBankId)
                        else if (transferHistory.targetType == AccountType.LOAN_NUMBER)
                            MBankApplication.appContext.getString(R.string.bank_loan)
                        else
                            getBankByShebaId(transferHistory.target).title
                    else
                        getBankByShetabCode(transferHistory.target).title).type(transferHistory.targetType).build()
                    // accounts holds the title of this first entity, for example the bank_loan
                    // string for a loan target.
                    newPeople.accounts = peopleEntities.title
                    transferHistory.save()
                    // The looked-up message is passed on with the result
                    return SaveResult(if (hasExistingEntity(peopleEntities).not()) {
                        newPeople.save()
                        peopleEntities.save()
                        TransactionRepository.getInstance().relinkHistory(newPeople, transferHistory.sourceNum, transferHistory.target, transferHistory.typeId, transferHistory.targetType)
                        MBankApplication.appContext.getString(R.string.saved)
                    } else {
                        MBankApplication.appContext.getString(R.string.is_already_exists)
                    }, false)
                }
                SaveResult(null, false)
            }
            // Reached only when the target already matches a person; the entity is built from the
            // source account. Here a LOAN_NUMBER source uses the default bank and the loan title.
            transferHistory.isNewPeople && TransactionRepository.getInstance().findPeopleByNumberPart(transferHistory.sourceNum) == null ->  {
                if (MoneyFormatter.isBlank(people.name).not()) {
                    val newPeople = People(people.name, people.image, people.contactId.toInt())
                    transferHistory.peopleId = newPeople.save()
                    transferHistory.peopleName = newPeople.name

                    val peopleEntities = PeopleEntities.newBuilder().bankId(if (transferHistory.sourceType != AccountType.CARD_SHETAB && transferHistory.sourceType != AccountType.CARD)
                        if (transferHistory.sourceType == AccountType.DEPOSIT || transferHistory.sourceType == AccountType.LOAN_NUMBER)
                            BankRegistry.getInstance().defaultBankId
                        else
                            getBankByShebaId(transferHistory.sourceNum).id
                    else
                        getBankByShetabCode(transferHistory.sourceNum).id).defaultCard(true).number(transferHistory.sourceNum).peopleId(newPeople.id).title(if (transferHistory.sourceType != AccountType.CARD_SHETAB && transferHistory.sourceType != AccountType.CARD)
                        if (transferHistory.sourceType == AccountType.DEPOSIT)
                            BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().defaultBankId)
                        else if (transferHistory.sourceType == AccountType.LOAN_NUMBER)
                            MBankApplication.appContext.getString(R.string.bank_loan)
                        else
                            getBankByShebaId(transferHistory.sourceNum).title
                    else
                        getBankByShetabCode(transferHistory.sourceNum).title).type(transferHistory.sourceType).build()
                    newPeople.accounts = peopleEntities.title
                    transferHistory.save()
                    return SaveResult(if (hasExistingEntity(peopleEntities).not()) {
                        newPeople.save()
                        peopleEntities.save()
                        TransactionRepository.getInstance().relinkHistory(newPeople, transferHistory.sourceNum, transferHistory.target, transferHistory.typeId, transferHistory.targetType)
                        MBankApplication.appContext.getString(R.string.saved)
                    } else {
                        MBankApplication.appContext.getString(R.string.is_already_exists)
                    }, false)
                }
                SaveResult(null, false)
            }
            else -> SaveResult(MBankApplication.appContext.getString(R.string.people_is_exists), true)
        }
    }

    /**
     * In the SetTime and SelectPerson branches, message becomes the state's title and error
     * becomes hideHeader.
     */
    inner class SaveResult(val message: String?, val error: Boolean) {
    }

    /**
     * Clears isSent and saves before any send. The history goes out with USER_CHANGED_DATA only
     * when favorite is set, and the edit branches set favorite. An unedited receipt is only marked
     * unsent. transactionHistory must be non-null.
     */
    fun syncTransactionChanges(state: TransactionDetails) {
        state.transactionHistory!!.isSent = false
        state.transactionHistory!!.save()
        if (state.favorite)
            TransactionUtil.sendTransaction(state.transactionHistory, EnrichType.USER_CHANGED_DATA)
    }

    /**
     * Starts from a fresh builder and copies twelve fields from state; one branch then applies the
     * event. Fields not copied, such as subtitle, title, hideHeader, items, footer, billCode,
     * secure and forceRefresh, do not carry over, so each state keeps only what the copy and its
     * own branch set. Branches that edit look the row up by the value of completed() and save it,
     * so these database writes run on the main thread.
     */
    fun viewStateReducer(state: TransactionDetails, change: UiEvent): TransactionDetails {
        return TransactionDetails.Builder().apply {
            setTransactionHistory(state.transactionHistory)
            setEnableSound(state.enableSound)
            setShowDetails(state.showDetails)
            setDescription(state.description)
            setLevel(state.level)
            setAllowEdit(state.allowEdit)
            setAllowCancel(state.allowCancel)
            setFavorite(state.favorite)
            setShowFooter(state.showFooter)
            setShowBadge(state.showBadge)
            setCloseOnFinish(state.closeOnFinish)
            setOptions(state.options)
        }.run {
            when (change) {
                is UiEvent.ShowCategories -> {
                    // closeOnFinish is copied forward, so one category list switches it off for
                    // the rest of the screen.
                    setCloseOnFinish(false)
                    setOptions(change.list)
                    build()
                }
                is UiEvent.Dismiss -> {
                    // showDetails changes Retry: rows are then reloaded by id, and
                    // syncTransactionChanges is no longer called.
                    setShowDetails(true)
                    build()
                }
                is UiEvent.ClearInput -> {
                    // favorite turns true when the history had a category or an image; the re-read
                    // row then gets both cleared to empty strings. With neither set, no row is
                    // written and favorite keeps its previous value.
                    setFavorite(state.favorite || TextUtils.isEmpty(state.transactionHistory!!.categoryImageId).not() || TextUtils.isEmpty(state.transactionHistory!!.category).not()).apply {
                        if (TextUtils.isEmpty(state.transactionHistory!!.categoryImageId).not() || TextUtils.isEmpty(state.transactionHistory!!.category).not()) {
                            val history = SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed())
                            history.categoryImageId = ""
                            history.category = ""
                            history.save()

                            setTransactionHistory(history)
                        }
                    }
                    build()
                }
                is UiEvent.ShowNote -> {
                    // The note is written after build() onto the history held by the new state.
                    // The row is saved without setting favorite.
                    setTransactionHistory(SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed()))
                    build().apply {
                        transactionHistory!!.note = change.note
                        transactionHistory!!.save()
                    }
                }
                is UiEvent.ShowStatus -> {
                    var isEdit = false
                    var message: String? = ""
                    // A non-blank status other than FAILED marks the row DONE with allowEdit false
                    // and an empty subtitle. FAILED deletes the row, allows editing and sets the
                    // request_status_transaction_error text with ",202" appended. A blank status
                    // keeps the copied allowEdit.
                    if (MoneyFormatter.isBlank(change.responseBody.status).not() && change.responseBody.status != "FAILED") {
                        setTransactionHistory(SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed()))
                        with(transactionHistory!!)
                        {
                            status = TransactionStatus.DONE
                            save()
                        }
                    } else if (change.responseBody.status == "FAILED") {
                        // The deleted history object stays in the copied state after the delete.
                        state.transactionHistory!!.delete()
                        isEdit = true
                        message = MBankApplication.appContext.getString(R.string.request_status_transaction_error) + ",202"
                    } else {
                        isEdit = state.allowEdit
                        message = subtitle
                    }
                    this.setAllowEdit(isEdit)
                    this.setSubtitle(message)
                    build()
                }
                is UiEvent.CancelTransfer -> {
                    // The row is marked CANCELED, the subtitle is cleared and cancel is switched
                    // off.
                    setTransactionHistory(SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed()))
                    transactionHistory!!.status = TransactionStatus.CANCELED
                    transactionHistory!!.save()

                    setSubtitle("")
                    setAllowCancel(false)
                    build()
                }
                is UiEvent.ShowMessage -> {
                    // The error text is shown and allowCancel is set true together.
                    setSubtitle(change.errorMessage)
                    setAllowCancel(true)
                    build()
                }
                is UiEvent.SetTime -> {
                    // The row is re-read before linking, so savePeopleForTransaction edits and
                    // saves the stored copy.
                    setTransactionHistory(SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed()))
                    savePeopleForTransaction(transactionHistory!!, change).apply {
                        setTitle(message)
                        setHideHeader(error)
                    }
                    build()
                }
                is UiEvent.ShowError -> {
                    // The message is split on commas, trailing empty pieces are dropped, and the
                    // second piece decides. "x,167" deletes the row and allows editing; any other
                    // second piece only sets the subtitle. The message must contain a second
                    // piece.
                    val status = change.errorMessage.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    val isEdit = status[1] == "167"
                    if (isEdit) {
                        state.transactionHistory!!.delete()
                    }
                    setAllowEdit(isEdit)
                    setSubtitle(change.errorMessage)
                    build()
                }
                is UiEvent.SelectPerson -> {
                    setTransactionHistory(SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed()))
                    saveNewPeopleForTransaction(transactionHistory!!, change.people).apply {
                        setTitle(message)
                        setHideHeader(error)
                    }
                    build()
                }
                is UiEvent.ShowCount -> {
                    // level is copied forward and becomes the result code for openUrlAndFinish on
                    // Refresh.
                    setLevel(change.value)
                    build()
                }
                is UiEvent.ShowName -> {
                    // A new name sets categoryImageId to null (ClearInput uses empty strings
                    // instead) and marks the state favorite.
                    setFavorite(state.favorite || change.name != state.transactionHistory!!.category).apply {
                        if (change.name != state.transactionHistory!!.category) {
                            val history = SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed())
                            history.category = change.name
                            history.categoryImageId = null
                            history.save()
                            setTransactionHistory(history)
                        }
                    }
                    build()
                }
                is UiEvent.SelectCategory -> {
                    // Both title and imageId are written when either differs. When both match,
                    // nothing is saved and favorite keeps its previous value.
                    setFavorite(state.favorite || change.category.title != state.transactionHistory!!.category || change.category.imageId != state.transactionHistory!!.categoryImageId).apply {
                        if (change.category.title != state.transactionHistory!!.category || change.category.imageId != state.transactionHistory!!.categoryImageId) {
                            val history = SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed())
                            history.category = change.category.title
                            history.categoryImageId = change.category.imageId
                            history.save()
                            setTransactionHistory(history)
                        }
                    }
                    build()
                }
                is UiEvent.ShowTag -> {
                    setFooter(change.tagText)
                    build()
                }
                is UiEvent.ShowTags -> {
                    setItems(change.tagChips)
                    build()
                }
                is UiEvent.ToggleTag -> {
                    // Starts from the tags in the state's history, with null treated as empty. add
                    // keeps duplicates and remove drops only the first match, so selecting "a" on
                    // [a] gives [a, a].
                    val current = (state.transactionHistory!!.tags ?: arrayOf<String>()).toMutableList()
                    if (change.selected) current.add(change.tagChip.label) else current.remove(change.tagChip.label)

                    val history = SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed())
                    history.tags = current.toTypedArray()
                    history.save()
                    setTransactionHistory(history)
                    // favorite is set on every toggle, even when removing a label that was not
                    // present.
                    setFavorite(true)
                    build()
                }
                is UiEvent.SelectTerminal -> {
                    setFavorite(state.favorite || change.terminal != state.transactionHistory!!.terminalName).apply {
                        // The row is written only when the terminal text differs from
                        // terminalName.
                        if (change.terminal != state.transactionHistory!!.terminalName) {
                            val history = SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, state.transactionHistory!!.completed())
                            history.terminalName = change.terminal
                            history.save()
                            setTransactionHistory(history)
                        }
                    }
                    build()
                }
                is UiEvent.Cancel -> {
                    setForceRefresh(true)
                    build()
                }
                is UiEvent.Refresh -> build().apply {
                    // A non-null description is opened and the activity finished, with level as
                    // the result code.
                    description?.apply { openUrlAndFinish(this, level) }
                    // Leave the receipt screen by popping three entries off the back stack
                    if (enableSound.not()) {
                        feedLoader.apply {
                            popBackStack()
                            popBackStack()
                            popBackStack()
                        }
                    }
                }
                is UiEvent.Retry -> apply {
                    (if (showDetails.not()) transactionHistory?.completed() else transactionHistory?.id)?.apply {
                        // While details are hidden, the row is re-read by completed(); after
                        // Dismiss it is re-read by id. A null history leaves the copied one in
                        // place.
                        setTransactionHistory(SugarRecord.findById<TransactionHistory>(TransactionHistory::class.java, this))
                    }
                    setSecure(false)
                }.run {
                    build().apply {
                        // Sync happens only when details are hidden, editing is not allowed and a
                        // history is present. After ShowError with 167, allowEdit is true, so the
                        // deleted row is not synced.
                        if (showDetails.not() && allowEdit.not() && transactionHistory != null)
                            syncTransactionChanges(this)
                    }
                }
                is UiEvent.ShowBillCode -> {
                    setSecure(true)
                    setBillCode(change.billCodeXPayCode)
                    build()
                }
                is UiEvent.ProgressVisibility -> {
                    // showBadge is copied forward until the next ProgressVisibility.
                    setShowBadge(change.value)
                    build()
                }
                is UiEvent.Success -> build()
                is UiEvent.Toggle -> build()
                is UiEvent.ButtonEnabled -> {
                    // showFooter is copied forward until the next ButtonEnabled.
                    setShowFooter(change.value)
                    build()
                }
                // Other changes leave the current state untouched
                else -> state
            }
        }
    }
}
