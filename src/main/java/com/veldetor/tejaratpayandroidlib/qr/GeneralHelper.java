/*
 * Static helpers for the QR package: building non-dismissable MaterialDialog progress dialogs,
 * telling raw JSON from a URI for QRHelper, and supplying a device id.
 */
package com.veldetor.tejaratpayandroidlib.qr;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.veldetor.tejaratpayandroidlib.R;

public class GeneralHelper {

    public static MaterialDialog getDefaultProgressDialog(Context context) {

        return getProgressDialog(context, R.string.tpComponent_wait, R.string.tpComponent_loading);
    }

    public static MaterialDialog getProgressDialog(Context context, int title, int message) {
        MaterialDialog progressDialog = new MaterialDialog.Builder(context)
                .title(context.getResources().getString(title))
                .content(context.getResources().getString(message))
                .progress(true, 0)
                .build();

        // With both flags off, neither back press nor an outside tap closes the dialog, so the
        // caller must dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * Only the first non-whitespace character counts: "  {..." is JSON, but "[1]" is not and takes
     * QRHelper's URI path; null input throws on trim.
     */
    public static boolean isJson(String strJson) {
        return strJson.trim().startsWith("{");
    }

    // Returns a fixed device id.
    public static String getDeviceId(Context context) {
        return "AB56";
    }
}
