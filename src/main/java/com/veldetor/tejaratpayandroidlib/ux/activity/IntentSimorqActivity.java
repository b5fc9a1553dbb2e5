/*
 * A SimorqActivity variant that pays invoices by opening an activity the caller chooses. The start
 * methods wrap that class in an ActivityPaymentHook, attach it to the intent through
 * putActivityParams and open this screen. When the hook's pay runs, it stores the amount in
 * SharedData and starts the target activity for a result, with the invoice as intent data.
 * onActivityResult then passes the returned payment reference, or null, to the listener from
 * getListener.
 */
package com.veldetor.tejaratpayandroidlib.ux.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import androidx.annotation.StyleRes;

import com.veldetor.tejaratpayandroidlib.SharedData;

public class IntentSimorqActivity extends SimorqActivity {

    public static <E extends Activity, T extends Class<E>> void start(Context context, T clazz) {
        ActivityPaymentHook activityPaymentHook = new ActivityPaymentHook(clazz);

        Intent intent = new Intent(context, IntentSimorqActivity.class);

        SimorqActivity.putActivityParams(intent, activityPaymentHook);

        context.startActivity(intent);
    }

    /**
     * Same as the two-argument start, but also passes a theme resource and a typeface through
     * putActivityParams.
     */
    public static <E extends Activity, T extends Class<E>> void start(Context context, T clazz, @StyleRes int theme, Typeface typeface) {
        ActivityPaymentHook activityPaymentHook = new ActivityPaymentHook(clazz);

        Intent intent = new Intent(context, IntentSimorqActivity.class);

        SimorqActivity.putActivityParams(intent, theme, typeface, activityPaymentHook);

        context.startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Results for other request codes are left to the superclass; any non-OK result, such as a
        // cancelled payment, is reported as null.
        if (requestCode == IntentSimorqActivity.ActivityPaymentHook.REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                String paymentReference = data.getStringExtra("TP_PaymentReference");
                getListener().onInvoicePaid(paymentReference);
            } else getListener().onInvoicePaid(null);
        }
    }

    public static class ActivityPaymentHook extends PaymentHook {

        /**
         * Marks the payment launch in startActivityForResult and in the enclosing activity's
         * onActivityResult.
         */
        private static final int REQUEST_CODE = 8585;

        private static final String SHOULD_FINISH = "shouldFinish";

        private OnInvoicePaidListener listener;
        private Class clazz;

        public <E extends Activity, T extends Class<E>> ActivityPaymentHook(T clazz) {
            this.clazz = clazz;
        }

        @Override
        public void pay(SimorqActivity simorqActivity, String invoiceId, long amount, OnInvoicePaidListener listener) {
            this.listener = listener;
            // With a null class the listener is stored but no activity is launched.
            if (clazz != null) paySimorqInvoiceUri(simorqActivity, invoiceId, amount, clazz);
        }

        private <E extends Activity, T extends Class<E>> void paySimorqInvoiceUri(Activity activity, String invoiceUri, long amount, T clazz) {

            SharedData.setSimorqInvoiceAmount(activity, amount);
            startPayInvoiceActivity(activity, clazz, invoiceUri);
        }

        private <E extends Activity, T extends Class<E>> void startPayInvoiceActivity(Activity activity, T clazz, String invoice) {
                Intent intent = new Intent(activity, clazz);
                intent.putExtra(SHOULD_FINISH, true);
                Uri uri = Uri.parse(invoice);
                intent.setData(uri);
                activity.startActivityForResult(intent, REQUEST_CODE);
        }

    }
}
