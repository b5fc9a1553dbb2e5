/*
 * Opens a share chooser for a transaction receipt. The chooser's main target is the SMS app,
 * pre-filled with a text receipt, and extra targets are image-sharing apps that receive the saved
 * screenshot file. The text is built from a TransactionHistory held in a static field. setHistory
 * must be called before customChooserForRecipeShare, since createSmsBodyToShare reads that field
 * without a check. Each receipt builder concatenates localized labels with fields of the history
 * and ends with the shared caption and the default bank's name.
 */
package com.lannedor.mbank.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.AppLog;
import com.lannedor.mbank.common.BankInfoManager;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.TimeShowType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {

    private final Context context;
    /**
     * Lazily created in getInstance and reused, so the context passed on the first call is the one
     * every later share uses.
     */
    private static ShareUtil instance;
    /**
     * Static, so the last history set is shared by every instance and stays in place until it is
     * replaced.
     */
    private static TransactionHistory history;

    public ShareUtil(Context context){
        this.context=context;
    }
    public static ShareUtil getInstance(Context context){
        if (instance==null)
            instance=new ShareUtil(context);
        return instance;
    }

    public void setHistory(TransactionHistory history){
        ShareUtil.history=history;
    }

        /**
         * The SMS intent is the chooser's primary intent and the matching image apps are added as
         * initial intents. Every image target gets the same file Uri, subject, and caption text
         * with the current short date appended.
         */
        public void customChooserForRecipeShare(File file) {

        String nowDate = TimeUtil.getFormattedTime(TimeUtil.getCurrentDate(), TimeShowType.SHORT_DATE_TIME);
        Uri uri = Uri.fromFile(file);
        final Intent smsIntent = new Intent();
        smsIntent.setAction(Intent.ACTION_SEND);
        smsIntent.setType("text/plain");
        // Used as the SMS target when the platform reports no default SMS app, or before KitKat
        // where Telephony.Sms.getDefaultSmsPackage does not exist.
        String defaultSmsPackageName = "com.android.mms";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  //Android 4.4 & up
            String defaultSms = Telephony.Sms.getDefaultSmsPackage(context);
            if (defaultSms != null) {
                defaultSmsPackageName = defaultSms;
            }
        }
        smsIntent.setPackage(defaultSmsPackageName);
        // The receipt text goes in the sms_body extra, which the SMS app reads to pre-fill the
        // message.
        smsIntent.putExtra("sms_body", createSmsBodyToShare());

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        final PackageManager pm = context.getPackageManager();
        // Lists every activity that accepts an image share; only those whose package name contains
        // a configured entry are kept below.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(shareIntent, 0);
        List<LabeledIntent> otherAppIntentList = new ArrayList<>();
        String[] desiredPkgNames = context.getResources().getStringArray(R.array.app_package_names_for_sharing_recipe);
        for (int i = 0; i < resolveInfos.size(); i++) {
            ResolveInfo ri = resolveInfos.get(i);
            String packageName = ri.activityInfo.packageName;
            Intent intentToAdd = new Intent();
            for (String desiredPkgName : desiredPkgNames) {
                // Substring match: any package whose name contains a configured entry qualifies.
                // One LabeledIntent is added per matching entry, so a package containing two
                // entries appears twice, both times with the same Intent object.
                if (packageName.contains(desiredPkgName)) {
                    intentToAdd.setComponent(new ComponentName(packageName, ri.activityInfo.name));
                    intentToAdd.setAction(Intent.ACTION_SEND);
                    intentToAdd.setType("image/*");
                    intentToAdd.setPackage(packageName);
                    intentToAdd.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.share_receipt_subject));
                    intentToAdd.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n"+nowDate);
                    intentToAdd.putExtra(Intent.EXTRA_STREAM, uri);
                    // The label and icon come from the resolved activity, so the chooser shows
                    // each app's own name and icon.
                    otherAppIntentList.add(new LabeledIntent(intentToAdd, packageName, ri.loadLabel(pm), ri.icon));
                }
            }
        }

        LabeledIntent[] extraIntents = otherAppIntentList.toArray(new LabeledIntent[otherAppIntentList.size()]);
        try {
            Intent openInChooser = Intent.createChooser(smsIntent, context.getResources().getString(R.string.share_to));
            // The extra targets are listed alongside the SMS target; if no image app matched, the
            // array is empty and only the SMS target appears.
            openInChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);
            context.startActivity(openInChooser);
        } catch (ActivityNotFoundException e) {
            AppLog.logE("share receipt", "compatible app not found");
        }
    }

    /**
     * Picks a body layout by the history's type id, with the method names as the only guide to
     * each layout. For example, ids 2 and 7 share the charge layout, and any id with no case, such
     * as 4, takes the default layout.
     */
    private String createSmsBodyToShare(){
        String body;
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        switch (history.getTypeId()) {
            case 1:
                body = shareReceiptWithTransferTransaction(history);
                break;
            case 2:
            case 7:
                body = shareReceiptWithChargeTransaction(history);
                break;
            case 3:
                body = shareReceiptWithBillTransaction(history);
                break;
            case 8:
                body = shareReceiptWithChargePinTransaction(history);
                break;
            case 9:
                body = shareReceiptWithWithdrawTransaction(history);
                break;
            case 10:
                body = shareReceiptWithDepositTransaction(history);
                break;
            case 5:
                body = shareReceiptWithLoanTransaction(history);
                break;
            case 6:
                body = shareReceiptWithShopTransaction(history);
                break;
            case 11:
                body = shareReceiptWithTransferTransactionInst(history);
                break;
            // Generic layout: title, the track id line only when one is present, amount, full date
            // and the bank caption.
            default:
                body = history.getTitle() + "\n" +
                        (history.getTrackId() != null ? context.getResources().getString(R.string.sms_track_id) + history.getTrackId() + "\n" : "") +
                        context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                        context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                        context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        }
        return body;
    }

    /**
     * Like the transfer layout, but the destination line shows the target's name, and the target
     * value itself is printed under the sms_pay_ref label.
     */
    private String shareReceiptWithTransferTransactionInst(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        // A null reference number drops the whole track id line, label included, rather than
        // printing "null".
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                (history.getReferenceNumber() != null ? context.getResources().getString(R.string.sms_track_id) + history.getReferenceNumber() + "\n" : "") +
                context.getResources().getString(R.string.sms_source) + "\n" + history.getSourceNum() + "\n" +
                context.getResources().getString(R.string.sms_destination) + "\n" + history.getTargetName() + "\n" +
                context.getResources().getString(R.string.sms_pay_ref) + history.getTarget() + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }

    private String shareReceiptWithShopTransaction(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        // The shortest layout: title, amount, full date and caption, with no identifiers.
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }

    private String shareReceiptWithDepositTransaction(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        // Uses the same lines as the withdraw layout; only the history's content differs.
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                context.getResources().getString(R.string.sms_transaction_detail) + "\n" + history.getTransactionDescription() + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }

    private String shareReceiptWithWithdrawTransaction(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                context.getResources().getString(R.string.sms_transaction_detail) + "\n" + history.getTransactionDescription() + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }

    private String shareReceiptWithLoanTransaction(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        // The loan owner is printed under the sms_target_name label.
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                (history.getReferenceNumber() != null ? context.getResources().getString(R.string.sms_track_id) + history.getReferenceNumber() + "\n" : "") +
                context.getResources().getString(R.string.sms_target_name) + history.getLoanOwner() + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }

    private String shareReceiptWithTransferTransaction(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        // Transfer, bill and loan layouts fill the track id line from getReferenceNumber, while
        // the charge layouts fill it from getTrackId.
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                (history.getReferenceNumber() != null ? context.getResources().getString(R.string.sms_track_id) + history.getReferenceNumber() + "\n" : "") +
                context.getResources().getString(R.string.sms_source) + "\n" + history.getSourceNum() + "\n" +
                context.getResources().getString(R.string.sms_destination) + "\n" + history.getTarget() + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }

    private String shareReceiptWithChargeTransaction(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        // The target is printed under the mobile number label, then the source on its own line.
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                (history.getTrackId() != null ? context.getResources().getString(R.string.sms_track_id) + history.getTrackId() + "\n" : "") +
                context.getResources().getString(R.string.sms_mobile_number) + history.getTarget() + "\n" +
                context.getResources().getString(R.string.sms_source) + "\n" + history.getSourceNum() + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }

    private String shareReceiptWithChargePinTransaction(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        // Adds the pin and serial lines between the track id and the source; neither has a null
        // check, unlike the track id.
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                (history.getTrackId() != null ? context.getResources().getString(R.string.sms_track_id) + history.getTrackId() + "\n" : "") +
                context.getResources().getString(R.string.sms_charge_pin) + history.getpin() + "\n" +
                context.getResources().getString(R.string.sms_charge_serial) + history.getserial() + "\n" +
                context.getResources().getString(R.string.sms_source) + "\n" + history.getSourceNum() + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }

    private String shareReceiptWithBillTransaction(TransactionHistory history) {
        String fullDate = TimeUtil.getFormattedTime(history.getDate(), TimeShowType.LONG_DATE_TIME);
        // Bill and payment ids are printed as returned, with no null check.
        String body = history.getTitle() + "\n" +
                context.getResources().getString(R.string.sms_amount) + StringUtil.getFormatAmount(history.getAmount()) + "\n" +
                (history.getReferenceNumber() != null ? context.getResources().getString(R.string.sms_track_id) + history.getReferenceNumber() + "\n" : "") +
                context.getResources().getString(R.string.sms_bill_id) + history.getBillId() + "\n" +
                context.getResources().getString(R.string.sms_pay_id) + history.getPaymentId() + "\n" +
                context.getResources().getString(R.string.sms_date) + fullDate + "\n" +
                context.getResources().getString(R.string.share_receipt_text) + " " + BankInfoManager.getInstance().getBankPersianNameById(BankInfoManager.DEFAULT_BANK_ID) + "\n";
        return body;
    }


}
