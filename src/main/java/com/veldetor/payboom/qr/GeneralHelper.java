/*
 * Static helpers for the QR and UI code. They build a blocking, indeterminate progress dialog from
 * string resources and give QRHelper a quick test that tells raw JSON apart from a URI.
 */
package com.veldetor.payboom.qr;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.veldetor.payboom.R;

public class GeneralHelper {

    public static MaterialDialog getDefaultProgressDialog(Context context) {
        return getProgressDialog(context, R.string.tpComponent_wait, R.string.tpComponent_loading);
    }

    public static MaterialDialog getProgressDialog(Context context, int title, int content) {
        MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(context);
        dialogBuilder.title(context.getResources().getString(title));
        dialogBuilder.content(context.getResources().getString(content));
        dialogBuilder.progress(true, 0);
        MaterialDialog dialog = dialogBuilder.build();
        // With both cancel flags off, neither the back key nor a tap outside closes the dialog, so
        // the caller must dismiss it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static boolean isJson(String data) {
        // Only the first non-blank character is tested, so text starting with "[" counts as not
        // JSON, and null input throws.
        return data.trim().startsWith("{");
    }

    public static String getDeviceId(Context context) {
        return "AB56";
    }
}
