package com.lannedor.mbank.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.telephony.SmsManager;
import android.util.Base64;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.interfaces.SmsRequest;
import com.lannedor.mbank.interfaces.SmsRequestListener;
import com.orm.SugarRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import unnamed.PreferenceStore2;
import unnamed.SettingManager;

/** The SMS request as it leaves the phone: action code, 3-digit sequence, fields, RSA with the bank's key. */
@RunWith(RobolectricTestRunner.class)
public class SmsRequestManagerTest {
    private KeyPair bank;

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.SEND_SMS);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(920); // the size of the key that the class carries: one SMS holds its Base64
        bank = generator.generateKeyPair();
        SettingManager.getInstance().setSecondaryPassword(Base64.encodeToString(bank.getPublic().getEncoded(), Base64.DEFAULT));
    }

    /** Sends a deposit transfer as the app's SmsManager does and returns the text the bank decrypts. */
    private String send(String request) throws Exception {
        SmsRequestManager.getInstance().sendRequestSms(new SmsRequest() {
            public String getSmsRequest() { return request; }
            public void savePendingTransactionIntoDatabase(String message, long notificationId) { }
        }, 7, new SmsRequestListener() {
            public void onSmsSendComplete(int smsCode, int sequenceCode) { }
            public void onSmsPermissionNotGranted(int smsCode) { }
            public void onSmsEncryptionFailed(int smsCode) { }
            public void onSmsSizeOverload(int smsCode) { }
            public void onSmsNotSend(int smsCode, int smsSendErrorCode) { }
            public void onSmsOperationNotSupported(int smsCode, String notSupportedOperation) { }
        });
        String sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, bank.getPrivate());
        return new String(cipher.doFinal(Base64.decode(sent, Base64.DEFAULT))).replace("\0", "");
    }

    @Test
    public void theSequenceFollowsTheActionCodeRunsTo999AndBackTo100AndTheTraceKeepsIt() throws Exception {
        String op = String.valueOf(SmsOperation.DEPOSIT_TRANSFER.getValue());
        assertEquals(op + ",100,1234567,2000,sara,pw", send(op + ",1234567,2000,sara,pw"));
        assertEquals(op + ",101,1234567,2000,sara,pw", send(op + ",1234567,2000,sara,pw"));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sms_transaction_number),
                shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        Notification trace = SugarRecord.find(Notification.class, "SEQUENCE_NUMBER = ?", "101").get(0);
        assertEquals(op + ",101,1234567,2000,sara,pw", trace.getBody());
        assertEquals(SmsOperation.DEPOSIT_TRANSFER, trace.getSmsOperation());

        PreferenceStore2.putInt(SmsRequestManager.SMS_SEQUENCE_KEY, 999);
        assertEquals("0,100,6037991122334455,0412,123,9876", send("0,6037991122334455,0412,123,9876"));
    }
}
