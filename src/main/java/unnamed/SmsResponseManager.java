/*
 * Handles responses that arrive by SMS. It decodes the Base64 text, matches it by sequence number
 * to a stored Notification, records the response body and its success, and then builds a handler
 * object for the notification's operation. The user is told either inside MainActivity or through
 * a system notification. A response without a usable sequence number instead removes the pending
 * Notification whose encrypted body matches the hash carried in the SMS. The shared instance keeps
 * ownerPending between calls, and only an OWNER response sets it to true.
 */
package unnamed;

import com.orm.SugarRecord;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.util.SMSUtils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SmsResponseManager {
    /**
     * Created lazily by getInstance on first call and reused afterwards.
     */
    public static SmsResponseManager instance;
    /**
     * Set on each successful onSmsReceived call whose operation is handled in the switch, except
     * DEPOSIT_TOPUP and CARD_TOPUP, which leave it as it was.
     */
    public boolean ownerPending = false;

    public SmsResponseManager() {
        Logger.debug("SmsResponseManager", "created");
    }

    public static SmsResponseManager getInstance() {
        if (instance == null)
            instance = new SmsResponseManager();
        return instance;
    }

    // Deletes the pending notification whose encrypted body matches the hash at the end of the SMS
    public final void deleteNotificationBySmsHash(String sms) {
        // Takes the text after the last separator as the hash; if the separator is absent,
        // lastIndexOf gives -1, so the whole text is used.
        String hash = sms.substring(sms.lastIndexOf(BaseRequest.smsSeparator) + 1);
        // Only unanswered notifications are candidates: receive time still 0 and status "0";
        // onSmsReceived sets a non-zero receive time once a response is matched.
        List<Notification> notificationList = SugarRecord.find(Notification.class, "RECEIVE_TIME = ? AND STATUS = ?", String.valueOf(0), "0");
        if (notificationList != null && notificationList.size() > 0)
            for (Notification notification : notificationList) {
                try {
                    // Each candidate's stored body is encrypted through RsaEncryptor with the
                    // secondary password and hex-encoded, then compared with the hash; break stops
                    // after the first match, so at most one notification is deleted.
                    if (HexCodec.encode(RsaEncryptor.encryptWithPublicKey(SettingManager.getInstance().getSecondaryPassword(), notification.getBody())).equals(hash)) {
                        notification.delete();
                        break;
                    }
                } catch (InvalidKeySpecException e) {
                    // A crypto failure on one candidate is only printed, and the loop goes on to
                    // the next candidate.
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

    public final void deleteTransactionHistory(Notification notification) {
        TransactionHistory transactionHistory = null;
        // Only the first TransactionHistory linked to this notification's id is deleted; with no
        // linked row nothing happens.
        if (SugarRecord.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).size() != 0)
            transactionHistory = SugarRecord.find(TransactionHistory.class, "NOTIFICATION_ID=?", String.valueOf(notification.getId())).get(0);
        if (transactionHistory != null)
            transactionHistory.delete();
    }

    @SuppressWarnings("ConstantConditions")
    public void onSmsReceived(Context context, String smsText) {
        try {
            // Malformed Base64 throws IllegalArgumentException, which the generic catch below
            // handles by dismissing the timer dialog and logging.
            byte[] data = Base64.decode(smsText, Base64.DEFAULT);
            String body = new String(data, "UTF-8");
            Logger.debug("Received sms body", body);
            int sequenceNumber;
            sequenceNumber = SMSUtils.extractSequenceId(body);
            // A negative sequence number means the response can't be matched to a request
            if (sequenceNumber < 0) {
                // No request can be matched, so the pending notification is found through the SMS
                // hash instead, and the error text parsed from the body is shown.
                deleteNotificationBySmsHash(body);
                MainActivity.instance.dismissTimerDialog();
                SnackbarHelper.showSnackbar(MBankApplication.appContext, MainActivity.instance.getCurrentFocus(), 0, SnackType.ERROR, MoneyFormatter.getErrorMessage(body));
                return;
            }
            // get(0) throws if no notification has this sequence number; the generic catch then
            // dismisses the timer dialog and logs the error.
            Notification notification = SugarRecord.find(Notification.class, "SEQUENCE_NUMBER = ?", String.valueOf(sequenceNumber)).get(0);
            notification.setReceiveTime(System.currentTimeMillis());
            notification.setResponseBody(body);
            // Success means the response code parsed from the body is exactly "200"; any other
            // code, e.g. "500", takes the failure path below.
            boolean successByRegex = MoneyFormatter.getResponseCode(body).equals("200");
            notification.setSuccess(successByRegex);
            notification.setStatus(true);
            // Saving the receive time here removes this notification from the candidates that
            // deleteNotificationBySmsHash looks at.
            notification.save();
            NotificationResponseMap notificationResponse = null;
            // On failure, the transaction history linked to this notification is removed and the
            // error text is shown. A system notification is also posted when MainActivity is not
            // running.
            if (!notification.isSuccess()) {
                MainActivity.instance.dismissTimerDialog();
                MainActivity.instance.onSmsReceived();
                SnackbarHelper.showSnackbar(MBankApplication.appContext, MainActivity.instance.getCurrentFocus(), 0, SnackType.ERROR, MoneyFormatter.getErrorMessage(body));
                deleteTransactionHistory(notification);
                if (!MainActivity.isRunning)
                    NotificationHelper2.getInstance().showSmsNotification(notification.getSmsOperation(), notification.isSuccess(), MoneyFormatter.getErrorMessage(body));
                return;
            }
            // Each case wraps the notification in its operation's handler; an operation not listed
            // leaves notificationResponse null and only the user messages below follow.
            switch (notification.getSmsOperation()) {
                case PAY_BILL_BY_CARD:
                    ownerPending = false;
                    notificationResponse = new PayBillByCardAction(notification);
                    break;
                case PAY_BILL_BY_DEPOSIT:
                    ownerPending = false;
                    notificationResponse = new PayBillByDepositAction(notification);
                    break;
                case CARD_STATEMENT:
                case CARD_BALANCE:
                    ownerPending = false;
                    notificationResponse = new CardBalanceAction(notification);
                    break;
                case DEPOSIT_STATEMENT:
                case DEPOSIT_BALANCE:
                    ownerPending = false;
                    notificationResponse = new DepositBalanceAction(notification);
                    break;
                case CARD_TO_PAN_TRANSFER:
                    ownerPending = false;
                    notificationResponse = new CardToDepositTransferAction(notification);
                    break;
                case CARD_TO_DEPOSIT_TRANSFER:
                    ownerPending = false;
                    notificationResponse = new CardToDepositTransferAction(notification);
                    break;
                case RTGS_NORMAL_TRANSFER:
                    ownerPending = false;
                    notificationResponse = new RtgsTransferAction(notification);
                    break;
                case ACH_NORMAL_TRANSFER:
                    ownerPending = false;
                    notificationResponse = new AchTransferAction(notification);
                    break;
                case OWNER:
                    ownerPending = true;
                    notificationResponse = new OwnerAction(notification);
                    break;
                case DEPOSIT_LOAN:
                    ownerPending = false;
                    notificationResponse = new DepositLoanAction(notification);
                    break;
                case CARD_LOAN:
                    ownerPending = false;
                    notificationResponse = new TransactionNotificationHandler(notification);
                    break;
                // Top-up cases keep ownerPending from an earlier response, which is why the owner
                // check further down also tests the handler's type.
                case DEPOSIT_TOPUP:
                    notificationResponse = new DepositTopupAction(notification);
                    break;
                case CARD_TOPUP:
                    notificationResponse = new CardTopupAction(notification);
                    break;
                case DEPOSIT_TRANSFER:
                    ownerPending = false;
                    notificationResponse = new SmsNotificationHandler(notification);
                    break;
                default:
                    break;
            }
            Logger.debug("MainActivityIsRunning", "" + MainActivity.isRunning);
            // With the activity in the foreground the result goes to MainActivity and to an in-app
            // broadcast; otherwise only a system notification is posted.
            if (MainActivity.isRunning) {
                MainActivity.instance.onSmsReceived();
                SnackbarHelper.showInfo(MBankApplication.appContext, MainActivity.instance.getCurrentFocus(), MoneyFormatter.getOperationMessage(notification.getSmsOperation(), notification.isSuccess(), null));
                Intent intent = new Intent("action.sms");
                intent.putExtra("new_sms_notification", true);
                intent.putExtra("NOTIFICATION_ID", notification.getId());
                // Both tests are needed: ownerPending can still be true after an earlier OWNER
                // response, while notificationResponse is then another handler type.
                if (ownerPending && notificationResponse instanceof OwnerAction) {
                    intent.putExtra("OWNER_NAME", ((OwnerAction) notificationResponse).getOwnerName());
                }
                // Restricts the broadcast to receivers in this app's own package.
                intent.setPackage(context.getPackageName());
                context.sendBroadcast(intent);
            } else {
                NotificationHelper2.getInstance().showSmsNotification(notification.getSmsOperation(), notification.isSuccess(), null);
            }
        } catch (UnsupportedEncodingException e) {
            // Raised only if UTF-8 is unsupported when building the body string; the null check
            // lets this run before MainActivity exists.
            BaseActivity activity = MainActivity.instance;
            if (activity != null) {
                activity.dismissTimerDialog();
            }
            e.printStackTrace();
        } catch (Exception e) {
            BaseActivity activity = MainActivity.instance;
            if (activity != null) {
                activity.dismissTimerDialog();
            }
            Logger.error("SMS response error", e.toString());
        }
    }
}
