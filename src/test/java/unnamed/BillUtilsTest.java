package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lannedor.mbank.sina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the bill pages read from a bill id (type, its name and icon) and from a payment id (period), as
 * PaymentBillFragment.startPayment, InquiryBillFragment and ReceiptFragment use them.
 */
@RunWith(RobolectricTestRunner.class)
public class BillUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** The bill id's second-to-last digit is the type: 1..7 and 9 name one, 8 and short ids none. */
    @Test
    public void typeFromTheBillIdsSecondToLastDigit() {
        String[] inquiry = {"WATER", "ELECTRICITY", "GAS", "TCI", "MCI", "MUNICIPAL", "MUNICIPAL", "MISCELLANEOUS", "TAX"};
        int[] names = {R.string.water, R.string.electricity, R.string.gas, R.string.telephone, R.string.mobile,
                R.string.municipal, R.string.municipal, R.string.miscellaneous, R.string.penalty};
        for (int digit = 1; digit <= 9; digit++) {
            assertEquals(inquiry[digit - 1], BillUtils.getInquiryTypeName("77483178" + digit + "2"));
            assertEquals(context.getString(names[digit - 1]), BillUtils.getBillTypeName(context, "77483178" + digit + "2"));
        }
        assertEquals("MISCELLANEOUS", BillUtils.getInquiryTypeName("2"));
        assertEquals(context.getString(R.string.miscellaneous), BillUtils.getBillTypeName(context, null));
    }

    /** A mobile bill's icon is its operator's, by the three digits before the type and check digits. */
    @Test
    public void mobileBillIconByOperatorDigits() {
        assertEquals(R.drawable.bill_irancell, BillUtils.getBillIcon("1293550"));
        assertEquals(R.drawable.bill_rightel, BillUtils.getBillIcon("1292050"));
        assertEquals(R.drawable.bill_mci, BillUtils.getBillIcon("1291250"));
        assertEquals(R.drawable.bill_water, BillUtils.getBillIcon("1291210"));
        assertEquals(R.drawable.icon_mm_bill, BillUtils.getBillIcon("5"));
    }

    /** The receipt offers the consumption comparison for a water bill only by its type digit. */
    @Test
    public void waterBillByTypeDigit() {
        assertTrue(BillUtils.isWaterBill("7748317800112"));
        assertFalse(BillUtils.isWaterBill("7748317800122"));
        assertFalse(BillUtils.isWaterBill(""));
    }

    /** A one-character bill id has no type digit: it is no water, electricity or gas bill. */
    @Test
    public void oneCharacterBillIdIsNoWaterElectricityOrGasBill() {
        assertFalse(BillUtils.isWaterBill("1"));
        assertFalse(BillUtils.isElectricityBill("2"));
        assertFalse(BillUtils.isGasBill("3"));
    }

    /**
     * A payment id ends in year digit, two period digits and two check digits; the year is the latest one
     * ending in that digit and not after this year.
     */
    @Test
    public void periodFromThePaymentId() {
        int year = new CalendarDate().getYear();
        int digit = year % 10;
        assertEquals(7, BillUtils.getBillMonth("177" + digit + "0700"));
        assertEquals(year, BillUtils.getBillYear("177" + digit + "0700"));
        assertEquals(year - 9, BillUtils.getBillYear("177" + (digit + 1) % 10 + "0700"));
        assertEquals(0, BillUtils.getBillMonth("0700"));
        assertEquals(0, BillUtils.getBillYear("0700"));
    }

    /** A bill read from an SMS is described by its payment id's period; period 00 gives no text. */
    @Test
    public void smsBillDescribedByThePaymentIdsPeriod() {
        int year = new CalendarDate().getYear();
        Bill bill = new Bill("1", "9350000000", "7748317800142", null, 0L, "177" + year % 10 + "0700", null);
        assertEquals(context.getString(R.string.period_year_param_month_param, year, 7),
                BillUtils.buildBillDescription(context, bill));
        Bill noPeriod = new Bill("2", "9350000000", "7748317800142", null, 0L, "177" + year % 10 + "0000", null);
        assertEquals("", BillUtils.buildBillDescription(context, noPeriod));
    }
}
