/*
 * A confirmation dialog built on a plain Dialog, with a title, an optional description, an OK
 * button and an optional cancel button, that reports the user's choice to an
 * AreYouSureDlgListener. The shorter constructors chain into the full one, which fills in the
 * default layout, theme, button strings and a null typeface. Nothing is built until show, which
 * inflates the layout, finds the views, applies the typeface to every TextView in the tree, and
 * wires the buttons. dismiss and setTitle use the Dialog that show creates, so show must run
 * first.
 */
package com.veldetor.tejaratpayandroidlib.ux.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldetor.tejaratpayandroidlib.R;

public class AreYouSureDlg {

    private Context context = null;

    private Dialog dlg = null;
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
    private AreYouSureDlgListener listener;

    private View root;
    private TextView titleView;
    private TextView descriptionView;
    private Button okButton;
    private Button cancelButton;


    /**
     * Uses the default layout and shows the cancel button.
     */
    public AreYouSureDlg(Context context, String title, String description, @StringRes int okStringResId, @StringRes int cancelStringResId, boolean cancelable, AreYouSureDlgListener listener) {
        this(context, R.layout.dlg_are_you_sure, title, description, okStringResId, true, cancelStringResId, cancelable, listener);
    }

    /**
     * Uses the default OK and cancel strings, and makes the dialog not cancelable by the back key
     * or an outside tap.
     */
    public AreYouSureDlg(Context context, String title, String description, AreYouSureDlgListener listener) {
        this(context, title, description, R.string.tpComponent_ok, R.string.tpComponent_cancel, false, listener);
    }

    /**
     * The theme is set to tpComponentDialogTheme and the typeface to null, so the fonts stay as
     * the layout defines them.
     */
    public AreYouSureDlg(Context context, @LayoutRes int resourceId, String title, String description, @StringRes int okStringResId, boolean showCancel, @StringRes int cancelStringResId, boolean cancelable, AreYouSureDlgListener listener) {
        this(context,resourceId,R.style.tpComponentDialogTheme,title,description,okStringResId,showCancel,cancelStringResId,cancelable,null,listener);
    }

    public AreYouSureDlg(Context context, @LayoutRes int layoutId, @StyleRes int themeId, String title, String description, @StringRes int okStringResId, boolean showCancel, @StringRes int cancelStringResId, boolean cancelable, Typeface typeface, AreYouSureDlgListener listener) {
        this.context = context;
        // A zero theme means none was given; for example, passing 0 leaves the dialog using
        // tpComponentDialogTheme.
        if (themeId != 0){
            this.themeId = themeId;
        }else{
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

    /**
     * Each call builds a new Dialog and view tree and replaces the earlier references. The order
     * matters: findViews needs the content view set, and initViews needs the views it found.
     */
    public void show() {
        dlg = new Dialog(context, themeId);
        root = LayoutInflater.from(context).inflate(layoutId, null);
        dlg.setContentView(root);
        findViews();
        overrideFonts(root);
        initViews();
        dlg.show();
    }

    /**
     * Walks down through ViewGroups and sets the typeface on each TextView leaf, which includes
     * buttons because Button extends TextView. With a null typeface it returns at once.
     */
    public void overrideFonts(final View view) {
        if (typeface != null && view != null) {
            if (view instanceof ViewGroup) {
                ViewGroup vg = (ViewGroup) view;
                for (int i = 0; i < vg.getChildCount(); i++) {
                    View child = vg.getChildAt(i);
                    overrideFonts(child);
                }
            } else if (view instanceof TextView) {
                ((TextView) view).setTypeface(typeface);
            }
        }
    }

    private void initViews() {
        titleView.setText(title);
        descriptionView.setText(description);
        // A null or empty description hides its view, leaving the title on its own.
        if (description == null || description.equals("")) {
            descriptionView.setVisibility(View.GONE);
        }
        // A resource id of zero keeps the button text defined in the layout.
        if (okStringResId != 0) {
            okButton.setText(okStringResId);
        }
        if (cancelStringResId != 0) {
            cancelButton.setText(cancelStringResId);
        }
        if (!showCancel) {
            cancelButton.setVisibility(View.GONE);
        }
        // The listener is called before dismiss, so it runs while the dialog is still showing.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnPressedYes();
                }
                dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.OnPressedNo();
                }
                dismiss();
            }
        });
        // When the dialog is cancelable, the back key or an outside tap counts as No and calls the
        // same listener method.
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (listener != null) {
                    listener.OnPressedNo();
                }
                dismiss();
            }
        });
        dlg.setCancelable(cancelable);
    }

    /**
     * The layout must contain views with these ids and these types, or the casts fail.
     */
    private void findViews() {
        titleView = (TextView) dlg.findViewById(R.id.txtTitle);
        descriptionView = (TextView) dlg.findViewById(R.id.txtText);
        okButton = (Button) dlg.findViewById(R.id.btnYes);
        cancelButton = (Button) dlg.findViewById(R.id.btnNo);
    }

    /**
     * Needs show to have run, because dlg is null until then.
     */
    public void dismiss() {
        dlg.dismiss();
    }

    /**
     * Updates both the stored title and the text on screen, so the dialog must already have been
     * built by show.
     */
    public void setTitle(String title) {
        this.title = title;
        ((TextView) dlg.findViewById(R.id.txtTitle)).setText(title);
    }

    /**
     * Returns false before show, when no Dialog exists yet.
     */
    public boolean isShowing() {
        return dlg != null && dlg.isShowing();
    }

    public AreYouSureDlgListener getListener() {
        return listener;
    }

    public void setListener(AreYouSureDlgListener listener) {
        this.listener = listener;
    }

    public interface AreYouSureDlgListener {
        void OnPressedYes();

        void OnPressedNo();
    }

}
