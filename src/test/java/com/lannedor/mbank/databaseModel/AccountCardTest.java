package com.lannedor.mbank.databaseModel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.network.response.AccountListResponse;
import com.lannedor.mbank.util.TimeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.CalendarDate;

/** The cards kept on the phone (PAN, expiry, CVV2 encrypted at rest) and their expiry. */
@RunWith(RobolectricTestRunner.class)
public class AccountCardTest {

    private static final String PAN = "6100010000000001";

    /** A card as the account list sends it; the bank gives the expiry as milliseconds. */
    private static AccountListResponse.RelatedDeposit fromBank(String expireDate) {
        return new Gson().fromJson("{\"deposit_number\":\"0110000001001\","
                + "\"iban\":\"IR820540102680020817909002\",\"group\":\"JARI_ACCOUNT\",\"balance\":250000000,"
                + "\"pan\":\"" + PAN + "\",\"expire_date\":\"" + expireDate + "\"}", AccountListResponse.RelatedDeposit.class);
    }

    private static String millisOf(int persianYear, int persianMonth) {
        CalendarDate date = new CalendarDate();
        date.setPersianDate(persianYear, persianMonth, 15);
        return String.valueOf(date.getTimeInMillis());
    }

    @Test
    public void panExpiryAndCvv2AreStoredEncryptedAndReadBack() {
        AccountCard card = new AccountCard(fromBank(millisOf(1405, 12)));
        card.setCvv2("123");
        AppDataSource.getInstance().saveAccountCard(card);

        AccountCard read = AppDataSource.getInstance().getAllAccountCard().get(0);
        assertEquals(PAN, read.getPan());
        assertEquals("0512", read.getExpireDate());
        assertEquals("123", read.getCvv2());

        String file = MBankApplication.appContext.getDatabasePath("mbank.db").getPath();
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file, null, SQLiteDatabase.OPEN_READONLY);
             Cursor row = db.rawQuery("SELECT PAN, EXPIRE_DATE, CVV2 FROM ACCOUNT_CARD", null)) {
            assertTrue(row.moveToFirst());
            assertFalse(row.getString(0).contains("0000000001"));
            assertFalse(row.getString(1).matches("\\d+"));
            assertFalse(row.getString(2).contains("123"));
        }
    }

    /** A new expiry from the bank replaces the kept one and drops the CVV2; the same expiry keeps it. */
    @Test
    public void anotherExpiryFromTheBankDropsTheCvv2() {
        AccountCard card = new AccountCard(fromBank(millisOf(1405, 12)));
        card.setCvv2("123");
        card.updateAccountCard(fromBank(millisOf(1405, 12)));
        assertEquals("123", card.getCvv2());

        card.updateAccountCard(fromBank(millisOf(1408, 3)));
        assertEquals("0803", card.getExpireDate());
        assertEquals("", card.getCvv2());
    }

    /** TimeUtil gives the same four-digit YYMM, a year ending in 05 padded as the month is. */
    @Test
    public void timeUtilExpiryIsFourDigits() {
        assertEquals("0512", TimeUtil.getCardExpireDate(millisOf(1405, 12)));
    }

    /** YYMM: a year above 50 is 13YY, else 14YY; expired once its month of its year has passed. */
    @Test
    public void expiryIsJudgedByPersianYearAndMonth() {
        CalendarDate now = new CalendarDate();
        String year = String.valueOf(now.getPersianYear()).substring(2);
        String month = String.format("%02d", now.getPersianMonth());
        AccountCard card = new AccountCard();

        card.setExpireDate("9912");
        assertTrue(card.isExpiredCard());
        card.setExpireDate(year + "00");
        assertTrue(card.isExpiredCard());
        card.setExpireDate(year + month);
        assertFalse(card.isExpiredCard());
        card.setExpireDate("4501");
        assertFalse(card.isExpiredCard());
    }
}
