package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

/**
 * Base row holder: binds its views and listeners once, when created, and shows a model in bind.
 */
public abstract class CustomRecycleViewHolder extends RecyclerView.ViewHolder {

    protected Context context;

    public CustomRecycleViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        registerWidgets(itemView);
        setListener();
    }

    public abstract void registerWidgets(View view);

    public abstract void bind(Object model, int position);

    public void setListener() {
    }

    protected String getString(int resId) {
        return context.getString(resId);
    }

    protected int getColor(int resId) {
        return context.getResources().getColor(resId);
    }
}
