package com.lannedor.mbank.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.lannedor.mbank.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The operator of a mobile number, the operator's vendor id in charge product requests, its name, and
 * the USSD code that spends a charge PIN (the charge pages and the charge PIN receipt).
 */
@RunWith(RobolectricTestRunner.class)
public class OperatorUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** 0 Irancell, 1 Hamrah Aval, 2 Rightel, 3 Talia by prefix, after dashes and the country code go. */
    @Test
    public void operatorFromTheNumbersPrefix() {
        assertEquals(1, OperatorUtil.getOperatorFromNumber("09121234567", -1));
        assertEquals(3, OperatorUtil.getOperatorFromNumber("09321234567", -1));
        assertEquals(0, OperatorUtil.getOperatorFromNumber("09351234567", -1));
        assertEquals(0, OperatorUtil.getOperatorFromNumber("09011234567", -1));
        assertEquals(2, OperatorUtil.getOperatorFromNumber("09201234567", -1));
        assertEquals(-1, OperatorUtil.getOperatorFromNumber("02112345678", -1));
        assertEquals(1, OperatorUtil.getOperatorFromNumber("+989121234567", -1));
        assertEquals(2, OperatorUtil.getOperatorFromNumber("989201234567", -1));
        assertEquals(1, OperatorUtil.getOperatorFromNumber("+98-912-123-4567", -1));
    }

    /** The charge server knows the operators as vendors 1..4; an unknown key is Irancell's 2. */
    @Test
    public void vendorIdOfTheOperator() {
        assertEquals("1", OperatorUtil.getOperatorVendorId(OperatorUtil.HAMRAH_AVAL));
        assertEquals("2", OperatorUtil.getOperatorVendorId(OperatorUtil.IRANCELL));
        assertEquals("3", OperatorUtil.getOperatorVendorId(OperatorUtil.RIGHTEL));
        assertEquals("4", OperatorUtil.getOperatorVendorId(OperatorUtil.TALIA));
        assertEquals("2", OperatorUtil.getOperatorVendorId("other"));
    }

    /** Each operator's name; an unknown key is named Irancell. */
    @Test
    public void operatorName() {
        assertEquals(context.getString(R.string.rightel), OperatorUtil.getOperatorName(context, OperatorUtil.RIGHTEL));
        assertEquals(context.getString(R.string.hamrah_aval), OperatorUtil.getOperatorName(context, OperatorUtil.HAMRAH_AVAL));
        assertEquals(context.getString(R.string.irancell), OperatorUtil.getOperatorName(context, OperatorUtil.IRANCELL));
        assertEquals(context.getString(R.string.talia), OperatorUtil.getOperatorName(context, OperatorUtil.TALIA));
        assertEquals(context.getString(R.string.irancell), OperatorUtil.getOperatorName(context, "other"));
    }

    /** The dial code for a charge PIN, normal or amazing, per operator ("#" encoded as %23). */
    @Test
    public void ussdCodeForAChargePin() {
        assertEquals("*141*1234%23", OperatorUtil.usePin(context, "1234", OperatorUtil.IRANCELL, false));
        assertEquals("*144*1234%23", OperatorUtil.usePin(context, "1234", OperatorUtil.IRANCELL, true));
        assertEquals("*140*%231234%23", OperatorUtil.usePin(context, "1234", OperatorUtil.HAMRAH_AVAL, false));
        assertEquals("*142*%231234%23", OperatorUtil.usePin(context, "1234", OperatorUtil.HAMRAH_AVAL, true));
        assertEquals("*141*1234%23", OperatorUtil.usePin(context, "1234", OperatorUtil.RIGHTEL, false));
        assertEquals("*145*1234%23", OperatorUtil.usePin(context, "1234", OperatorUtil.RIGHTEL, true));
        assertEquals("*140*1234%23", OperatorUtil.usePin(context, "1234", OperatorUtil.TALIA, false));
        assertEquals("1234%23", OperatorUtil.usePin(context, "1234", OperatorUtil.TALIA, true));
    }
}
