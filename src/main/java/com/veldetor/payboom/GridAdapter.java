package com.veldetor.payboom;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.veldetor.payboom.models.Promotion;

import java.util.List;

/**
 * The promotion grid: one image per promotion. The item id is the promotion id, which
 * PBHomeFragment and TPHomeFragment look the clicked promotion up by.
 */
public class GridAdapter extends BaseAdapter {
    private Activity activity;
    private List<Promotion> promotionList;
    private Typeface typeface;

    public GridAdapter(Activity activity, List<Promotion> promotionList, Typeface typeface) {
        this.activity = activity;
        this.promotionList = promotionList;
        this.typeface = typeface;
    }

    public List<Promotion> getPromotionList() {
        return promotionList;
    }

    @Override
    public int getCount() {
        return promotionList.size();
    }

    @Override
    public Promotion getItem(int position) {
        return promotionList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return promotionList.get(position).id;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageView imageView;
        if (view instanceof ImageView) {
            imageView = (ImageView) view;
        } else {
            imageView = new ImageView(activity);
            imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setAdjustViewBounds(true);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
        Promotion promotion = getItem(position);
        imageView.setContentDescription(promotion.getTitle());
        PBHomeFragment.showImage(activity, imageView, promotion.imageUrl, null, null);
        return imageView;
    }
}
