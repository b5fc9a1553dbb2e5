/*
 * A Sugar ORM record that pairs a peopleId with a mobile number and a long amount, with constants
 * naming the three columns for query strings.
 */
package com.lannedor.mbank.databaseModel;

import com.orm.SugarRecord;

public class TopUpProfile extends SugarRecord {

    public static final String PEOPLE_ID_COLUMN = "PEOPLE_ID";
    private String peopleId;

    public static final String MOBILE_NUMBER_COLUMN = "MOBILE_NUMBER";
    private String mobileNumber;

    public static final String AMOUNT_COLUMN = "AMOUNT";
    /**
     * amount is a primitive, so a profile whose amount was never set reads 0 rather than null.
     */
    private long amount;

    public TopUpProfile() {
    }

    public long getAmount() {
        return amount;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getPeopleId() {
        return peopleId;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public void setPeopleId(String peopleId) {
        this.peopleId = peopleId;
    }

    /**
     * Sets all three fields at once; the empty constructor above is the one Sugar ORM uses when it
     * loads rows.
     */
    public TopUpProfile(String peopleId, String mobileNumber, long amount) {
        this.peopleId = peopleId;
        this.mobileNumber = mobileNumber;
        this.amount = amount;
    }
}
