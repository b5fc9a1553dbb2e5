/*
 * Registers no widgets and ignores the bound model and position, so the item view stays exactly as
 * it was inflated.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

public class PaymentEventViewHolder extends CustomRecycleViewHolder {

    public PaymentEventViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void registerWidgets(View view) {

    }

    @Override
    public void bind(Object model, int position) {

    }

}
