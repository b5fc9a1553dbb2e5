package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.sina.R;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The history's bank-SMS import: how a bank SMS is read into an amount, balance, deposit, date and a history row. */
@RunWith(RobolectricTestRunner.class)
public class SmsTransactionParserTest {
    private static final String MORDAD = "\u0645\u0631\u062f\u0627\u062f";
    private static final String DEPOSIT_TO = "\u0648\u0627\u0631\u06cc\u0632 \u0628\u0647";
    private static final String WITHDRAW_FROM = "\u0628\u0631\u062f\u0627\u0634\u062a \u0627\u0632";
    private final SmsTransactionParser parser = new SmsTransactionParser();

    @Test
    public void amountAndBalanceComeFromTheirLabelledLinesWithTheirSign() {
        String sms = "Bank message\nAmount: 1,500,000-\nBalance: 2,000,000+";
        assertEquals(-1500000, parser.parseAmount(parser.extractAmount(sms)));
        assertEquals(2000000, parser.parseAmount(parser.extractBalance(sms)));
        assertNull(parser.extractAmount("Bank message\nBalance: 2,000,000"));
    }

    @Test
    public void depositNumberIsFourDigitGroups() {
        assertEquals("123-45-1234567-1", parser.extractAccountNumber("to 123-45-1234567-1 at 12:00"));
        assertNull(parser.extractAccountNumber("card 6037-9911-2233"));
    }

    @Test
    public void numericDateWinsOverTheWrittenOneWhichNeedsALabel() {
        String date = "\u062a\u0627\u0631\u06cc\u062e";
        assertEquals("1399/5/12", parser.extractDate(date + " 12 " + MORDAD + " x 1399\n1399/5/12"));
        assertEquals(date + " 12 " + MORDAD + " x 1399", parser.extractDate(date + " 12 " + MORDAD + " x 1399"));
        assertNull(parser.extractDate("12 " + MORDAD + " x 1399"));
    }

    private long shortDate(String date, String clock) {
        parser.timeText = date;
        parser.clockText = clock;
        parser.parseShortDate();
        return parser.timeMillis;
    }

    @Test
    public void writtenMonthNamesAndClockGiveTheSameTimeAsTheNumericDate() {
        long numeric = shortDate("1399/5/12", "14:30");
        assertEquals(numeric, shortDate("12 " + MORDAD + " x 1399", "14:30:00"));
        assertEquals(numeric, shortDate("12 " + MORDAD + " 1399", "14:30"));
        assertEquals(numeric + 5000, shortDate("1399/5/12", "14:30:05"));
        assertEquals(shortDate("1399/1/12", "14:30"), shortDate("12 unknown 1399", "14:30"));
    }

    @Test
    public void senderFilterNamesEachConfiguredNumberLessItsFirstCharacter() {
        assertEquals("(address = '000124' OR address = '981000124')", parser.buildSenderFilter());
    }

    /** As parseSms does for the banks that use the second format (ids 19 and 33). */
    private void parseFormatTwo(String sms) {
        parser.parseSms(sms);
        parser.parseSmsFormatTwo(sms);
    }

    @Test
    public void aDepositSmsIsSavedAndTheSameAmountAndBalanceWithinTenMinutesIsNotAndAWithdrawalIsNegative() {
        String sms = "Bank message\n" + DEPOSIT_TO + " 123-45-1234567-1\nAmount 1,500,000\nBalance 2,000,000\n1399/5/12 14:";
        parseFormatTwo(sms + "30");
        TransactionHistory saved = SugarRecord.listAll(TransactionHistory.class).get(0);
        assertEquals(1500000, saved.getAmount());
        assertEquals(2000000, saved.getBalance());
        assertEquals(shortDate("1399/5/12", "14:30"), saved.getDate());
        parseFormatTwo(sms + "35");
        assertEquals(1, SugarRecord.count(TransactionHistory.class));

        parseFormatTwo("Bank message\n" + WITHDRAW_FROM + " 123-45-1234567-1\nAmount 700\nBalance 1,999,300\n1399/5/12 15:00");
        assertEquals(-700, parser.amount);
    }

    @Test
    public void aShopPurchaseIsSavedWithItsDepositAsTheSource() {
        parser.accountNumber = "123-45-1234567-1";
        parser.transactionType = parser.getString(R.string.sms_transaction_type_shop);
        parser.amount = -250000;
        parser.balance = 1750000;
        shortDate("1399/5/12", "16:00");
        parser.saveTransaction();
        assertEquals("123-45-1234567-1", SugarRecord.listAll(TransactionHistory.class).get(0).getSourceNum());
    }
}
