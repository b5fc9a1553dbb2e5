package com.lannedor.mbank.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.SmsOperation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.SettingManager;

/** Amounts as the statement rows show them, card numbers as shown and pasted, digits as typed. */
@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

    private Context context;

    @Before
    public void freshSettings() {
        SettingManager.clearInstance("test");
        context = MBankApplication.appContext;
    }

    /** Rials are grouped by thousands, the unit drawn smaller; a signed zero takes "+". */
    @Test
    public void rialAmountsAreGroupedAndSigned() {
        SpannableString text = StringUtil.getFormatAmount(1234567);
        assertEquals(context.getString(R.string.rial_amount_holder, "1,234,567"), text.toString());
        RelativeSizeSpan span = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
        int unit = text.toString().indexOf(context.getString(R.string.rial));
        assertEquals(unit, text.getSpanStart(span));
        assertEquals(unit + context.getString(R.string.rial).length(), text.getSpanEnd(span));

        assertEquals(context.getString(R.string.rial_singed_amount_holder, "0", "+"),
                StringUtil.getFormatAmount(0, true).toString());
    }

    /** With the toman setting the last rial digit goes; below 10 rials a fraction is shown. */
    @Test
    public void tomanSettingDividesByTen() {
        SettingManager.getInstance().setTokenEnabled(true);
        SpannableString text = StringUtil.getFormatAmount(-12345, true);
        assertEquals(context.getString(R.string.toman_singed_amount_holder, "1,234", "-"), text.toString());
        RelativeSizeSpan span = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
        assertEquals(text.toString().indexOf(context.getString(R.string.toman)) + context.getString(R.string.toman).length(),
                text.getSpanEnd(span));

        assertEquals(context.getString(R.string.toman_amount_holder, "0.5"), StringUtil.getFormatAmount(5).toString());
    }

    /** Persian and Arabic-Indic digits become ASCII; other characters stay. */
    @Test
    public void persianAndArabicDigitsBecomeEnglish() {
        assertEquals("6037-99 45", StringUtil.convertToEnglishNumbers("۶۰۳۷-۹٩ ٤5"));
        assertEquals("6037-99 45", StringUtil.arabicToDecimal("۶۰۳۷-۹٩ ٤5"));
    }

    /** Card numbers: dashes between groups of four unless already dashed; pasted ones get wide gaps. */
    @Test
    public void cardNumbersAreGroupedByFour() {
        assertEquals("6037-9912-3456-7890", StringUtil.getFormattedPan("6037991234567890"));
        assertEquals("6037-99123456-7890", StringUtil.getFormattedPan("6037-99123456-7890"));

        assertEquals("6037  9912  3456  7890", StringUtil.getFormattedCardNumber("6037991234567890"));
        assertEquals("6037", StringUtil.getFormattedCardNumber("6037"));
    }

    /** A typed amount is read with its commas, in rials; an empty field gives no number. */
    @Test
    public void typedAmountsAreReadInRials() {
        SettingManager.getInstance().setTokenEnabled(true);
        assertEquals(Long.valueOf(12340), StringUtil.getLongNumber("1,234"));
        assertNull(StringUtil.getLongNumber(""));
    }

    /** An SMS loan instalment is named by what it was paid from: card or deposit. */
    @Test
    public void smsLoanOperationsAreNamedByTheirSource() {
        assertEquals(context.getString(R.string.sms_card_loan), StringUtil.getSmsTypeName(SmsOperation.CARD_LOAN));
        assertEquals(context.getString(R.string.sms_deposit_loan), StringUtil.getSmsTypeName(SmsOperation.DEPOSIT_LOAN));
    }

    /** A bank SMS date in numeric form is told from one with a month name. */
    @Test
    public void numericSmsDatesAreDigital() {
        assertTrue(StringUtil.isStringDigital("12/05/1402-10:20:30"));
        assertFalse(StringUtil.isStringDigital("12 مرداد ماه 1402; 10:20:30"));
    }
}
