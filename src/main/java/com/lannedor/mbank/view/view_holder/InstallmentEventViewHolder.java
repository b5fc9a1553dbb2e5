/*
 * Holds an installment event row without finding any widgets; bind ignores its model and position,
 * so the row shows its layout unchanged.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

public class InstallmentEventViewHolder extends CustomRecycleViewHolder {
    public InstallmentEventViewHolder(Context context, View view) {
        super(context, view);
    }

    @Override
    public void registerWidgets(View view) {

    }

    @Override
    public void bind(Object dataModel, int position) {

    }

}
