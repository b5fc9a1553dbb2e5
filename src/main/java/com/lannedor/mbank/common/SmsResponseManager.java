/*
 * Turns a Base64-encoded SMS reply from the server into an update of the matching stored
 * Notification, then tells the user about it. onNewSmsReceive decodes the body and reads its
 * sequence id. A negative id is treated as an error reply, and deleteConnectedNotification finds
 * and removes its pending request by hash. Otherwise the Notification with that sequence number is
 * stamped with the receive time, body, success flag and responded status, then saved. A failed
 * reply also drops its linked TransactionHistory row; a successful one gets an operation-specific
 * processor and is either broadcast to the running MainActivity or raised as a system
 * notification, and the itIsForOwner flag set in the switch is read later in the same call.
 */
package com.lannedor.mbank.common;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.common.smsProcessor.ACHNormalTransferProcessor;
import com.lannedor.mbank.common.smsProcessor.BillPaymentByCardProcessor;
import com.lannedor.mbank.common.smsProcessor.BillPaymentByDepositProcessor;
import com.lannedor.mbank.common.smsProcessor.CardPayLoanProcessor;
import com.lannedor.mbank.common.smsProcessor.CardStatementProcessor;
import com.lannedor.mbank.common.smsProcessor.CardTopUpProcessor;
import com.lannedor.mbank.common.smsProcessor.CardTransferProcessor;
import com.lannedor.mbank.common.smsProcessor.DepositPayLoanProcessor;
import com.lannedor.mbank.common.smsProcessor.DepositStatementProcessor;
import com.lannedor.mbank.common.smsProcessor.DepositTopUpProcessor;
import com.lannedor.mbank.common.smsProcessor.DepositTransferProcessor;
import com.lannedor.mbank.common.smsProcessor.MyBaseProcessor;
import com.lannedor.mbank.common.smsProcessor.OwnerProcessor;
import com.lannedor.mbank.common.smsProcessor.RTGSNormalTransferProcessor;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.notification.NotificationManager;
import com.lannedor.mbank.util.CRCGenerator;
import com.lannedor.mbank.util.CypherUtils;
import com.lannedor.mbank.util.SMSUtils;
import com.lannedor.mbank.util.SnackUtil;
import com.lannedor.mbank.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import unnamed.SettingManager;

/**
 * responsible for receiving sms response !
 * process a new sms received from server
 */
public class SmsResponseManager {
    /**
     * intent extra key that marks a broadcast about a new sms notification
     */
    public static final String NEW_SMS_NOTIFICATION_KEY = "new_sms_notification";
    /**
     * referencing to this class
     */
    private static SmsResponseManager instance;
    /**
     * success code for every response
     */
    private final static String SUCCESS = "200";

    /**
     * it is true if the respnse body of message includes owner name
     */
    private boolean itIsForOwner = false;

    /**
     * Only logs creation; itIsForOwner starts out false.
     */
    public SmsResponseManager() {
        AppLog.logI(SmsResponseManager.class.getSimpleName(), "created");
    }

    /**
     * get instance of reference to this class for usual using by other classes
     *
     * @return the reference single tone of this class
     */
    public static SmsResponseManager getInstance() {
        // Creates the shared object lazily on the first call and returns that same object
        // afterwards, so itIsForOwner keeps its last value between calls.
        if (instance == null)
            instance = new SmsResponseManager();
        return instance;
    }

    /**
     * process a new sms received from server, update its notification and
     * inform the running application or fire a system notification
     *
     * @param context           application context
     * @param encodedSmsBody the base64 encoded body of received sms
     */
    public void onNewSmsReceive(Context context, String encodedSmsBody) {
        try {
            // Base64.DEFAULT expects the standard alphabet; malformed input throws
            // IllegalArgumentException, which the generic catch at the end handles by dismissing
            // the dialog and logging.
            byte[] data = Base64.decode(encodedSmsBody, Base64.DEFAULT);
            String receivedSmsBody = new String(data, "UTF-8");
            AppLog.logI("Received sms body", receivedSmsBody);
            int SmsSequenceCode = SMSUtils.extractSequenceId(receivedSmsBody);// get sequence code from received message
            //if errored in checking smsCode we should delete it
            if (SmsSequenceCode < 0) {
                // An error reply gives no usable sequence number, so the pending request is
                // matched by the hash at the end of the body instead.
                deleteConnectedNotification(receivedSmsBody);
                MainActivity.instance.dismissDialogWithTimer();
                SnackUtil.makeSnackBar(MBankApplication.appContext, MainActivity.instance.getCurrentFocus(), Snackbar.LENGTH_LONG, SnackType.ERROR, StringUtil.getSMSErrorMsg(receivedSmsBody));
                return;
            }
            //has responded notification for current sms by sequence code
            java.util.List<Notification> notificationList = Notification.find(Notification.class, "SEQUENCE_NUMBER = ?", String.valueOf(SmsSequenceCode));
            // Only the first match is used; if no notification has this sequence number, get(0)
            // throws, and the generic catch dismisses the dialog and logs, so nothing is saved or
            // shown.
            Notification responseNotification = notificationList.get(0);
            responseNotification.setReceiveTime(System.currentTimeMillis());
            responseNotification.setResponseBody(receivedSmsBody);
            // The reply counts as successful only when its error code is exactly "200"; for
            // example "200" gives true, while "500" or "0200" give false.
            responseNotification.setSuccess(StringUtil.getSMSErrorCode(receivedSmsBody).equals(SUCCESS));
            // Setting status and receive time takes this row out of the pending set that
            // deleteConnectedNotification queries (receive time 0 and status 0).
            responseNotification.setStatus(true);
            responseNotification.save();
            //if an error happened in sms
            //send notification reports error on this
            if (!responseNotification.isSuccess()) {
                MainActivity.instance.dismissDialogWithTimer();
                MainActivity.instance.onSmsReceived();
                SnackUtil.makeSnackBar(MBankApplication.appContext, MainActivity.instance.getCurrentFocus(), Snackbar.LENGTH_LONG, SnackType.ERROR, StringUtil.getSMSErrorMsg(receivedSmsBody));
                // Removes the history row linked by this notification's id, so a failed operation
                // leaves no entry in the transaction history.
                deleteConnectedTransactionHistory(responseNotification);
                // The snackbar covers the running app; a system notification with the server's
                // error text is raised only when MainActivity is not running.
                if (!MainActivity.isRunning) {
                    NotificationManager.getInstance().fireSmsNotification(responseNotification.getSmsOperation(), responseNotification.isSuccess(), StringUtil.getSMSErrorMsg(receivedSmsBody));
                }
            }
            //else if sms successful process it on Processors
            else {
                // Stays null for any operation not listed in the switch; it is then used only by
                // the instanceof check below, which a null fails.
                MyBaseProcessor myBaseProcessor = null;
                //process sms if is successfully and make new instance of MyBaseProcessor for this notification
                switch (responseNotification.getSmsOperation()) {
                    case ACH_NORMAL_TRANSFER:
                        itIsForOwner = false;
                        myBaseProcessor = new ACHNormalTransferProcessor(responseNotification);
                        break;
                    case CARD_BALANCE:
                    case CARD_STATEMENT:
                        itIsForOwner = false;
                        myBaseProcessor = new CardStatementProcessor(responseNotification);
                        break;
                    case DEPOSIT_BALANCE:
                    case DEPOSIT_STATEMENT:
                        itIsForOwner = false;
                        myBaseProcessor = new DepositStatementProcessor(responseNotification);
                        break;
                    case CARD_TO_DEPOSIT_TRANSFER:
                        itIsForOwner = false;
                        myBaseProcessor = new CardTransferProcessor(responseNotification);
                        break;
                    case CARD_TO_PAN_TRANSFER:
                        itIsForOwner = false;
                        myBaseProcessor = new CardTransferProcessor(responseNotification);
                        break;
                    case DEPOSIT_TRANSFER:
                        itIsForOwner = false;
                        myBaseProcessor = new DepositTransferProcessor(responseNotification);
                        break;
                    // OWNER is the only case that sets itIsForOwner to true; the broadcast below
                    // reads it to attach the owner name.
                    case OWNER:
                        itIsForOwner = true;
                        myBaseProcessor = new OwnerProcessor(responseNotification);
                        break;
                    case PAY_BILL_BY_CARD:
                        itIsForOwner = false;
                        myBaseProcessor = new BillPaymentByCardProcessor(responseNotification);
                        break;
                    case PAY_BILL_BY_DEPOSIT:
                        itIsForOwner = false;
                        myBaseProcessor = new BillPaymentByDepositProcessor(responseNotification);
                        break;
                    case RTGS_NORMAL_TRANSFER:
                        itIsForOwner = false;
                        myBaseProcessor = new RTGSNormalTransferProcessor(responseNotification);
                        break;
                    case CARD_LOAN:
                        itIsForOwner = false;
                        myBaseProcessor = new CardPayLoanProcessor(responseNotification);
                        break;
                    case DEPOSIT_LOAN:
                        itIsForOwner = false;
                        myBaseProcessor = new DepositPayLoanProcessor(responseNotification);
                        break;

                    case DEPOSIT_TOPUP:
                        myBaseProcessor = new DepositTopUpProcessor(responseNotification);
                        break;
                    case CARD_TOPUP:
                        myBaseProcessor = new CardTopUpProcessor(responseNotification);
                        break;

                }
                // If the application is running, refresh its notifications and broadcast the new one,
                // otherwise fire a system notification

                AppLog.logI("MainActivityIsRunning", MainActivity.isRunning + "");
                // While the app is open, the user is told in place by a refresh, a success
                // snackbar and a broadcast, instead of a system notification.
                if (MainActivity.isRunning) {
                    MainActivity.instance.onSmsReceived();
                    SnackUtil.makeSuccessfullSmsResponseSnackBar(MBankApplication.appContext, MainActivity.instance.getCurrentFocus(), StringUtil.getSmsNotificationBody(responseNotification.getSmsOperation(), responseNotification.isSuccess(), null));
                    // The broadcast carries the NEW_SMS_NOTIFICATION_KEY flag and the stored
                    // notification id, so a receiver can load the updated row.
                    Intent i = new Intent(Intent.ACTION_MAIN);
                    i.putExtra(NEW_SMS_NOTIFICATION_KEY, true);// mark as new notification
                    i.putExtra("NOTIFICATION_ID",responseNotification.getId());
                    /// If received sms notification is for owner process it to get owner name
                    if (itIsForOwner && myBaseProcessor instanceof OwnerProcessor) {
                        i.putExtra("OWNER_NAME", ((OwnerProcessor) myBaseProcessor).getOwnerName());
                    }
                    context.sendBroadcast(i);
                } else {
                    // Passes null as the message, unlike the failure path, which passes the
                    // server's error text.
                    NotificationManager.getInstance().fireSmsNotification(responseNotification.getSmsOperation(), responseNotification.isSuccess(), null);
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Thrown only by the UTF-8 String constructor; the waiting dialog is still dismissed
            // so the screen does not stay blocked.
            MainActivity.instance.dismissDialogWithTimer();
            e.printStackTrace();
        } catch (Exception e) {
            // Covers every other failure in this method, such as bad Base64 or an empty lookup
            // result; the dialog is dismissed and the error is only logged.
            MainActivity.instance.dismissDialogWithTimer();
            AppLog.logE("SMS response error", e.toString());
        }
    }

    /**
     * The text after the last BaseRequest.smsSeparator is taken as the hash; if the separator is
     * absent, lastIndexOf gives -1, and the whole body is used.
     */
    private void deleteConnectedNotification(String receivedSmsBody) {
        String hashString = receivedSmsBody.substring(receivedSmsBody.lastIndexOf(BaseRequest.smsSeparator) + 1);
        // search in pending sms
        List<Notification> notificationList = Notification.find(Notification.class, "RECEIVE_TIME = ? AND STATUS = ?", String.valueOf(0), "0");
        // Candidates are the rows onNewSmsReceive has not yet stamped with a receive time and
        // status; an empty or null result deletes nothing.
        if (notificationList != null && notificationList.size() > 0) {
            for (Notification oldNotif : notificationList) {
                try {
                    // Each stored body is encrypted with the secondary password and passed through
                    // CRCGenerator.encrypt, and equality with the received hash identifies the
                    // request. Crypto exceptions are printed, and the loop goes on to the next
                    // candidate.
                    String originalBodyEncrypted = CypherUtils.encryptRsa(SettingManager.getInstance().getSecondaryPassword(), oldNotif.getBody());
                    if (CRCGenerator.encrypt(originalBodyEncrypted).equals(hashString)) {
                        oldNotif.delete();
                        // Stops at the first match, so at most one notification is deleted even if
                        // several bodies give the same hash.
                        break;
                    }
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                } catch (NoSuchPaddingException e) {
                    e.printStackTrace();
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeyException e) {
                    e.printStackTrace();
                } catch (BadPaddingException e) {
                    e.printStackTrace();
                } catch (IllegalBlockSizeException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * delete the transaction history connected to this notification
     *
     */
    private void deleteConnectedTransactionHistory(Notification notification) {
        com.lannedor.mbank.databaseModel.TransactionHistory transactionHistory = null;
        // The same query runs twice, once to test for a row and once to fetch it; only the first
        // matching row is deleted, and nothing is touched when no row references this notification
        // id.
        if (com.lannedor.mbank.databaseModel.TransactionHistory.find(com.lannedor.mbank.databaseModel.TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).size() != 0) {

            transactionHistory = com.lannedor.mbank.databaseModel.TransactionHistory.find(com.lannedor.mbank.databaseModel.TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);
        }
        if (transactionHistory != null) {
            transactionHistory.delete();
        }
    }

}
