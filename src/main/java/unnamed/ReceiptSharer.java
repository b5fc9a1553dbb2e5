/*
 * Builds a receipt for one transaction and sends it, as text or as an image, through the Android
 * share chooser. The transaction is held in a static field set by setTransaction, and
 * buildShareText, shareReceipt and shareImage all read it, so it must be set before they are
 * called. buildShareText picks a type-specific detail block by type id, then appendReceiptDetails
 * wraps it with title, amount, masked source number, date, reference and a bank footer.
 */
package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.lannedor.mbank.common.AppLog;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;

import java.io.File;

public class ReceiptSharer {

    /**
     * Created lazily by getInstance and returned to every later caller of it.
     */
    public static ReceiptSharer instance;
    public final Context context;
    /**
     * Static, so one transaction is shared by all instances and stays set until replaced.
     */
    public static TransactionHistory transaction;

    public ReceiptSharer(Context context) {

        this.context = context;
    }

    /**
     * Creates the instance on the first call only; the context from that first call is kept and
     * context arguments of later calls are ignored.
     */
    public static ReceiptSharer getInstance(Context context) {

        if (instance == null)
            instance = new ReceiptSharer(context);
        return instance;
    }

    /**
     * Dispatches on the transaction type id to a helper that formats the fields relevant to that
     * type. Types 2 and 7 share the mobile-number block, and any id without a case falls back to
     * title, optional track id and amount. The assembled text is then passed as the format
     * argument of the share_receipt_subject string resource.
     */
    public final String buildShareText() {
        String s;
        switch (transaction.getTypeId()) {
            case 12:
                s = merchantDetails(transaction);
                break;
            case 3:
                s = billDetails(transaction);
                break;
            case 2:
            case 7:
                s = mobileDetails(transaction);
                break;
            case 1:
                s = destinationDetails(transaction);
                break;
            case 11:
                s = destinationWithReference(transaction);
                break;
            case 4:
                s = charityDetails(transaction);
                break;
            case 5:
                s = loanDetails(transaction);
                break;
            case 8:
                s = pinDetails(transaction);
                break;
            case 9:
                s = detailText(transaction);
                break;
            case 10:
                s = transactionDescriptionDetails(transaction);
                break;
            case 13:
                s = descriptionDetails(transaction);
                break;
            case 6:
                s = descriptionOrEmpty(transaction);
                break;
            default:

                // The track id line is included only when the track id is non-null.
                s = transaction.getTitle() +
                        "\n" +
                        (transaction.getTrackId() != null ? context.getString(R.string.sms_track_id) + ": " + transaction.getTrackId() + "\n" : "") +
                        context.getString(R.string.sms_amount) + ": " +
                        AmountUtil.formatAmount(transaction.getAmount()) +
                        "\n"
                ;
        }
        StringBuilder shareText = new StringBuilder(s);

        // Prepends the header lines and appends the date, reference and footer around the
        // type-specific block.
        appendReceiptDetails(shareText, transaction);
        return context.getString(R.string.share_receipt_subject, shareText);
    }

    public void shareImage(File imageFile) {

        Uri imageUri;

        // FileProvider needs a provider registered under this authority (package name plus
        // ".provider") whose configured paths cover the file; otherwise getUriForFile throws
        // IllegalArgumentException.
        imageUri = FileProvider.getUriForFile(
                context,
                context.getApplicationContext().getPackageName() + ".provider",
                imageFile);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_receipt_subject, transaction.getTitle()));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                context.getString(R.string.share_receipt_subject,
                        context.getString(R.string.transaction)) + "\n" +
                        context.getString(R.string.share_receipt_text) + " " +
                        BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().getDefaultBankId()) + "\n\n" +
                        context.getString(R.string.app_link));
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        Intent chooser = Intent.createChooser(shareIntent, context.getString(R.string.send_using));

        // If no installed app can handle the intent, startActivity throws
        // ActivityNotFoundException; it is only logged, so the share is dropped without telling
        // the user.
        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            AppLog.logD("share receipt", "compatible app not found");
        }
    }


    /**
     * Decorates the type-specific text in place. Insertions at index 0 run in reverse of their
     * final order: the source block is inserted first and the title and amount block after it. The
     * result therefore reads title and amount, source, details, then the appended date, reference
     * and bank footer.
     */
    public final void appendReceiptDetails(StringBuilder shareText, TransactionHistory getTransactionHistory) {


        String sourceCardSourceNum = getTransactionHistory.getSourceNum();
        // Masking example: a 16-digit source 1234567890123456 becomes 123456******3456. A source
        // of 12 characters or fewer keeps its first 6 characters and masks every digit after them.
        // Only digits are replaced, so separators in the masked range stay.
        if (!TextUtils.isEmpty(sourceCardSourceNum)) {
            // Mask the digits from the 7th to the 12th character of the source number
            if (sourceCardSourceNum.length() > 12)
                sourceCardSourceNum = sourceCardSourceNum.substring(0, 6) +
                        sourceCardSourceNum.substring(6, 12).replaceAll("\\d", "*") +
                        sourceCardSourceNum.substring(12);
            else
                sourceCardSourceNum = sourceCardSourceNum.substring(0, 6) +
                        sourceCardSourceNum.substring(6).replaceAll("\\d", "*");
            shareText.insert(0, context.getString(R.string.sms_source) +
                    ": \n" + sourceCardSourceNum + "\n");
        }
        shareText.insert(0, getTransactionHistory.getTitle() + "\n" +
                context.getString(R.string.sms_amount) + ": " +
                AmountUtil.formatAmount(getTransactionHistory.getAmount()) + "\n");

        // Falls back to the track id when no reference number is stored; if both are empty, the
        // reference line is left out.
        String referenceNumber = getTransactionHistory.getReferenceNumber();
        if (TextUtils.isEmpty(referenceNumber))
            referenceNumber = getTransactionHistory.getTrackId();
        String date = DateUtil.formatDate
                (getTransactionHistory.getDate(),
                        TimeShowType.SHORT_DATE_TIME_WITH_WEEKDAY,
                        false);
        shareText
                .append(context.getString(R.string.sms_date)).append(": ")
                .append(date)
                .append("\n")
                .append(TextUtils.isEmpty(referenceNumber) ? "" :
                        (context.getString(R.string.sms_track_id) + ": " + referenceNumber + "\n"))
                .append("\n")
                .append(context.getString(R.string.share_receipt_text))
                .append(" ")
                .append(BankRegistry.getInstance().getBankTitleById(BankRegistry.getInstance().getDefaultBankId()))
                .append("\n\n")
                .append(context.getString(R.string.app_link));
    }

    /**
     * Writes the static field, so the transaction becomes visible to every instance; this must run
     * before any build or share call.
     */
    public void setTransaction(TransactionHistory transaction) {
        ReceiptSharer.transaction = transaction;
    }

    /**
     * Type 3: bill id and payment id, each on its own line.
     */
    public final String billDetails(TransactionHistory transaction) {
        return context.getString(R.string.sms_bill_id) + ": " +
                transaction.getBillId() + "\n" +
                context.getString(R.string.sms_pay_id) + ": " +
                transaction.getPaymentId() + "\n";
    }

    /**
     * Type 8: charge pin and serial.
     */
    public final String pinDetails(TransactionHistory transaction) {
        return context.getString(R.string.sms_charge_pin) + ": " +
                transaction.getpin() + "\n" +
                context.getString(R.string.sms_charge_serial) + ": " +
                transaction.getserial() + "\n";
    }

    public final String mobileDetails(TransactionHistory transaction) {
        return context.getString(R.string.sms_mobile_number) + ": " +
                transaction.getTarget() + "\n";
    }

    /**
     * Type 4: the track id line appears only when the reference number is non-null, so an empty
     * string still produces a label with no value.
     */
    public final String charityDetails(TransactionHistory transaction) {
        return context.getString(R.string.sms_charity_project) + ": " +
                transaction.getTargetName() + "\n" +
                (transaction.getReferenceNumber() != null ?
                        (context.getString(R.string.sms_track_id) + ": " + transaction.getReferenceNumber() + "\n") : "");
    }

    public final String transactionDescriptionDetails(TransactionHistory transaction) {
        return context.getString(R.string.sms_transaction_detail) + ": \n" +
                transaction.getTransactionDescription() + "\n";
    }

    public final String descriptionDetails(TransactionHistory transaction) {
        return (context.getString(R.string.sms_transaction_detail) + ": \n" +
                transaction.getTransactionDescription() + "\n");
    }

    public final String loanDetails(TransactionHistory transaction) {
        return context.getString(R.string.sms_target_name) + ": " +
                transaction.getLoanOwner() + "\n";
    }

    public final String merchantDetails(TransactionHistory transaction) {
        return context.getString(R.string.sms_tp_merchant) + ": " +
                transaction.getPayboomStoreName() + "\n";
    }

    /**
     * Type 6: returns the bare description with no label, or empty text when the description is
     * null or empty.
     */
    public final String descriptionOrEmpty(TransactionHistory transaction) {
        return TextUtils.isEmpty(transaction.getTransactionDescription()) ? ""
                : transaction.getTransactionDescription();
    }

    public final String destinationDetails(TransactionHistory transaction) {
        return context.getString(R.string.sms_destination) + ": \n" +
                transaction.getTarget() + "\n";
    }

    /**
     * Type 11: the target name is shown as the destination, and the target itself as the payment
     * reference.
     */
    public final String destinationWithReference(TransactionHistory transaction) {
        return context.getString(R.string.sms_destination) + ": \n" +
                transaction.getTargetName() + "\n" +
                context.getString(R.string.sms_pay_ref) + ": " +
                transaction.getTarget() + "\n";
    }

    public final String detailText(TransactionHistory transaction) {
        return context.getString(R.string.sms_transaction_detail) + ": \n" +
                transaction.getTransactionDescription() + "\n";
    }

    /**
     * Shares the text built from the current static transaction.
     */
    public void shareReceipt() {
        shareText(buildShareText());
    }

    /**
     * Sends plain text with an empty subject through a chooser; if no app can handle it, the
     * failure is logged rather than thrown.
     */
    public void shareText(String shareText) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.send_using));

        try {
            context.startActivity(chooser);
        } catch (ActivityNotFoundException ex) {
            AppLog.logD("share receipt", "compatible app not found");
        }
    }
}
