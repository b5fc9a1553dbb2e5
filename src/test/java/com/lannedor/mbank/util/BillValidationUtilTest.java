package com.lannedor.mbank.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The bill id / payment id check digits that the bill payment screen checks before paying. */
public class BillValidationUtilTest {

    @Test
    public void acceptsMatchingBillAndPayIds() {
        assertTrue(BillValidationUtil.isBillCodeValid(7748317800142L));
        assertTrue(BillValidationUtil.isPayCodeValid(7748317800142L, 17701600L));
    }

    @Test
    public void refusesWrongCheckDigitsAndShortIds() {
        assertFalse(BillValidationUtil.isBillCodeValid(7748317800141L));
        assertFalse(BillValidationUtil.isPayCodeValid(7748317800142L, 17701610L));
        assertFalse(BillValidationUtil.isPayCodeValid(7748317800142L, 17701601L));
        assertFalse(BillValidationUtil.isBillCodeValid(99999L));
    }
}
