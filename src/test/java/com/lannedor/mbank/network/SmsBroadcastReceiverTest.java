package com.lannedor.mbank.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.lannedor.mbank.sina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/** The verification code that an incoming SMS yields (extractVerificationCode, as onReceive calls it). */
@RunWith(RobolectricTestRunner.class)
public class SmsBroadcastReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private String code(String sms) {
        return new SmsBroadcastReceiver().extractVerificationCode(context, sms);
    }

    @Test
    public void aMessageWithoutAKeywordGivesNoCode() {
        assertNull(code("Your balance is 12345"));
    }

    @Test
    public void aKeywordInAnyCaseGivesTheCodeAfterIt() {
        assertEquals("48213", code("Your " + context.getString(R.string.sms_key_code).toUpperCase(Locale.US) + ": 48213"));
    }

    @Test
    public void theKeywordsLineWinsOverNumbersOnLaterLines() {
        assertEquals("1234", code("Bank\nCode 1234\nBalance 5000"));
    }

    @Test
    public void twoNumbersNextToAKeywordGiveNoCode() {
        assertNull(code("Code 1234 5678\nBank"));
        assertNull(code("Your code 1234 or 5678 today"));
    }

    @Test
    public void twoKeywordLinesMustCarryTheSameCode() {
        assertNull(code("Code 1111\nPassword 2222\n"));
        assertEquals("1111", code("Code 1111\nPassword 1111\n"));
    }

    @Test
    public void fewerThanFourDigitsAreNoCode() {
        assertNull(code("Your code is 123"));
    }
}
