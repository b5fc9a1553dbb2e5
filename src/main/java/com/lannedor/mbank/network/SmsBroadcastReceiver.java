/*
 * Handles incoming SMS broadcasts. onReceive joins the message parts and checks the sender against
 * the configured provider numbers. It then does one of two things. It may hand the full text to
 * SmsResponseManager and stop further delivery. Otherwise it runs extractVerificationCode and
 * broadcasts any code found to this app's own package under action.sms, with the extra
 * verification_Code.
 */
package com.lannedor.mbank.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.lannedor.mbank.component.MainActivity;
import com.lannedor.mbank.sina.R;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.Nullable;

import unnamed.Logger;
import unnamed.SettingManager;
import unnamed.SmsResponseManager;

public class SmsBroadcastReceiver extends BroadcastReceiver {

    // Looks for a single 4-10 digit code placed next to one of the known keywords.
    @Nullable
    public String extractVerificationCode(Context context, String message) {
        // The text is lowercased so that keywords stored in lowercase match any casing in the
        // message.
        message = message.toLowerCase(Locale.US);

        // Quick filter: if no keyword appears anywhere, the method returns null without compiling
        // any pattern.
        if (message.contains(context.getString(R.string.sms_key_password)) ||
                message.contains(context.getString(R.string.sms_key_ticket_password)) ||
                message.contains(context.getString(R.string.sms_key_ticket_code)) ||
                message.contains(context.getString(R.string.sms_key_ticket)) ||
                message.contains(context.getString(R.string.sms_key_dynamic)) ||
                message.contains(context.getString(R.string.sms_key_code)) ||
                message.contains(context.getString(R.string.sms_key_code_en)) ||
                message.contains(context.getString(R.string.sms_key_password_en)) ||
                message.contains(context.getString(R.string.sms_key_otp_en))) {
            // The keyword strings are joined as raw regex alternatives, so any regex characters
            // inside them act as pattern syntax.
            String smsKey = "(" + context.getString(R.string.sms_key_password) + "|" + context.getString(R.string.sms_key_ticket_password) + "|" + context.getString(R.string.sms_key_ticket_code) + "|" + context.getString(R.string.sms_key_ticket) + "|" + context.getString(R.string.sms_key_dynamic) + "|" + context.getString(R.string.sms_key_code) + "|" + context.getString(R.string.sms_key_code_en) + "|" + context.getString(R.string.sms_key_password_en) + "|" + context.getString(R.string.sms_key_otp_en) + ")";
            // First pass: a keyword and a 4-10 digit run on the same line, where the match either
            // ends at a newline or starts right after one.
            Matcher matcher = Pattern.compile("(" + smsKey + ".*\\d{4,10}\n)|(\n" + smsKey + ".*\\d{4,10})").matcher(message);
            int counter = 0;
            while (matcher.find()) {
                String group = matcher.group();
                // At this point message holds the code from the earlier match. A second match is
                // therefore accepted only if it contains that same code, and a match with a
                // different code ends in null.
                if (++counter > 1 && !group.contains(message))
                    return null;

                Matcher matcherCode = Pattern.compile("\\d{4,10}").matcher(group);
                int counterMatchCode = 0;
                while (matcherCode.find()) {
                    // A match holding two or more digit runs is treated as ambiguous. For example,
                    // a keyword followed by 1234 and then 5678 gives null.
                    if (++counterMatchCode > 1)
                        return null;
                    message = matcherCode.group();
                }
            }

            // The second pass runs only when the first pass found no code. Its pattern lets the
            // keyword and the digits sit on different lines, and it searches the lowercased text
            // still held in message.
            if (TextUtils.isEmpty(message) || !message.matches("\\d{4,10}")) {
                matcher = Pattern.compile(smsKey + "(.|\n)*\\d{4,10}").matcher(message);
                counter = 0;
                while (matcher.find()) {
                    String group = matcher.group();
                    if (++counter > 1 && !group.contains(message)) {
                        return null;
                    }
                    Matcher matcherCode = Pattern.compile("\\d{4,10}").matcher(group);
                    int counterMatchCode = 0;
                    while (matcherCode.find()) {
                        if (++counterMatchCode > 1)
                            return null;
                        message = matcherCode.group();
                    }
                }
            }

            // Final check: only a bare 4-10 digit string is returned, so any leftover message text
            // yields null.
            return message.matches("\\d{4,10}") ? message : null;
        }

        return null;
    }


    public final boolean isSmsProviderNumber(Context context, String number) {
        String[] smsProviderNumbers = context.getResources().getStringArray(R.array.sms_provider_numbers);
        for (String s : smsProviderNumbers) {
            // Each configured entry is compared with its first character dropped, so the sender
            // number must exactly equal the rest of the entry.
            if (number.equals(s.substring(1))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("SmsBroadcastReceiver", "called");

        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                // A missing pdus extra throws here, and the exception is caught and logged below.
                Object[] pdus = (Object[]) extras.get("pdus");
                final SmsMessage[] messages = new SmsMessage[pdus.length];
                String phoneNumber = "";
                String messageBody = "";

                // A long SMS arrives as several PDUs. The bodies are concatenated in order, and
                // the sender is taken from the last part.
                for (int i = 0; i < messages.length; i++) {
                    messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
                    phoneNumber = messages[i].getDisplayOriginatingAddress();
                    messageBody += messages[i].getMessageBody();
                }

                Logger.debug("phone number", phoneNumber);

                boolean fromSmsProvider = isSmsProviderNumber(context, phoneNumber);
                Logger.debug("Sms Message", "length: " + messageBody.length());
                if (messageBody.isEmpty())
                    return;

                SettingManager.getInstance().loadSettings();

                // The transaction path needs all four conditions: a provider sender, registered or
                // verified settings, the sms_transaction_enable flag, and the data-SMS action.
                // abortBroadcast stops later receivers only when the broadcast is ordered.
                if (fromSmsProvider && SettingManager.getInstance().isRegisteredOrVerified() && context.getResources().getBoolean(R.bool.sms_transaction_enable) && Telephony.Sms.Intents.DATA_SMS_RECEIVED_ACTION.equals(intent.getAction())) {
                    abortBroadcast();
                    MainActivity.sessionStarted = true;
                    SmsResponseManager.getInstance().onSmsReceived(context, messageBody);
                } else {
                    String message = extractVerificationCode(context, messageBody);
                    if (message == null)
                        return;

                    Intent i = new Intent("action.sms");
                    // setPackage limits the code broadcast to receivers inside this app.
                    i.setPackage(context.getPackageName());
                    i.putExtra("verification_Code", message);
                    context.sendBroadcast(i);
                }

            } catch (Exception e) {
                Logger.error("Sms Receiver Exception", e.toString());
            }
        }
    }
}
