/*
 * Gives the rest of the app one shared entry point for its local SQLite data, stored as Sugar ORM
 * records: account cards, transaction history, statements, people and their numbers, calendar
 * events and the regular events they belong to, loans, cheque books and sheets, notifications,
 * error help texts, tips and institutes. Callers reach it through getInstance. Most methods are
 * thin wrappers over SugarRecord's save, delete, listAll, findById, find or findWithQuery, and
 * several updates and deletes are also sent as raw SQL through findWithQuery. Seeding methods fill
 * reference tables that the lookup methods later read, and deleteAllData wipes the stored record
 * types table by table.
 */
package com.lannedor.mbank;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.lannedor.mbank.adapter.DestinationTypeChooserItem;
import unnamed.SettingManager;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.ChequeBookList;
import com.lannedor.mbank.databaseModel.ChequeSheet;
import com.lannedor.mbank.databaseModel.DestinationTypeDescription;
import com.lannedor.mbank.databaseModel.Error;
import com.lannedor.mbank.databaseModel.ErrorCause;
import com.lannedor.mbank.databaseModel.ErrorSolution;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.Institute;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.databaseModel.Tip;
import com.lannedor.mbank.databaseModel.TopUpProfile;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.databaseModel.TransferChequeSheet;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.response.InstituteListResponse;
import com.lannedor.mbank.util.TimeUtil;
import com.orm.SugarRecord;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no field besides the singleton, so all state lives in the database and each method reads
 * or writes it directly.
 */
public class AppDataSource {

    /**
     * Created lazily by getInstance. The class declares no constructor, so the default public one
     * also exists; a separate instance would behave the same because nothing else is stored.
     */
    private static AppDataSource instance = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static AppDataSource getInstance() {
        if (instance == null)
            instance = new AppDataSource();
        return instance;
    }

    /**
     * Sugar's save inserts the record when it has no id yet and updates its row otherwise.
     */
    public void saveAccountCard(AccountCard accountCard) {
        accountCard.save();
    }

    /**
     * The highest ACCOUNT_ORDER comes first. getLastOrder reads the same column, so a card saved
     * with getLastOrder's value lands at the top of this list.
     */
    public List<AccountCard> getAllAccountCard() {
        return AccountCard.listAll(AccountCard.class,"ACCOUNT_ORDER DESC");
    }

    public void deleteAccountCard(AccountCard accountCard) {
        AccountCard.delete(accountCard);
    }

    public void deleteAllAccountCard() {
        AccountCard.deleteAll(AccountCard.class);
    }

    /**
     * Builds the list of destination choices: one item per distinct destination type, each enabled
     * or disabled according to whether the user has the accounts or cards that type needs, then
     * sorted.
     */
    public ArrayList<DestinationTypeChooserItem> getPossibleDestinations(){
        ArrayList<DestinationTypeChooserItem> sec = new ArrayList<>();
        List<DestinationTypeDescription> destinationTypeDescriptions = DestinationTypeDescription.listAll(DestinationTypeDescription.class);
        // Keeps the first description seen for each destination type and drops later rows with the
        // same type. For example, rows with types 2, 5, 2 give two items: the first type-2 row and
        // the type-5 row. Each asset item carries both a source and a destination type, so one
        // destination type can occur in several rows.
        for (int j = 0; j < destinationTypeDescriptions.size(); j++) {
            boolean flag = false;
            for (int i = 0; i < sec.size(); i++)
                if (sec.get(i).getDestination().getDestinationType() == destinationTypeDescriptions.get(j).getDestinationType())
                    flag = true;
            if (!flag)
                sec.add(new DestinationTypeChooserItem(destinationTypeDescriptions.get(j), false));
        }
        // The rules are checked in order. No accounts disables the IBAN type, no cards disables
        // both card types, having neither disables every remaining type, and anything else is
        // enabled. With two cards and no accounts, IBAN is off and every other type is on. With
        // neither, the first two branches catch IBAN and the card types and the third catches the
        // rest.
        for (int i = 0; i < sec.size(); i++) {
            if (getInstance().getAccountCount() == 0 && sec.get(i).getDestination().getDestinationType() == AccountType.IBAN.getCode())
                sec.get(i).setEnable(false);
            else if (getInstance().getCardCount() == 0 && (sec.get(i).getDestination().getDestinationType() == AccountType.CARD.getCode() ||
                    sec.get(i).getDestination().getDestinationType() == AccountType.CARD_SHETAB.getCode()))
                sec.get(i).setEnable(false);
            else if (getInstance().getCardCount() == 0 && getInstance().getAccountCount() == 0)
                sec.get(i).setEnable(false);
            else
                sec.get(i).setEnable(true);
        }
        // Uses DestinationTypeChooserItem's Comparable ordering. Collections.sort is stable, so
        // the order built above only matters for items that compare equal.
        Collections.sort(sec);
        return sec;
    }

    /**
     * Next display order: one more than the highest stored ACCOUNT_ORDER, so 5 gives 6. Returns 1
     * when no card is stored yet.
     */
    public int getLastOrder() {
        List<AccountCard> accountCards = SugarRecord.findWithQuery(AccountCard.class
                , "SELECT * FROM ACCOUNT_CARD ORDER BY ACCOUNT_ORDER DESC LIMIT 1");
        if (accountCards == null || accountCards.isEmpty())
            return 1;
        return accountCards.get(0).getAccountOrder() + 1;
    }

    public void saveTransaction(TransactionHistory transactionHistory) {
        transactionHistory.save();
    }

    /**
     * Newest first by DATE. getLast3Transaction uses the same order, cut to three rows.
     */
    public List<TransactionHistory> getAllTransaction() {
        return TransactionHistory.listAll(TransactionHistory.class, "DATE DESC");
    }

    public List<TransactionHistory> getLast3Transaction() {
        return TransactionHistory.findWithQuery(TransactionHistory.class
                , "SELECT * FROM TRANSACTION_HISTORY ORDER BY DATE DESC LIMIT 3");
    }

    /**
     * Returns only the newest transaction for the person, or null when there is none. peopleId is
     * inlined as a number, so it needs no quoting.
     */
    public TransactionHistory getListTransactionByPeopleId(long peopleId) {
        List<TransactionHistory> result = SugarRecord.findWithQuery(TransactionHistory.class
                , "SELECT * FROM TRANSACTION_HISTORY WHERE PEOPLE_ID = " + peopleId + " ORDER BY DATE DESC LIMIT 1");
        return result.isEmpty() ? null : result.get(0);
    }

    /**
     * criteria is raw SQL placed right after WHERE and before the bracketed text match, so it must
     * be empty or a complete condition ending in a connector, e.g. "STATUS = 1 AND ". When both
     * arguments are empty, every transaction is returned. When only text is empty, the pattern
     * becomes "%%", which matches every row that has at least one searched column non-null.
     */
    public List<TransactionHistory> searchTransactions(String criteria, String text) {
        List<TransactionHistory> result;
        if (criteria.isEmpty() && text.isEmpty()) {
            result = getAllTransaction();
        } else {
            String pattern = "%" + text + "%";
            // findWithQuery is SugarRecord's static method, reached here through People. The class
            // argument, not the receiver, makes the rows map to TransactionHistory. The cheque
            // searches below use the same pattern.
            result = People.findWithQuery(TransactionHistory.class
                    , "SELECT * FROM TRANSACTION_HISTORY WHERE " + criteria
                            + "(TITLE LIKE ?"
                            + " OR NOTE LIKE ?"
                            + " OR TRACK_ID LIKE ?"
                            + " OR DATA LIKE ?"
                            + " OR AMOUNT LIKE ?"
                            + " OR SOURCE_NUM LIKE ?"
                            + " OR TARGET_NAME LIKE ?)"
                            + "ORDER BY DATE DESC",
                    pattern, pattern, pattern, pattern, pattern, pattern, pattern);
            // Replaces a null or empty result with a new modifiable list, so callers never get
            // null.
            if (result == null || result.isEmpty())
                result = new ArrayList<>();
        }
        return result;
    }

    /**
     * Returns transactions whose DATE lies within timeRangeInMins minutes on either side of
     * dateInMillis, newest first; BETWEEN includes both ends. For 10 minutes the half-width is
     * 600000 ms, so the window is 1200000 ms wide.
     */
    public ArrayList<TransactionHistory> getTransactionsByTimeRange(long dateInMillis, int timeRangeInMins) {
        // The product is computed in int before it widens to long, so it stays exact only while
        // timeRangeInMins is at most 35791 (35791 * 60000 = 2147460000).
        long timeRangeInMilis = timeRangeInMins * 60 * 1000;
        return new ArrayList<>(People.findWithQuery(
                TransactionHistory.class,
                "SELECT * FROM TRANSACTION_HISTORY WHERE DATE BETWEEN " + (dateInMillis - timeRangeInMilis) +
                        " AND " + (dateInMillis + timeRangeInMilis) + " ORDER BY DATE DESC"
        ));
    }

    public void deleteTransaction(TransactionHistory transactionHistory) {
        transactionHistory.delete();
    }

    public void saveStatement(Statement statement) {
        statement.save();
    }

    /**
     * saveInTx writes the whole list inside one database transaction, unlike calling the
     * single-record overload in a loop.
     */
    public void saveStatement(ArrayList<Statement> statement) {
        Statement.saveInTx(statement);
    }

    /**
     * Sugar's find takes its arguments as strings, hence accountId + "".
     */
    public List<Statement> getStatementByAccountId(long accountId) {
        return SugarRecord.find(Statement.class, "ACCOUNT_ID = ?", accountId + "");
    }

    /**
     * Removes only that account's statements; deleteAllStatement clears them all.
     */
    public void deleteAllAccountStatement(long accountId) {
        Statement.deleteAll(Statement.class, "ACCOUNT_ID = ?", accountId + "");
    }

    public List<Statement> getAllStatement() {
        return Statement.listAll(Statement.class);
    }

    public void deleteAllStatement() {
        Statement.deleteAll(Statement.class);
    }

    /**
     * Returns the row id that Sugar's save reports for the person.
     */
    public long savePeople(People people) {
        return People.save(people);
    }

    public List<People> getAllPeople() {
        return People.listAll(People.class);
    }

    public People getPeople(long peopleId) {
        return People.findById(People.class, peopleId);
    }

    public void deletePeople(People people) {
        People.delete(people);
    }


    /**
     * Loads every transaction and filters in Java rather than with a WHERE clause, then saves each
     * matching row on its own. The history keeps those entries, but they no longer point to the
     * person. Nothing else about the person is removed here.
     */
    public void deletePeopleFromHistory(long peopleId) {
        List<TransactionHistory> list = TransactionHistory.listAll(TransactionHistory.class);
        for (TransactionHistory transactionHistory : list) {
            if (transactionHistory.getPeopleId() == peopleId) {
                // -1 detaches the transaction from any person
                transactionHistory.setPeopleId(People.NO_PERSON_ID);
                transactionHistory.save();
            }
        }
    }

    /**
     * Looks the id up in the device's contacts provider, not in the PEOPLE table, so peopleId here
     * is a contacts _ID. Returns "" when the cursor is null or has no row; otherwise it returns
     * the display name of the last row, and an _ID match gives at most one. Reading contacts needs
     * the READ_CONTACTS permission.
     */
    public String getContactName(long peopleId) {
        String nameContact = "";
        final ContentResolver cr = MBankApplication.appContext.getContentResolver();
        final Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[] {
                        ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME },
                ContactsContract.Contacts._ID + " = ?", new String[]{peopleId+""}, null);
        if (cursor != null) {
            // Places the cursor before the first row, so the first moveToNext lands on row 0 and
            // the loop visits every row.
            cursor.moveToPosition(-1);
            try {
                while (cursor.moveToNext()) {
                    nameContact = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                }
            } finally {
                // Closing in finally releases the cursor even when getColumnIndex or getString
                // throws.
                cursor.close();
            }
        }
        return nameContact;
    }

    /**
     * Matches the text against people's names and stored numbers through an inner join, so a
     * person with no PeopleEntities row never appears in a search. Null or empty text returns
     * everyone, including those people. GROUP BY NAME folds a person's several matching numbers
     * into one row, and it also folds different people who share a name into one.
     */
    public List<People> searchPeople(String newText) {
        List<People> result;
        if (newText != null && !newText.isEmpty()) {
            String pattern = "%" + newText + "%";
            result = People.findWithQuery(People.class,
                    "SELECT * FROM PEOPLE_ENTITIES INNER JOIN PEOPLE ON PEOPLE.ID =" +
                            " PEOPLE_ENTITIES.PEOPLE_ID WHERE NAME LIKE ?" +
                            " OR NUMBER LIKE ? GROUP BY NAME", pattern, pattern);
            if (result == null || result.isEmpty())
                result = new ArrayList<>();
        } else
            result = getAllPeople();
        return result;
    }

    /**
     * Returns every number stored for the person. A null or empty result becomes a new empty list.
     */
    public List<PeopleEntities> getPeopleAccounts(long peopleId) {
        List<PeopleEntities> result = PeopleEntities.findWithQuery(PeopleEntities.class,
                "SELECT * FROM PEOPLE INNER JOIN PEOPLE_ENTITIES ON PEOPLE.ID =" +
                        " PEOPLE_ENTITIES.PEOPLE_ID WHERE PEOPLE.ID = " + peopleId);
        return (result == null || result.isEmpty())
                ? new ArrayList<PeopleEntities>() : result;
    }

    /**
     * Finds the owner of an exact number through a subquery. SQLite's scalar subquery uses only
     * its first row, so if several people share the number, just one of them is returned. Returns
     * null when no entity has the number.
     */
    public People getPeopleByAccount(String accountNumber) {
        List<People> result = People.findWithQuery(People.class,
                "SELECT * FROM PEOPLE WHERE PEOPLE.ID = " +
                        "(SELECT PEOPLE_ID FROM PEOPLE_ENTITIES WHERE PEOPLE_ENTITIES.NUMBER = ?)",
                accountNumber);
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    /**
     * The UPDATE is sent as a raw statement through findWithQuery, and its result is discarded.
     * Clearing all of a person's defaults here and then calling SetAccountsDefault with one entity
     * id leaves exactly one default. Calling SetAccountsDefault alone can leave two.
     */
    public void SetAllPeopleAccountsNonDefault(long peopleId) {
        PeopleEntities.findWithQuery(
                PeopleEntities.class,
                "UPDATE PEOPLE_ENTITIES SET DEFAULT_CARD = 0 WHERE PEOPLE_ENTITIES.PEOPLE_ID = " + peopleId);
    }

    /**
     * Marks one entity by its own ID, not by person id. See SetAllPeopleAccountsNonDefault for the
     * order in which to call them.
     */
    public void SetAccountsDefault(long accountId) {
        PeopleEntities.findWithQuery(
                PeopleEntities.class,
                "UPDATE PEOPLE_ENTITIES SET DEFAULT_CARD = 1 WHERE PEOPLE_ENTITIES.ID = " + accountId);
    }

    /**
     * Removes all of a person's numbers but keeps the PEOPLE row; deletePeople removes that row
     * separately.
     */
    public void deletePeopleAccounts(long peopleId) {
        PeopleEntities.findWithQuery(
                PeopleEntities.class,
                "DELETE FROM PEOPLE_ENTITIES WHERE PEOPLE_ENTITIES.PEOPLE_ID = " + peopleId);
    }

    public List<PeopleEntities> getAllPeopleEntities() {
        return PeopleEntities.listAll(PeopleEntities.class);
    }

    /**
     * Exact match on NUMBER, unlike the LIKE matching in searchPeople.
     */
    public boolean isPeopleEntitiyExist(String number) {
        List<PeopleEntities> peopleEntitiesList = PeopleEntities.find(PeopleEntities.class, "NUMBER = ?", number);
        return (peopleEntitiesList != null && !peopleEntitiesList.isEmpty());
    }

    public void savePeopleAccounts(List<PeopleEntities> peopleEntities) {
        PeopleEntities.saveInTx(peopleEntities);
    }

    /**
     * Counts stored rows with a non-empty PAN. getPossibleDestinations uses this count to enable
     * the card types. Unlike getAccountCount, no registration check applies.
     */
    public int getCardCount() {
        int n = 0;
        List<AccountCard> accountCards = AccountCard.listAll(AccountCard.class);
        for (AccountCard ac : accountCards)
            if (ac.getPan() != null && !ac.getPan().isEmpty())
                n++;
        return n;
    }

    /**
     * Returns 0 until registration is complete, whatever is stored. After that it counts rows with
     * a non-empty deposit number. A row holding both a PAN and a deposit number counts here and in
     * getCardCount.
     */
    public int getAccountCount() {
        int n = 0;
        if(!SettingManager.getInstance().isRegistrationComplete())
            return n;
        List<AccountCard> accountCards = AccountCard.listAll(AccountCard.class);
        for (AccountCard ac : accountCards)
            if (ac.getDepositNumber() != null && !ac.getDepositNumber().isEmpty())
                n++;
        return n;
    }

    /**
     * Synchronized on the singleton, so concurrent saveEvent calls run one at a time. Other
     * methods, including those that change EVENT with raw SQL, do not take this lock.
     */
    public synchronized void saveEvent(Event event) {
        event.save();
    }

    /**
     * Uses getEvent's result directly, so eventId must belong to a stored event.
     */
    public boolean isEventAutoExecute(long eventId) {
        return getEvent(eventId).isAutoExecute();
    }

    public Event getEvent(long eventId) {
        return Event.findById(Event.class, eventId);
    }

    /**
     * Treats the loan id as a regular event id: returns events whose REGULAR_EVENT_ID equals
     * loanId, in execution order.
     */
    public List<Event> getLoanEvent(long loanId) {
        return Event.findWithQuery(Event.class
                , "SELECT * FROM EVENT WHERE REGULAR_EVENT_ID = '" + loanId + "' ORDER BY EXECUTE_DATE");
    }

    public ArrayList<Event> getAllEvents() {
        return new ArrayList<>(Event.listAll(Event.class));
    }

    /**
     * TimeUtil.getMonthDateRange supplies a start and an end in milliseconds, and BETWEEN includes
     * both ends.
     */
    public List<Event> getMonthEvent(int year, int month) {
        long[] range = TimeUtil.getMonthDateRange(year, month);
        return Event.findWithQuery(Event.class
                , "SELECT * FROM EVENT WHERE EXECUTE_DATE BETWEEN " + range[0] + " AND " + range[1] + " ORDER BY EXECUTE_DATE");
    }

    /**
     * Loads all cheque events and compares them in Java. chequeNumber must not be null because
     * equals is called on it; events without a cheque number simply fail the match.
     */
    public boolean isChequeEventExist(String chequeNumber) {
        ArrayList<Event> chequeBookLists = getAllChequeEvent();
        for (Event cheque : chequeBookLists) {
            if (chequeNumber.equals(cheque.getChequeNumber()))
                return true;
        }
        return false;
    }

    public List<Event> getBootTimeEvents() {
        return Event.findWithQuery(Event.class
                , "SELECT * FROM EVENT WHERE EXECUTE_DATE > " + TimeUtil.getCurrentDate() + " ORDER BY EXECUTE_DATE");
    }

    /**
     * Same filter as getLoanEvent, but the id is unquoted and a modifiable list is returned.
     */
    public ArrayList<Event> getRelatedRegularEvents(long regularEventId) {
        return new ArrayList<>(Event.findWithQuery(Event.class
                , "SELECT * FROM EVENT WHERE REGULAR_EVENT_ID = " + regularEventId + " ORDER BY EXECUTE_DATE"));
    }

    /**
     * The window runs from midnight today to seven days after the current moment, so unfinished
     * events from earlier today are still included. SQLite's IS NOT treats NULL as a value, so
     * events with no TRANSACTION_STATUS pass every exclusion and are returned too.
     */
    public List<Event> getToActionEvents() {
        long today = TimeUtil.getTodayAtZeroTime().getTimeInMillis();
        long aWeekLater = TimeUtil.addDay(TimeUtil.getCurrentDate(), 7);
        return Event.findWithQuery(Event.class, "SELECT * FROM EVENT WHERE EXECUTE_DATE BETWEEN " + today + " AND " + aWeekLater
                        + " AND TRANSACTION_STATUS IS NOT '" + TransactionStatus.DONE.name() + "'"
                        + " AND TRANSACTION_STATUS IS NOT '" + TransactionStatus.PAID.name() + "'"
                        + " AND TRANSACTION_STATUS IS NOT '" + TransactionStatus.LOAN_PAID.name() + "'"
                        + " AND TRANSACTION_STATUS IS NOT '" + TransactionStatus.AUTO_PAID.name() + "'"
                        + " AND TRANSACTION_STATUS IS NOT '" + TransactionStatus.CANCELED.name() + "'"
                        + " AND TRANSACTION_STATUS IS NOT '" + TransactionStatus.SKIPPED.name() + "'"
                        + " AND TRANSACTION_STATUS IS NOT '" + TransactionStatus.UNKNOWN.name() + "' ORDER BY EXECUTE_DATE");
    }

    /**
     * The type is compared to String.valueOf(EventType.CHEQUE), which is the enum's toString.
     */
    public ArrayList<Event> getAllChequeEvent() {
        return new ArrayList<>(Event.findWithQuery(Event.class
                , "SELECT * FROM EVENT WHERE EVENT_TYPE = '" + String.valueOf(EventType.CHEQUE) + "'"));
    }

    /**
     * Removes every event of the series, past ones included. deleteRegularEventsFromNow keeps
     * those at or before the current time.
     */
    public void deleteRegularEvents(long regularEventId) {
        Event.findWithQuery(Event.class, "DELETE FROM EVENT WHERE REGULAR_EVENT_ID = " + regularEventId);
    }

    public void deleteRegularEventsFromNow(long regularEventId) {
        Event.findWithQuery(Event.class, "DELETE FROM EVENT WHERE REGULAR_EVENT_ID = " + regularEventId
                + " AND EXECUTE_DATE > " + TimeUtil.getCurrentDate());
    }

    public void deleteEvent(Event event) {
        event.delete();
    }

    /**
     * Marks recurring PAYMENT and INSTALLMENT events as READY_TO_EXECUTE when they are due before
     * seven days from now, are not set to auto-execute, and have none of the five excluded
     * statuses. There is no lower date bound, so overdue events are marked as well. Events with a
     * NULL status are included because of IS NOT. AUTO_EXECUTE is compared to the text '0', and
     * READY_TO_EXECUTE is written through the enum's toString.
     */
    public void updateEventStatus() {
        Event.findWithQuery(Event.class
                , "UPDATE EVENT SET TRANSACTION_STATUS = '" + TransactionStatus.READY_TO_EXECUTE
                        + "' WHERE EVENT.REGULAR_EVENT = 1"
                        + " AND (EVENT.EVENT_TYPE = '" + EventType.PAYMENT.name()
                        + "' OR EVENT.EVENT_TYPE = '" + EventType.INSTALLMENT.name() + "')"
                        + " AND EVENT.TRANSACTION_STATUS IS NOT '" + TransactionStatus.DONE.name() + "'"
                        + " AND EVENT.TRANSACTION_STATUS IS NOT '" + TransactionStatus.AUTO_EXECUTE.name() + "'"
                        + " AND EVENT.TRANSACTION_STATUS IS NOT '" + TransactionStatus.PAID.name() + "'"
                        + " AND EVENT.TRANSACTION_STATUS IS NOT '" + TransactionStatus.LOAN_PAID.name() + "'"
                        + " AND EVENT.TRANSACTION_STATUS IS NOT '" + TransactionStatus.AUTO_PAID.name() + "'"
                        + " AND EVENT.EXECUTE_DATE < " + TimeUtil.addDay(TimeUtil.getCurrentDate(), 7)
                        + " AND EVENT.AUTO_EXECUTE = '0'");

    }

    /**
     * Saves the series row only; it does not create the Event rows that getRelatedRegularEvents
     * looks up.
     */
    public void addRegularEvent(RegularEvent regularEvent) {
        regularEvent.save();
    }

    public List<RegularEvent> getAllRegularEvents() {
        return RegularEvent.listAll(RegularEvent.class);
    }

    public RegularEvent getRegularEvent(long regularEventId) {
        return RegularEvent.findById(RegularEvent.class, regularEventId);
    }

    /**
     * Returns the first regular event with the given reference id, or null. The lowercase column
     * name works because SQLite column names are case-insensitive.
     */
    public RegularEvent getRegularEventByReferenceId(String ReferenceId) {
        List<RegularEvent> result = RegularEvent.findWithQuery(RegularEvent.class
                , "SELECT * FROM REGULAR_EVENT WHERE reference_id = ?", ReferenceId);
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    /**
     * Deletes the series row only; its Event rows remain unless deleteRegularEvents is called as
     * well.
     */
    public void deleteRegularEvent(long regularEventId) {
        RegularEvent.delete(getRegularEvent(regularEventId));
    }

    public void saveLoan(Loan loan) {
        loan.save();
    }

    public void deleteLoan(Loan loan) {
        loan.delete();
    }

    /**
     * Deletes by loan number with a bound parameter, removing every loan row with that number.
     * Loan events are not touched.
     */
    public void deleteLoan(String loanNumber) {
        Loan.findWithQuery(Loan.class, "DELETE FROM LOAN WHERE LOAN_NUMBER = ?", loanNumber);
    }

    public ArrayList<Loan> getAllLoans() {
        return new ArrayList<>(Loan.listAll(Loan.class));
    }

    public Loan getLoan(long loanId) {
        return Loan.findById(Loan.class, loanId);
    }

    /**
     * Returns the first loan with that number, or null when there is none.
     */
    public Loan getLoan(String loanNumber) {
        List<Loan> result = SugarRecord.findWithQuery(Loan.class, "SELECT * FROM LOAN WHERE LOAN_NUMBER = ?", loanNumber);
        return !result.isEmpty() ? result.get(0) : null;
    }

    public void saveChequeBookList(ChequeBookList chequeBookList) {
        chequeBookList.save();
    }

    public void saveChequeSheet(ChequeSheet chequeSheet) {
        chequeSheet.save();
    }

    public void saveTransferChequeSheet(TransferChequeSheet transferChequeSheet) {
        transferChequeSheet.save();
    }

    public ChequeBookList getChequeBookListById(long id) {
        return ChequeBookList.findById(ChequeBookList.class, id);
    }

    /**
     * Returns the first book with the NUMBER, or null. The cheque sheet and transfer sheet lookups
     * below follow the same pattern.
     */
    public ChequeBookList getChequeBookListByNumber(String number) {
        List<ChequeBookList> result = ChequeBookList.findWithQuery(ChequeBookList.class, "SELECT * FROM CHEQUE_BOOK_LIST WHERE NUMBER = ?", number);
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    public ChequeSheet getChequeSheetById(long id) {
        return ChequeSheet.findById(ChequeSheet.class, id);
    }

    public ChequeSheet getChequeSheetByNumber(String number) {
        List<ChequeSheet> result = ChequeSheet.findWithQuery(ChequeSheet.class, "SELECT * FROM CHEQUE_SHEET WHERE NUMBER = ?", number);
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    public TransferChequeSheet getTransferChequeSheetByNumber(String number) {
        List<TransferChequeSheet> result = TransferChequeSheet.findWithQuery(TransferChequeSheet.class, "SELECT * FROM TRANSFER_CHEQUE_SHEET WHERE NUMBER = ?", number);
        return (result != null && !result.isEmpty()) ? result.get(0) : null;
    }

    public ArrayList<ChequeBookList> getAllChequeBookList() {
        return new ArrayList<>(ChequeBookList.listAll(ChequeBookList.class));
    }

    // A list number of -1 selects the not yet used sheets of all cheque books
    public ArrayList<ChequeSheet> getAllChequeSheetByBookListNumber(long listNumber) {
        // In the -1 branch, a sheet whose STATUS is NULL is also left out, because NOT applied to
        // a NULL comparison is not true. For any other number, every sheet of that book is
        // returned whatever its status.
        return listNumber == -1 ?
                new ArrayList<>(ChequeSheet.findWithQuery(ChequeSheet.class, "SELECT * FROM CHEQUE_SHEET WHERE NOT STATUS = 'USED'")) :
                new ArrayList<>(ChequeSheet.findWithQuery(ChequeSheet.class, "SELECT * FROM CHEQUE_SHEET WHERE CHEQUE_BOOK_LIST_NUMBER = " + listNumber));
    }

    public ArrayList<TransferChequeSheet> getAllTransferChequeSheet() {
        return new ArrayList<>(TransferChequeSheet.listAll(TransferChequeSheet.class));
    }

    /**
     * With -1 and empty criteria and text, it returns the unused sheets from
     * getAllChequeSheetByBookListNumber. Otherwise it runs a LIKE search limited to the given
     * book, or across all books for -1. criteria follows the same raw-prefix rule as in
     * searchTransactions. For book 12, empty criteria and text "50", the clause is
     * CHEQUE_BOOK_LIST_NUMBER = 12 AND (NUMBER, BALANCE or DESCRIPTION LIKE '%50%'), sorted by
     * NUMBER ascending. With -1 and only criteria given, used sheets are not filtered out.
     */
    public ArrayList<ChequeSheet> searchChequeSheet(long listNumber, String criteria, String text) {
        if (listNumber == -1 && criteria.isEmpty() && text.isEmpty())
            return getAllChequeSheetByBookListNumber(listNumber);
        String pattern = "%" + text + "%";
        return new ArrayList<>(People.findWithQuery(ChequeSheet.class,
                "SELECT * FROM " + "CHEQUE_SHEET" + " WHERE " + (listNumber == -1 ? "" : "CHEQUE_BOOK_LIST_NUMBER" + " = " + listNumber + " AND ") + criteria
                        + "(" + "NUMBER" + " LIKE ?"
                        + " OR " + "BALANCE" + " LIKE ?"
                        + " OR " + "DESCRIPTION" + " LIKE ?)"
                        + "ORDER BY " + "NUMBER" + " ASC", pattern, pattern, pattern));
    }

    /**
     * Empty criteria and text return an empty list here, whereas searchTransactions returns
     * everything in that case.
     */
    public ArrayList<TransferChequeSheet> searchTransferChequeSheet(String criteria, String text) {
        if (criteria.isEmpty() && text.isEmpty())
            return new ArrayList<>();
        String pattern = "%" + text + "%";
        return new ArrayList<>(People.findWithQuery(TransferChequeSheet.class,
                "SELECT * FROM " + "TRANSFER_CHEQUE_SHEET" + " WHERE " + criteria
                        + "(" + "NUMBER" + " LIKE ?"
                        + " OR " + "AMOUNT" + " LIKE ?"
                        + " OR " + "DEVISEE_BANK" + " LIKE ?)"
                        + "ORDER BY " + "NUMBER" + " ASC", pattern, pattern, pattern));
    }

    /**
     * Drops notifications whose ACTION_CODE equals the OWNER operation's ordinal, compared as
     * text, and lists the rest newest first. Because the ordinal is compared, reordering the
     * SmsOperation constants changes which rows are hidden.
     */
    public List<Notification> getAllNotification() {
        return new ArrayList<>(Notification.findWithQuery(Notification.class,
                "SELECT * FROM NOTIFICATION WHERE ACTION_CODE != '"
                        + SmsOperation.OWNER.ordinal()
                        + "' ORDER BY RECEIVE_TIME DESC"));
    }

    /**
     * Returns the first notification with that sequence number, or null.
     */
    public Notification getNotificationBySequenceId(int sequenceId) {
        List<Notification> list = Notification.find(Notification.class, "SEQUENCE_NUMBER = ?", sequenceId + "");
        return list != null && !list.isEmpty() ? list.get(0) : null;
    }

    /**
     * Reads every cause and filters by code in Java. hasKnownCauses answers whether any exist with
     * a WHERE clause instead.
     */
    public List<ErrorCause> getCauses(int code) {
        List<ErrorCause> ret = new ArrayList<>();
        List<ErrorCause> errorCauses = ErrorCause.listAll(ErrorCause.class);
        for (ErrorCause reason : errorCauses) {
            if (reason.getErrorCode() == code)
                ret.add(reason);
        }
        return ret;
    }

    /**
     * Same in-memory filtering as getCauses, applied to solutions.
     */
    public List<ErrorSolution> getSolutions(int code) {
        List<ErrorSolution> ret = new ArrayList<>();
        List<ErrorSolution> errorCauses = ErrorSolution.listAll(ErrorSolution.class);
        for (ErrorSolution reason : errorCauses) {
            if (reason.getErrorCode() == code)
                ret.add(reason);
        }
        return ret;
    }

    /**
     * True when at least one cause row is stored for the code. After addErrorData, this holds for
     * every code it seeds.
     */
    public boolean hasKnownCauses(int errorCode) {
        List<ErrorCause> list = SugarRecord.find(ErrorCause.class, "ERROR_CODE=?", String.valueOf(errorCode));
        return list.size() > 0 ? true : false;
    }

    public boolean hasKnownSolutions(int errorCode) {
        List<ErrorSolution> list = SugarRecord.find(ErrorSolution.class, "ERROR_CODE=?", String.valueOf(errorCode));
        return list.size() > 0 ? true : false;
    }

    /**
     * ORDER BY RANDOM() shuffles all rows before LIMIT keeps size of them, so each call can return
     * a different set. Fewer rows come back when fewer tips are stored. size is inlined, and
     * SQLite treats a negative LIMIT as no limit.
     */
    public ArrayList<Tip> getRandomTips(int size) {
        return new ArrayList<>(Tip.findWithQuery(Tip.class, "SELECT * FROM TIP ORDER BY RANDOM() DESC LIMIT " + size));
    }

    /**
     * Loads transfer limits from the bundled asset info/transfer_limits.json, reading bank.items
     * and saving one DestinationTypeDescription per item. Every field is read as a JSON string and
     * then parsed, so a malformed number throws an uncaught NumberFormatException. IO and JSON
     * errors are printed and swallowed, and rows saved before the failure stay in place. Nothing
     * is cleared first, so each call adds another copy of every row; getPossibleDestinations
     * tolerates this by keeping one item per destination type.
     */
    public void addDestinationTypeDescription(Context context) {
        try {
            InputStream is = MBankApplication.appContext.getAssets().open("info/transfer_limits.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            // Decodes the bytes as UTF-8 before handing the text to org.json.
            String json = new String(buffer, "UTF-8");
            JSONObject obj = new JSONObject(json);
            JSONArray items = obj.getJSONObject("bank").getJSONArray("items");
            for (int i


                    = 0; i < items.length(); i++) {
                // Source and destination types pass through AccountType.getAccountType and back
                // through getCode, so the stored value is the enum's own code for the parsed
                // number.
                DestinationTypeDescription.newBuilder()
                        .sourceType(AccountType.getAccountType(Integer.parseInt(items.getJSONObject(i).getString("source_type"))).getCode())
                        .sourceTypeName(items.getJSONObject(i).getString("source_type_name"))
                        .destinationType(AccountType.getAccountType(Integer.parseInt(items.getJSONObject(i).getString("destination_type"))).getCode())
                        .destinationTypeName(items.getJSONObject(i).getString("destination_type_name"))
                        .destinationTypeDescription(items.getJSONObject(i).getString("destination_type_description"))
                        .ceiling(Long.parseLong(items.getJSONObject(i).getString("ceiling")))
                        .floor(Long.parseLong(items.getJSONObject(i).getString("floor")))
                        .destinationOrder(Integer.parseInt(items.getJSONObject(i).getString("destination_order")))
                        .code(Integer.parseInt(items.getJSONObject(i).getString("code")))
                        .build().save();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Seeds error help texts keyed by numeric code. Each code gets one Error row plus one or more
     * ErrorCause and ErrorSolution rows, which getCauses, getSolutions and the hasKnown methods
     * find by that code. Rows are saved one by one with no check for existing ones, so a second
     * call duplicates every entry, and getCauses would then return each cause twice.
     */
    public void addErrorData() {
        Error.newBuilder()
                .description("قبض قبلا پرداخت شده")
                .errorCode(3)
                .build().save();
        ErrorCause.newBuilder()
                .description("قبضی که قصد پرداخت آن را دارید، قبلا پرداخت شده")
                .errorCode(3)
                .build().save();
        ErrorSolution.newBuilder()
                .description("شناسه پرداخت و شناسه قبض را دوباره چک کنید")
                .errorCode(3)
                .build().save();
        // A code can carry several causes or solutions: 4 has two causes, and 13 has two causes
        // and three solutions. The lookups return all of them.
        Error.newBuilder()
                .description("طول یکی از فیلدها معتبر نیست")
                .errorCode(4)
                .build().save();
        ErrorCause.newBuilder()
                .description("خطا در ورود داده ها")
                .errorCode(4)
                .build().save();
        ErrorCause.newBuilder()
                .description("ممکن است شماره حساب را اشتباه وارد کرده باشید")
                .errorCode(4)
                .build().save();
        ErrorSolution.newBuilder()
                .description("دوباره شماره مقصد را چک کنید")
                .errorCode(4)
                .build().save();
        Error.newBuilder()
                .description("موجودی کافی نیست")
                .errorCode(32)
                .build().save();
        ErrorCause.newBuilder()
                .description("موجودی حساب شما برای انجام این تراکنش کافی نیست")
                .errorCode(32)
                .build().save();
        ErrorSolution.newBuilder()
                .description("مبالغ دیگر را انتخاب کنید")
                .errorCode(32)
                .build().save();
        Error.newBuilder()
                .description("دسترسی لازم برای انجام این عملیات وجود ندارد")
                .errorCode(11)
                .build().save();
        ErrorCause.newBuilder()
                .description("ممکن است حساب مبدأ، حسابی اشتراکی باشد")
                .errorCode(11)
                .build().save();
        ErrorSolution.newBuilder()
                .description("به صفحه \" حسابها و کارتها رفته و از نوار بالایی، گزینه نوسازی را انتخاب کنید")
                .errorCode(11)
                .build().save();
        Error.newBuilder()
                .description("شبای مقصد معتبر نیست")
                .errorCode(12)
                .build().save();
        ErrorCause.newBuilder()
                .description("ممکن است شماره شبای مقصد را به درستی وارد نکرده باشید")
                .errorCode(12)
                .build().save();
        ErrorSolution.newBuilder()
                .description("شماره شبای مقصد را چک کرده و دوباره تلاش کنید")
                .errorCode(12)
                .build().save();
        Error.newBuilder()
                .description("اطلاعات کارت مبدأ نامعتبر است")
                .errorCode(13)
                .build().save();
        ErrorCause.newBuilder()
                .description("ممکن است رمز کارت شما اشتباه باشد")
                .errorCode(13)
                .build().save();
        ErrorCause.newBuilder()
                .description("ممکن است اطلاعات کارت مانند تاریخ انقضا یا کداعتبارسنجی اشتباه باشد")
                .errorCode(13)
                .build().save();
        ErrorSolution.newBuilder()
                .description("شماره کارت مبدأ را چک کرده و دوباره تلاش کنید")
                .errorCode(13)
                .build().save();
        ErrorSolution.newBuilder()
                .description("مطمئن شوید که رمز کارت خود را درست وارد کرده اید")
                .errorCode(13)
                .build().save();
        ErrorSolution.newBuilder()
                .description("مشخصات روی کارت را با اطلاعات وارد شده مطابقت دهید")
                .errorCode(13)
                .build().save();
        Error.newBuilder()
                .description("سپرده مبدأ نامعتبر است")
                .errorCode(14)
                .build().save();
        ErrorCause.newBuilder()
                .description("")
                .errorCode(14)
                .build().save();
        ErrorSolution.newBuilder()
                .description("شماره حساب مقصد را چک کرده و دوباره تلاش کنید")
                .errorCode(14)
                .build().save();
        Error.newBuilder()
                .description("شارژ مستقیم انجام نشد")
                .errorCode(71)
                .build().save();
        ErrorCause.newBuilder()
                .description("خطا در خرید شارژ مستقیم")
                .errorCode(71)
                .build().save();
        ErrorSolution.newBuilder()
                .description("چند لحظه بعد دوباره تلاش کنید")
                .errorCode(71)
                .build().save();
        ErrorSolution.newBuilder()
                .description("شارژ با مبالغ دیگر را امتحان کنید")
                .errorCode(71)
                .build().save();
        Error.newBuilder()
                .description("خطا در ارتباط با سرور")
                .errorCode(72)
                .build().save();
        ErrorCause.newBuilder()
                .description("سرویس مورد نظر در دسترس نیست")
                .errorCode(72)
                .build().save();
        ErrorSolution.newBuilder()
                .description("چند دقیقه دیگر دوباره تلاش کنید")
                .errorCode(72)
                .build().save();
        Error.newBuilder()
                .description("لیست شارژ ها موجود نیست")
                .errorCode(73)
                .build().save();
        ErrorCause.newBuilder()
                .description("شارژی برای خرید موجود نیست")
                .errorCode(73)
                .build().save();
        ErrorSolution.newBuilder()
                .description("")
                .errorCode(73)
                .build().save();
        Error.newBuilder()
                .description("شارژ مورد نظر موجود نیست")
                .errorCode(74)
                .build().save();
        ErrorCause.newBuilder()
                .description("اطلاعات شارژ مورد نظر غلط است")
                .errorCode(74)
                .build().save();
        ErrorSolution.newBuilder()
                .description("")
                .errorCode(74)
                .build().save();
        // Codes 71 and 75 share the same Error description but keep separate causes and solutions,
        // since every lookup goes by code.
        Error.newBuilder()
                .description("شارژ مستقیم انجام نشد")
                .errorCode(75)
                .build().save();
        ErrorCause.newBuilder()
                .description("شارژ مورد نظر برای خرید موجود نیست")
                .errorCode(75)
                .build().save();
        ErrorSolution.newBuilder()
                .description("شارژ با مبالغ دیگر را امتحان کنید")
                .errorCode(75)
                .build().save();
        Error.newBuilder()
                .description("تراکنش یافت نشد")
                .errorCode(167)
                .build().save();
        ErrorCause.newBuilder()
                .description("تراکنش انجام نشده است")
                .errorCode(167)
                .build().save();
        ErrorCause.newBuilder()
                .description("ارتباط با سرور امکان پذیر نبوده است")
                .errorCode(167)
                .build().save();
        ErrorSolution.newBuilder()
                .description("برای اطمینان گردش حساب خود را برسی نمایید")
                .errorCode(167)
                .build().save();
        ErrorSolution.newBuilder()
                .description("با پشتیبانی تماس بگیرید")
                .errorCode(167)
                .build().save();
        Error.newBuilder()
                .description("تراکنش انجام نشده است")
                .errorCode(202)
                .build().save();
        ErrorCause.newBuilder()
                .description("تراکنش با خطا همراه بوده است و انجام نشده است")
                .errorCode(202)
                .build().save();
        ErrorSolution.newBuilder()
                .description("برای اطمینان گردش حساب خود را برسی نمایید")
                .errorCode(202)
                .build().save();
    }

    public void addFakeTransactionToHistory() {
    }

    /**
     * Saves one Tip for each entry of the string array R.array.tips, in array order, without
     * checking for existing tips. getRandomTips later samples from these rows.
     */
    public void addTips(Context context) {
        String[] tipTexts = context.getResources().getStringArray(R.array.tips);
        for (String tipText : tipTexts) {
            Tip.newBuilder()
                    .tipText(tipText, 0L)
                    .build().save();
        }
    }

    /**
     * Deletes each listed record type in turn, outside any shared transaction. Notification rows
     * are not in the list and survive.
     */
    public void deleteAllData() {
        AccountCard.deleteAll(AccountCard.class);
        DestinationTypeDescription.deleteAll(DestinationTypeDescription.class);
        Error.deleteAll(Error.class);
        ErrorCause.deleteAll(ErrorCause.class);
        ErrorSolution.deleteAll(ErrorSolution.class);
        Event.deleteAll(Event.class);
        Loan.deleteAll(Loan.class);
        People.deleteAll(People.class);
        PeopleEntities.deleteAll(PeopleEntities.class);
        RegularEvent.deleteAll(RegularEvent.class);
        Statement.deleteAll(Statement.class);
        Tip.deleteAll(Tip.class);
        TopUpProfile.deleteAll(TopUpProfile.class);
        TransactionHistory.deleteAll(TransactionHistory.class);
        Institute.deleteAll(Institute.class);
        ChequeBookList.deleteAll(ChequeBookList.class);
        ChequeSheet.deleteAll(ChequeSheet.class);
        TransferChequeSheet.deleteAll(TransferChequeSheet.class);
    }

    public List<Institute> getAllInstitutes() {
        return Institute.listAll(Institute.class);
    }

    /**
     * Saves one Institute per response entry, parsing its id as the merchant id. A non-numeric id
     * throws NumberFormatException partway through the loop and leaves the earlier institutes
     * saved. Existing institutes are not cleared here.
     */
    public void addInstitutes(List<InstituteListResponse.Institution> instituteList) {
        for (InstituteListResponse.Institution ins : instituteList) {
            Institute.newBuilder()
                    .merchantId(Long.parseLong(ins.getId()))
                    .name(ins.getTitle())
                    .build()
                    .save();
        }
    }

}
