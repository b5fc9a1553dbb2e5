/*
 * Reads and writes bill rows of the SMSBill table through the inherited database handle.
 * Visibility is stored in ShowFlag as the text "0" for shown and "1" for hidden, and most lookups
 * return only shown rows. readBill turns a row fetched with the columns array into a Bill, so
 * every query that calls it must select those columns in that order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lannedor.mbank.fragment.bill.BillStatus;

import java.util.ArrayList;
import java.util.List;

public class SmsBillDao extends BaseDao {
    /**
     * Order matters: readBill reads these by position, e.g. index 5 is MessageTime and indexes 10
     * and 11 are the expiry times.
     */
    public String[] columns = {"ID", "MessageID", "OrganNumber", "BillCode", "PayCode", "MessageTime", "ShowFlag", "Title", "inquiryNum", "status", "expireTime", "defaultExpireTime"};

    public SmsBillDao(Context context) {
        super(context);
    }

    /**
     * Removes every row, hidden placeholders included.
     */
    public void deleteAll() {
        database.delete("SMSBill", null, null);
    }

    /**
     * Returns all shown rows with a non-null bill code, or an empty list when none match.
     */
    public List<Bill> getUnpaidBills() {
        List<Bill> bills = new ArrayList<>();
        Cursor billCursor = database.query("SMSBill", columns, "BillCode IS NOT NULL AND ShowFlag=?", new String[]{"0"}, null, null, null);

        if (billCursor.moveToFirst()) {
            do {
                bills.add(readBill(billCursor));
            } while (billCursor.moveToNext());
        }
        billCursor.close();
        return bills;
    }

    public List<Bill> getBillsByPayCode(String payCode) {
        List<Bill> bills = new ArrayList<>();
        Cursor billCursor = database.query("SMSBill", columns, "PayCode=? AND PayCode IS NOT NULL AND ShowFlag=?", new String[]{payCode, "0"}, null, null, null);

        if (billCursor.moveToFirst()) {
            do {
                bills.add(readBill(billCursor));
            } while (billCursor.moveToNext());
        }
        billCursor.close();
        return bills;
    }

    /**
     * Only the first matching shown row is returned; null when none match.
     */
    public Bill getBillByBillCode(String billCode) {
        Bill bill = null;
        Cursor billCursor = database.query("SMSBill", columns, "BillCode=? AND ShowFlag=?", new String[]{billCode, "0"}, null, null, null);

        if (billCursor.moveToFirst()) {
            bill = readBill(billCursor);
        }
        billCursor.close();
        return bill;
    }

    /**
     * Unlike the other single-row lookups, this ignores ShowFlag, so it can return a hidden row
     * such as one made by insertOrganPlaceholder.
     */
    public Bill getBillByOrganNumber(String organNumber) {
        Bill bill = null;
        Cursor billCursor = database.query("SMSBill", columns, "OrganNumber=?", new String[]{organNumber}, null, null, null);

        if (billCursor.moveToFirst()) {
            bill = readBill(billCursor);
        }
        billCursor.close();
        return bill;
    }

    public Bill getBillByPayCode(String payCode) {
        Bill bill = null;
        Cursor billCursor = database.query("SMSBill", columns, "PayCode=? AND ShowFlag=?", new String[]{payCode, "0"}, null, null, null);

        if (billCursor.moveToFirst()) {
            bill = readBill(billCursor);
        }
        billCursor.close();
        return bill;
    }

    /**
     * Counts all rows for the organ number, hidden ones included; returns 0 when the cursor is
     * null or empty.
     */
    public int countByOrganNumber(String organNumber) {
        int count = 0;
        Cursor cursor = database.query("SMSBill", null, "OrganNumber=?", new String[]{organNumber}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                count = cursor.getCount();
            }
            cursor.close();
        }
        return count;
    }

    public List<String> getOrganNumbers() {
        List<String> organNumbers = new ArrayList<>();
        // The distinct query grouped by OrganNumber yields each organ number once, whatever the
        // visibility of its rows.
        Cursor cursor = database.query(true, "SMSBill", new String[]{"OrganNumber"}, null, null, "OrganNumber", null, null, null);

        if (cursor.moveToFirst()) {
            do {
                organNumbers.add(cursor.getString(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
        return organNumbers;
    }

    /**
     * Returns the MessageTime of the newest row for the organ number, or the current time when it
     * has no rows, so an unknown number still gets a timestamp.
     */
    public long getLatestMessageTime(String organNumber) {
        long messageTime;
        Cursor cursor = database.query("SMSBill", new String[]{"MessageTime"}, "OrganNumber=?", new String[]{organNumber}, null, null, "MessageTime DESC");

        if (cursor.moveToFirst()) {
            // The stored value must parse as a long, else NumberFormatException is thrown.
            messageTime = Long.parseLong(cursor.getString(0));
        } else {
            messageTime = System.currentTimeMillis();
        }
        cursor.close();
        return messageTime;
    }

    /**
     * New bills are stored as UNPAID whatever status the Bill holds. Returns the new row id
     * narrowed to int; insertOrThrow raises SQLException on failure.
     */
    public int insertBill(Bill bill) {
        ContentValues values = new ContentValues();
        values.put("MessageID", bill.getMessageId());
        values.put("OrganNumber", bill.getOrganNumber());
        values.put("BillCode", bill.getBillCode());
        values.put("PayCode", bill.getPayCode());
        values.put("MessageTime", bill.getMessageTime());
        values.put("Title", bill.getTitle());
        values.put("inquiryNum", bill.getInquiryNumber());
        values.put("ShowFlag", bill.isVisible() ? "0" : "1");
        values.put("status", BillStatus.UNPAID.name());
        values.put("expireTime", bill.getExpireTime());
        values.put("defaultExpireTime", bill.getDefaultExpireTime());

        return (int) database.insertOrThrow("SMSBill", null, values);
    }

    /**
     * Inserts a hidden row with empty message, bill and pay codes, recording only the organ number
     * and the current time. Being hidden, it is skipped by the ShowFlag-filtered lookups, but it
     * is still counted by countByOrganNumber and listed by getOrganNumbers.
     */
    public int insertOrganPlaceholder(String organNumber) {
        ContentValues values = new ContentValues();
        values.put("MessageID", "");
        values.put("OrganNumber", organNumber);
        values.put("BillCode", "");
        values.put("PayCode", "");
        values.put("MessageTime", System.currentTimeMillis());
        values.put("ShowFlag", "1");
        return (int) database.insertOrThrow("SMSBill", null, values);
    }

    public final Bill readBill(Cursor cursor) {
        // Empty or null expiry columns map to -1; a non-numeric value throws
        // NumberFormatException.
        long expireTime = !TextUtils.isEmpty(cursor.getString(10)) ? Long.parseLong(cursor.getString(10)) : -1;
        long defaultExpireTime = !TextUtils.isEmpty(cursor.getString(11)) ? Long.parseLong(cursor.getString(11)) : -1;

        // MessageTime must be non-null and numeric and ShowFlag must be non-null; the visible flag
        // is true when ShowFlag is "0".
        return new Bill(cursor.getInt(0), cursor.getString(1),
                cursor.getString(2), cursor.getString(3),
                cursor.getString(4), Long.parseLong(cursor.getString(5)),
                cursor.getString(6).equalsIgnoreCase("0"), cursor.getString(7),
                cursor.getString(8), cursor.getString(9),
                expireTime, defaultExpireTime
        );
    }

    /**
     * true stores "0" (shown) and false stores "1" (hidden); the row is matched by ID.
     */
    public void setShowFlag(int billId, boolean showFlag) {
        ContentValues values = new ContentValues();
        values.put("ShowFlag", showFlag ? "0" : "1");
        database.update("SMSBill", values, "ID=?", new String[]{"" + billId});
    }

    /**
     * Matches rows by BillCode, so every row sharing that code is overwritten; returns how many
     * rows changed. A null title or inquiry number keeps the stored value, while a null status
     * resets it to UNPAID.
     */
    public int updateBill(Bill bill) {
        ContentValues values = new ContentValues();
        values.put("MessageID", bill.getMessageId());
        values.put("OrganNumber", bill.getOrganNumber());
        values.put("BillCode", bill.getBillCode());
        values.put("PayCode", bill.getPayCode());
        values.put("MessageTime", bill.getMessageTime());
        values.put("ShowFlag", bill.isVisible() ? "0" : "1");
        if (bill.getTitle() != null)
            values.put("Title", bill.getTitle());
        if (bill.getInquiryNumber() != null)
            values.put("inquiryNum", bill.getInquiryNumber());
        if (bill.getStatus() != null)
            values.put("status", bill.getStatus());
        else
            values.put("status", BillStatus.UNPAID.name());
        values.put("expireTime", bill.getExpireTime());
        values.put("defaultExpireTime", bill.getDefaultExpireTime());

        return database.update("SMSBill", values, "BillCode=?", new String[]{bill.getBillCode()});
    }

    /**
     * Sets the status to PAY or UNPAID for the row with that ID.
     */
    public void setPaidStatus(int billId, boolean isPaid) {
        ContentValues values = new ContentValues();
        values.put("status", isPaid ? BillStatus.PAY.name() : BillStatus.UNPAID.name());
        database.update("SMSBill", values, "ID=?", new String[]{"" + billId});
    }
}
