package com.veldetor.tejaratpayandroidlib.qr;

import android.content.Context;

import com.afollestad.materialdialogs.MaterialDialog;
import com.veldetor.tejaratpayandroidlib.R;

public class GeneralHelper {

    public static MaterialDialog getDefaultProgressDialog(Context context) {

        return getProgressDialog(context, R.string.tpComponent_wait, R.string.tpComponent_loading);
    }

    public static MaterialDialog getProgressDialog(Context context, int title, int message) {
        MaterialDialog progressDialog = new MaterialDialog.a(context)
                .C(context.getResources().getString(title))
                .D(context.getResources().getString(message))
                .b(true, 0)
                .HJ();

        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    public static boolean isJson(String strJson) {
        return strJson.trim().startsWith("{");
    }

    // Returns a fixed device id.
    public static String getDeviceId(Context context) {
        return "AB56";
    }
}
