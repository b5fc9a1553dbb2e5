package com.lannedor.mbank.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that can hold a view shown in place of an empty list. The screens set the empty
 * view once and then switch its visibility themselves.
 */
public class CustomRecycleView extends RecyclerView
{
    private View emptyView;

    public CustomRecycleView(Context context)
    {
        super(context);
    }

    public CustomRecycleView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public void setEmptyView(View emptyView)
    {
        this.emptyView = emptyView;
    }

    /**
     * Does nothing until an empty view has been set.
     */
    public void setEmptyViewVisibility(int visibility)
    {
        if (emptyView != null)
            emptyView.setVisibility(visibility);
    }

    public boolean isEmptyViewVisible()
    {
        return emptyView != null && emptyView.getVisibility() == View.VISIBLE;
    }
}
