/*
 * A Sugar ORM record for one sync entry. It holds a deposit number, a month name, a
 * fromDate–toDate range and two Boolean flags, syncStarted and syncFlag. The *_COLUMN constants
 * spell the upper-snake column names of these fields for query strings.
 */
package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

public class SyncTransaction extends SugarRecord {

    /**
     * No field here backs ID_COLUMN; it names the id column that SugarRecord itself keeps.
     */
    public static final String ID_COLUMN = "ID";

    public static final String DEPOSIT_NUMBER_COLUMN = "DEPOSIT_NUMBER";
    private String depositNumber;

    public static final String FROM_DATE_COLUMN = "FROM_DATE";
    private Long fromDate;

    public static final String MONTH_NAME_COLUMN = "MONTH_NAME";
    private String monthName;

    public static final String SYNC_FLAG_COLUMN = "SYNC_FLAG";
    private Boolean syncFlag;

    public static final String SYNC_STARTED_COLUMN = "SYNC_STARTED";
    private Boolean syncStarted;

    public static final String TO_DATE_COLUMN = "TO_DATE";
    private Long toDate;

    public SyncTransaction() {
    }

    public String getDepositNumber() {
        return depositNumber;
    }

    public Long getFromDate() {
        return fromDate;
    }

    public String getMonthName() {
        return monthName;
    }

    public Long getToDate() {
        return toDate;
    }

    public void setDepositNumber(String depositNumber) {
        this.depositNumber = depositNumber;
    }

    public void setFromDate(Long fromDate) {
        this.fromDate = fromDate;
    }

    public void setMonthName(String monthName) {
        this.monthName = monthName;
    }

    public void setSyncFlag(Boolean syncFlag) {
        this.syncFlag = syncFlag;
    }

    public void setSyncStarted(Boolean syncStarted) {
        this.syncStarted = syncStarted;
    }

    public void setToDate(Long toDate) {
        this.toDate = toDate;
    }

    /**
     * The flags are boxed, so this and syncStarted() return null on a record whose flag was never
     * set, and callers that unbox must allow for that.
     */
    public Boolean syncFlag() {
        return this.syncFlag;

    }

    public Boolean syncStarted() {
        return this.syncStarted;
    }

    /**
     * The arguments come in a different order from the field declarations. The two Booleans sit
     * next to each other, as do the two Longs, so swapping syncStarted with syncFlag, or fromDate
     * with toDate, still compiles.
     */
    public SyncTransaction(String monthName, String depositNumber, Boolean syncStarted, Boolean syncFlag, Long fromDate, Long toDate) {
        this.monthName = monthName;
        this.depositNumber = depositNumber;
        this.syncStarted = syncStarted;
        this.syncFlag = syncFlag;
        this.fromDate = fromDate;
        this.toDate = toDate;
    }
}
