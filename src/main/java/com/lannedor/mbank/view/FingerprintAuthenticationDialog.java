/*
 * Shows a fingerprint prompt as a plain dialog with no title, whose status line the caller updates
 * through setStatusMessage.
 */
package com.lannedor.mbank.view;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.CancellationSignal;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lannedor.mbank.R;

/**
 * A dialog showing the fingerprint authentication status, with a button that cancels the
 * authentication.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationDialog extends Dialog {
    private Button cancelButton;
    private TextView fingerprintStatusTextView;

    /**
     * The cancel button cancels the given signal before dismissing the dialog, so whatever
     * operation holds that signal stops together with the dialog.
     */
    public FingerprintAuthenticationDialog(Context context, CancellationSignal cancellationSignal) {
        super(context, android.R.style.Theme_Material_Light_Dialog);
        // requestWindowFeature has to come before setContentView, because the platform rejects it
        // afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.finger_print_dialog);

        fingerprintStatusTextView = (TextView) findViewById(R.id.fingerprint_status);
        cancelButton = (Button) findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancellationSignal.cancel();
                dismiss();
            }
        });
    }

    public void setStatusMessage(String statusMessage) {
        fingerprintStatusTextView.setText(statusMessage);
    }
}
