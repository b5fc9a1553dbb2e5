/*
 * Shows one USSD entry, its description and its code with a trailing #, and reports taps on the
 * row by position to a listener that may be null.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.USSD;
import com.lannedor.mbank.interfaces.USSDViewHolderListener;
import com.lannedor.mbank.view.CustomTextView;

public class USSDViewHolder extends CustomRecycleViewHolder {

    private View rootView;
    private CustomTextView ussdTypeTextView;
    private CustomTextView ussdCodeTextView;

    private USSDViewHolderListener ussdViewHolderListener;


    public USSDViewHolder(Context context, View itemView, USSDViewHolderListener ussdViewHolderListener) {
        super(context, itemView);
        this.ussdViewHolderListener = ussdViewHolderListener;
    }

    @Override
    public void registerWidgets(View view) {
        rootView = view.findViewById(R.id.ussd_holder_root_view);
        ussdTypeTextView = (CustomTextView) view.findViewById(R.id.ussd_type_text_view);
        // The code text goes into the view with id ussd_send_date_text_view.
        ussdCodeTextView = (CustomTextView) view.findViewById(R.id.ussd_send_date_text_view);
    }

    @Override
    public void bind(Object model, final int position) {
        if(model instanceof USSD){
            USSD ussd = (USSD)model;
            // Appends # to the stored code, so *123 shows as *123#.
            ussdCodeTextView.setText(ussd.getUssdCode() + "#");
            ussdTypeTextView.setText(ussd.getDescription());

            // Replaced on every bind and captures the position passed to that bind.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   if(ussdViewHolderListener != null)
                       ussdViewHolderListener.onUSSDClick(position);
                }
            });
        }
    }

}
