/*
 * Shows money items as images in a grid where one item is selected at a time, and reports the
 * selected item's price through OnSelectMoney. selectItem records the old and new index and calls
 * notifyDataSetChanged, which makes getView rebuild the cells. On that rebuild the new choice
 * plays the grow and fade-in animations, the previous choice plays the reverse, and every other
 * cell is drawn small and dimmed. Index 0 is selected in the constructor, before any listener can
 * be set, so that first selection is not reported.
 */
package com.veldetor.tejaratpayandroidlib.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;

import com.veldetor.tejaratpayandroidlib.R;
import com.veldetor.tejaratpayandroidlib.models.MoneyItem;
import com.veldetor.payboom.ux.widget.MoneyImageView;

import java.util.List;

public class MoneyGridAdapter extends BaseAdapter {

    public Context mContext;
    public List<MoneyItem> list;
    /**
     * Scale animations between 0.8 and 1.1 around the view's centre, lasting 400 ms; setFillAfter
     * keeps each one at its end state.
     */
    public Animation select, unSelect;
    /**
     * Index in list of the current choice, where -1 means none. lastSelectedItem holds the choice
     * before it and is used only to animate that cell back down.
     */
    public int selectedItem = -1;
    public int lastSelectedItem = -1;
    public OnSelectMoney onSelectMoney;
    /**
     * Alpha animations between 0.5 and 1.0 that run alongside the scale animations, also kept at
     * their end state.
     */
    public Animation selectFade;
    public Animation unSelectFade;

    public MoneyGridAdapter(Context context, List<MoneyItem> moneyItems) {
        mContext = context;
        list = moneyItems;
        select = new ScaleAnimation(0.8f, 1.1f, 0.8f, 1.1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        select.setFillAfter(true);
        select.setDuration(400);
        unSelect = new ScaleAnimation(1.1f, 0.8f, 1.1f, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        unSelect.setFillAfter(true);
        unSelect.setDuration(400);

        selectFade = new AlphaAnimation(0.5f, 1.0f);
        selectFade.setFillAfter(true);
        selectFade.setDuration(400);
        unSelectFade = new AlphaAnimation(1.0f, 0.5f);
        unSelectFade.setFillAfter(true);
        unSelectFade.setDuration(400);

        // This selection runs while onSelectMoney is still null, so no callback fires for it.
        if (!list.isEmpty()){
            selectItem(0);
        }
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public MoneyItem getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on each call, and both the image tap and the cell tap lead to
        // selectItem for this position.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(R.layout.tp_component_money_grid_item, parent, false);
        final MoneyImageView moneyImageView = (MoneyImageView) view.findViewById(R.id.tp_component_moneyImageList);
        moneyImageView.setImageDrawable(getItem(position).drawable);
        moneyImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(position);
            }
        });

        // A tap on the cell outside the image is passed on to the image's click handler.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moneyImageView.performClick();
            }
        });
        // The previous choice is checked first. For example, after moving from 2 to 5, cell 2
        // shrinks and dims, cell 5 grows and brightens, and the other cells are set straight to
        // 0.8 scale and 0.5 alpha with no animation.
        if (lastSelectedItem == position) {
            view.startAnimation(unSelect);
            moneyImageView.startAnimation(unSelectFade);
        } else if (selectedItem == position) {
            view.startAnimation(select);
            moneyImageView.startAnimation(selectFade);
        } else {
            moneyImageView.setAlpha(0.5f);
            view.setScaleX(0.8f);
            view.setScaleY(0.8f);
        }

        return view;
    }

    /**
     * Tapping the item that is already selected does nothing. Otherwise the old index is saved,
     * the listener receives the new item's price, and the grid is redrawn.
     */
    private void selectItem(int position) {
        if (selectedItem != position) {
            lastSelectedItem = selectedItem;
            selectedItem = position;
            if (onSelectMoney != null) {
                onSelectMoney.onSelect(getItem(position).price);
            }
            notifyDataSetChanged();
        }
    }


    /**
     * Returns null while no index has been chosen, for example when the list was empty at
     * construction.
     */
    public MoneyItem getSelectedItem() {
        return selectedItem >= 0 ? getItem(selectedItem) : null;
    }

    public void setOnSelectMoney(OnSelectMoney onSelectMoney) {
        this.onSelectMoney = onSelectMoney;
    }

    public interface OnSelectMoney {
        void onSelect(int price);
    }


}
