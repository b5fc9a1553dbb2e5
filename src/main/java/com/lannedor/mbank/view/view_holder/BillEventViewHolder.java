/*
 * List row holder with no widgets and no binding; the row shows its inflated layout unchanged for
 * every model.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

public class BillEventViewHolder extends CustomRecycleViewHolder{
    public BillEventViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void registerWidgets(View rootView) {

    }

    @Override
    public void bind(Object model, int position) {

    }
}
