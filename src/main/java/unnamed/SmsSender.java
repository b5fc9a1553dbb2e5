/*
 * Sends a request as an encrypted SMS and reports the outcome through an SmsCallback. sendSms
 * takes the next sequence number, checks permissions and the NotSupported marker, splices the
 * sequence into the body, RSA-encrypts it with the key from SettingManager, rejects results over
 * 160 characters, saves a Notification row and calls transmitSms. transmitSms registers a one-shot
 * SMS_SENT receiver that matches its own sequence, then records the pending transaction on success
 * or deletes the Notification and reports a failure code.
 */
package unnamed;

import com.orm.SugarRecord;
import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.SmsManager;
import android.util.Base64;

import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.enums.SmsOperation;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.sina.R;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import static com.lannedor.mbank.MBankApplication.appContext;

public class SmsSender {

    private long notificationId;
    private int requestId;
    private BroadcastReceiver sentReceiver = null;
    private SmsCallback callback;
    /**
     * Created lazily by getInstance and reused for every send, so the fields above always describe
     * the most recent sendSms call.
     */
    private static SmsSender instance = null;
    private String smsRequest;

    private SmsSender() {
    }

    public static SmsSender getInstance() {
        if (null == instance) {
            instance = new SmsSender();
        }
        return instance;
    }

    /**
     * Same steps as RsaEncryptor.encryptWithPublicKey: Base64 X.509 key, raw RSA without padding,
     * and Base64.DEFAULT output with its line breaks.
     */
    public static String encryptSmsRequest(String publicKey, String value)
            throws InvalidKeySpecException, NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, BadPaddingException, IllegalBlockSizeException {

        byte[] publicKeyBytes = Base64.decode(publicKey, Base64.DEFAULT);

        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey key = keyFactory.generatePublic(keySpec);

        final Cipher cipher = Cipher.getInstance("RSA/ECB/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] result = cipher.doFinal(value.getBytes());
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * Splices the sequence after the first separator and adds a separator after it, assuming a
     * one-character separator and a three-digit sequence: with separator '|', body '7|data' and
     * 345, the first insert gives '7|345data' and the second, at index 2 + 3, gives '7|345|data'.
     */
    private String formatSmsWithSequence(String smsBody, int sequence) {
        StringBuilder finalSms = new StringBuilder(smsBody);
        // With no separator, indexOf gives -1 and the sequence goes at the very start.
        finalSms.insert(smsBody.indexOf(BaseRequest.smsSeparator) + 1, sequence);
        finalSms.insert(finalSms.indexOf(String.valueOf(sequence)) + 3, BaseRequest.smsSeparator);
        return finalSms.toString();
    }

    private boolean hasSmsPermissions() {
        // Below Android 6.0 permissions are granted at install, so this only returns false on
        // newer versions when any of the three SMS permissions is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                (appContext.checkSelfPermission(Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED ||
                        appContext.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED ||
                        appContext.checkSelfPermission(Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED))
            return false;

        return true;
    }

    private void deleteNotification() {
        // Uses the notificationId field, so the field must hold this send's row id when called;
        // the receiver restores it first.
        SugarRecord.deleteAll(Notification.class, "ID = ?", String.valueOf(notificationId));
    }

    private int nextSequenceNumber() {
        // The stored default of 99 makes the first value 100; after 999 the value wraps to 100,
        // keeping it three digits for formatSmsWithSequence.
        int sequence = PreferenceStore2.getInt("sms_sequence", 99);
        sequence++;
        if (sequence == 1000)
            sequence = 100;
        PreferenceStore2.putInt("sms_sequence", sequence);
        return sequence;
    }

    public void sendSms(ApiRequest2 request, final int requestId, SmsCallback smsCallback) {
        this.requestId = requestId;
        this.callback = smsCallback;

        // The sequence is stored and consumed even when a check below ends the send.
        int sequence = nextSequenceNumber();

        try {
            if (!hasSmsPermissions()) {
                MainActivity.instance.dismissTimerDialog();
                smsCallback.onPermissionDenied(requestId);
                return;
            }

            if (request.getSmsRequest().startsWith("NotSupported")) {
                MainActivity.instance.dismissTimerDialog();
                // substring(12) drops the 12-letter NotSupported prefix and passes the remainder
                // as the message.
                smsCallback.onNotSupported(requestId, request.getSmsRequest().substring(12));
                return;
            }

            String finalSms = formatSmsWithSequence(request.getSmsRequest(), sequence);
            String encryptedSms = encryptSmsRequest(SettingManager.getInstance().getSecondaryPassword(), finalSms);

            // Raw RSA output is one modulus-sized block, so this length depends on the key size
            // and the Base64 line breaks, not on how long finalSms is.
            if (encryptedSms.length() > 160) {
                MainActivity.instance.dismissTimerDialog();
                smsCallback.onRequestTooLong(requestId);
                return;
            }

            // Set only after every check passes, so earlier exits leave the previous request's
            // body in place.
            this.smsRequest = finalSms;

            Logger.debug("sms request length", "" + finalSms.length());
            Logger.debug("sms request Encrypted", encryptedSms);
            Logger.debug("sms request Encrypted length", "" + encryptedSms.length());

            // The operation code is the digits before the first separator; a non-numeric prefix
            // throws and the generic catch reports it as failure code 1.
            int operation = Integer.parseInt(finalSms.substring(0, finalSms.indexOf(BaseRequest.smsSeparator)));
            SmsOperation smsOperation = SmsOperation.getValue(operation);
            Notification notification = new Notification.Builder()
                    .body(finalSms)
                    .isSuccess(false)
                    .actionCode(smsOperation.getValue())
                    .sequenceNumber(sequence)
                    .sendTime(System.currentTimeMillis())
                    .build();
            // The row id is kept so failure paths can delete this row again.
            notificationId = notification.save();

            transmitSms(encryptedSms, sequence, request);

        } catch (InvalidKeySpecException | NoSuchPaddingException | NoSuchAlgorithmException | InvalidKeyException | BadPaddingException | IllegalBlockSizeException e) {
            e.printStackTrace();
            MainActivity.instance.dismissTimerDialog();
            smsCallback.onEncryptionFailed(requestId);
        } catch (Exception e) {
            e.printStackTrace();
            MainActivity.instance.dismissTimerDialog();
            smsCallback.onSendFailed(requestId, 1);
        }
    }

    private void transmitSms(String txt, final int sequence, final ApiRequest2 request) {
        try {
            SmsManager sms = SmsManager.getDefault();

            // Using the sequence as request code keeps each send's PendingIntent distinct, and the
            // extra lets the receiver recognise its own broadcast.
            PendingIntent sentPI = PendingIntent.getBroadcast(appContext, sequence, new Intent("SMS_SENT").putExtra("sms_sequence", sequence), 0);
            PendingIntent deliveredPI = PendingIntent.getBroadcast(appContext, 0, new Intent("SMS_DELIVERED"), 0);

            // Snapshots of the shared fields, since a later sendSms overwrites them before this
            // broadcast may arrive.
            final long sentNotificationId = notificationId;
            final int sentRequestId = requestId;
            final SmsCallback sentCallback = callback;
            final String sentSmsRequest = smsRequest;

            sentReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Broadcasts for other sends are ignored; the default -1 never matches a real
                    // sequence, which is 100 to 999.
                    if (intent.getIntExtra("sms_sequence", -1) != sequence)
                        return;
                    // one result a request: SmsRequestManager hears SMS_SENT too, and this receiver's callback may be gone
                    appContext.unregisterReceiver(this);
                    // Clears the field only if a newer send has not already put its own receiver
                    // there.
                    if (sentReceiver == this)
                        sentReceiver = null;
                    // Restores this send's values so the callback and deleteNotification below act
                    // on the right request and row.
                    notificationId = sentNotificationId;
                    requestId = sentRequestId;
                    callback = sentCallback;
                    smsRequest = sentSmsRequest;
                    // Generic failure, null PDU and unknown codes report 1, radio off 2, no
                    // service 4; every failure deletes the saved Notification first, while success
                    // keeps it and records the pending transaction against its id.
                    switch (getResultCode()) {
                        case Activity.RESULT_OK:
                            MainActivity.instance.dismissTimerDialog();
                            callback.onSmsSent(requestId, sequence);
                            request.savePendingTransactionIntoDatabase(smsRequest, notificationId);
                            break;
                        case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                            MainActivity.instance.dismissTimerDialog();
                            deleteNotification();
                            callback.onSendFailed(requestId, 1);
                            break;
                        case SmsManager.RESULT_ERROR_RADIO_OFF:
                            MainActivity.instance.dismissTimerDialog();
                            deleteNotification();
                            callback.onSendFailed(requestId, 2);
                            break;
                        case SmsManager.RESULT_ERROR_NULL_PDU:
                            MainActivity.instance.dismissTimerDialog();
                            deleteNotification();
                            callback.onSendFailed(requestId, 1);
                            break;
                        case SmsManager.RESULT_ERROR_NO_SERVICE:
                            MainActivity.instance.dismissTimerDialog();
                            deleteNotification();
                            callback.onSendFailed(requestId, 4);
                            break;
                        default:
                            MainActivity.instance.dismissTimerDialog();
                            deleteNotification();
                            callback.onSendFailed(requestId, 1);
                            break;
                    }
                }
            };

            // Registered before sending so an early SMS_SENT result is not missed.
            appContext.registerReceiver(sentReceiver, new IntentFilter("SMS_SENT"));
            sms.sendTextMessage(appContext.getResources().getString(R.string.sms_transaction_number), null, txt, sentPI, deliveredPI);

        } catch (Exception e) {
            // The Notification saved in sendSms is removed when sending cannot even start.
            deleteNotification();

            MainActivity.instance.dismissTimerDialog();
            callback.onSendFailed(requestId, 1);
        }
    }

}
