/*
 * Edit text that reports context-menu pastes to a single PasteListener; LoanNumberInputView uses
 * it to spread a clipboard loan number over all of its parts.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;

public class MonitoredCustomEditText extends CustomEditText {

    ////////////////
    /////////////// Interfaces
    //////

    public interface PasteListener {
        void onPaste();
    }

    ////////////////
    /////////////// Vars
    //////

    public PasteListener listener;


    ////////////////
    /////////////// Life Cycle
    //////

    public MonitoredCustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MonitoredCustomEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    ////////////////
    /////////////// Listeners
    //////

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The superclass handles the item first, so the pasted text is already in the field when
        // onPaste runs; the result is returned unchanged, and other menu items only reach super.
        boolean consumed = super.onTextContextMenuItem(id);

        if (id == android.R.id.paste && listener != null) {
            listener.onPaste();
        }

        return consumed;
    }

    ////////////////
    /////////////// Public Methods
    //////

    public void setListener(PasteListener listener) {
        // Replaces any earlier listener; passing null turns notification off.
        this.listener = listener;
    }

}
