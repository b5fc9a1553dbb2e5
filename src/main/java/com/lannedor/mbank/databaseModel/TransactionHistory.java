/*
 * Stores one financial transaction as a Sugar ORM record and folds repeated reports of the same
 * transaction into one stored row. Fixed fields hold amount, balance, date, source, target, status
 * and person links. A JSON text field carries kind-specific extras, and its keyed getters and
 * setters reparse that text on every call. Nested builders, one per transaction kind, fix a type
 * id and title, gather fields and extras, and pass themselves to private constructors. Calling
 * completed() on a built record looks for a stored match by reference number, then by track id,
 * then through a broader search. A match absorbs the new values and is saved; otherwise the record
 * itself is saved as unread.
 */
package com.lannedor.mbank.databaseModel;

import android.annotation.TargetApi;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.common.TransactionTypeManager;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.BillType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.transaction.TransactionUtil;
import com.google.gson.Gson;

import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

import com.orm.SugarRecord;
import unnamed.DatabaseQuery2;
import unnamed.MoneyFormatter;
import unnamed.DateUtils;
import unnamed.TransactionRepository;

/**
 * Natural order is by date alone (see compareTo), so sorting a list of these puts the oldest
 * transaction first, and records with equal dates compare as equal whatever their other fields.
 */
public class TransactionHistory extends SugarRecord implements Comparable<TransactionHistory> {

    /**
     * These strings are spliced into the raw WHERE clauses of the duplicate lookups below, so each
     * must equal the column name that the persistence layer stores the matching field under, for
     * example TRACK_ID for trackId and DATE for date.
     */
    public static final String TABLE_NAME = "TRANSACTION_HISTORY";
    public static final String ID_COLUMN = "ID";
    public static final String AMOUNT_COLUMN = "AMOUNT";
    public static final String BALANCE_COLUMN = "BALANCE";
    public static final String DATE_COLUMN = "DATE";
    public static final String SOURCE_NUM_COLUMN = "SOURCE_NUM";
    public static final String SOURCE_TYPE_COLUMN = "SOURCE_TYPE";
    public static final String TARGET_COLUMN = "TARGET";
    public static final String TARGET_NAME_COLUMN = "TARGET_NAME";
    public static final String TITLE_COLUMN = "TITLE";
    public static final String NOTE_COLUMN = "NOTE";
    public static final String STATUS_COLUMN = "STATUS";
    public static final String TRACK_ID_COLUMN = "TRACK_ID";
    public static final String NOTIFICATION_ID_COLUMN = "NOTIFICATION_ID";
    public static final String PEOPLE_NAME_COLUMN = "PEOPLE_NAME";
    public static final String UNREAD_COLUMN = "UNREAD";

    public static final String DATA_COLUMN = "DATA";
    public static final String TYPE_ID_COLUMN = "TYPE_ID";
    public static final String PEOPLE_ID_COLUMN = "PEOPLE_ID";

    public static final String TRANSACTION_STATUS_COLUMN = "TRANSACTION_STATUS";
    public static final String IS_HIDDEN_TOP_CHARGE = "IS_HIDDEN_TOP_CHARGE";

    // extra data keys
    public static final String REFERENCE_NUMBER_JSON_KEY = "reference_number";
    /**
     * Each key names a member of the JSON object held in data. Rows written earlier keep whatever
     * spelling was in use then, so renaming a key makes that value invisible to the getters for
     * records already stored. The operator keys start with a capital letter, unlike the others,
     * and must keep that exact spelling.
     */
    public static final String PAYBOOM_TRACK_ID_JSON_KEY = "payboom_track_id";
    public static final String LOAN_NUMBER_JSON_KEY = "loan_number";
    public static final String LOAN_OWNER_JSON_KEY = "loan_owner";
    public static final String INTERNET_TRAFFIC_JSON_KEY = "internet_traffic";
    public static final String INTERNET_PACKAGE_NAME_JSON_KEY = "internet_package_name";
    public static final String OPERATOR_JSON_KEY = "Operator";
    public static final String OPERATOR_SIM_TYPE_JSON_KEY = "Operator_sim_type";
    public static final String PRODUCT_ID_JSON_KEY = "product_id";
    public static final String PIN_JSON_KEY = "pin";
    public static final String SERIAL_JSON_KEY = "serial";
    public static final String BILL_ID_JSON_KEY = "bill_id";
    public static final String BILL_INQUIRY_NUMBER_JSON_KEY = "bill_inquiry_number";
    public static final String BILL_TYPE_JSON_KEY = "bill_type";
    public static final String PAYMENT_ID_JSON_KEY = "payment_id";
    public static final String DIRECT_CHARGE_JSON_KEY = "direct_charge";
    public static final String SUPER_CHARGE_JSON_KEY = "super_charge";
    public static final String IS_AMAZING_JSON_KEY = "is_amazing";
    public static final String VENDOR_ID_JSON_KEY = "vendor_id";
    public static final String SUBTITLE_JSON_KEY = "subtitle";
    public static final String SOURCE_TYPE_JSON_KEY = "source_type";
    public static final String SOURCE_NAME_JSON_KEY = "source_name";
    public static final String TARGET_TYPE_JSON_KEY = "target_type";
    public static final String TRANSACTION_DESCRIPTION_JSON_KEY = "transaction_description";
    public static final String CHARITY_IMAGE_URL_JSON_KEY = "charity_image_url";
    public static final String PAYBOOM_STORE_NAME_JSON_KEY = "payboom_store_name";
    public static final String PAYBOOM_STORE_IMAGE_URL_JSON_KEY = "payboom_store_image_url";
    public static final String PAYBOOM_PAYMENT_FAIL_REASON_JSON_KEY = "payboom_payment_fail_reason";
    public static final String PAYBOOM_PEOPLE_NAME_JSON_KEY = "payboom_people_name";
    public static final String PAYBOOM_PEOPLE_MOBILE_JSON_KEY = "payboom_people_mobile";
    public static final String TERMINAL_NAME_JSON_KEY = "terminalName";
    public static final String TERMINAL_ID_JSON_KEY = "terminalId";
    public static final String TERMINAL_LATITUDE_JSON_KEY = "terminalLatitude";
    public static final String TERMINAL_LONGITUDE_JSON_KEY = "terminalLongitude";
    public static final String TERMINAL_IMAGE_ID_JSON_KEY = "terminalImageId";
    public static final String CATEGORY_JSON_KEY = "category";
    public static final String CATEGORY_IMAGE_ID_JSON_KEY = "categoryImageId";
    public static final String REASON_CODE_JSON_KEY = "reason_code";
    public static final String REASON_TITLE_JSON_KEY = "reason_title";
    public static final String PSP_JSON_KEY = "psp";
    /**
     * The value under this key is not a JSON array but a string holding Gson's encoding of a
     * String array, so it is encoded twice (see getTags and setTags).
     */
    public static final String TAGS_JSON_KEY = "tags";

    private String isHiddenTopCharge;

    /**
     * merge copies amount, balance and date onto a stored row only when they are nonzero, so zero
     * means "not known" for these three. The duplicate queries also compare amount for exact
     * equality.
     */
    private long amount;

    private long balance;

    /**
     * Compared in milliseconds: the lookup window adds and subtracts 604800000 from it, and
     * toString formats it as a date and time.
     */
    private long date;

    private String sourceNum;

    /**
     * A null here is not an error. getSourceType then falls back to the source_type member of data
     * and after that to the source number itself.
     */
    private Integer sourceType;

    private String target;

    private String targetName;

    private String title;

    private String note;

    private TransactionStatus status;

    private String trackId;

    /**
     * merge treats both 0 and -1 as "no notification yet" and fills this from the incoming record
     * only in those two cases.
     */
    private long notificationId;

    private String peopleName;

    private boolean unread = false;

    /**
     * Kept as serialized text. Every JSON setter parses it, adds or replaces one member and writes
     * the whole object back, so two setters never share a parsed copy.
     */
    private String data;

    /**
     * Builders set 1 to 13 here (11 for a reversed transfer). merge and mergePeople branch on 1, 9
     * and 10, so changing a builder's number changes how its records are merged.
     */
    private int typeId;

    /**
     * A positive id is a known person and is refreshed by name only. A negative id other than
     * People.SELF_ID counts as new (isNewPeople). merge fills it only while the stored value is 0,
     * while mergePeople compares it with People.NO_PERSON_ID.
     */
    private long peopleId;

    private boolean sent;

    private long sentTime;

    /**
     * The persistence layer creates loaded rows through a no-argument constructor, so this one
     * must remain even though it sets nothing.
     */
    public TransactionHistory() {

    }


    /**
     * Copies the fields every builder shares. amount, balance and date are boxed Longs unboxed by
     * the setters, so a builder whose amount, balance or date was set to null throws here. data is
     * not copied at this level; each kind-specific constructor calls setData itself.
     */
    private TransactionHistory(TransactionBuilder builder) {
        setAmount(builder.amount);
        setBalance(builder.balance);
        setDate(builder.date);
        setSourceNum(builder.source);
        setSourceType(builder.sourceType);
        setTitle(builder.title);
        setNote(builder.note);
        setTrackId(builder.trackId);
        setStatus(builder.status);
        setNotificationId(builder.notificationId);
        setUnread(builder.unread);
    }

    /**
     * The cast selects the shared constructor above. Without it, overload resolution would pick
     * this same constructor again and the call would recurse. The builder's targetNum becomes
     * target, and peopleName goes to the column rather than into data.
     */
    private TransactionHistory(TransferTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setPeopleId(builder.peopleId);
        setData(builder.data);
        setTarget(builder.targetNum);
        setTargetName(builder.targetName);
        setPeopleName(builder.peopleName);
    }

    /**
     * Bill records carry no person id, so peopleId stays 0 and a later merge can fill it from
     * another report.
     */
    private TransactionHistory(BillTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setData(builder.data);
        setTarget(builder.target);
        setTargetName(builder.targetName);

    }

    /**
     * The builder's destPhoneNumber, set by either destPhoneNumber() or target(), becomes the
     * record's target.
     */
    private TransactionHistory(ChargeTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setPeopleId(builder.peopleId);
        setData(builder.data);
        setTarget(builder.destPhoneNumber);
        setTargetName(builder.targetName);

    }

    private TransactionHistory(ChargePinTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setPeopleId(builder.peopleId);
        setData(builder.data);
        setTarget(builder.destPhoneNumber);
        setTargetName(builder.targetName);
    }

    /**
     * Loan records get no target or target name; the loan number and owner travel only inside
     * data.
     */
    private TransactionHistory(LoanTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setData(builder.data);
    }

    private TransactionHistory(InternetChargeTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setPeopleId(builder.peopleId);
        setData(builder.data);
        setTarget(builder.target);
        setTargetName(builder.targetName);
    }

    /**
     * Shop is the only kind that copies psp, terminalId and category from the shared builder; for
     * every other kind those builder fields are dropped. They are set after setData because
     * setData replaces the whole data text, which would erase them if they were written first.
     */
    private TransactionHistory(ShopTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setPeopleId(builder.peopleId);
        setData(builder.data);

        setTarget(builder.target);
        setTargetName(builder.targetName);
        setPsp(builder.psp);
        setTerminalId(builder.terminalId);
        setCategory(builder.category);
    }

    /**
     * Withdraw, fee and deposit records are built the same way: type id, person id, the builder's
     * JSON snapshot, then target and target name.
     */
    private TransactionHistory(WithdrawTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setPeopleId(builder.peopleId);
        setData(builder.data);

        setTarget(builder.target);
        setTargetName(builder.targetName);
    }

    private TransactionHistory(FeeTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setPeopleId(builder.peopleId);
        setData(builder.data);

        setTarget(builder.target);
        setTargetName(builder.targetName);
    }

    private TransactionHistory(DepositTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setPeopleId(builder.peopleId);
        setData(builder.data);

        setTarget(builder.target);
        setTargetName(builder.targetName);
    }

    /**
     * Like the bill constructor, this sets no person id, so mergePeople later resolves the person
     * only from the target type and target.
     */
    private TransactionHistory(CharityTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setData(builder.data);

        setTarget(builder.target);
        setTargetName(builder.targetName);
    }

    /**
     * The payee's name and mobile live in data under the payboom keys; only the target name
     * reaches a column, and target stays null.
     */
    private TransactionHistory(PayBoomTransactionBuilder builder) {
        this((TransactionBuilder) builder);
        setTypeId(builder.typeId);
        setData(builder.data);
        setTargetName(builder.targetName);
    }

    /**
     * Finds a stored row within the window whose amount equals this one and whose reference number
     * is this one's. The LIKE pattern matches the compact text that JSONObject.toString writes, so
     * a reference ABC becomes %"reference_number":"ABC"%. The OR also accepts a row whose TRACK_ID
     * column holds the same value.
     */
    private TransactionHistory checkTransactionReferenceNumber() {
        String query = "(" + DATA_COLUMN + " LIKE ? OR " + TRACK_ID_COLUMN + "=?) AND " + DATE_COLUMN + " BETWEEN ? AND ? AND " + AMOUNT_COLUMN + "=?";

        // look for a match within one week (604800000 ms) on either side
        DatabaseQuery2 transaction = DatabaseQuery2.of(TransactionHistory.class);
        // Arguments bind to the five placeholders in order: LIKE pattern, track id, window start,
        // window end, amount. A date D gives the bounds D - 604800000 and D + 604800000.
        transaction.where(query,
                new String[]{
                        "%\"" + REFERENCE_NUMBER_JSON_KEY + "\":\"" + getReferenceNumber() + "\"%",
                        getReferenceNumber(),
                        String.valueOf(getDate() - 604800000L),
                        String.valueOf(getDate() + 604800000L),
                        String.valueOf(getAmount()),
                });

        // completed() treats a null result as "no match by reference number" and moves on to the
        // track id check.
        return (TransactionHistory) transaction.first();
    }

    /**
     * Uses the same query as the reference number check but binds this record's track id in both
     * places. A stored row matches if its TRACK_ID column equals the track id, or if its
     * reference_number member in data equals it, within the same window and with an equal amount.
     */
    private TransactionHistory checkTransactionTrackId() {
        String query = "(" + DATA_COLUMN + " LIKE ? OR " + TRACK_ID_COLUMN + "=?) AND " + DATE_COLUMN + " BETWEEN ? AND ? AND " + AMOUNT_COLUMN + "=?";

        DatabaseQuery2 transaction = DatabaseQuery2.of(TransactionHistory.class);
        transaction.where(query,
                new String[]{
                        "%\"" + REFERENCE_NUMBER_JSON_KEY + "\":\"" + getTrackId() + "\"%",
                        getTrackId(),
                        String.valueOf(getDate() - 604800000L),
                        String.valueOf(getDate() + 604800000L),
                        String.valueOf(getAmount()),
                });

        return (TransactionHistory) transaction.first();
    }

    /**
     * Copies this incoming record onto the stored row history, then removes this record and saves
     * history. Values that identify or price the transaction (balance, amount, date, track ids,
     * reference number, status, category, terminal name and image, description, bill type, target
     * type) overwrite whenever present. Most descriptive fields only fill gaps where history is
     * empty.
     */
    private long merge(TransactionHistory history) {
        // Plain nonzero checks: an incoming balance of 0 can never clear a stored balance, and a
        // real zero balance can never be recorded this way.
        if (getBalance() != 0)
            history.setBalance(getBalance());

        if (getAmount() != 0)
            history.setAmount(getAmount());

        if (getDate() != 0)
            history.setDate(getDate());

        if (!TextUtils.isEmpty(getTrackId()))
            history.setTrackId(getTrackId());

        if (!TextUtils.isEmpty(getPayboomTrackId()))
            history.setPayboomTrackId(getPayboomTrackId());

        if (!TextUtils.isEmpty(getReferenceNumber()))
            history.setReferenceNumber(getReferenceNumber());

        // Only a stored row of type 9, the value WithdrawTransactionBuilder sets, takes the
        // incoming type id, and the incoming title travels with it even if null. A stored row of
        // any other type keeps its type and title.
        if (history.getTypeId() == 9 && getTypeId() != 0) {
            //withdraw transaction
            history.setTypeId(getTypeId());
            history.setTitle(getTitle());
        }

        if (history.getPeopleId() == 0 && getPeopleId() != 0)
            history.setPeopleId(getPeopleId());

        // Example: stored notificationId -1 and incoming 42 gives 42; stored 7 and incoming 42
        // keeps 7.
        if ((history.getNotificationId() == 0 || history.getNotificationId() == -1) && getNotificationId() != 0)
            history.setNotificationId(getNotificationId());

        if (TextUtils.isEmpty(history.getNote()) && !TextUtils.isEmpty(getNote()))
            history.setNote(getNote());

        // Replaces the stored source when it is empty, or when the stored row is type 10
        // (DepositTransactionBuilder's value), unless the stored text already contains the
        // incoming one. Example: stored "6037-1234" with incoming "1234" is kept; stored "9999" on
        // a type 10 row with incoming "1234" is replaced. The source type is rewritten together
        // with it.
        if ((TextUtils.isEmpty(history.getSourceNum()) || history.getTypeId() == 10) &&
                !TextUtils.isEmpty(getSourceNum()) &&
                (history.getSourceNum() == null || !history.getSourceNum().contains(getSourceNum()))) {
            history.setSourceNum(getSourceNum());
            history.setSourceType(getSourceType().getCode());
        }

        if (TextUtils.isEmpty(history.getTarget()) && !TextUtils.isEmpty(getTarget()))
            history.setTarget(getTarget());

        if (TextUtils.isEmpty(history.getTargetName()) && !TextUtils.isEmpty(getTargetName()))
            history.setTargetName(getTargetName());

        // Status overwrites rather than fills, so a later report can move a stored row from one
        // status to another; null and UNKNOWN never overwrite.
        if (getStatus() != null && getStatus() != TransactionStatus.UNKNOWN)
            history.setStatus(getStatus());

        if (TextUtils.isEmpty(history.getSourceName()) && !TextUtils.isEmpty(getSourceName()))
            history.setSourceName(getSourceName());

        if (!TextUtils.isEmpty(getCategory()))
            history.setCategory(getCategory());

        if (!TextUtils.isEmpty(getCategoryImageId()))
            history.setCategoryImageId(getCategoryImageId());

        if (!TextUtils.isEmpty(getTerminalName()))
            history.setTerminalName(getTerminalName());

        if (!TextUtils.isEmpty(getTerminalImageId()))
            history.setTerminalImageId(getTerminalImageId());

        if (history.getTerminalLatitude() == null && getTerminalLatitude() != null)
            history.setTerminalLatitude(getTerminalLatitude());

        if (history.getTerminalLongitude() == null && getTerminalLongitude() != null)
            history.setTerminalLongitude(getTerminalLongitude());

        if (TextUtils.isEmpty(history.getPsp()) && !TextUtils.isEmpty(getPsp()))
            history.setPsp(getPsp());

        if (TextUtils.isEmpty(history.getTerminalId()) && !TextUtils.isEmpty(getTerminalId()))
            history.setTerminalId(getTerminalId());

        // Both UNKNOWN and FINES are skipped, so neither can replace a stored bill type. Any other
        // incoming bill type overwrites.
        if (getBillType() != BillType.UNKNOWN && getBillType() != BillType.FINES)
            history.setBillType(getBillType());

        if (TextUtils.isEmpty(history.getBillId()) && !TextUtils.isEmpty(getBillId()))
            history.setBillId(getBillId());

        if (TextUtils.isEmpty(history.getBillInquiryNumber()) && !TextUtils.isEmpty(getBillInquiryNumber()))
            history.setBillInquiryNumber(getBillInquiryNumber());

        if (TextUtils.isEmpty(history.getPaymentId()) && !TextUtils.isEmpty(getPaymentId()))
            history.setPaymentId(getPaymentId());

        if (TextUtils.isEmpty(history.getpin()) && !TextUtils.isEmpty(getpin()))
            history.setPin(getpin());

        if (TextUtils.isEmpty(history.getserial()) && !TextUtils.isEmpty(getserial()))
            history.setSerial(getserial());

        // The target type overwrites whenever known, which matters below because mergePeople
        // branches on whether it is IBAN.
        if (getTargetType() != AccountType.UNKNOWN)
            history.setTargetType(getTargetType().getCode());

        if (TextUtils.isEmpty(history.getOperator()) && !TextUtils.isEmpty(getOperator()))
            history.setOperator(getOperator());

        if (TextUtils.isEmpty(history.getInternetPackageTraffic()) && !TextUtils.isEmpty(getInternetPackageTraffic()))
            history.setInternetPackageTraffic(getInternetPackageTraffic());

        if (TextUtils.isEmpty(history.getInternetPackageName()) && !TextUtils.isEmpty(getInternetPackageName()))
            history.setInternetPackageName(getInternetPackageName());

        if (TextUtils.isEmpty(history.getSubTitle()) && !TextUtils.isEmpty(getSubTitle()))
            history.setSubTitle(getSubTitle());

        if (TextUtils.isEmpty(history.getVendorId()) && !TextUtils.isEmpty(getVendorId()))
            history.setVendorId(getVendorId());

        if (TextUtils.isEmpty(history.getLoanNumber()) && !TextUtils.isEmpty(getLoanNumber()))
            history.setLoanNumber(getLoanNumber());

        if (TextUtils.isEmpty(history.getLoanOwner()) && !TextUtils.isEmpty(getLoanOwner()))
            history.setLoanOwner(getLoanOwner());

        // Unlike most text extras, the description overwrites any stored one whenever the incoming
        // text is non-empty.
        if (!TextUtils.isEmpty(getTransactionDescription()))
            history.setTransactionDescription(getTransactionDescription());

        if (TextUtils.isEmpty(history.getCharityImageUrl()) && !TextUtils.isEmpty(getCharityImageUrl()))
            history.setCharityImageUrl(getCharityImageUrl());

        if (TextUtils.isEmpty(history.getPayboomStoreName()) && !TextUtils.isEmpty(getPayboomStoreName()))
            history.setPayboomStoreName(getPayboomStoreName());

        if (TextUtils.isEmpty(history.getPayboomStoreImageUrl()) && !TextUtils.isEmpty(getPayboomStoreImageUrl()))
            history.setPayboomStoreImageUrl(getPayboomStoreImageUrl());

        if (TextUtils.isEmpty(history.getPayboomPaymentFailReason()) && !TextUtils.isEmpty(getPayboomPaymentFailReason()))
            history.setPayboomPaymentFailReason(getPayboomPaymentFailReason());

        // People are resolved only after every field is merged, so the lookups see the final
        // target, target type and source. This record is then deleted, and the stored row's save
        // result becomes completed()'s return value.
        mergePeople(history);

        delete();

        return history.save();
    }

    /**
     * Only the first branch whose condition holds runs. The branches that call updatePeopleId can
     * set the id, target name and people name together; the fourth branch refreshes only
     * peopleName.
     */
    private void mergePeople(TransactionHistory history) {
        // deposit: look the people up by the source number
        if (history.peopleId == People.NO_PERSON_ID && history.typeId == 10 && !TextUtils.isEmpty(history.getSourceNum())) {
            updatePeopleId(history, history.getSourceNum());
        } else if (history.peopleId == People.NO_PERSON_ID && (history.typeId == 1 || history.getTargetType() == AccountType.IBAN) && !TextUtils.isEmpty(history.getTarget())) {
            updatePeopleId(history, history.getTarget());
        } else if (!history.isNewPeople() && TextUtils.isEmpty(history.getTargetName()) && ((history.typeId == 1 || history.getTargetType() == AccountType.IBAN) && !TextUtils.isEmpty(history.getTarget()))) {
            updatePeopleId(history, history.getTarget());
        } else if (history.peopleId > 0 && (history.typeId == 1 || history.getTargetType() == AccountType.IBAN) && !TextUtils.isEmpty(history.getTarget())) {
            updatePeopleName(history, history.getTarget());
        } else if (history.peopleId < 0 && history.getTargetType() == AccountType.IBAN && TextUtils.isEmpty(history.getPeopleName())) {
            updatePeopleId(history, history.getTarget());
        }
    }

    /**
     * Used when no stored match exists. The record is marked unread, and its person is resolved
     * against its own fields before saving, the same way merge resolves a stored row.
     */
    private long saveAsUnread() {
        setUnread(true);
        mergePeople(this);
        return save();
    }


    /**
     * Both the target name and the people name take the pair's second value, so after a lookup the
     * two always agree.
     */
    private void setPeopleIdToTransaction(TransactionHistory history, Pair<Long, String> pair) {
        history.setPeopleId(pair.first);
        history.setTargetName(pair.second);
        history.setPeopleName(pair.second);
    }

    /**
     * Tries the repository's people search by number part first and uses the cached owner only
     * when that returns null. If both return null, history is left unchanged.
     */
    private void updatePeopleId(TransactionHistory history, String target) {
        Pair<Long, String> ownerPair = TransactionRepository.getInstance().findPeopleByNumberPart(target);
        if (ownerPair != null) {
            setPeopleIdToTransaction(history, ownerPair);
        } else {
            ownerPair = TransactionRepository.getInstance().findCacheOwner(target);
            if (ownerPair != null) {
                setPeopleIdToTransaction(history, ownerPair);
            }
        }
    }

    private void updatePeopleName(TransactionHistory history, String target) {
        Pair<Long, String> ownerPair = TransactionRepository.getInstance().findPeopleByNumberPart(target);
        if (ownerPair != null) {
            history.setPeopleName(ownerPair.second);
        }
    }


    /**
     * Entry point once a builder has produced a record. It returns the save result of either the
     * stored row it merged into or this record saved as unread. Example: a new record of amount
     * 50000 dated D with reference R is merged into a stored row of amount 50000 dated D minus two
     * days that carries R. With no such row, the track id and then TransactionUtil get their turn.
     */
    public long completed() {
        // Skipped when the reference number is empty, which getReferenceNumber also returns when
        // data has no such key.
        if (!TextUtils.isEmpty(getReferenceNumber())) {
            TransactionHistory transaction = checkTransactionReferenceNumber();
            if (transaction != null)
                return merge(transaction);
        }

        if (!TextUtils.isEmpty(getTrackId())) {
            TransactionHistory transaction = checkTransactionTrackId();
            if (transaction != null)
                return merge(transaction);
        }

        // The last search gets every identifying value at once, including an empty reference
        // number, and it is only reached when neither specific lookup found a row.
        TransactionHistory transaction = TransactionUtil.findMatchingTransaction(
                getDate(),
                getBalance(),
                getAmount(),
                getSourceType(),
                getSourceNum(),
                getTargetType(),
                getTarget(),
                getReferenceNumber()
        );

        return transaction != null ? merge(transaction) : saveAsUnread();
    }

    public long getAmount() {
        return amount;
    }

    public long getBalance() {
        return balance;
    }

    /**
     * Android's JSONObject.getString turns non-string values into text, so a numeric bill id comes
     * back as its digits. A missing key gives an empty string rather than null.
     */
    @Nullable
    public String getBillId() {
        try {
            return getData().getString(BILL_ID_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    @Nullable
    public String getBillInquiryNumber() {
        try {
            return getData().getString(BILL_INQUIRY_NUMBER_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * getInt accepts a number or numeric text. A missing or non-numeric value falls back to
     * UNKNOWN, which merge will not copy onto a stored row.
     */
    public BillType getBillType() {
        try {
            return BillType.getByValue(getData().getInt(BILL_TYPE_JSON_KEY));
        } catch (JSONException e) {
            return BillType.UNKNOWN;
        }
    }

    /**
     * Putting null under a key removes that key on Android's JSONObject, so passing null clears
     * the stored bill type, which then reads back as UNKNOWN.
     */
    public void setBillType(BillType billType) {
        try {
            // stored as ordinal, the same way the bill builder writes it
            data = getData().put(BILL_TYPE_JSON_KEY, billType != null ? billType.ordinal() : null).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the bill getters, a missing category gives null, so callers must cope with both null
     * and empty results across these accessors.
     */
    public String getCategory() {
        try {
            return getData().getString(CATEGORY_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setCategory(String category) {
        try {
            data = getData().put(CATEGORY_JSON_KEY, category).toString();
        } catch (JSONException e) {
        }
    }

    public String getCategoryImageId() {
        try {
            return getData().getString(CATEGORY_IMAGE_ID_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    public void setCategoryImageId(String imageId) {
        try {
            data = getData().put(CATEGORY_IMAGE_ID_JSON_KEY, imageId).toString();
        } catch (JSONException e) {
        }
    }

    public String getCharityImageUrl() {
        try {
            return getData().getString(CHARITY_IMAGE_URL_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public void setCharityImageUrl(String price) {
        try {
            data = getData().put(CHARITY_IMAGE_URL_JSON_KEY, price).toString();
        } catch (JSONException e) {
        }
    }

    /**
     * Builds a new object from the text on every call, so changing the returned object changes
     * nothing stored unless it is handed back through setData. Unparseable text yields an empty
     * object, and the next JSON setter then replaces data with an object holding only its own key.
     */
    public JSONObject getData() {
        try {
            return data != null ? new JSONObject(data) : new JSONObject();
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    /**
     * Returns the text after a parse-and-serialize round trip, so the output is normalized compact
     * JSON, and unparseable text comes back as {}.
     */
    public String getDataString() {
        try {
            return (data != null ? new JSONObject(data) : new JSONObject()).toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return new JSONObject().toString();
        }
    }

    public long getDate() {
        return date;
    }

    public String getInternetPackageName() {
        try {
            return getData().getString(INTERNET_PACKAGE_NAME_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getInternetPackageTraffic() {
        try {
            return getData().getString(INTERNET_TRAFFIC_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getIsHiddenTopCharge() {
        return isHiddenTopCharge;
    }

    public String getLoanNumber() {
        try {
            return getData().getString(LOAN_NUMBER_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getLoanOwner() {
        try {
            return getData().getString(LOAN_OWNER_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getNote() {
        return note;
    }

    public long getNotificationId() {
        return notificationId;
    }

    public String getOperator() {
        try {
            return getData().getString(OPERATOR_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getOperatorSimType() {
        try {
            return getData().getString(OPERATOR_SIM_TYPE_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getPayboomPaymentFailReason() {
        try {
            return getData().getString(PAYBOOM_PAYMENT_FAIL_REASON_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getPayboomPeopleMobile() {
        try {
            return getData().getString(PAYBOOM_PEOPLE_MOBILE_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getPayboomPeopleName() {
        try {
            return getData().getString(PAYBOOM_PEOPLE_NAME_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getPayboomStoreImageUrl() {
        try {
            return getData().getString(PAYBOOM_STORE_IMAGE_URL_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getPayboomStoreName() {
        try {
            return getData().getString(PAYBOOM_STORE_NAME_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * Returns null rather than empty when the key is absent; merge tests it with
     * TextUtils.isEmpty, which treats both alike.
     */
    public String getPayboomTrackId() {
        try {
            return getData().getString(PAYBOOM_TRACK_ID_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    @Nullable
    public String getPaymentId() {
        try {
            return getData().getString(PAYMENT_ID_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public long getPeopleId() {
        return peopleId;
    }

    public String getPeopleName() {
        return peopleName;
    }

    public String getProductId() {
        try {
            return getData().getString(PRODUCT_ID_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    @Nullable
    public String getPsp() {
        try {
            return getData().getString(PSP_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Both duplicate lookups and completed() depend on this value. An empty string here means no
     * reference-number lookup is attempted.
     */
    public String getReferenceNumber() {
        try {
            return getData().getString(REFERENCE_NUMBER_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getSourceName() {
        try {
            return getData().getString(SOURCE_NAME_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getSourceNum() {
        return sourceNum;
    }

    /**
     * The value is resolved in order: the sourceType field if set, otherwise the source_type
     * member of data, otherwise, if that path throws NullPointerException, a lookup from the
     * source number. A JSON error, such as a missing or non-numeric member, gives UNKNOWN without
     * trying the source number.
     */
    public AccountType getSourceType() {
        AccountType type = AccountType.UNKNOWN;

        if (sourceType != null) {
            type = AccountType.getAccountType(sourceType);
        } else {
            try {
                type = AccountType.getAccountType(getData().getInt(SOURCE_TYPE_JSON_KEY));
            } catch (NullPointerException npe) {
                type = AccountType.getAccountType(getSourceNum());
            } catch (JSONException e) {
                type = AccountType.UNKNOWN;
            }
        }

        return type;
    }

    public TransactionStatus getStatus() {
        return status;
    }

    public String getSubTitle() {
        try {
            return getData().getString(SUBTITLE_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * The member holds text such as ["a","b"], which getString returns and Gson decodes into a
     * two-element array. A missing member gives null.
     */
    @Nullable
    public String[] getTags() {
        try {
            return new Gson().fromJson(getData().getString(TAGS_JSON_KEY), String[].class);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Non-null tags are Gson-encoded and stored as one string member. A null array removes the
     * member, so getTags then returns null rather than an empty array.
     */
    public void setTags(@Nullable String[] tags) {
        try {
            if (tags != null) {
                data = getData().put(TAGS_JSON_KEY, new Gson().toJson(tags)).toString();
            } else {
                JSONObject jsonObject = getData();
                jsonObject.remove(TAGS_JSON_KEY);
                setData(jsonObject);
            }
        } catch (JSONException e) {
        }
    }

    public String getTarget() {
        return target;
    }

    public String getTargetName() {
        return targetName;
    }

    /**
     * A missing or non-numeric target type reads as UNKNOWN, which keeps merge from copying it and
     * keeps mergePeople's IBAN branches from firing.
     */
    public AccountType getTargetType() {
        try {
            return AccountType.getAccountType(getData().getInt(TARGET_TYPE_JSON_KEY));
        } catch (JSONException e) {
            return AccountType.UNKNOWN;
        }
    }

    @Nullable
    public String getTerminalId() {
        try {
            return getData().getString(TERMINAL_ID_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTerminalImageId() {
        try {
            return getData().getString(TERMINAL_IMAGE_ID_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * getDouble also accepts numeric text. Any failure gives null, so merge can tell "no latitude"
     * apart from a real 0.0.
     */
    @Nullable
    public Double getTerminalLatitude() {
        try {
            return getData().getDouble(TERMINAL_LATITUDE_JSON_KEY);
        } catch (Exception e) {
            return null;
        }
    }

    @Nullable
    public Double getTerminalLongitude() {
        try {
            return getData().getDouble(TERMINAL_LONGITUDE_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTerminalName() {
        try {
            return getData().getString(TERMINAL_NAME_JSON_KEY);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getTitle() {
        return title;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getTransactionDescription() {
        try {
            return getData().getString(TRANSACTION_DESCRIPTION_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public int getTypeId() {
        return typeId;
    }

    public String getVendorId() {
        try {
            return getData().getString(VENDOR_ID_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    public String getpin() {
        try {
            return getData().getString(PIN_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    @Nullable
    public String getserial() {
        try {
            return getData().getString(SERIAL_JSON_KEY);
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * getBoolean also accepts the text true or false; a missing member reads as false, as
     * isDirectCharge does.
     */
    public boolean isAmazing() {
        try {
            return getData().getBoolean(IS_AMAZING_JSON_KEY);
        } catch (JSONException e) {
            return false;
        }
    }

    public boolean isDirectCharge() {
        try {
            return getData().getBoolean(DIRECT_CHARGE_JSON_KEY);
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * People.SELF_ID is excluded explicitly, so a negative value equal to it reads as self here
     * and not as a new person.
     */
    public boolean isNewPeople() {
        return peopleId < 0 && peopleId != People.SELF_ID;
    }

    public boolean isSelfPeople() {
        return peopleId == People.SELF_ID;
    }

    public boolean isSent() {
        return sent;
    }

    public boolean isUnread() {
        return unread;
    }

    /**
     * Key removal goes through a parsed copy and setData, because getData alone never writes back.
     */
    public void removeProductId() {
        JSONObject jsonObject = getData();
        jsonObject.remove(PRODUCT_ID_JSON_KEY);
        setData(jsonObject);
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setBalance(long balance) {
        this.balance = balance;
    }

    public void setBillId(String billId) {
        try {
            data = getData().put(BILL_ID_JSON_KEY, billId).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setBillInquiryNumber(String billInquiryNumber) {
        try {
            data = getData().put(BILL_INQUIRY_NUMBER_JSON_KEY, billInquiryNumber).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the object's text at the moment of the call; later changes to the passed object are
     * not seen. A null argument throws.
     */
    public void setData(JSONObject data) {
        this.data = data.toString();
    }

    public void setDate(long date) {
        this.date = date;
    }

    /**
     * Writes the package name. Like the other silent setters here, a failing put leaves data
     * exactly as it was.
     */
    public void setInternetPackageName(String price) {
        try {
            data = getData().put(INTERNET_PACKAGE_NAME_JSON_KEY, price).toString();
        } catch (JSONException e) {
        }
    }

    public void setInternetPackageTraffic(String traffic) {
        try {
            data = getData().put(INTERNET_TRAFFIC_JSON_KEY, traffic).toString();
        } catch (JSONException e) {
        }
    }

    public void setIsHiddenTopCharge(String hiddenTopCharge) {
        isHiddenTopCharge = hiddenTopCharge;
    }

    public void setLoanNumber(String loanNumber) {
        try {
            data = getData().put(LOAN_NUMBER_JSON_KEY, loanNumber).toString();
        } catch (JSONException e) {
        }
    }

    public void setLoanOwner(String loanOwner) {
        try {
            data = getData().put(LOAN_OWNER_JSON_KEY, loanOwner).toString();
        } catch (JSONException e) {
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public void setOperator(String operator) {
        try {
            data = getData().put(OPERATOR_JSON_KEY, operator).toString();
        } catch (JSONException e) {
        }
    }

    public void setPayboomPaymentFailReason(String payboomPaymentFailReason) {
        try {
            data = getData().put(PAYBOOM_PAYMENT_FAIL_REASON_JSON_KEY, payboomPaymentFailReason).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPayboomPeopleMobile(String payboomPeopleMobile) {
        try {
            data = getData().put(PAYBOOM_PEOPLE_MOBILE_JSON_KEY, payboomPeopleMobile).toString();
        } catch (JSONException e) {
        }
    }

    public void setPayboomPeopleName(String payboomPeopleName) {
        try {
            data = getData().put(PAYBOOM_PEOPLE_NAME_JSON_KEY, payboomPeopleName).toString();
        } catch (JSONException e) {
        }
    }

    public void setPayboomStoreImageUrl(String payboomStoreImageUrl) {
        try {
            data = getData().put(PAYBOOM_STORE_IMAGE_URL_JSON_KEY, payboomStoreImageUrl).toString();
        } catch (JSONException e) {
        }
    }

    public void setPayboomStoreName(String payboomStoreName) {
        try {
            data = getData().put(PAYBOOM_STORE_NAME_JSON_KEY, payboomStoreName).toString();
        } catch (JSONException e) {
        }
    }

    public void setPayboomTrackId(String payboomTrackId) {
        try {
            data = getData().put(PAYBOOM_TRACK_ID_JSON_KEY, payboomTrackId).toString();
        } catch (JSONException e) {
        }
    }

    public void setPaymentId(String paymentId) {
        try {
            data = getData().put(PAYMENT_ID_JSON_KEY, paymentId).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setPeopleId(long peopleId) {
        this.peopleId = peopleId;
    }

    public void setPeopleName(String peopleName) {
        this.peopleName = peopleName;
    }

    public void setPin(String pin) {
        try {
            data = getData().put(PIN_JSON_KEY, pin).toString();
        } catch (JSONException e) {
        }
    }

    public void setPsp(String psp) {
        try {
            data = getData().put(PSP_JSON_KEY, psp).toString();
        } catch (JSONException e) {
        }
    }

    /**
     * The value written here is what the LIKE pattern in checkTransactionReferenceNumber searches
     * for on later reports.
     */
    public void setReferenceNumber(String referenceNumber) {
        try {
            data = getData().put(REFERENCE_NUMBER_JSON_KEY, referenceNumber).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setSent(boolean sent) {
        this.sent = sent;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setSerial(String serial) {
        try {
            data = getData().put(SERIAL_JSON_KEY, serial).toString();
        } catch (JSONException e) {
        }
    }

    public void setSourceName(String sourceName) {
        try {
            data = getData().put(SOURCE_NAME_JSON_KEY, sourceName).toString();
        } catch (JSONException e) {
        }
    }

    public void setSourceNum(String sourceNum) {
        this.sourceNum = sourceNum;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public void setStatus(TransactionStatus status) {
        this.status = status;
    }

    public void setSubTitle(String subTitle) {
        try {
            data = getData().put(SUBTITLE_JSON_KEY, subTitle).toString();
        } catch (JSONException e) {
        }
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    /**
     * A null argument removes the member, so getTargetType returns UNKNOWN afterwards.
     */
    public void setTargetType(Integer targetType) {
        try {
            data = getData().put(TARGET_TYPE_JSON_KEY, targetType).toString();
        } catch (JSONException e) {
        }
    }

    public void setTerminalId(String terminalId) {
        try {
            data = getData().put(TERMINAL_ID_JSON_KEY, terminalId).toString();
        } catch (JSONException e) {
        }
    }

    public void setTerminalImageId(String imageId) {
        try {
            data = getData().put(TERMINAL_IMAGE_ID_JSON_KEY, imageId).toString();
        } catch (JSONException e) {
        }
    }

    /**
     * A NaN or infinite value makes put throw JSONException, which is caught, so data keeps its
     * previous latitude; null removes the member.
     */
    public void setTerminalLatitude(Double latitude) {
        try {
            data = getData().put(TERMINAL_LATITUDE_JSON_KEY, latitude).toString();
        } catch (JSONException e) {
        }
    }

    public void setTerminalLongitude(Double longitude) {
        try {
            data = getData().put(TERMINAL_LONGITUDE_JSON_KEY, longitude).toString();
        } catch (JSONException e) {
        }
    }

    public void setTerminalName(String terminalName) {
        try {
            data = getData().put(TERMINAL_NAME_JSON_KEY, terminalName).toString();
        } catch (JSONException e) {
        }
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setTransactionDescription(String description) {
        try {
            data = getData().put(TRANSACTION_DESCRIPTION_JSON_KEY, description).toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    /**
     * Returns this so the call can be chained; saveAsUnread uses it as a plain setter.
     */
    public TransactionHistory setUnread(boolean unread) {
        this.unread = unread;
        return this;
    }

    public void setVendorId(String vendorId) {
        try {
            data = getData().put(VENDOR_ID_JSON_KEY, vendorId).toString();
        } catch (JSONException e) {
        }
    }

    /**
     * Builds multi-line text: the title, one source or target line, then amount, balance and date,
     * each from a localized label. The transaction description is appended after a blank line.
     * Example: title T, source S, amount 1000 and balance 5000 give four labelled lines after T
     * before any description.
     */
    @Override
    public String toString() {
        String smsText = getTitle() + "\n";
        String source = getSourceNum();
        String target = getTarget();
        long amount = getAmount();
        long balance = getBalance();

        // A source number takes precedence, so when both are present the target is omitted; when
        // both are empty no such line appears.
        if (!TextUtils.isEmpty(source))
            smsText += MBankApplication.appContext.getString(R.string.source) + ": " + source + "\n";
        else if (!TextUtils.isEmpty(target))
            smsText += MBankApplication.appContext.getString(R.string.target) + ": " + target + "\n";

        smsText += MBankApplication.appContext.getString(R.string.amount) + ": " + MoneyFormatter.format(amount, false) + "\n";
        smsText += MBankApplication.appContext.getString(R.string.balance) + ": " + MoneyFormatter.format(balance, false) + "\n";
        smsText += MBankApplication.appContext.getString(R.string.date) + ": " + DateUtils.formatTime(getDate(), TimeShowType.SHORT_DATE_TIME) + "\n";

        String description = getTransactionDescription();
        if (!TextUtils.isEmpty(description)) {
            smsText += "\n" + description;
        }

        return smsText;
    }

    /**
     * Long.compare needs Android API level 19, hence the annotation. Equal dates give 0.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public int compareTo(TransactionHistory another) {
        return Long.compare(getDate(), another.getDate());
    }

    //--------------------------- Builders ------------------------------
    public static final class WithdrawTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private long peopleId;
        private String targetName;
        private String target;


        /**
         * data must exist before any JSON setter runs, so it is created here. The title is looked
         * up from the type id once, at construction.
         */
        public WithdrawTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 9;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public WithdrawTransactionBuilder peopleId(long peopleId) {
            this.peopleId = peopleId;
            return this;
        }

        /**
         * Unlike the shared version, this does not skip null. A null put removes the member, so a
         * null description clears any earlier one.
         */
        @Override
        public WithdrawTransactionBuilder transactionDescription(String transactionDescription) {
            try {
                data.put(TRANSACTION_DESCRIPTION_JSON_KEY, transactionDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * A null target type is skipped, leaving any earlier value in place; the same rule holds
         * in every targetType method below.
         */
        public WithdrawTransactionBuilder targetType(Integer targetType) {
            if (targetType != null)
                try {
                    data.put(TARGET_TYPE_JSON_KEY, targetType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return this;
        }

        public WithdrawTransactionBuilder target(String target) {
            this.target = target;
            return this;
        }

        public WithdrawTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }
    }

    public static final class DepositTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private long peopleId;
        private String targetName;
        private String target;

        /**
         * Type 10 here is the value merge and mergePeople single out: a stored deposit may have
         * its source replaced, and its person is looked up by source number.
         */
        public DepositTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 10;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public DepositTransactionBuilder peopleId(long peopleId) {
            this.peopleId = peopleId;
            return this;
        }

        @Override
        public DepositTransactionBuilder transactionDescription(String transactionDescription) {
            try {
                data.put(TRANSACTION_DESCRIPTION_JSON_KEY, transactionDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public DepositTransactionBuilder targetType(Integer targetType) {
            if (targetType != null)
                try {
                    data.put(TARGET_TYPE_JSON_KEY, targetType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return this;
        }

        public DepositTransactionBuilder target(String target) {
            this.target = target;
            return this;
        }

        public String getTarget() {
            return target;
        }

        public DepositTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }

        /**
         * A null name is ignored rather than clearing an earlier one.
         */
        public DepositTransactionBuilder sourceName(String sourceName) {
            if (sourceName != null) {
                try {
                    data.put(SOURCE_NAME_JSON_KEY, sourceName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            return this;
        }
    }

    public static final class FeeTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private long peopleId;
        private String targetName;
        private String target;

        /**
         * Built like the withdraw builder but with type 13.
         */
        public FeeTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 13;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public FeeTransactionBuilder peopleId(long peopleId) {
            this.peopleId = peopleId;
            return this;
        }

        @Override
        public FeeTransactionBuilder transactionDescription(String transactionDescription) {
            try {
                data.put(TRANSACTION_DESCRIPTION_JSON_KEY, transactionDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public FeeTransactionBuilder targetType(Integer targetType) {
            if (targetType != null)
                try {
                    data.put(TARGET_TYPE_JSON_KEY, targetType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return this;
        }

        public FeeTransactionBuilder target(String target) {
            this.target = target;
            return this;
        }

        public FeeTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }
    }

    public static final class TransferTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private long peopleId;
        private String peopleName;
        private String targetName;
        private String targetNum;

        /**
         * isReverse picks type 11 instead of 1. Only type 1 triggers mergePeople's target-based
         * lookup for non-IBAN targets, so reversed transfers rely on an IBAN target type for that.
         */
        public TransferTransactionBuilder(boolean isReverse) {
            super();
            data = new JSONObject();
            if (!isReverse) {
                typeId = 1;
            } else {
                typeId = 11;
            }
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public TransferTransactionBuilder peopleId(long peopleId) {
            this.peopleId = peopleId;
            return this;
        }

        public TransferTransactionBuilder peopleName(String peopleName) {
            this.peopleName = peopleName;
            return this;
        }

        /**
         * A null code is skipped; reasonTitle follows the same rule.
         */
        public TransferTransactionBuilder reasonCode(String reasonCode) {
            if (reasonCode != null) {
                try {
                    data.put(REASON_CODE_JSON_KEY, reasonCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public TransferTransactionBuilder reasonTitle(String reasonTitle) {
            if (reasonTitle != null) {
                try {
                    data.put(REASON_TITLE_JSON_KEY, reasonTitle);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public TransferTransactionBuilder target(String targetNum) {
            this.targetNum = targetNum;
            return this;
        }

        public TransferTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }

        /**
         * Unlike reasonCode, a null reference is passed to put, which removes any earlier
         * reference number.
         */
        public TransferTransactionBuilder referenceNumber(String referenceNumber) {
            try {
                data.put(REFERENCE_NUMBER_JSON_KEY, referenceNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public TransferTransactionBuilder targetType(Integer targetType) {
            if (targetType != null) {
                try {
                    data.put(TARGET_TYPE_JSON_KEY, targetType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }
    }

    public static final class BillTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private String target;
        private String targetName;

        /**
         * Type 3. Bill details go only into data; target and targetName become columns when built.
         */
        public BillTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 3;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        public BillTransactionBuilder billId(String billId) {
            try {
                data.put(BILL_ID_JSON_KEY, billId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public BillTransactionBuilder billInquiryNumber(String billInquiryNumber) {
            try {
                data.put(BILL_INQUIRY_NUMBER_JSON_KEY, billInquiryNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Stored as the enum's ordinal, and a null billType throws NullPointerException before
         * reaching put, so callers must pass a value.
         */
        public BillTransactionBuilder billType(BillType billType) {
            try {
                data.put(BILL_TYPE_JSON_KEY, billType.ordinal());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public BillTransactionBuilder paymentId(String paymentId) {
            try {
                data.put(PAYMENT_ID_JSON_KEY, paymentId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public BillTransactionBuilder referenceNumber(String referenceNumber) {
            try {
                data.put(REFERENCE_NUMBER_JSON_KEY, referenceNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public BillTransactionBuilder subTitle(String subTitle) {
            try {
                data.put(SUBTITLE_JSON_KEY, subTitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public BillTransactionBuilder target(String target) {
            this.target = target;
            return this;
        }

        public BillTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }
    }

    public static final class ChargeTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private long peopleId;

        private String destPhoneNumber;
        private String targetName;
        private String productId;
        private String subTitle;
        private String vendorId;
        private String internetPackageName;

        /**
         * Type 2 by default, which typeId() can replace.
         */
        public ChargeTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 2;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        /**
         * destPhoneNumber() and target() write the same field, so whichever is called last decides
         * the record's target.
         */
        public ChargeTransactionBuilder destPhoneNumber(String destPhoneNumber) {
            this.destPhoneNumber = destPhoneNumber;
            return this;
        }

        public ChargeTransactionBuilder directCharge(boolean isDirectCharge) {
            try {
                data.put(DIRECT_CHARGE_JSON_KEY, isDirectCharge);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder internetPackageName(String internetPackageName) {
            try {
                data.put(INTERNET_PACKAGE_NAME_JSON_KEY, internetPackageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder internetTraffic(String internetTraffic) {
            try {
                data.put(INTERNET_TRAFFIC_JSON_KEY, internetTraffic);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder isAmazing(Boolean isAmazing) {
            if (isAmazing != null) {
                try {
                    data.put(IS_AMAZING_JSON_KEY, isAmazing);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public ChargeTransactionBuilder operator(String operator) {
            try {
                data.put(OPERATOR_JSON_KEY, operator);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder operatorSimType(String operatorSimType) {
            try {
                data.put(OPERATOR_SIM_TYPE_JSON_KEY, operatorSimType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder peopleId(long peopleId) {
            this.peopleId = peopleId;
            return this;
        }

        public ChargeTransactionBuilder pin(String pin) {
            try {
                data.put(PIN_JSON_KEY, pin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder productId(String productId) {
            try {
                data.put(PRODUCT_ID_JSON_KEY, productId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder serial(String serial) {
            try {
                data.put(SERIAL_JSON_KEY, serial);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder subTitle(String subTitle) {
            try {
                data.put(SUBTITLE_JSON_KEY, subTitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder superCharge(boolean isSuperCharge) {
            try {
                data.put(SUPER_CHARGE_JSON_KEY, isSuperCharge);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargeTransactionBuilder target(String destPhoneNumber) {
            this.destPhoneNumber = destPhoneNumber;
            return this;
        }

        public ChargeTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;

        }

        /**
         * The title was already resolved from the default type id in the constructor; changing the
         * id here leaves it unchanged unless title() is also called.
         */
        public ChargeTransactionBuilder typeId(int typeId) {
            this.typeId = typeId;
            return this;
        }

        public ChargeTransactionBuilder vendorId(String vendorId) {
            try {
                data.put(VENDOR_ID_JSON_KEY, vendorId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    public static final class ChargePinTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private long peopleId;

        private String targetName;

        private String destPhoneNumber;
        private String productId;
        private String subTitle;
        private String vendorId;
        private String internetPackageName;

        /**
         * Mirrors the charge builder with type 8 by default. It has no internet-traffic or
         * operator-SIM-type setters.
         */
        public ChargePinTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 8;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public ChargePinTransactionBuilder destPhoneNumber(String destPhoneNumber) {
            this.destPhoneNumber = destPhoneNumber;
            return this;
        }

        public ChargePinTransactionBuilder directCharge(boolean isDirectCharge) {
            try {
                data.put(DIRECT_CHARGE_JSON_KEY, isDirectCharge);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargePinTransactionBuilder internetPackageName(String internetPackageName) {
            try {
                data.put(INTERNET_PACKAGE_NAME_JSON_KEY, internetPackageName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargePinTransactionBuilder isAmazing(Boolean isAmazing) {
            if (isAmazing != null) {
                try {
                    data.put(IS_AMAZING_JSON_KEY, isAmazing);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return this;
        }

        public ChargePinTransactionBuilder operator(String operator) {
            try {
                data.put(OPERATOR_JSON_KEY, operator);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargePinTransactionBuilder peopleId(long peopleId) {
            this.peopleId = peopleId;
            return this;
        }

        public ChargePinTransactionBuilder pin(String pin) {
            try {
                data.put(PIN_JSON_KEY, pin);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargePinTransactionBuilder productId(String productId) {
            try {
                data.put(PRODUCT_ID_JSON_KEY, productId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargePinTransactionBuilder serial(String serial) {
            try {
                data.put(SERIAL_JSON_KEY, serial);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargePinTransactionBuilder subTitle(String subTitle) {
            try {
                data.put(SUBTITLE_JSON_KEY, subTitle);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public ChargePinTransactionBuilder superCharge(boolean isSuperCharge) {
            try {
                data.put(SUPER_CHARGE_JSON_KEY, isSuperCharge);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        /**
         * Same field as destPhoneNumber(); the last call wins.
         */
        public ChargePinTransactionBuilder target(String destPhoneNumber) {
            this.destPhoneNumber = destPhoneNumber;
            return this;
        }

        public ChargePinTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;

        }

        /**
         * As with the charge builder, the title already chosen for type 8 stays unless title() is
         * called too.
         */
        public ChargePinTransactionBuilder typeId(int typeId) {
            this.typeId = typeId;
            return this;
        }

        public ChargePinTransactionBuilder vendorId(String vendorId) {
            try {
                data.put(VENDOR_ID_JSON_KEY, vendorId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    /**
     * Type 6. psp, terminalId and category set through the shared builder reach the record only
     * for this kind.
     */
    public static final class ShopTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private long peopleId;
        private String targetName;
        private String target;

        public ShopTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 6;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public ShopTransactionBuilder peopleId(long peopleId) {
            this.peopleId = peopleId;
            return this;
        }

        public ShopTransactionBuilder targetType(Integer targetType) {
            if (targetType != null)
                try {
                    data.put(TARGET_TYPE_JSON_KEY, targetType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return this;
        }

        public ShopTransactionBuilder target(String target) {
            this.target = target;
            return this;
        }

        public ShopTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }
    }

    public static final class InternetChargeTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private long peopleId;
        private String targetName;
        private String target;

        /**
         * Type 7, with only target, target name and person id of its own; any other extras must
         * come from the shared setters.
         */
        public InternetChargeTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 7;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public InternetChargeTransactionBuilder peopleId(long peopleId) {
            this.peopleId = peopleId;
            return this;
        }

        public InternetChargeTransactionBuilder target(String target) {
            this.target = target;
            return this;
        }

        public InternetChargeTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }
    }

    public static final class LoanTransactionBuilder extends TransactionBuilder {

        private int typeId;


        /**
         * Type 5. The loan number, owner and target type exist only in data.
         */
        public LoanTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 5;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public LoanTransactionBuilder loanNumber(String loanNumber) {
            try {
                data.put(LOAN_NUMBER_JSON_KEY, loanNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public LoanTransactionBuilder loanOwner(String loanOwner) {
            try {
                data.put(LOAN_OWNER_JSON_KEY, loanOwner);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public LoanTransactionBuilder targetType(Integer targetType) {
            if (targetType != null)
                try {
                    data.put(TARGET_TYPE_JSON_KEY, targetType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return this;
        }
    }

    public static final class CharityTransactionBuilder extends TransactionBuilder {

        private int typeId;
        private String targetName;
        private String target;

        public CharityTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 4;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        /**
         * The argument is stored under the charity image URL key; getCharityImageUrl reads it
         * back.
         */
        public CharityTransactionBuilder imageAddress(String city) {
            try {
                data.put(CHARITY_IMAGE_URL_JSON_KEY, city);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public CharityTransactionBuilder target(String target) {
            this.target = target;
            return this;
        }

        public CharityTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }

        public CharityTransactionBuilder referenceNumber(String referenceNumber) {
            try {
                data.put(REFERENCE_NUMBER_JSON_KEY, referenceNumber);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    public static final class PayBoomTransactionBuilder extends TransactionBuilder {
        private int typeId;
        private String targetName;

        /**
         * Type 12. Only targetName becomes a column; the payee name and mobile set here stay in
         * data.
         */
        public PayBoomTransactionBuilder() {
            super();
            data = new JSONObject();
            typeId = 12;
            title = TransactionTypeManager.getInstance().getTransactionName(typeId);
        }

        @Override
        public TransactionHistory build() {
            return new TransactionHistory(this);
        }

        public PayBoomTransactionBuilder targetName(String targetName) {
            this.targetName = targetName;
            return this;
        }

        public PayBoomTransactionBuilder failReason(String failReason) {
            try {
                data.put(PAYBOOM_PAYMENT_FAIL_REASON_JSON_KEY, failReason);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public PayBoomTransactionBuilder peopleMobile(String peopleMobile) {
            try {
                data.put(PAYBOOM_PEOPLE_MOBILE_JSON_KEY, peopleMobile);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public PayBoomTransactionBuilder peopleName(String peopleName) {
            try {
                data.put(PAYBOOM_PEOPLE_NAME_JSON_KEY, peopleName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public PayBoomTransactionBuilder storeImageUrl(String storeImageUrl) {
            try {
                data.put(PAYBOOM_STORE_IMAGE_URL_JSON_KEY, storeImageUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }

        public PayBoomTransactionBuilder storeName(String storeName) {
            try {
                data.put(PAYBOOM_STORE_NAME_JSON_KEY, storeName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return this;
        }
    }

    /**
     * Fields shared by every kind. data is left null here and must be assigned by the subclass
     * constructor, which every subclass shown does, before any JSON setter is called.
     */
    public abstract static class TransactionBuilder {
        public String category;
        public JSONObject data;
        public String note;
        public long notificationId;
        public String psp;
        public String source;
        public Integer sourceType;
        public TransactionStatus status;
        public String terminalId;
        public String title;
        public String trackId;
        public boolean unread = false;
        public Long amount;
        public Long balance;
        public Long date;

        /**
         * Starting at zero means an unset amount, balance or date builds a record that merge
         * treats as "not known" for those values.
         */
        public TransactionBuilder() {
            this.amount = 0L;
            this.balance = 0L;
            this.date = 0L;
        }

        public abstract TransactionHistory build();

        /**
         * The cast is unchecked, and T comes from the call site. Used as the receiver of a further
         * chained call, T is inferred as TransactionBuilder, so call kind-specific setters first,
         * or assign the result to the subclass type.
         */
        public <T extends TransactionBuilder> T amount(Long amount) {
            this.amount = amount;
            return (T) this;
        }

        public <T extends TransactionBuilder> T balance(Long balance) {
            this.balance = balance;
            return (T) this;
        }

        public <T extends TransactionBuilder> T category(String category) {
            this.category = category;
            return (T) this;
        }

        public <T extends TransactionBuilder> T date(Long date) {
            this.date = date;
            return (T) this;
        }

        public Long getAmount() {
            return amount;
        }

        public Long getBalance() {
            return balance;
        }

        public Long getDate() {
            return date;
        }

        public String getNote() {
            return note;
        }

        public String getSource() {
            return source;
        }

        public Integer getSourceType() {
            return sourceType;
        }

        public TransactionStatus getStatus() {
            return status;
        }

        public String getTitle() {
            return title;
        }

        public String getTrackId() {
            return trackId;
        }

        /**
         * Catching every exception also covers a null data object, which gives null here instead
         * of throwing.
         */
        public String getTransactionDescription() {
            try {
                return data.getString(TRANSACTION_DESCRIPTION_JSON_KEY);
            } catch (Exception e) {
                return null;
            }
        }

        public <T extends TransactionBuilder> T note(String note) {
            this.note = note;
            return (T) this;
        }

        public <T extends TransactionBuilder> T notificationId(long notificationId) {
            this.notificationId = notificationId;
            return (T) this;
        }

        public <T extends TransactionBuilder> T psp(String psp) {
            this.psp = psp;
            return (T) this;
        }

        public <T extends TransactionBuilder> T source(String source) {
            this.source = source;
            return (T) this;
        }

        public <T extends TransactionBuilder> T sourceType(Integer sourceType) {
            this.sourceType = sourceType;
            return (T) this;
        }

        public <T extends TransactionBuilder> T status(TransactionStatus status) {
            this.status = status;
            return (T) this;
        }

        public <T extends TransactionBuilder> T terminalId(String terminalId) {
            this.terminalId = terminalId;
            return (T) this;
        }

        public <T extends TransactionBuilder> T title(String title) {
            this.title = title;
            return (T) this;
        }

        public <T extends TransactionBuilder> T trackId(String trackId) {
            this.trackId = trackId;
            return (T) this;
        }

        /**
         * A null description is ignored here, but the withdraw, deposit and fee builders override
         * this and pass null through, which removes the member.
         */
        public <T extends TransactionBuilder> T transactionDescription(String transactionDescription) {
            if (transactionDescription != null)
                try {
                    data.put(TRANSACTION_DESCRIPTION_JSON_KEY, transactionDescription);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            return (T) this;
        }

        /**
         * The value is copied to the record by the shared constructor. saveAsUnread sets unread to
         * true regardless, while merge leaves the stored row's flag as it was.
         */
        public <T extends TransactionBuilder> T unread(boolean unread) {
            this.unread = unread;
            return (T) this;
        }
    }
}
