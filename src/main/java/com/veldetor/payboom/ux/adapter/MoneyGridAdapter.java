/*
 * Shows a grid of money images with at most one item selected. selectedItem and lastSelectedItem
 * track the current and the previous choice. Each change reports the item's price to OnSelectMoney
 * and redraws the grid. getView grows and brightens the new choice and shrinks and dims the
 * previous one, while every other item stays small and faded. The first item is selected in the
 * constructor.
 */
package com.veldetor.payboom.ux.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.BaseAdapter;

import com.veldetor.payboom.R;
import com.veldetor.payboom.models.MoneyItem;
import com.veldetor.payboom.ux.widget.MoneyImageView;

import java.util.List;

public class MoneyGridAdapter extends BaseAdapter {
    public Context mContext;
    public List<MoneyItem> list;
    public OnSelectMoney onSelectMoney;

    /**
     * -1 means nothing is selected; getSelectedItem returns null in that state.
     */
    public int selectedItem = -1 ;
    public int lastSelectedItem = -1 ;

    public Animation select ;
    public Animation selectFade ;
    public Animation unSelect ;
    public Animation unSelectFade ;

    public MoneyGridAdapter(Context context, List<MoneyItem> list) {
        this.mContext = context;
        this.list = list;


        // Scales from 0.8 to 1.1 around the view centre, and setFillAfter keeps the final size
        // after the 400 ms run.
        select = new ScaleAnimation(0.8f,1.1f,0.8f,1.1f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        select.setFillAfter(true);
        select.setDuration(400);

        unSelect = new ScaleAnimation(1.1f,0.8f,1.1f,0.8f,Animation.RELATIVE_TO_SELF,0.5f, Animation.RELATIVE_TO_SELF,0.5f);
        unSelect.setFillAfter(true);
        unSelect.setDuration(400);

        selectFade = new AlphaAnimation(0.5f,1);
        selectFade.setFillAfter(true);
        selectFade.setDuration(400);

        unSelectFade = new AlphaAnimation(1,0.5f);
        unSelectFade.setFillAfter(true);
        unSelectFade.setDuration(400);

        // This runs before any listener can be set, so the first item's price is not reported
        // through OnSelectMoney.
        if(!list.isEmpty()){
            selectItem(0);
        }

    }

    private void selectItem(int position) {
        if(selectedItem != position){
            // Example: with item 0 selected, tapping item 2 gives lastSelectedItem 0 and
            // selectedItem 2, so the redraw shrinks item 0 and grows item 2.
            lastSelectedItem = selectedItem ;
            selectedItem = position;

            if(onSelectMoney != null){
                onSelectMoney.onSelect(getItem(position).price);
            }
            notifyDataSetChanged();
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

    public MoneyItem getSelectedItem(){
        if(selectedItem>=0){
            return getItem(selectedItem);
        }
        return null ;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        LayoutInflater mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Every call inflates a new row and ignores the recycled view, so an old item's scale and
        // animations never carry over to another position.
        view = mInflater.inflate(R.layout.tp_component_money_grid_item, viewGroup, false);
        final MoneyImageView imageView = (MoneyImageView) view.findViewById(R.id.tp_component_moneyImageList);
        imageView.setImageDrawable(getItem(position).drawable);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectItem(position);
            }
        });

        final View finalView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the row outside the image is passed on to the image, so both select the
                // same position.
                imageView.performClick();
            }
        });

        // The previous item is checked before the current one. Every other position gets the
        // faded, shrunk state at once, with no animation.
        if(lastSelectedItem == position){
            finalView.startAnimation(unSelect);
            imageView.startAnimation(unSelectFade);
        }else if(selectedItem == position){
            finalView.startAnimation(select);
            imageView.startAnimation(selectFade);
        }else {
            imageView.setAlpha(0.5f);
            finalView.setScaleX(0.8f);
            finalView.setScaleY(0.8f);
        }

        return view;
    }

    public void setOnSelectMoney(OnSelectMoney onSelectMoney) {
        this.onSelectMoney = onSelectMoney;
    }

    public interface OnSelectMoney {
        void onSelect(int price);
    }
}
