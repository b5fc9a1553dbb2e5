package com.lannedor.checkversion.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * A dialog built on the caller's layout: the caller names the ids of its title, description and
 * two buttons. Built with isOptional false it cannot be cancelled.
 */
public class CheckVersionDialog extends Dialog implements ICheckVersion {
    private final boolean optional;
    private View contentView;
    private int titleId;
    private int descriptionId;
    private int okButtonId;
    private int cancelButtonId;
    private Typeface typeface;

    public CheckVersionDialog(Activity activity) {
        this(activity, true);
    }

    public CheckVersionDialog(Activity activity, boolean isOptional) {
        super(activity);
        this.optional = isOptional;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(isOptional);
        setCanceledOnTouchOutside(isOptional);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        contentView = view;
    }

    public void setTitleId(int titleId) {
        this.titleId = titleId;
    }

    public void setDescriptionId(int descriptionId) {
        this.descriptionId = descriptionId;
    }

    public void setOkButtonId(int okButtonId) {
        this.okButtonId = okButtonId;
    }

    public void setCancelButtonId(int cancelButtonId) {
        this.cancelButtonId = cancelButtonId;
    }

    public void setTypeface(Typeface typeface) {
        this.typeface = typeface;
    }

    private TextView text(int id) {
        TextView view = contentView != null ? contentView.findViewById(id) : findViewById(id);
        if (typeface != null) view.setTypeface(typeface);
        return view;
    }

    @Override
    public void setTitleText(CharSequence title) {
        text(titleId).setText(title);
    }

    @Override
    public void setDescriptionText(CharSequence description) {
        text(descriptionId).setText(description);
    }

    @Override
    public void setOnOkClickListener(View.OnClickListener listener) {
        text(okButtonId).setOnClickListener(listener);
    }

    @Override
    public void setOnCancelClickListener(View.OnClickListener listener) {
        text(cancelButtonId).setOnClickListener(listener);
    }

    @Override
    public boolean isOptional() {
        return optional;
    }
}
