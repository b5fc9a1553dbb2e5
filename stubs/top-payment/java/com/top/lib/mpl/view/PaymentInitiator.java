/*
 * Stand-in for the Top payment SDK (com.top.lib.mpl; not served by Maven Central), written from this
 * project's calls. There is no payment page: the activity finishes at once with RESULT_CANCELED,
 * as when the user backs out of a payment.
 */
package com.top.lib.mpl.view;

import android.app.Activity;
import android.os.Bundle;

public class PaymentInitiator extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
