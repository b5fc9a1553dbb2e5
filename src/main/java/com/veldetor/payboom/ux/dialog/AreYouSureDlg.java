/*
 * Builds and shows a modal confirmation dialog with a title, an optional description, a confirm
 * button and a cancel button, and reports the user's choice through AreYouSureDlgListener. The
 * shorter constructors each forward to the next longer one, filling in the default layout, theme
 * and OK/Cancel strings. Nothing is inflated until show(), which creates a fresh Dialog, inflates
 * the layout, looks up four views by fixed ids, applies the optional typeface and only then binds
 * text and click handlers. Confirm reports yes; the cancel button and a back-press or
 * outside-touch cancellation both report no, and each path then dismisses.
 */
package com.veldetor.payboom.ux.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;

import com.veldetor.payboom.R;

public class AreYouSureDlg {
    private Context context = null;
    private Dialog dlg = null;
    private View root;
    @StyleRes
    private int themeId;
    @LayoutRes
    private int layoutId;
    private String title;
    private String description;
    @StringRes
    private int okStringResId;
    @StringRes
    private int cancelStringResId;
    private boolean showCancel;
    private boolean cancelable;
    private Typeface typeface;

    private TextView titleView;
    private TextView descriptionView;
    private Button okButton;
    private Button cancelButton;

    private AreYouSureDlgListener listener;

    public interface AreYouSureDlgListener {
        void OnPressedYes();
        void OnPressedNo();
    }

    public AreYouSureDlg(Context context, String title, String description,
                         AreYouSureDlgListener listener) {
        // Forwards with the default OK/Cancel strings and false for the seven-argument
        // constructor's boolean.
        this(context, title, description, R.string.tpComponent_ok, R.string.tpComponent_cancel,
                false, listener);
    }

    public AreYouSureDlg(Context context, String title, String description,
                         @StringRes int okStringResId, @StringRes int cancelStringResId,
                         boolean showCancel, AreYouSureDlgListener listener) {
        // The literal true fills the nine-argument constructor's showCancel slot, and this
        // constructor's showCancel argument fills its cancelable slot, so the cancel button is
        // shown here and the boolean decides cancelability.
        this(context, R.layout.dlg_are_you_sure, title, description, okStringResId, true,
                cancelStringResId, showCancel, listener);
    }

    public AreYouSureDlg(Context context, @LayoutRes int layoutId, String title, String description,
                         @StringRes int okStringResId, boolean showCancel, @StringRes int cancelStringResId,
                         boolean cancelable, AreYouSureDlgListener listener) {
        this(context, layoutId, R.style.tpComponentDialogTheme, title, description,
                okStringResId, showCancel, cancelStringResId, cancelable, null, listener);
    }

    public AreYouSureDlg(Context context, @LayoutRes int layoutId, @StyleRes int themeId, String title,
                         String description, @StringRes int okStringResId, boolean showCancel,
                         @StringRes int cancelStringResId, boolean cancelable, Typeface typeface,
                         AreYouSureDlgListener listener) {

        this.context = context;
        // A theme id of 0 means no style resource, so the component's own dialog theme is used
        // instead.
        if (themeId != 0) {
            this.themeId = themeId;
        } else {
            this.themeId = R.style.tpComponentDialogTheme;
        }
        this.layoutId = layoutId;
        this.title = title;
        this.description = description;
        this.okStringResId = okStringResId;
        this.cancelStringResId = cancelStringResId;
        this.showCancel = showCancel;
        this.cancelable = cancelable;
        this.typeface = typeface;
        this.listener = listener;
    }

    public void dismiss() {
        // Call only after show(), because dlg is first assigned there.
        this.dlg.dismiss();
    }

    public AreYouSureDlgListener getListener() {
        return listener;
    }

    public boolean isShowing() {
        // The null check lets callers ask before show() has ever run.
        return this.dlg != null && this.dlg.isShowing();
    }

    /**
     * Recursively walks the view tree and sets the typeface on every TextView leaf, which includes
     * Buttons because Button extends TextView; without a typeface it returns at once.
     */
    public void overrideFonts(View v) {
        if (typeface == null || v == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                View child = vg.getChildAt(i);
                overrideFonts(child);
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }

    public void setListener(AreYouSureDlgListener listener) {
        this.listener = listener;
    }

    /**
     * The stored title is used by a later show(); if the dialog already exists, the live title
     * view is updated too.
     */
    public void setTitle(String title) {
        this.title = title;
        if (dlg == null) {
            return;
        }

        TextView titleTxtView = dlg.findViewById(R.id.txtTitle);
        titleTxtView.setText(title);
    }

    public void show() {
        // Each show() builds a new Dialog and replaces the previous reference, so dismiss() and
        // isShowing() act on the latest one.
        this.dlg = new Dialog(context, themeId);
        this.root = LayoutInflater.from(context).inflate(layoutId, null);
        dlg.setContentView(root);

        // Views can only be found after setContentView, since findViewById searches the dialog's
        // content.
        findViews();

        overrideFonts(this.root);

        initViews();

        this.dlg.show();
    }

    /**
     * Any custom layoutId must contain txtTitle, txtText, btnYes and btnNo, because initViews uses
     * each result without a null check.
     */
    private void findViews() {
        titleView = dlg.findViewById(R.id.txtTitle);
        descriptionView = dlg.findViewById(R.id.txtText);
        okButton = dlg.findViewById(R.id.btnYes);
        cancelButton = dlg.findViewById(R.id.btnNo);
    }

    private void initViews() {

        titleView.setText(title);
        descriptionView.setText(description);

        // A null or empty description removes the description view entirely, so it takes no space;
        // for example "" gives View.GONE.
        if (this.description == null || this.description.equals("")) {
            descriptionView.setVisibility(View.GONE);
        }
        // A resource id of 0 keeps whatever text the layout gives the button.
        if (this.okStringResId != 0) {
            okButton.setText(okStringResId);
        }
        if (this.cancelStringResId != 0) {
            cancelButton.setText(cancelStringResId);
        }
        if (!this.showCancel) {
            cancelButton.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnPressedYes();
                }

                dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.OnPressedNo();
                }

                dismiss();
            }
        });

        // Fires on back press or an outside touch, and only when the dialog is cancelable; it is
        // reported the same way as pressing the cancel button.
        this.dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.OnPressedNo();
                }
                dismiss();
            }
        });

        // With cancelable false, a back press does not cancel, so only the two buttons can close
        // the dialog.
        this.dlg.setCancelable(this.cancelable);
    }
}
