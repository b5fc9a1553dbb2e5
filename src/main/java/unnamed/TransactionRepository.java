/*
 * Reads and writes the app's local SQLite data, mostly through SugarRecord and in a few places
 * through raw cursors from getDatabase. It covers transaction history (paged per person, searched,
 * filtered by date, unread counts), people and their saved numbers (suggestions, lookups,
 * relinking history rows), cards, loans, cheques, events, tips, error texts and per-month sync
 * records. Callers reach one shared instance through getInstance, and several methods call back
 * into the repository the same way. Many queries are built by string concatenation. Search text
 * goes through escapeSqlLiteral first, while ids, dates and enum names are inserted as they are.
 */
package unnamed;

import io.reactivex.android.schedulers.AndroidSchedulers;
import com.orm.SugarRecord;
import io.reactivex.Observable;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.adapter.DestinationTypeChooserItem;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.Cache;
import com.lannedor.mbank.databaseModel.Cartable;
import com.lannedor.mbank.databaseModel.ChequeBookList;
import com.lannedor.mbank.databaseModel.ChequeSheet;
import com.lannedor.mbank.databaseModel.DestinationTypeDescription;
import com.lannedor.mbank.databaseModel.ErrorCause;
import com.lannedor.mbank.databaseModel.ErrorSolution;
import com.lannedor.mbank.databaseModel.Event;
import com.lannedor.mbank.databaseModel.HotShortcut;
import com.lannedor.mbank.databaseModel.InquiryBillHistory;
import com.lannedor.mbank.databaseModel.Institute;
import com.lannedor.mbank.databaseModel.IssuanceCard;
import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.databaseModel.Loan;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.databaseModel.PushKey;
import com.lannedor.mbank.databaseModel.Recommend;
import com.lannedor.mbank.databaseModel.RegularEvent;
import com.lannedor.mbank.databaseModel.Statement;
import com.lannedor.mbank.databaseModel.SyncTransaction;
import com.lannedor.mbank.databaseModel.TagTransaction;
import com.lannedor.mbank.databaseModel.Tip;
import com.lannedor.mbank.databaseModel.TopUpProfile;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.databaseModel.TransferChequeSheet;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.EventType;
import com.lannedor.mbank.enums.MoneyTransferType;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.network.response.InstituteListResponse;
import com.lannedor.mbank.sina.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionRepository {

    /**
     * Holds the shared instance. getInstance sets it on first use and keeps it for the rest of the
     * process.
     */
    public static TransactionRepository ourInstance;
    /**
     * Stays null until getDatabase first needs a raw database. It is then built from
     * MBankApplication.appContext and reused.
     */
    public DatabaseOpenHelper mOpenHelper;

    /**
     * Creates the instance lazily on the first call. Methods such as findTransactionByBillPattern
     * and getDestinationChoices reach the repository through this method rather than through this.
     */
    public static TransactionRepository getInstance() {
        if (ourInstance == null)
            ourInstance = new TransactionRepository();
        return ourInstance;
    }

    // Doubles single quotes so free text can sit inside a quoted SQL literal
    private static String escapeSqlLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Scans cards in getAccountCards order, which is ACCOUNT_ORDER descending, so when two cards
     * share a PAN the one with the higher order wins. The match ignores case, and null means no
     * card matched. Each stored card must have a PAN, because the comparison is called on
     * card.getPan().
     */
    public String getDepositNumberByPan(String pan) {
        for (AccountCard card : getAccountCards()) {
            if (card.getPan().equalsIgnoreCase(pan)) {
                return card.getDepositNumber();
            }
        }
        return null;
    }

    /**
     * Mirror of getDepositNumberByPan. It scans the same ordering, matches the deposit number
     * ignoring case and returns the first card's PAN, or null. Each card must carry a deposit
     * number, because the comparison is called on it.
     */
    public String getPanByDepositNumber(String depositNumber) {
        for (AccountCard card : getAccountCards()) {
            if (card.getDepositNumber().equalsIgnoreCase(depositNumber)) {
                return card.getPan();
            }
        }
        return null;
    }

    /**
     * Loads one page of 20 transactions for a person, newest first, and wraps each one for the
     * contact history list. For another person it matches rows linked by PEOPLE_ID plus rows whose
     * TARGET is one of that person's phone numbers. For SELF_ID it matches the owner's rows plus
     * rows targeting the number from SettingManager.getPinNumber.
     */
    private List<ContactHistoryStateObject> loadHistoryPage(Long peopleId, Integer page) throws Exception {
        String selection;
        // The arguments must line up with the ? placeholders in order: peopleId first, then one
        // argument per phone number, or the single pin number.
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(peopleId.toString());

        if (peopleId != People.SELF_ID) {
            List<PeopleEntities> peopleNumbers = getPeopleEntitiesByType(peopleId, AccountType.PHONE_NUMBER);
            StringBuilder _targets = new StringBuilder();
            for (PeopleEntities peopleEntities : peopleNumbers) {
                // Puts a comma before every placeholder except the first, so three phone numbers
                // give "PEOPLE_ID=? OR TARGET IN (?, ?, ?)" with four bound arguments.
                _targets.append(_targets.length() == 0 ? "?" : ", ?");
                selectionArgs.add(String.valueOf(peopleEntities.getNumber()));
            }

            // When the person has no phone numbers, the IN clause is left out entirely and only
            // PEOPLE_ID is matched.
            if (peopleNumbers.size() == 0)
                selection = "PEOPLE_ID=?";
            else
                selection = "PEOPLE_ID=? OR TARGET IN (" + _targets + ")";
        } else {
            selection = "PEOPLE_ID=? OR TARGET=?";
            selectionArgs.add(String.valueOf(SettingManager.getInstance().getPinNumber()));
        }

        // page is 1-based. Page 1 gives offset 0 and page 3 gives offset 40, while page 0 would
        // give -20.
        int offset = (page - 1) * 20;

        DatabaseQuery2 q = DatabaseQuery2.from(TransactionHistory.class);
        q.where(selection, selectionArgs.toArray(new String[0]));
        q.orderBy("DATE DESC");
        // Passed in the form "offset,count", so page 3 becomes "40,20": skip 40 rows and return at
        // most 20.
        q.limit(offset + ",20");
        List<TransactionHistory> transactions = q.list();

        List<ContactHistoryStateObject> items = new ArrayList<>();
        for (TransactionHistory tran : transactions) {
            // Negative amounts get TRANSACTION_CONTAINER_RIGHT. Zero and positive amounts get
            // TRANSACTION_CONTAINER_LEFT.
            String type = tran.getAmount() < 0 ? "TRANSACTION_CONTAINER_RIGHT" : "TRANSACTION_CONTAINER_LEFT";
            items.add(new ContactHistoryStateObject(type, tran, null, false));
        }
        // A full page of 20 means more rows may exist, so a MORE_HISTORY_ITEMS marker carrying the
        // current page is appended. If exactly 20 rows remained, the next page comes back empty.
        if (transactions.size() == 20) {
            items.add(new ContactHistoryStateObject("MORE_HISTORY_ITEMS", null, page, true));
        }
        return items;
    }

    /**
     * Uses a strict comparison, so a row whose DATE equals time does not count. This pairs with
     * hasTransactionBefore, which also leaves that exact instant out.
     */
    public boolean hasTransactionAfter(long time) {
        long count = SugarRecord.count(TransactionHistory.class, "DATE>?", new String[]{String.valueOf(time)});
        return count > 0;
    }

    /**
     * Uses a strict comparison, like hasTransactionAfter. A transaction stamped exactly at time
     * makes neither method return true.
     */
    public boolean hasTransactionBefore(long time) {
        long count = SugarRecord.count(TransactionHistory.class, "DATE<?", new String[]{String.valueOf(time)});
        return count > 0;
    }

    /**
     * Whether a transaction paid from this card is still pending.
     */
    public boolean hasPendingTransaction(String pan) {
        long count = SugarRecord.count(TransactionHistory.class, "SOURCE_NUM=? AND STATUS=?",
                new String[]{pan, TransactionStatus.PENDING.name()});
        return count > 0;
    }


    /**
     * fromCallable defers the query until subscription. An exception from loadHistoryPage is
     * delivered as an error, and results are observed on AndroidSchedulers.mainThread().
     */
    public Observable<List<ContactHistoryStateObject>> loadHistoryObservable(final Long peopleId, final Integer page) {
        return Observable.fromCallable(() -> loadHistoryPage(peopleId, page)).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * The inner join keeps only entities whose owning People row still exists. peopleId is a long,
     * so it is written into the SQL as a plain number.
     */
    public List<PeopleEntities> getPeopleEntities(long peopleId) {
        List<PeopleEntities> peopleNumbers = SugarRecord.findWithQuery(PeopleEntities.class,
                "SELECT * FROM PEOPLE INNER JOIN PEOPLE_ENTITIES ON PEOPLE.ID = PEOPLE_ENTITIES.PEOPLE_ID WHERE PEOPLE.ID = " + peopleId);
        // A null or empty result becomes a new empty list. Callers such as hasNonLoanEntity can
        // therefore loop without a null check.
        return (peopleNumbers != null && !peopleNumbers.isEmpty()) ? peopleNumbers : new ArrayList<>();
    }

    /**
     * Ranks a person's numbers by how often each was the TARGET in that person's ten latest
     * TYPE_ID 1 transactions. People ids of -10 or lower take a second branch: rows are matched by
     * TARGET_NAME, and entities are built in memory for targets that no saved contact owns.
     */
    public List<PeopleEntities> getPeopleEntitiesWithHistory(People people) {
        List<PeopleEntities> peopleNumbers = new ArrayList<>();
        if (MBankApplication.appContext != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null && db.isOpen()) {
                Cursor cursor;
                // Binds the person's name without % signs. LIKE then matches the whole TARGET_NAME
                // only, ignoring ASCII case, over the ten newest TYPE_ID 1 rows; targets are then
                // grouped and ordered by count.
                if (people.getId() <= -10) {
                    cursor = db.query("(SELECT TARGET, DATE FROM TRANSACTION_HISTORY WHERE TYPE_ID = 1 AND TARGET_NAME LIKE ? ORDER BY DATE DESC LIMIT 10)"
                            , new String[]{"TARGET",
                                    "COUNT(TARGET) AS C"},
                            null, new String[]{people.getName()}, "TARGET", null, "C DESC");
                } else {
                    // The LEFT JOIN keeps numbers that were not used recently, with C as NULL.
                    // SQLite sorts NULL below any number, so under C DESC unused numbers come
                    // after used ones, and a number used three times comes before one used once.
                    cursor = db.query("(SELECT * FROM PEOPLE_ENTITIES WHERE PEOPLE_ID=" + people.getId() + ") " +
                                    "LEFT JOIN (SELECT TARGET, COUNT(TARGET) AS C FROM (SELECT TARGET,DATE FROM TRANSACTION_HISTORY WHERE TYPE_ID = 1 AND PEOPLE_ID = " + people.getId() + " ORDER BY DATE DESC LIMIT 10) GROUP BY TARGET) " +
                                    "ON NUMBER=TARGET",
                            new String[]{"ID",
                                    "C"}, null, null, null, null, "C DESC");
                }

                if (cursor.moveToFirst()) {
                    do {
                        // iterating over the person's recent entities
                        if (people.getId() > -10) {
                            // Each cursor row costs one findById. An id whose row has since been
                            // deleted yields null and is skipped.
                            PeopleEntities peopleEntities = SugarRecord.findById(PeopleEntities.class, cursor.getLong(cursor.getColumnIndex("ID")));
                            if (peopleEntities != null) {
                                peopleNumbers.add(peopleEntities);
                            }
                        } else { // recent targets not saved as contacts
                            // A target counts as known when its first matching entity belongs to a
                            // saved person (positive id) or to SELF_ID. Only unknown targets get a
                            // synthesized entity.
                            Boolean hasTarget = false;
                            PeopleEntities peopleEntities = null;

                            String _target = cursor.getString(cursor.getColumnIndex("TARGET"));
                            List<PeopleEntities> peopleEntitiesList = SugarRecord.find(PeopleEntities.class,
                                    "NUMBER=?", String.valueOf(_target));
                            if (peopleEntitiesList.size() > 0) {
                                hasTarget = peopleEntitiesList.get(0).getPeopleId() > 0 || peopleEntitiesList.get(0).getPeopleId() == People.SELF_ID;
                            }
                            if (!hasTarget) {
                                peopleEntities = new PeopleEntities();
                                peopleEntities.setNumber(_target);
                                // The type, title and bank id are all derived from the number
                                // itself, through AccountType.getAccountType and BankRegistry.
                                peopleEntities.setType(AccountType.getAccountType(peopleEntities.getNumber()));
                                peopleEntities.setTitle(BankRegistry.getInstance().getAccountBankName(peopleEntities.getType(), peopleEntities.getNumber()));
                                peopleEntities.setBankId(BankRegistry.getInstance().getAccountBankId(peopleEntities.getType(), peopleEntities.getNumber()));
                                // The synthetic id is the person id minus 100, so person -10 gives
                                // entity -110. Every entity built in one call shares that id.
                                peopleEntities.setId(people.getId() - 100);
                                peopleEntities.setPeopleId(people.getId());
                                peopleNumbers.add(peopleEntities);
                            }
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return peopleNumbers;
    }

    public List<Institute> getAllInstitutes() {
        return SugarRecord.listAll(Institute.class);
    }

    public List<People> getAllPeople() {
        return SugarRecord.listAll(People.class);
    }

    /**
     * findById returns null for an unknown id, and that null is passed to PeopleItem unchanged.
     */
    public PeopleItem getPeopleItem(long peopleId) {
        People people = SugarRecord.findById(People.class, peopleId);
        return new PeopleItem(people, true);
    }

    /**
     * The subquery compares with =, so SQLite uses the PEOPLE_ID of the first matching entity it
     * finds. A number saved under two people therefore resolves to only one of them. The result is
     * the first People row, or null.
     */
    public People findPeopleByNumber(String number) {
        List<People> list = SugarRecord.findWithQuery(People.class,
                "SELECT * FROM PEOPLE WHERE PEOPLE.ID = (SELECT PEOPLE_ID FROM PEOPLE_ENTITIES WHERE PEOPLE_ENTITIES.NUMBER = " +
                        "'" + escapeSqlLiteral(number) + "')");

        if (list != null && list.isEmpty() == false)
            return list.get(0);

        return null;
    }

    /**
     * Matches a name or number substring and groups by NAME, so people with identical names
     * collapse to a single row. Null or empty text returns every person, and a non-empty search
     * with no hit returns an empty list.
     */
    public List<People> searchPeople(String text) {
        if (text != null && !text.isEmpty()) {
            String escapedText = escapeSqlLiteral(text);
            // Adds a second name pattern with Persian yeh U+06CC swapped for Arabic yeh U+064A, so
            // either spelling stored in NAME is found. Text without U+06CC produces two identical
            // patterns.
            String arabicYehText = escapedText.replace('\u06cc', '\u064a');
            List<People> list = SugarRecord.findWithQuery(People.class,
                    "SELECT * FROM PEOPLE_ENTITIES INNER JOIN PEOPLE ON PEOPLE.ID = PEOPLE_ENTITIES.PEOPLE_ID WHERE NAME LIKE '%"
                            + escapedText + "%' OR NAME LIKE '%" + arabicYehText + "%' OR NUMBER LIKE '%" + escapedText + "%' GROUP BY NAME");
            if (list != null && !list.isEmpty()) {
                return list;
            }
            return new ArrayList<>();
        }
        return getAllPeople();
    }

    /**
     * Returns (id, name) of a person whose saved number contains the given text, or null. Every
     * "IR" substring is removed first, so "IR0123" searches for "0123".
     */
    public Pair<Long, String> findPeopleByNumberPart(String number) {
        Long peopleId = null;
        String peopleName = null;

        if (!TextUtils.isEmpty(number) && number.contains("IR")) {
            number = number.replace("IR", "");
        }

        if (MBankApplication.appContext != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null && db.isOpen()) {
                String selection = "PEOPLE_ENTITIES.NUMBER LIKE ?";
                // The number is wrapped in % wildcards, so an empty number gives "%%", which
                // matches any entity. There is no ORDER BY, so when several people match, which
                // one is returned is not fixed.
                Cursor cursor = db.query("PEOPLE INNER JOIN PEOPLE_ENTITIES ON PEOPLE.ID = PEOPLE_ENTITIES.PEOPLE_ID",
                        new String[]{"PEOPLE.ID", "PEOPLE.NAME"},
                        selection, new String[]{"%" + number + "%"}, null, null, null);
                if (cursor.moveToFirst()) {
                    peopleId = cursor.getLong(cursor.getColumnIndex("ID"));
                    peopleName = cursor.getString(cursor.getColumnIndex("NAME"));
                }
                cursor.close();
            }
        }

        // The pair is returned only when a name was read. A matched person whose NAME is NULL
        // therefore also gives null.
        if (peopleName != null) {
            return Pair.create(peopleId, peopleName);
        }
        return null;
    }

    /**
     * Looks up cached ownership of a number. When a Cache row exists, the returned id is always
     * People.NO_PERSON_ID and the title is that row's owner. It returns null for a null number,
     * for no matching row, or for a null owner.
     */
    public Pair<Long, String> findCacheOwner(String number) {
        if (number == null) {
            return null;
        }
        String title = null;
        Long peopleId = null;
        // Only the first matching Cache row is used, even when several rows share the number.
        List<Cache> cacheList = SugarRecord.find(Cache.class, "`number`=?", number);
        if (cacheList == null || cacheList.size() == 0) {
            return null;
        }
        peopleId = People.NO_PERSON_ID;
        title = cacheList.get(0).getOwner();

        if (peopleId != null && title != null) {
            return Pair.create(peopleId, title);
        }
        return null;
    }

    public People getPeople(long id) {
        return SugarRecord.findById(People.class, id);
    }

    /**
     * CONTACT_ID is compared with the id written as a quoted string. The result is 0 when no
     * People row is linked to the contact, otherwise the first match's id.
     */
    public Long getPeopleIdByContact(Long contactId) {
        String contactIdString = String.valueOf(contactId);
        List<People> list = SugarRecord.findWithQuery(People.class,
                "SELECT * FROM PEOPLE WHERE CONTACT_ID='" + contactIdString + "'");

        if (list.size() > 0)
            return list.get(0).getId();

        return 0L;
    }

    /**
     * Reads a display name from the Android contacts provider. It returns an empty string without
     * contacts permission or when the query yields no cursor.
     */
    public String getContactName(long contactId) {
        boolean hasPermission = ContactPermissionHelper.hasContactsPermission(MBankApplication.appContext);
        String name = "";
        if (!hasPermission) {
            return "";
        }
        Cursor cursor = MBankApplication.appContext.getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI, new String[]{"_id", "display_name"}, "_id = ?",
                        new String[]{"" + contactId}, null);
        if (cursor == null) {
            return "";
        }
        // Starts before the first row so that the while loop visits every row. If several rows
        // match, the last name read is kept; with no rows the empty string stays.
        cursor.moveToPosition(-1);
        try {
            while (cursor.moveToNext()) {
                name = cursor.getString(cursor.getColumnIndex("display_name"));
            }
        } finally {
            // Closing happens in finally, so the cursor is released even if reading a column
            // throws.
            cursor.close();
        }
        return name;
    }

    /**
     * Builds suggestions in three stages: the most frequent people for this type, then a scan of
     * every id from -2 up to the id of SugarRecord.last's row, then recent unknown names when
     * the preference allows. With no People rows the scan still probes -2, -1 and 0. Each id costs
     * one findById query.
     */
    public List<PeopleItem> getPeopleSuggestions(int transType) {
        List<PeopleItem> suggestionList = getTopPeopleByType(transType);

        // Starts from the frequency-ranked people so they come first. The id scan below only
        // appends people not already present.
        List<PeopleItem> suggestions = new ArrayList<>(suggestionList);
        People person = SugarRecord.last(People.class);

        long id = 0;
        if (person != null)
            id = person.getId();

        // Probes every id from -2 up to the last People id. With a last id of 50 that is 53
        // findById calls, whatever the gaps in ids.
        for (long i = -2; id >= i; i++) {
            person = SugarRecord.findById(People.class, i);
            if (person != null) {
                if (transType == 1) {
                    // Type 1 keeps a person only if they are a saved contact (positive id) or
                    // SELF_ID and are not listed yet. The negated condition skips everyone else.
                    if (!((person.getId() > 0 || person.getId() == People.SELF_ID) && !containsPeople(suggestions, person))) {
                        continue;
                    }
                    // Type 1 also needs at least one number whose type is not LOAN_NUMBER. Someone
                    // holding only loan numbers is skipped.
                    if (!hasNonLoanEntity(person.getId())) {
                        continue;
                    }

                    suggestions.add(new PeopleItem(person, false));

                } else if (transType == 5) {
                    if (!containsPeople(suggestions, person)) {
                        if (hasLoanEntity(person.getId())) {
                            suggestions.add(new PeopleItem(person, false));
                        }
                    }
                }
            }
        }
        // Unsaved recent names are appended last, and only when PreferenceStore.isSucenEnabled
        // returns true.
        if (PreferenceStore.isSucenEnabled()) {
            suggestions.addAll(getRecentUnknownPeople(transType));
        }
        return suggestions;
    }

    /**
     * getTypeThreeTransactions sorts by DATE ascending, so walking backwards checks the newest
     * transaction first. It returns (id, date) of the first whose bill id matches the bill's
     * pattern as a full regex, or null.
     */
    public Pair<Long, Long> findTransactionByBillPattern(Bill bill) {
        List<TransactionHistory> transactions = getInstance().getTypeThreeTransactions();

        for (int i = transactions.size() - 1; i >= 0; i--) {
            // String.matches needs the whole stored bill id to match the pattern, not just part of
            // it. A null bill id on any row would throw here.
            if (transactions.get(i).getBillId().matches(bill.getBillIdPattern())) {
                return Pair.create(transactions.get(i).getId(), transactions.get(i).getDate());

            }
        }
        return null;
    }

    /**
     * Same newest-first walk as findTransactionByBillPattern, but billNo and paymentNo serve as
     * full-match regular expressions. Plain digit strings therefore behave as exact equality.
     */
    public Pair<Long, Long> findTransactionByBillAndPayment(String billNo, String paymentNo) {
        List<TransactionHistory> transactions = getInstance().getTypeThreeTransactions();

        for (int i = transactions.size() - 1; i >= 0; i--) {

            if (transactions.get(i).getBillId().matches(billNo)) {
                if (transactions.get(i).getPaymentId().matches(paymentNo)) {
                    return Pair.create(transactions.get(i).getId(), transactions.get(i).getDate());
                }
            }
        }
        return null;
    }

    /**
     * Compares by People id with equals. A null person reports true, so callers treat it as
     * already present and do not add it.
     */
    public final boolean containsPeople(List<PeopleItem> list, People person) {
        if (person != null) {
            for (PeopleItem peopleItem : list) {
                if (peopleItem.getPeople().getId().equals(person.getId()))
                    return true;
            }
        } else
            return true;

        return false;
    }

    /**
     * Returns true as soon as one entity's type is not LOAN_NUMBER. A person with no entities
     * gives false.
     */
    public final boolean hasNonLoanEntity(Long peopleId) {
        List<PeopleEntities> peopleEntitiesList = getPeopleEntities(peopleId);
        for (int i = 0; i < peopleEntitiesList.size(); i++) {
            if (peopleEntitiesList.get(i).getType() != AccountType.LOAN_NUMBER)
                return true;
        }
        return false;
    }

    /**
     * Checks the person's joined entities plus the PeopleEntities row whose own id equals
     * peopleId. That extra row is counted only when it belongs to the same person.
     */
    public final boolean hasLoanEntity(Long peopleId) {
        Boolean result = false;
        List<PeopleEntities> peopleEntitiesList = getPeopleEntities(peopleId);

        PeopleEntities entity = SugarRecord.findById(PeopleEntities.class, peopleId);
        if (entity != null && peopleId.equals(entity.getPeopleId())) {
            peopleEntitiesList.add(entity);
        }

        for (int i = 0; i < peopleEntitiesList.size(); i++) {
            if (peopleEntitiesList.get(i).getType() == AccountType.LOAN_NUMBER) {
                result = true;
                break;
            }

        }
        return result;
    }

    /**
     * Counts how often each PEOPLE_ID appears among the 50 newest rows of the type, by ID rather
     * than DATE. It returns the existing people most frequent first, each with its count. For
     * example, 30 rows for person 7 and 20 for person 9 give 7 (30) then 9 (20).
     */
    public final List<PeopleItem> getTopPeopleByType(int type) {
        List<PeopleItem> peopleItems = new ArrayList<>();
        if (MBankApplication.appContext != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null && db.isOpen()) {
                String innerQuery = "SELECT * FROM TRANSACTION_HISTORY WHERE TYPE_ID =" + type +
                        " ORDER BY ID DESC LIMIT 50";
                Cursor cursor = db.query("(" + innerQuery + ")",
                        new String[]{"PEOPLE_ID",
                                "TYPE_ID",
                                "COUNT(1) AS C"},
                        null, null, "PEOPLE_ID", null, "C DESC");
                if (cursor.moveToFirst()) {
                    do {
                        // Ids with no People row give null and are dropped, so the list can hold
                        // fewer entries than there are groups.
                        People peopleEntry = SugarRecord.findById(People.class, Long.valueOf(cursor.getLong(cursor.getColumnIndex("PEOPLE_ID"))));
                        if (peopleEntry != null) {
                            peopleItems.add(new PeopleItem(peopleEntry, false, cursor.getInt(cursor.getColumnIndex("C"))));
                        }

                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return peopleItems;
    }

    /**
     * Groups the 50 newest rows of the type that carry a TARGET_NAME by that name, most frequent
     * first. Each name whose target is not saved becomes a placeholder People item with a
     * decreasing negative id.
     */
    public final List<PeopleItem> getRecentUnknownPeople(int type) {
        List<PeopleItem> peopleItems = new ArrayList<>();
        if (MBankApplication.appContext != null) {
            SQLiteDatabase db = getDatabase();
            // The first placeholder gets NO_PERSON_ID_UNSAVED and each later one gets one less.
            // Ids therefore stay distinct within a call, but they are not stored.
            long unknownPeopleId = People.NO_PERSON_ID_UNSAVED;
            if (db != null && db.isOpen()) {
                String innerQuery = "SELECT * FROM TRANSACTION_HISTORY WHERE TYPE_ID =" + type + " AND TARGET_NAME IS NOT NULL" +
                        " ORDER BY ID DESC LIMIT 50";
                Cursor cursor = db.query("(" + innerQuery + ")",
                        new String[]{"PEOPLE_ID",
                                "TARGET",
                                "TARGET_NAME",
                                "TYPE_ID",
                                "COUNT(1) AS C"},
                        null, null, "TARGET_NAME", null, "C DESC");
                if (cursor.moveToFirst()) {
                    do {
                        // With GROUP BY TARGET_NAME, PEOPLE_ID and TARGET come from a row of the
                        // group that SQLite picks. Only groups whose picked row has NO_PERSON_ID
                        // or COPIED_NUMBER_ID continue.
                        long peopleId = cursor.getLong(cursor.getColumnIndex("PEOPLE_ID"));
                        if (peopleId != People.NO_PERSON_ID && peopleId != People.COPIED_NUMBER_ID) {
                            continue;
                        }

                        String _target = cursor.getString(cursor.getColumnIndex("TARGET"));
                        List<PeopleEntities> peopleEntitiesList = SugarRecord.find(PeopleEntities.class,
                                "NUMBER=?", String.valueOf(_target));
                        // Any saved entity with this number excludes the name, whoever owns it.
                        Boolean hasTarget = peopleEntitiesList.size() > 0;
                        if (!hasTarget) {
                            People peopleEntry = new People();
                            peopleEntry.setName(cursor.getString(cursor.getColumnIndex("TARGET_NAME")));
                            peopleEntry.setImage("EMPTY PATH");
                            peopleEntry.setId(unknownPeopleId);
                            peopleItems.add(new PeopleItem(peopleEntry, false, cursor.getInt(cursor.getColumnIndex("C"))));
                            unknownPeopleId--;
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        return peopleItems;
    }

    /**
     * Moves a person's numbers that appear as TARGET in their ten latest TYPE_ID 2 or 7 rows to
     * the front, and keeps the rest in their given order. Ids of 0 or less, and people with no
     * such rows, get the input list itself back.
     */
    public ArrayList<String> sortTargetsByHistory(long peopleId, ArrayList<String> targets) {
        if (peopleId <= 0) {
            return targets;
        }
        List<String> recentTargets = new ArrayList<>();
        if (MBankApplication.appContext != null) {
            SQLiteDatabase db = getDatabase();
            if (db != null && db.isOpen()) {
                // The grouped count C is selected but not used for ordering. Recent targets come
                // out in SQLite's grouping order, not by frequency.
                Cursor cursor = db.query("(SELECT * FROM TRANSACTION_HISTORY WHERE (TYPE_ID=2 OR TYPE_ID=7) AND PEOPLE_ID ="
                                + peopleId + " ORDER BY DATE DESC LIMIT 10)",
                        new String[]{"TARGET", "COUNT(TARGET) AS C"},
                        null, null, "TARGET", null, null);
                if (!cursor.moveToFirst()) {
                    cursor.close();
                    return targets;
                }
                do {
                    String target = cursor.getString(cursor.getColumnIndex("TARGET"));
                    if (target != null) {
                        recentTargets.add(target);
                    }
                } while (cursor.moveToNext());
                cursor.close();
            }
        }
        List<String> matchedTargets = new ArrayList<>();
        for (int i = 0; i < recentTargets.size(); i++) {
            for (int j = 0; j < targets.size(); j++) {
                // Each target is tested as a full-match regex against the recent target, which
                // acts as equality for digit strings. A recent target matching two entries is
                // added twice.
                if (targets.get(j).matches(recentTargets.get(i))) {
                    matchedTargets.add(recentTargets.get(i));
                }
            }
        }
        ArrayList<String> result = new ArrayList<>();
        if (matchedTargets.size() > 0) {
            result.addAll(matchedTargets);
        }
        // Appends every target that matched no recent one. Targets [A, B, C] with recent [C] give
        // [C, A, B].
        for (int i = 0; i < targets.size(); i++) {
            boolean isMatched = false;
            for (int j = 0; j < matchedTargets.size(); j++) {
                if (targets.get(i).matches(matchedTargets.get(j))) {
                    isMatched = true;
                }
            }
            if (!isMatched) {
                result.add(targets.get(i));
            }
        }
        // The result can only be empty when targets is empty, and then the original list is
        // returned.
        return result.size() > 0 ? result : targets;
    }

    public ArrayList<TransferChequeSheet> getAllTransferChequeSheets() {
        return new ArrayList<>(SugarRecord.listAll(TransferChequeSheet.class));
    }

    public TransferChequeSheet findTransferChequeSheetByNumber(String number) {
        List<TransferChequeSheet> list = SugarRecord.find(TransferChequeSheet.class,
                "NUMBER = ?", number);

        if (list != null && list.isEmpty() == false)
            return list.get(0);

        return null;
    }

    /**
     * Leaves out notifications whose ACTION_CODE equals SmsOperation.OWNER's value, compared as a
     * quoted string. The newest RECEIVE_TIME comes first.
     */
    public List<Notification> getNotifications() {
        int clubSequenceNumber = SmsOperation.OWNER.getValue();
        List<Notification> list = SugarRecord.findWithQuery(Notification.class,
                "SELECT * FROM NOTIFICATION WHERE ACTION_CODE != '" + clubSequenceNumber + "' ORDER BY RECEIVE_TIME DESC");
        return new ArrayList<>(list);
    }

    public Notification findNotificationBySequence(int sequenceNumber) {

        List<Notification> list = SugarRecord.find(Notification.class, "SEQUENCE_NUMBER = ?", "" + sequenceNumber);

        if (list != null && list.isEmpty() == false)
            return list.get(0);

        return null;
    }

    public ArrayList<InquiryBillHistory> getInquiryBillHistory(String type) {
        return new ArrayList<>(SugarRecord.find(InquiryBillHistory.class,
                "TYPE=?", type));
    }

    public boolean hasInquiryBillHistory(String inquiryNumber) {
        List<InquiryBillHistory> list = SugarRecord.find(InquiryBillHistory.class, "INQUIRY_NUMBER = ?", inquiryNumber);
        return list != null && !list.isEmpty();
    }

    /**
     * Deletes every row sharing the inquiry number, one SugarRecord.delete per row, so duplicates
     * are removed too.
     */
    public void deleteInquiryBillHistory(String inquiryNumber) {
        List<InquiryBillHistory> list = SugarRecord.find(InquiryBillHistory.class, "INQUIRY_NUMBER = ?", inquiryNumber);
        for (int i = 0; i < list.size(); i++) {
            SugarRecord.delete(list.get(i));
        }
    }

    /**
     * Orders by DATE ascending, which is why the bill lookups above walk the list backwards.
     */
    public List<TransactionHistory> getTypeThreeTransactions() {
        long startTime = System.currentTimeMillis();
        List<TransactionHistory> transactions = SugarRecord.findWithQuery(TransactionHistory.class,
                "SELECT * FROM TRANSACTION_HISTORY WHERE TYPE_ID=3 ORDER BY DATE");
        String message = TransactionRepository.class.getName() + ", " + (System.currentTimeMillis() - startTime) + "ms";
        return transactions;
    }

    /**
     * Returns the highest SERVER_ID stored, or 0 when there are no tips. It loads every tip in
     * descending order to read the first.
     */
    public Long getLastTipServerId() {
        ArrayList<Tip> tipList = new ArrayList<>(SugarRecord.findWithQuery(Tip.class, "SELECT * FROM TIP ORDER BY SERVER_ID DESC "));
        if (tipList.size() > 0) {
            return tipList.get(0).getServerId();
        }
        return 0L;
    }

    /**
     * Returns unseen tips (GOT_IT = 0), oldest SERVER_ID first, capped at numberOfTips.
     */
    public ArrayList<Tip> getUnseenTips(int numberOfTips) {
        return new ArrayList<>(SugarRecord.findWithQuery(Tip.class, "SELECT * FROM TIP WHERE GOT_IT = 0 ORDER BY SERVER_ID ASC LIMIT " + numberOfTips));
    }

    /**
     * Expects an Error row for the code. With none, list.get(0) throws IndexOutOfBoundsException.
     * The code is written into the where clause directly rather than bound.
     */
    public String getErrorDescription(int errorCode) {
        List<com.lannedor.mbank.databaseModel.Error> list = SugarRecord.find(com.lannedor.mbank.databaseModel.Error.class, "ERROR_CODE=" + errorCode);
        com.lannedor.mbank.databaseModel.Error error = list.get(0);
        return error.getDescription();
    }

    public boolean hasErrorCause(int errorCode) {
        List<ErrorCause> list = SugarRecord.find(ErrorCause.class, "ERROR_CODE=?", String.valueOf(errorCode));
        return list.size() > 0;
    }

    /**
     * Loads every ErrorCause row and filters by code in memory. getErrorSolutions below does the
     * same for solutions.
     */
    public List<ErrorCause> getErrorCauses(int errorCode) {
        List<ErrorCause> causes = new ArrayList<>();
        List<ErrorCause> list = SugarRecord.listAll(ErrorCause.class);
        for (ErrorCause error : list) {
            if (error.getErrorCode() == errorCode) {
                causes.add(error);
            }
        }
        return causes;
    }

    public boolean hasErrorSolution(int errorCode) {
        List<ErrorSolution> list = SugarRecord.find(ErrorSolution.class, "ERROR_CODE=?", String.valueOf(errorCode));
        return list.size() > 0;
    }

    public List<ErrorSolution> getErrorSolutions(int errorCode) {
        List<ErrorSolution> solutions = new ArrayList<>();
        List<ErrorSolution> list = SugarRecord.listAll(ErrorSolution.class);
        for (ErrorSolution error : list) {
            if (error.getErrorCode() == errorCode) {
                solutions.add(error);
            }
        }
        return solutions;
    }

    /**
     * Every TipItem becomes a new Tip row; only its text and server id are set.
     */
    public void saveTips(List<TipItem> newTipList) {
        for (TipItem item : newTipList) {
            Tip tip = Tip.newBuilder()
                    .tipText(item.getText(), item.getId())
                    .build();
            tip.save();
        }
    }

    /**
     * An unknown id is ignored. Setting GOT_IT keeps the tip out of getUnseenTips from then on.
     */
    public void markTipSeen(long tipId) {
        Tip tip = SugarRecord.findById(Tip.class, tipId);
        if (tip != null) {
            tip.setGotIt(true);
            tip.save();
        }
    }

    /**
     * BETWEEN includes both ends and the start is shifted down by one. For example, 1000 and 2000
     * select DATE 999 through 2000, newest first.
     */
    public ArrayList<TransactionHistory> getTransactionsBetween(long startTime, long endTime) {
        return new ArrayList<>(SugarRecord.findWithQuery(TransactionHistory.class,
                "SELECT * FROM TRANSACTION_HISTORY WHERE DATE BETWEEN " + (startTime - 1) + " AND " + endTime + " ORDER BY DATE DESC"));
    }

    /**
     * offsetMinutes 5 gives offsetMillis = 300,000 ms, so the window is time ± 5 minutes, both ends
     * inclusive.
     */
    public ArrayList<TransactionHistory> getTransactionsAround(long time, int offsetMinutes) {
        // offsetMinutes * 60 * 1000 is computed in int before widening to long. Offsets above
        // 35791 minutes overflow and give a wrong window.
        long offsetMillis = offsetMinutes * 60 * 1000;
        long startTime = time - offsetMillis;
        long endTime = time + offsetMillis;
        return new ArrayList<>(SugarRecord.findWithQuery(TransactionHistory.class,
                "SELECT * FROM TRANSACTION_HISTORY WHERE DATE BETWEEN " + startTime + " AND " + endTime + " ORDER BY DATE DESC"));
    }

    public List<TransactionHistory> getLastTransactions() {
        return SugarRecord.findWithQuery(TransactionHistory.class,
                "SELECT * FROM TRANSACTION_HISTORY ORDER BY DATE DESC LIMIT 3");
    }

    /**
     * Filters a date range. For transType 1 it also requires SOURCE_NUM to be either given number,
     * for 10 TARGET to be either one, and any other type uses only the date range.
     */
    public ArrayList<TransactionHistory> getFilteredTransactions(long begin, long end, String source, String destination, int transType) {

        // begin - 1 with inclusive BETWEEN makes the earliest matched DATE one millisecond before
        // begin.
        String query =
                "SELECT * FROM TRANSACTION_HISTORY WHERE DATE BETWEEN " + (begin - 1) + " AND " + end;
        // Empty numbers become "0000" so that each equality clause still has a value to compare.
        // Both empty gives the clause SOURCE_NUM='0000' OR SOURCE_NUM='0000'.
        if (TextUtils.isEmpty(source)) {
            source = "0000";
        }
        if (TextUtils.isEmpty(destination)) {
            destination = "0000";
        }
        source = escapeSqlLiteral(source);
        destination = escapeSqlLiteral(destination);
        if (transType == 1) { //source
            query += " AND (SOURCE_NUM='" + source + "' OR SOURCE_NUM='" + destination + "')";
        } else if (transType == 10) { //destination
            query += " AND (TARGET='" + source + "' OR TARGET='" + destination + "')";
        }
        query += " ORDER BY DATE DESC ";

        return new ArrayList<>(SugarRecord.findWithQuery(TransactionHistory.class, query));
    }

    public List<KalaCard> getAllKalaCards() {
        return SugarRecord.listAll(KalaCard.class);
    }

    /**
     * A null or empty result becomes a new empty list.
     */
    public List<IssuanceCard> getAllIssuanceCards() {
        List<IssuanceCard> list = SugarRecord.listAll(IssuanceCard.class);
        if (list != null && list.size() > 0) {
            return list;
        }
        return new ArrayList<>();
    }

    public IssuanceCard findIssuanceCard(int issuanceId) {

        List<IssuanceCard> list = SugarRecord.find(IssuanceCard.class, "ISSUANCE_ID =?", String.valueOf(issuanceId));
        if (list != null && list.isEmpty() == false)
            return list.get(0);

        return null;
    }

    public List<AccountCard> getAccountCards() {
        return SugarRecord.listAll(AccountCard.class, "ACCOUNT_ORDER DESC");
    }

    /**
     * Returns one more than the largest ACCOUNT_ORDER, or 1 when there are no cards. Orders 1, 2
     * and 5 give 6.
     */
    public int getNextAccountOrder() {
        List<AccountCard> list = SugarRecord.findWithQuery(AccountCard.class,
                "SELECT * FROM ACCOUNT_CARD ORDER BY ACCOUNT_ORDER DESC LIMIT 1");
        if (list != null && !list.isEmpty()) {
            return list.get(0).getAccountOrder() + 1;
        }
        return 1;
    }

    /**
     * Refreshes AccountManager first, then checks the value against each card's deposit number and
     * PAN with case-sensitive equality. Either match returns true.
     */
    public boolean hasAccountCard(String depositNumeber) {
        // The card list is copied before iterating, so the loop runs over a snapshot of getCards
        // taken after the refresh.
        AccountManager.getInstance().refresh(true, true, true);
        List<AccountCard> list = new ArrayList<>(AccountManager.getInstance().getCards());
        for (AccountCard item : list) {
            if (item.getDepositNumber() != null && item.getDepositNumber().equals(depositNumeber)) {
                return true;
            }
            if (item.getPan() != null && item.getPan().equals(depositNumeber)) {
                return true;
            }
        }
        return false;
    }

    public void deleteAccountCard(AccountCard accountCard) {
        accountCard.delete();
    }

    public void deleteAllAccountCards() {
        SugarRecord.deleteAll(AccountCard.class);
    }

    public Loan getLoan(long id) {
        return SugarRecord.findById(Loan.class, id);
    }

    public Loan findLoanByNumber(String loanNumber) {

        List<Loan> list = SugarRecord.find(Loan.class, "LOAN_NUMBER = ?", loanNumber);
        if (!list.isEmpty())
            return list.get(0);

        return null;
    }

    public ArrayList<Loan> getAllLoans() {
        return new ArrayList<>(SugarRecord.listAll(Loan.class));
    }

    public void deleteLoan(Loan loan) {
        loan.delete();
    }

    /**
     * Returns the newest row by DATE for the person, or null when they have none.
     */
    public TransactionHistory getLatestTransactionForPeople(long peopleId) {
        List<TransactionHistory> transactions = SugarRecord.findWithQuery(TransactionHistory.class,
                "SELECT * FROM TRANSACTION_HISTORY WHERE PEOPLE_ID = " + peopleId + " ORDER BY DATE DESC LIMIT 1");
        if (transactions.isEmpty()) {
            return null;
        }
        return transactions.get(0);
    }

    public void completeTransaction(TransactionHistory history) {
        history.completed();
    }

    /**
     * Combines a caller-supplied SQL fragment with a free-text match over many columns, plus
     * optional time bounds. It returns an empty list without querying when both the fragment and
     * the normalized text are empty, and also when nothing matches.
     */
    public List<TransactionHistory> searchTransactions(String filterCondition, String searchText, @Nullable Long startTime, @Nullable Long endTime) {
        List<TransactionHistory> list;

        searchText = DigitNormalizer.getInstance().normalize(searchText);

        if (filterCondition.isEmpty() && searchText.isEmpty()) {
            return new ArrayList<>();
        } else {
            String additionalCondition = "";
            // Only the search text is escaped. filterCondition is spliced in as SQL, so it must
            // already be a valid boolean expression.
            searchText = escapeSqlLiteral(searchText);

            if (!TextUtils.isEmpty(searchText)) {
                // DATA, TARGET_NAME and PEOPLE_NAME are each tried in four spellings: as typed,
                // with Persian yeh U+06CC as Arabic yeh U+064A, with keheh U+06A9 as Arabic kaf
                // U+0643, and with both swaps. Stored text in either script is found.
                additionalCondition =
                        "(TITLE LIKE " + "'%" + searchText + "%'" +
                                " OR NOTE LIKE " + "'%" + searchText + "%'" +
                                " OR TRACK_ID LIKE " + "'%" + searchText + "%'" +
                                " OR DATA LIKE " + "'%" + searchText + "%'" +
                                " OR DATA LIKE " + "'%" + searchText.replace('\u06cc', '\u064a') + "%'" +
                                " OR DATA LIKE " + "'%" + searchText.replace('\u06a9', '\u0643') + "%'" +
                                " OR DATA LIKE " + "'%" + searchText.replace('\u06cc', '\u064a').replace('\u06a9', '\u0643') + "%'" +
                                " OR AMOUNT LIKE " + "'%" + searchText + "%'" +
                                " OR SOURCE_NUM LIKE " + "'%" + searchText + "%'" +
                                " OR TARGET LIKE " + "'%" + searchText + "%'" +
                                " OR TARGET_NAME LIKE " + "'%" + searchText + "%'" +
                                " OR TARGET_NAME LIKE " + "'%" + searchText.replace('\u06cc', '\u064a') + "%'" +
                                " OR TARGET_NAME LIKE " + "'%" + searchText.replace('\u06a9', '\u0643') + "%'" +
                                " OR TARGET_NAME LIKE " + "'%" + searchText.replace('\u06cc', '\u064a').replace('\u06a9', '\u0643') + "%'" +
                                " OR PEOPLE_NAME LIKE " + "'%" + searchText + "%'" +
                                " OR PEOPLE_NAME LIKE " + "'%" + searchText.replace('\u06cc', '\u064a') + "%'" +
                                " OR PEOPLE_NAME LIKE " + "'%" + searchText.replace('\u06a9', '\u0643') + "%'" +
                                " OR PEOPLE_NAME LIKE " + "'%" + searchText.replace('\u06cc', '\u064a').replace('\u06a9', '\u0643') + "%')";
            }

            // Both parts present are joined with AND. A search with no fragment stands alone, and
            // a fragment with no search is used unchanged.
            if (!TextUtils.isEmpty(filterCondition) && !TextUtils.isEmpty(additionalCondition)) {
                filterCondition += " AND " + additionalCondition;
            } else if (TextUtils.isEmpty(filterCondition)) {
                if (!TextUtils.isEmpty(additionalCondition)) {
                    filterCondition = additionalCondition;
                } else {
                    filterCondition = "1=1";
                }
            }

            // Applies only when both bounds are given. Start is inclusive and end exclusive, so
            // 1000 and 2000 select DATE 1000 through 1999.
            if (startTime != null && endTime != null) {
                filterCondition += " AND " + startTime + "<=DATE AND DATE<" + endTime;
            }

            String query = "SELECT * FROM TRANSACTION_HISTORY WHERE " + filterCondition + " ORDER BY " + "DATE DESC";
            list = SugarRecord.findWithQuery(TransactionHistory.class, query);

            if (list == null || list.isEmpty()) {
                return new ArrayList<>();
            }
        }
        return list;
    }

    /**
     * With book -1, no filter and no text, this falls back to findChequeSheetsByBook(-1).
     * Otherwise it LEFT JOINs EVENT where the sheet's CHANGE_STATUS_DATE equals EXECUTE_DATE and
     * matches the text in event title, event target name, sheet number, balance or description.
     */
    public ArrayList<ChequeSheet> searchChequeSheets(long bookNumber, String filterCondition, String searchText) {
        String query;
        if (bookNumber == -1 && filterCondition.isEmpty() && searchText.isEmpty()) {
            return findChequeSheetsByBook(bookNumber);
        } else {
            searchText = escapeSqlLiteral(searchText);
            // filterCondition sits right before the parenthesised text match with no connector, so
            // a non-empty filter must end in something like " AND ". A sheet whose date equals
            // several events' dates appears once per event.
            query = "SELECT CHEQUE_SHEET.* FROM CHEQUE_SHEET" +
                    " LEFT JOIN EVENT" +
                    " ON CHEQUE_SHEET.CHANGE_STATUS_DATE=EVENT.EXECUTE_DATE" +
                    " WHERE " + (bookNumber == -1 ? "" : "CHEQUE_SHEET.CHEQUE_BOOK_LIST_NUMBER = " + bookNumber + " AND ") + filterCondition +
                    "(EVENT.TITLE" +
                    " LIKE " + "'%" + searchText + "%' OR " +
                    "EVENT.TARGET_NAME" +
                    " LIKE " + "'%" + searchText + "%' OR " +
                    "CHEQUE_SHEET.NUMBER" +
                    " LIKE " + "'%" + searchText + "%' OR " +
                    "CHEQUE_SHEET.BALANCE" +
                    " LIKE " + "'%" + searchText + "%' OR " +
                    "CHEQUE_SHEET.DESCRIPTION" +
                    " LIKE " + "'%" + searchText + "%' OR " +
                    "CHEQUE_SHEET.DESCRIPTION" +
                    " LIKE " + "'%" + searchText.replace('\u06cc', '\u064a') + "%')" +
                    " ORDER BY " +
                    "CHEQUE_SHEET.NUMBER ASC";
        }
        return new ArrayList<>(SugarRecord.findWithQuery(ChequeSheet.class, query));
    }

    /**
     * Unlike searchChequeSheets, empty filter and text return an empty list. filterCondition again
     * must end with its own connector, because the text clause follows it directly.
     */
    public ArrayList<TransferChequeSheet> searchTransferChequeSheets(String filterCondition, String searchText) {
        if (filterCondition.isEmpty() && searchText.isEmpty()) {
            return new ArrayList<>();
        } else {
            searchText = escapeSqlLiteral(searchText);

            String query = "SELECT * FROM TRANSFER_CHEQUE_SHEET" +
                    " WHERE " + filterCondition +
                    "(NUMBER LIKE " + "'%" + searchText + "%'" +
                    " OR AMOUNT LIKE " + "'%" + searchText + "%'" +
                    " OR DEVISEE_BANK LIKE " + "'%" + searchText + "%')" +
                    "ORDER BY " + "NUMBER ASC";
            return new ArrayList<>(SugarRecord.findWithQuery(TransferChequeSheet.class, query));
        }
    }

    public void saveRegularEvent(RegularEvent regularEvent) {
        regularEvent.save();
    }

    public RegularEvent findRegularEventByReference(String referenceId) {

        List<RegularEvent> list = SugarRecord.find(RegularEvent.class, "reference_id = ?", referenceId);

        if (list != null && list.isEmpty() == false)
            return list.get(0);

        return null;
    }

    public Event findEventById(long id) {
        return SugarRecord.findById(Event.class, id);
    }

    public ArrayList<ChequeBookList> getChequeBooks() {
        return new ArrayList<>(SugarRecord.listAll(ChequeBookList.class));
    }

    public ChequeBookList findChequeBookByNumber(String number) {
        List<ChequeBookList> list = SugarRecord.find(ChequeBookList.class, "NUMBER = ?", number);
        if (list != null && list.isEmpty() == false)
            return list.get(0);

        return null;
    }

    public void saveChequeBookList(ChequeBookList chequeBookList) {
        chequeBookList.save();
    }

    public boolean hasPeopleEntity(String number) {

        List<PeopleEntities> list = SugarRecord.find(PeopleEntities.class, "NUMBER = ?", number);
        if (list != null && list.isEmpty() == false)
            return true;

        return false;
    }

    /**
     * Matches DATA containing the JSON pair "cheque_number":"<number>" written with no spaces, and
     * returns the first such event or null. % or _ inside the number act as LIKE wildcards.
     */
    public Event findEventByChequeNumber(String number) {

        String selection = "DATA like ?";
        List<Event> list = SugarRecord.find(Event.class, selection, "%" + "\"" + "cheque_number" + "\"" + ":" + "\"" + number + "\"" + "%");
        if (list.size() == 0)
            return null;
        else
            return list.get(0);
    }

    public boolean hasEventForCheque(String chequeNumber) {
        return SugarRecord.find(Event.class, "DATA like ?", "%\"cheque_number\":\"" + chequeNumber + "\"%").size() > 0;
    }

    /**
     * Synchronized on the repository instance, so saveEvent calls through getInstance run one at a
     * time. The other save methods have no such lock.
     */
    public synchronized void saveEvent(Event event) {
        event.save();
    }

    /**
     * Returns the row id that SugarRecord's save reports.
     */
    public Long saveAccountCard(AccountCard accountCard) {
        return accountCard.save();
    }

    public void saveLoan(Loan loan) {
        loan.save();
    }

    public void saveStatements(ArrayList<Statement> statements) {
        for (Statement statement : statements) {
            statement.save();
        }
    }

    public void deleteStatementsByAccount(long accountId) {
        SugarRecord.deleteAll(Statement.class, "ACCOUNT_ID = ?", "" + accountId);
    }

    public List<Statement> getStatements(long accountId) {
        return SugarRecord.find(Statement.class, "ACCOUNT_ID = ?", "" + accountId);
    }

    public void saveTransferChequeSheet(TransferChequeSheet transferChequeSheet) {
        transferChequeSheet.save();
    }

    /**
     * -1 selects sheets from all books whose STATUS is not 'USED'. NOT NULL evaluates to NULL, so
     * sheets with no status are left out too. Any other value returns every sheet of that book,
     * whatever its status.
     */
    public ArrayList<ChequeSheet> findChequeSheetsByBook(long bookNumber) {
        ArrayList<ChequeSheet> list;
        if (bookNumber == -1) {
            list = new ArrayList<>(SugarRecord.findWithQuery(ChequeSheet.class, "SELECT * FROM CHEQUE_SHEET WHERE NOT STATUS = 'USED'"));
        } else {
            list = new ArrayList<>(SugarRecord.findWithQuery(ChequeSheet.class, "SELECT * FROM CHEQUE_SHEET WHERE CHEQUE_BOOK_LIST_NUMBER = " + bookNumber));
        }
        return list;
    }

    public ChequeSheet findChequeSheetByNumber(String number) {
        List<ChequeSheet> list = SugarRecord.find(ChequeSheet.class, "NUMBER = ?", number);
        if (list != null && list.isEmpty() == false) {
            return list.get(0);
        }
        return null;
    }

    public ChequeSheet findChequeSheetById(long id) {
        return SugarRecord.findById(ChequeSheet.class, id);
    }

    public void saveChequeSheet(ChequeSheet chequeSheet) {
        chequeSheet.save();
    }

    /**
     * The book number is inlined and the status is bound as an argument. The long count is cast to
     * int.
     */
    public int countChequeSheetsByBookAndStatus(long bookNumber, String status) {
        long count = SugarRecord.count(ChequeSheet.class, "CHEQUE_BOOK_LIST_NUMBER = " + bookNumber + " AND STATUS = ?", new String[]{status});
        return (int) count;
    }

    public void deleteEvent(Event event) {
        event.delete();
    }

    /**
     * Selects events executing after now minus one day, up to and including now plus three days,
     * ordered by date. It excludes PAID, LOAN_PAID, DONE, AUTO_PAID and PENDING. With <>, a NULL
     * status fails every test, so events without a status are excluded as well.
     */
    public List<Event> getUpcomingEvents() {
        long yesterdayStartTime;

        // 24 * 60 * 60 * 1000l is 86,400,000 ms. The long literal keeps the product in long.
        yesterdayStartTime = DateUtils.nowMillis() - (24 * 60 * 60 * 1000l);

        long fourDayLaterStartTime;

        // 3 * 24 * 60 * 60 * 1000l is 259,200,000 ms, three days ahead of now.
        fourDayLaterStartTime = DateUtils.nowMillis() + (3 * 24 * 60 * 60 * 1000l);

        String doneEvent = String.valueOf(TransactionStatus.PAID);
        String loanEvent = String.valueOf(TransactionStatus.LOAN_PAID);
        String DoneEvent2 = String.valueOf(TransactionStatus.DONE);
        String AutoPaidEvent = String.valueOf(TransactionStatus.AUTO_PAID);
        String PendingEvent = String.valueOf(TransactionStatus.PENDING);

        String query = "SELECT * FROM EVENT WHERE EXECUTE_DATE > " + yesterdayStartTime + " AND EXECUTE_DATE <= " + fourDayLaterStartTime + " AND TRANSACTION_STATUS <> '" + doneEvent
                + "' AND TRANSACTION_STATUS <> '" + loanEvent
                + "' AND TRANSACTION_STATUS <> '" + DoneEvent2
                + "' AND TRANSACTION_STATUS <> '" + AutoPaidEvent
                + "' AND TRANSACTION_STATUS <> '" + PendingEvent + "' ORDER BY EXECUTE_DATE";
        return SugarRecord.findWithQuery(Event.class, query);
    }

    /**
     * Keeps events executing between DateUtils.calendarOf(now) in millis and now plus seven days,
     * both inclusive. It excludes nine finished or stopped statuses. IS NOT treats NULL as a
     * value, so unlike getUpcomingEvents, events with a NULL status are kept.
     */
    public List<Event> getComingWeekEvents() {
        long todayTime = DateUtils.calendarOf(DateUtils.nowMillis()).getTimeInMillis();
        long weekLaterTime = DateUtils.addDaysMillis(DateUtils.nowMillis(), 7);

        String doneEvent = TransactionStatus.DONE.name();
        String paidEvent = TransactionStatus.PAID.name();
        String loanPaidEvent = TransactionStatus.LOAN_PAID.name();
        String autoPaidEvent = TransactionStatus.AUTO_PAID.name();
        String cancelledEvent = TransactionStatus.CANCELED.name();
        String skippedEvent = TransactionStatus.SKIPPED.name();
        String suspendedEvent = TransactionStatus.SUSPENDED.name();
        String rejectedEvent = TransactionStatus.REJECTED.name();
        String unknownStatusEvent = TransactionStatus.UNKNOWN.name();

        String query = "SELECT * FROM EVENT WHERE EXECUTE_DATE BETWEEN " + todayTime + " AND " + weekLaterTime
                + " AND TRANSACTION_STATUS IS NOT '" + doneEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + paidEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + loanPaidEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + autoPaidEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + cancelledEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + skippedEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + suspendedEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + rejectedEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + unknownStatusEvent + "' ORDER BY EXECUTE_DATE";
        return SugarRecord.findWithQuery(Event.class, query);
    }

    /**
     * Returns every event whose status is not SKIPPED, CANCELED or SUSPENDED. Events with a NULL
     * status are included because IS NOT is used.
     */
    public List<Event> getPendingEvents() {

        String suspendedEvent = TransactionStatus.SKIPPED.name();
        String cancelledEvent = TransactionStatus.CANCELED.name();
        String pausedEvent = TransactionStatus.SUSPENDED.name();


        String query = "SELECT * FROM EVENT WHERE TRANSACTION_STATUS IS NOT '" + suspendedEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + cancelledEvent
                + "' AND TRANSACTION_STATUS IS NOT '" + pausedEvent + "'";
        return SugarRecord.findWithQuery(Event.class, query);
    }

    /**
     * monthRangeMillis supplies the start at index 0 and the end at index 1. BETWEEN includes
     * both, and the same three statuses as getPendingEvents are excluded.
     */
    public List<Event> getEventsInRange(int year, int month) {
        List<Event> sortedEvents;
        long[] output;
        output = DateUtils.monthRangeMillis(year, month);
        long start;
        start = output[0];
        long end;
        end = output[1];

        String skippedEvent = TransactionStatus.SKIPPED.name();
        String cancelledEvent = TransactionStatus.CANCELED.name();
        String pausedEvent = TransactionStatus.SUSPENDED.name();

        String query = "SELECT * FROM EVENT WHERE ("
                + "EXECUTE_DATE BETWEEN " + start
                + " AND " + end + ")"
                + " AND TRANSACTION_STATUS IS NOT '" + skippedEvent
                + "'  AND TRANSACTION_STATUS IS NOT '" + cancelledEvent
                + "'  AND TRANSACTION_STATUS IS NOT '" + pausedEvent + "'"
                + "  ORDER BY EXECUTE_DATE";
        sortedEvents = SugarRecord.findWithQuery(Event.class, query);
        return sortedEvents;
    }

    /**
     * Builds an UPDATE that sets READY_TO_EXECUTE on regular PAYMENT or INSTALLMENT events with
     * AUTO_EXECUTE '0' whose status is not DONE, AUTO_EXECUTE, PAID, LOAN_PAID, AUTO_PAID or
     * SKIPPED.
     */
    public void updateRegularEventStatuses() {
        String readyForAutoProcessEvent;
        String paymentEvent;
        String installmentEvent;
        String doneEvent;
        String autoProcessEvent;
        String payedEvent;
        String paidEvent;
        String paymentStopped;
        String orderStopped;
        long yesterdayStartTime;

        readyForAutoProcessEvent = String.valueOf(TransactionStatus.READY_TO_EXECUTE);
        paymentEvent = EventType.PAYMENT.name();
        installmentEvent = EventType.INSTALLMENT.name();
        doneEvent = TransactionStatus.DONE.name();
        autoProcessEvent = TransactionStatus.AUTO_EXECUTE.name();
        payedEvent = TransactionStatus.PAID.name();
        paidEvent = TransactionStatus.LOAN_PAID.name();
        paymentStopped = TransactionStatus.AUTO_PAID.name();
        orderStopped = TransactionStatus.SKIPPED.name();
        // Despite its name, the variable holds now plus seven days, so events executing before
        // that point are included.
        yesterdayStartTime = DateUtils.addDaysMillis(DateUtils.nowMillis(), 7);

        String query = "UPDATE EVENT SET TRANSACTION_STATUS = '" + readyForAutoProcessEvent
                + "' WHERE EVENT.REGULAR_EVENT = 1 AND (EVENT.EVENT_TYPE = '" + paymentEvent
                + "' OR EVENT.EVENT_TYPE = '" + installmentEvent + "') AND EVENT.TRANSACTION_STATUS IS NOT '" + doneEvent
                + "' AND EVENT.TRANSACTION_STATUS IS NOT '" + autoProcessEvent
                + "' AND EVENT.TRANSACTION_STATUS IS NOT '" + payedEvent
                + "' AND EVENT.TRANSACTION_STATUS IS NOT '" + paidEvent
                + "' AND EVENT.TRANSACTION_STATUS IS NOT '" + paymentStopped
                + "' AND EVENT.TRANSACTION_STATUS IS NOT '" + orderStopped
                + "' AND EVENT.EXECUTE_DATE < " + yesterdayStartTime + " AND EVENT.AUTO_EXECUTE = '0'";

        // The UPDATE text is handed to SugarRecord.findWithQuery, and its returned list is
        // ignored.
        SugarRecord.findWithQuery(Event.class, query);
    }

    public ArrayList<Event> getPaymentEventsForRegular(long regularEventId) {
        String paymentEvent;
        paymentEvent = EventType.PAYMENT.name();

        String query = "SELECT * FROM EVENT WHERE EVENT_TYPE = '" + paymentEvent
                + "' AND REGULAR_EVENT_ID = " + regularEventId + " ORDER BY EXECUTE_DATE";

        List<Event> items;
        items = SugarRecord.findWithQuery(Event.class, query);
        ArrayList<Event> filtered;
        filtered = new ArrayList<>(items);
        return filtered;
    }

    public ArrayList<Event> getInstallmentEvents(long regularEventId) {
        String installmentEvent;

        installmentEvent = EventType.INSTALLMENT.name();

        String query = "SELECT * FROM EVENT WHERE EVENT_TYPE = '" + installmentEvent
                + "' AND REGULAR_EVENT_ID = " + regularEventId + " ORDER BY EXECUTE_DATE";

        List<Event> items;
        items = SugarRecord.findWithQuery(Event.class, query);
        ArrayList<Event> filtered;
        filtered = new ArrayList<>(items);
        return filtered;
    }

    public RegularEvent getRegularEvent(long eventId) {
        return SugarRecord.findById(RegularEvent.class, eventId);
    }

    /**
     * Returns events of the same type and regular event id as the given one, by execute date. The
     * given event itself is included.
     */
    public ArrayList<Event> getRelatedEvents(Event event) {

        String paymentEvent;
        List<Event> items;
        ArrayList<Event> filteredItems;

        paymentEvent = String.valueOf(event.getEventType());

        String query = "SELECT * FROM EVENT WHERE EVENT_TYPE = '" + paymentEvent
                + "' AND REGULAR_EVENT_ID = " + event.getRegularEventId() + " ORDER BY EXECUTE_DATE";
        items = SugarRecord.findWithQuery(Event.class, query);
        filteredItems = new ArrayList<>(items);
        return filteredItems;
    }

    /**
     * getRegularEvent returns null for an unknown id, and that null is passed to
     * SugarRecord.delete.
     */
    public void deleteRegularEvent(long eventId) {
        RegularEvent regularEvent;
        regularEvent = getRegularEvent(eventId);
        SugarRecord.delete(regularEvent);
    }

    /**
     * Targets events of the regular event that execute strictly after now. The DELETE statement
     * goes through findWithQuery, like updateRegularEventStatuses.
     */
    public void deleteFutureEvents(long regularEventId) {
        long currentTime;
        currentTime = DateUtils.nowMillis();
        String query = "DELETE FROM EVENT WHERE REGULAR_EVENT_ID = " + regularEventId + " AND EXECUTE_DATE > " + currentTime;

        SugarRecord.findWithQuery(Event.class, query);
    }

    public void deleteEventsForRegular(long regularEventId) {
        String query = "DELETE FROM EVENT WHERE REGULAR_EVENT_ID = " + regularEventId;

        SugarRecord.findWithQuery(Event.class, query);
    }

    public Long saveIssuanceCard(IssuanceCard issuanceCard) {
        return issuanceCard.save();
    }

    /**
     * deleteAll returns the number of rows removed, so true means at least one event matched. It
     * uses the same no-space JSON pattern as findEventByChequeNumber.
     */
    public boolean deleteEventsByCheque(String chequeNumber) {
        return SugarRecord.deleteAll(Event.class, "DATA like ?", "%" + "\"" + "cheque_number" + "\"" + ":" + "\"" + chequeNumber + "\"" + "%") > 0;
    }

    /**
     * Clears UNREAD for one month, where month 12 rolls to month 1 of the next year. BETWEEN with
     * start - 1 and the next month's start, both inclusive, also covers a row stamped exactly at
     * the next month's first instant.
     */
    public void markMonthTransactionsRead(int year, int month) {
        CalendarDate beginDate = new CalendarDate();
        beginDate.set(year, month, 1);
        CalendarDate endDate = new CalendarDate();
        if (month < 12)
            endDate.set(year, month + 1, 1);
        else
            endDate.set(year + 1, 1, 1);

        long fromMillisRaw = DateUtils.toDayStartMillis(beginDate);
        long toMillisRaw = DateUtils.toDayStartMillis(endDate);

        long fromMillis = fromMillisRaw - 1;
        long toMillis = toMillisRaw;

        if (MBankApplication.appContext != null) {
            // Runs one UPDATE for the whole range through the raw database. It checks
            // MBankApplication.appContext but not whether the database is open.
            SQLiteDatabase db = getDatabase();
            ContentValues values = new ContentValues();
            values.put("UNREAD", 0);
            String selection = "DATE BETWEEN ? AND ?";
            db.update("TRANSACTION_HISTORY", values, selection, new String[]{String.valueOf(fromMillis), String.valueOf(toMillis)});
        }
    }

    /**
     * Uses the same bounds as markMonthTransactionsRead, start - 1 through the next month's start
     * inclusive, so the count matches the rows that call would clear.
     */
    public int countUnreadInMonth(int year, int month) {
        CalendarDate fromDate = new CalendarDate();
        fromDate.set(year, month, 1);
        CalendarDate toDate = new CalendarDate();
        if (month < 12)
            toDate.set(year, month + 1, 1);
        else
            toDate.set(year + 1, 1, 1);
        long fromMillis = DateUtils.toDayStartMillis(fromDate);
        long toMillis = DateUtils.toDayStartMillis(toDate);
        return (int) SugarRecord.count(TransactionHistory.class, "UNREAD=? AND DATE BETWEEN ? AND ?", new String[]{"1", String.valueOf(fromMillis - 1), String.valueOf(toMillis)});
    }

    public int countUnreadTransactions() {
        return (int) SugarRecord.count(TransactionHistory.class, "UNREAD=?", new String[]{"1"});
    }

    /**
     * Parses each institution id with Long.parseLong. A non-numeric id throws
     * NumberFormatException and stops the loop, leaving earlier institutes saved.
     */
    public void seedInstitutes(List<InstituteListResponse.Institution> institutes) {
        for (InstituteListResponse.Institution institution : institutes) {
            Institute.newBuilder()
                    .merchantId(Long.parseLong(institution.getId()))
                    .name(institution.getTitle())
                    .build().save();
        }
    }

    /**
     * Empties AccountManager, 26 tables, the file cache and BillRepository. InquiryBillHistory,
     * IssuanceCard and KalaCard rows are not deleted. Because the error and
     * DestinationTypeDescription tables are emptied, seedErrorData and seedTransferLimits must run
     * again before getErrorDescription or getDestinationChoices can find rows.
     */
    public void clearAllData() {
        AccountManager.getInstance().clear();
        SugarRecord.deleteAll(AccountCard.class);
        SugarRecord.deleteAll(DestinationTypeDescription.class);
        SugarRecord.deleteAll(com.lannedor.mbank.databaseModel.Error.class);
        SugarRecord.deleteAll(ErrorCause.class);
        SugarRecord.deleteAll(ErrorSolution.class);
        SugarRecord.deleteAll(Event.class);
        SugarRecord.deleteAll(Loan.class);
        SugarRecord.deleteAll(People.class);
        SugarRecord.deleteAll(PeopleEntities.class);
        SugarRecord.deleteAll(RegularEvent.class);
        SugarRecord.deleteAll(Statement.class);
        SugarRecord.deleteAll(Tip.class);
        SugarRecord.deleteAll(TopUpProfile.class);
        SugarRecord.deleteAll(TransactionHistory.class);
        SugarRecord.deleteAll(Institute.class);
        SugarRecord.deleteAll(ChequeBookList.class);
        SugarRecord.deleteAll(ChequeSheet.class);
        SugarRecord.deleteAll(TransferChequeSheet.class);
        SugarRecord.deleteAll(SyncTransaction.class);
        SugarRecord.deleteAll(TagTransaction.class);
        SugarRecord.deleteAll(Notification.class);
        SugarRecord.deleteAll(HotShortcut.class);
        CacheFileManager.getInstance().clearCache(MBankApplication.appContext);
        SugarRecord.deleteAll(Cache.class);
        SugarRecord.deleteAll(PushKey.class);
        SugarRecord.deleteAll(Cartable.class);
        SugarRecord.deleteAll(Recommend.class);
        BillRepository.getInstance().clear();
    }

    /**
     * Deletes the three error tables, then saves one Error row per code plus one or more cause and
     * solution rows keyed by the same errorCode. getErrorDescription, getErrorCauses and
     * getErrorSolutions read these rows. Code 59 reads string resources, so
     * MBankApplication.appContext must be set.
     */
    public void seedErrorData() {
        SugarRecord.deleteAll(com.lannedor.mbank.databaseModel.Error.class);
        SugarRecord.deleteAll(ErrorCause.class);
        SugarRecord.deleteAll(ErrorSolution.class);

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
                .description("کلید رمزنگاری تبادل نشده است")
                .errorCode(9)
                .build().save();
        ErrorCause.newBuilder()
                .description("ممکن است هنگام ورود به برنامه به اینترنت متصل نبوده\u200cاید")
                .errorCode(9)
                .build().save();
        ErrorCause.newBuilder()
                .description("ممکن است اطلاعات شما ناقص ثبت شده باشد")
                .errorCode(9)
                .build().save();
        ErrorSolution.newBuilder()
                .description("لطفاً از برنامه خارج شوید و دوباره وارد شوید")
                .errorCode(9)
                .build().save();
        ErrorSolution.newBuilder()
                .description("اگر با ورود مجدد به برنامه مشکل حل نشد یک بار باید از حساب کاربری خارج شوید")
                .errorCode(9)
                .build().save();

        com.lannedor.mbank.databaseModel.Error.newBuilder()
                .description("دسترسی لازم برای انجام این عملیات وجود ندارد")
                .errorCode(11)
                .build().save();
        ErrorCause.newBuilder()
                .description("ممکن است حساب مبدأ، حسابی اشتراکی باشد")
                .errorCode(11)
                .build().save();
        ErrorSolution.newBuilder()
                .description("به صفحه حساب\u200cها و کارت\u200cها رفته و از نوار بالایی، گزینه نوسازی را انتخاب کنید")
                .errorCode(11)
                .build().save();

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
                .description("سپرده مبدأ نامعتبر است")
                .errorCode(14)
                .build().save();
        // Some causes and solutions are saved with empty descriptions, such as the cause for 14
        // and the solutions for 73 and 74. hasErrorCause and hasErrorSolution still report true
        // for those codes.
        ErrorCause.newBuilder()
                .description("")
                .errorCode(14)
                .build().save();
        ErrorSolution.newBuilder()
                .description("شماره حساب مقصد را چک کرده و دوباره تلاش کنید")
                .errorCode(14)
                .build().save();


        com.lannedor.mbank.databaseModel.Error.newBuilder()
                .description(MBankApplication.appContext.getString(R.string.invalid_card_status))
                .errorCode(59)
                .build().save();
        ErrorCause.newBuilder()
                .description(MBankApplication.appContext.getString(R.string.invalid_card_status_reason))
                .errorCode(59)
                .build().save();
        ErrorSolution.newBuilder()
                .description(MBankApplication.appContext.getString(R.string.invalid_card_soloution1))
                .errorCode(59)
                .build().save();
        // The second solution for code 59 is saved only when its resource string is not empty.
        if (MBankApplication.appContext.getString(R.string.invalid_card_soloution2).isEmpty() == false)
            ErrorSolution.newBuilder()
                    .description(MBankApplication.appContext.getString(R.string.invalid_card_soloution2))
                    .errorCode(59)
                    .build().save();


        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
                .description("تمدید انجام نشد")
                .errorCode(85)
                .build().save();
        ErrorCause.newBuilder()
                .description("محصول مورد نظر برای خرید موجود نیست")
                .errorCode(85)
                .build().save();
        ErrorSolution.newBuilder()
                .description(" محصول توسط اپراتور حذف شده است ")
                .errorCode(85)
                .build().save();
        ErrorSolution.newBuilder()
                .description(" محصول دیگری را انتخاب نمایید ")
                .errorCode(85)
                .build().save();

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

        com.lannedor.mbank.databaseModel.Error.newBuilder()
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

    /**
     * Builds the destination list from DestinationTypeDescription rows, keeping the first row seen
     * for each destination type. TRANSFER keeps every type except LOAN_NUMBER, and CARD unless it
     * is the first row: CARD_SHETAB gives the one card entry (the same title; the transfer page
     * treats CARD as CARD_SHETAB). LOAN keeps only LOAN_NUMBER. Any other transferType gives an
     * empty list.
     */
    public ArrayList<DestinationTypeChooserItem> getDestinationChoices(String transferType) {
        ArrayList<DestinationTypeChooserItem> list = new ArrayList<>();

        List<DestinationTypeDescription> allDestTypes = SugarRecord.listAll(DestinationTypeDescription.class);

        // For example, rows typed X, Y, X keep the first X and Y only. A later row never replaces
        // an earlier one with the same type.
        for (int i = 0; i < allDestTypes.size(); i++) {
            boolean exists = false;

            for (int j = 0; j < list.size(); j++) {
                if (list.get(j).getDescription().getDestinationType() == allDestTypes.get(i).getDestinationType() ||
                        allDestTypes.get(i).getDestinationType() == AccountType.CARD.getCode()) {
                    exists = true;
                }
            }
            if (!exists) {
                if (transferType.equals(MoneyTransferType.TRANSFER.name())) {
                    if (allDestTypes.get(i).getDestinationType() != AccountType.LOAN_NUMBER.getCode()) {
                        list.add(new DestinationTypeChooserItem(allDestTypes.get(i), false));
                    }
                } else if (transferType.equals(MoneyTransferType.LOAN.name())) {
                    if (allDestTypes.get(i).getDestinationType() == AccountType.LOAN_NUMBER.getCode()) {
                        list.add(new DestinationTypeChooserItem(allDestTypes.get(i), false));
                    }
                }
            }
        }

        // Counts cards with a deposit number for each item and each branch, listing all cards
        // every time. With none, IBAN, DEPOSIT and INS_TRANSFER items are unselected and every
        // other item is selected.
        for (int i = 0; i < list.size(); i++) {
            if (TransactionRepository.getInstance().countCardsWithDeposit() == 0 &&
                    list.get(i).getDescription().getDestinationType() == AccountType.IBAN.getCode()) {
                list.get(i).setSelected(false);
            } else if (TransactionRepository.getInstance().countCardsWithDeposit() == 0 &&
                    list.get(i).getDescription().getDestinationType() == AccountType.DEPOSIT.getCode()) {
                list.get(i).setSelected(false);
            } else if (TransactionRepository.getInstance().countCardsWithDeposit() == 0 &&
                    list.get(i).getDescription().getDestinationType() == AccountType.INS_TRANSFER.getCode()) {
                list.get(i).setSelected(false);
            } else {
                list.get(i).setSelected(true);
            }
        }
        // Sorts by DestinationTypeChooserItem's natural ordering after selection, so the order of
        // the input rows does not decide the final order.
        Collections.sort(list);

        return list;
    }

    /**
     * Returns 0 until SettingManager reports registration complete. After that it counts cards
     * whose deposit number is non-null and non-empty.
     */
    public int countCardsWithDeposit() {
        if (!SettingManager.getInstance().isRegistrationComplete()) {
            return 0;
        }
        int count = 0;
        List<AccountCard> allAccountCards = SugarRecord.listAll(AccountCard.class);
        for (AccountCard accountCard : allAccountCards) {
            if (accountCard.getDepositNumber() != null && !accountCard.getDepositNumber().isEmpty()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reassigns history rows tied to one number: rows with that SOURCE_NUM and TYPE_ID 10, and
     * rows with that TARGET and TYPE_ID 1. Linking writes the person's id and name; unLink writes
     * -4 and null, as detachHistoryFromPeople does. A null or empty number does nothing.
     */
    public void relinkEntityHistory(People people, PeopleEntities peopleEntities, boolean unLink) {
        if (StringHelper.isNullOrEmpty(peopleEntities.getNumber())) {
            return;
        }
        String entityNumber = peopleEntities.getNumber();
        switch (peopleEntities.getType()) {
            case IBAN:
                // IBAN numbers are compared with the IR prefix, added when missing, so "0123"
                // becomes "IR0123". All other types use the number as stored.
                entityNumber = peopleEntities.getNumber().startsWith("IR") ? peopleEntities.getNumber() : "IR" + peopleEntities.getNumber();
                break;
            case CARD:
            case CARD_SHETAB:
            case DEPOSIT:
            case PHONE_NUMBER:
            case LOAN_NUMBER:
                entityNumber = peopleEntities.getNumber();
                break;
            default:
                break;
        }

        String selection = "(SOURCE_NUM=? AND TYPE_ID=10) OR (TARGET=? AND TYPE_ID=1)";
        List<TransactionHistory> list = SugarRecord.find(TransactionHistory.class, selection, entityNumber, entityNumber);
        for (TransactionHistory history : list) {
            if (unLink) {
                history.setPeopleName(null);
                history.setPeopleId(-4L);
            } else {
                history.setPeopleId(people.getId());
                history.setPeopleName(people.getName());
            }
            history.save();
        }
    }

    /**
     * Resets every row linked to the person to PEOPLE_ID -4 with no name, one save per row.
     */
    public void detachHistoryFromPeople(long peopleId) {
        List<TransactionHistory> transactionHistories = SugarRecord.find(TransactionHistory.class, "PEOPLE_ID=?", String.valueOf(peopleId));
        for (TransactionHistory history : transactionHistories) {
            history.setPeopleId(-4L);
            history.setPeopleName(null);
            history.save();
        }
    }

    public void deletePeople(People people) {
        people.delete();
    }

    public void deletePeopleEntities(long peopleId) {
        List<PeopleEntities> list = SugarRecord.find(PeopleEntities.class, "PEOPLE_ID=?", String.valueOf(peopleId));
        for (PeopleEntities entity : list) {
            entity.delete();
        }
    }

    public void deletePeopleEntityByNumber(String entityNumber) {
        SugarRecord.deleteAll(PeopleEntities.class, "NUMBER = ?", entityNumber);
    }

    /**
     * Empty numbers become "0" so the bound arguments are never null. For IBAN both numbers get
     * the IR prefix when missing.
     */
    public void relinkHistory(People people, String sourceNum, String targetNum, int type, AccountType accountType) {
        if (StringHelper.isNullOrEmpty(sourceNum)) {
            sourceNum = "0";
        }
        if (StringHelper.isNullOrEmpty(targetNum)) {
            targetNum = "0";
        }

        switch (accountType) {
            case IBAN:
                sourceNum = sourceNum.startsWith("IR") ? sourceNum : "IR" + sourceNum;
                targetNum = targetNum.startsWith("IR") ? targetNum : "IR" + targetNum;
                break;
            default:
                break;
        }

        // The same number is bound to both placeholders. For type 10 that is sourceNum; otherwise
        // targetNum, which also matches TYPE_ID 10 rows whose SOURCE_NUM equals it.
        String queryString = "(SOURCE_NUM=? AND TYPE_ID=10) OR (TARGET=? AND TYPE_ID!=10)";
        String number;
        if (type == 10) {
            number = sourceNum;
        } else {
            number = targetNum;
        }

        List<TransactionHistory> list = SugarRecord.find(TransactionHistory.class, queryString, number, number);
        for (TransactionHistory history : list) {
            history.setPeopleId(people.getId());
            history.setPeopleName(people.getName());
            history.save();
        }
    }

    /**
     * The account type is bound by its numeric code.
     */
    public final List<PeopleEntities> getPeopleEntitiesByType(long peopleId, AccountType type) {
        String[] args = new String[]{String.valueOf(peopleId), String.valueOf(type.getCode())};
        DatabaseQuery2 q = DatabaseQuery2.from(PeopleEntities.class);
        q.where("PEOPLE_ID=? AND TYPE=?", args);
        return q.list();
    }

    /**
     * Clears the started flag, sets the sync flag and advances fromDate, then returns save's row
     * id. An unknown id makes findById return null and the first setter throw
     * NullPointerException.
     */
    public long markSyncTransactionReady(Long id) {
        SyncTransaction item = SugarRecord.findById(SyncTransaction.class, id);
        item.setSyncStarted(false);
        item.setSyncFlag(true);
        updateSyncFromDate(item);
        return item.save();
    }

    /**
     * If the range's month differs from the current month, the range is finished and fromDate
     * jumps to toDate. In the current month, fromDate becomes now, so the next sync resumes from
     * this point.
     */
    public final void updateSyncFromDate(SyncTransaction item) {
        long currentTime = DateUtils.nowMillis();

        // toDate - 1 is the last millisecond inside the range, so it falls in the record's own
        // month rather than the next one.
        CalendarDate toDateCalendar = DateUtils.calendarOf(item.getToDate() - 1);
        CalendarDate nowCalendar = DateUtils.calendarOf(currentTime);
        if (toDateCalendar.getYear() != nowCalendar.getYear() || toDateCalendar.getMonth() != nowCalendar.getMonth()) {
            item.setFromDate(item.getToDate());
        } else {
            item.setFromDate(currentTime);
        }
    }

    /**
     * Returns a month's records that still need work. Unflagged, unstarted records always count;
     * flagged or started ones count only while fromDate differs from toDate, and
     * updateSyncFromDate makes them equal once a past month is done.
     */
    public List<SyncTransaction> getSyncTransactionsForMonth(String monthName) {
        DatabaseQuery2 q = DatabaseQuery2.from(SyncTransaction.class);
        q.where("MONTH_NAME=?", new String[]{monthName});
        List<SyncTransaction> list = q.list();

        List<SyncTransaction> pendingItems = new ArrayList<>();
        for (SyncTransaction item : list) {
            if (item.syncFlag() || item.syncStarted()) {
                if (!item.getFromDate().equals(item.getToDate())) {
                    pendingItems.add(item);
                }
            } else {
                pendingItems.add(item);
            }
        }
        return pendingItems;
    }

    /**
     * Creates one unflagged record per account that has a deposit number, covering the month start
     * up to the next month's start. An account that already has a record for monthName is skipped,
     * and existing records are left as they are.
     */
    public void syncMonth(int year, int month, String monthName) {
        Pair<Long, Long> range = getMonthRange(year, month);
        Long fromDate = range.first;
        Long toDate = range.second;
        Boolean syncFlag = false;
        Boolean syncStarted = false;
        for (AccountCard accountCard : AccountManager.getInstance().getAccounts()) {
            String depositNumber = accountCard.getDepositNumber();
            if (TextUtils.isEmpty(depositNumber)) {
                continue;
            }

            SyncTransaction newSyncTransaction = new SyncTransaction(monthName, depositNumber, syncFlag, syncStarted, fromDate, toDate);
            if (isNewSyncTransaction(newSyncTransaction)) {
                newSyncTransaction.save();
            }
        }
    }

    /**
     * Clears DestinationTypeDescription, then refills it from the bank.items array of the bundled
     * asset. An IOException or JSONException is printed and ends the load, keeping rows saved so
     * far. NumberFormatException from a field is not caught.
     */
    public void seedTransferLimits(Context context) {
        SugarRecord.deleteAll(DestinationTypeDescription.class);
        try {
            InputStream inputStream = MBankApplication.appContext.getAssets().open("info/transfer_limits.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            String jsonString = new String(buffer, StandardCharsets.UTF_8);

            JSONObject object = new JSONObject(jsonString);
            JSONObject bank = object.getJSONObject("bank");
            JSONArray array = bank.getJSONArray("items");
            // Every field is read as a string and parsed. The source and destination types go
            // through AccountType.getAccountType and back to getCode before saving.
            for (int i = 0; i < array.length(); i++) {
                DestinationTypeDescription.newBuilder()
                        .sourceType(AccountType.getAccountType(Integer.parseInt(array.getJSONObject(i).getString("source_type"))).getCode())
                        .sourceTypeName(array.getJSONObject(i).getString("source_type_name"))
                        .destinationType(AccountType.getAccountType(Integer.parseInt(array.getJSONObject(i).getString("destination_type"))).getCode())
                        .destinationTypeName(array.getJSONObject(i).getString("destination_type_name"))
                        .destinationTypeDescription(array.getJSONObject(i).getString("destination_type_description"))
                        .ceiling(Long.parseLong(array.getJSONObject(i).getString("ceiling")))
                        .floor(Long.parseLong(array.getJSONObject(i).getString("floor")))
                        .destinationOrder(Integer.parseInt(array.getJSONObject(i).getString("destination_order")))
                        .code(Integer.parseInt(array.getJSONObject(i).getString("code")))
                        .build().save();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public final Pair<Long, Long> getMonthRange(int year, int month) {
        CalendarDate fromDate = new CalendarDate();
        fromDate.set(year, month, 1);

        CalendarDate toDate = new CalendarDate();
        // Month 12 rolls to month 1 of the next year, so (Y, 12) ends at the start of (Y + 1, 1,
        // 1). Any other month ends at the first day of the following month.
        toDate.set(month == 12 ? year + 1 : year, month == 12 ? 1 : month + 1, 1);

        long fromDateMillis = DateUtils.toDayStartMillis(fromDate);
        long toDateMillis = DateUtils.toDayStartMillis(toDate);

        return Pair.create(fromDateMillis, toDateMillis);
    }

    /**
     * Returns true when no record exists yet for the same deposit number and month name. syncMonth
     * uses this to avoid saving a second record.
     */
    public final boolean isNewSyncTransaction(SyncTransaction syncTransaction) {
        DatabaseQuery2 q = DatabaseQuery2.from(SyncTransaction.class);
        q.where("DEPOSIT_NUMBER=? AND MONTH_NAME=?", new String[]{syncTransaction.getDepositNumber(), syncTransaction.getMonthName()});
        return q.count() == 0;
    }

    /**
     * Builds the helper on first use. If opening throws, the helper is closed and opening is
     * retried once, and a second failure propagates. Catching Throwable also covers Errors, not
     * only exceptions.
     */
    public SQLiteDatabase getDatabase() {
        if (mOpenHelper == null) {
            mOpenHelper = new DatabaseOpenHelper(MBankApplication.appContext);
        }

        try {
            return mOpenHelper.openDatabase();
        } catch (Throwable e) {
            mOpenHelper.close();
            return mOpenHelper.openDatabase();
        }
    }

}
