package com.lannedor.checkversion.dialogs;

import android.view.View;

/**
 * The dialog that a check-version flow fills and shows. An update that is not optional cannot be
 * dismissed: its cancel button closes the application.
 */
public interface ICheckVersion {
    void setTitleText(CharSequence title);

    void setDescriptionText(CharSequence description);

    void setOnOkClickListener(View.OnClickListener listener);

    void setOnCancelClickListener(View.OnClickListener listener);

    boolean isOptional();

    void setCancelable(boolean cancelable);

    void show();

    void dismiss();
}
