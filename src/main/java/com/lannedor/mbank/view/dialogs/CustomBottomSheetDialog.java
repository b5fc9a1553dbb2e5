package com.lannedor.mbank.view.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.lannedor.mbank.R;

/**
 * Base bottom sheet built from a layout. Subclasses bind their views in registerWidgets (when the
 * layout is set, so a subclass may fill them from its own constructor, as AuthenticationBottomDialog
 * and EnterPasswordBottomDialog do, and again when first shown), set their listeners in setListeners
 * (once, when first shown), and fill the views in setData each time the sheet is shown, so data set
 * before show() appears.
 */
public abstract class CustomBottomSheetDialog extends BottomSheetDialog {

    protected Context context;
    protected View mainView;

    public CustomBottomSheetDialog(Context context, int layoutId, boolean cancelable) {
        super(context, R.style.MyBottomSheetDialogTheme);
        this.context = context;
        mainView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mainView);
        registerWidgets();
        setCancelable(cancelable);
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                CustomBottomSheetDialog.this.onCancel();
            }
        });
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                CustomBottomSheetDialog.this.onDismiss();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWidgets();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setData();
    }

    protected abstract void registerWidgets();

    protected void setListeners() {
    }

    protected void setData() {
    }

    protected void onCancel() {
    }

    protected void onDismiss() {
    }
}
