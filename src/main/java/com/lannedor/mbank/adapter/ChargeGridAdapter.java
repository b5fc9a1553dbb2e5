/*
 * Fills a grid with one tile per product in a single ChargeProductResponse, showing each product's
 * price and duration on a background chosen from the operator string. getView binds a tile and
 * stores its views in fields, and the two animation helpers then act on those stored views, so
 * they only make sense right after a bind. Tile clicks go back to the ChargeItemListener as a
 * position, and the public isAmazing flag decides whether category "1" tiles slide their duration
 * in or out.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.network.response.ChargeProductResponse;
import com.lannedor.mbank.util.OperatorUtil;
import com.lannedor.mbank.view.CustomTextView;

import java.text.DecimalFormat;

public class ChargeGridAdapter extends BaseAdapter {

    /**
     * Callback given the adapter position of a tile whose root layout was clicked.
     */
    public interface ChargeItemListener {
        void OnChargeClick(int position);
    }

    /**
     * Read on every getView call for category "1" products, so a change only shows once rows are
     * rebound, for example after notifyDataSetChanged.
     */
    public boolean isAmazing = false;
    private float changedPosX = 0;
    private Context mContext;
    private ChargeProductResponse chargeProduct;
    /**
     * These three fields hold the views of the most recently bound tile and are overwritten on
     * every getView call.
     */
    private CustomTextView chargeAmountTextView;
    private CustomTextView chargeRemainDaysTextView;
    private RelativeLayout chargeItem;
    private String operator;
    private final ChargeItemListener chargeItemListener;

    public ChargeGridAdapter(Context context, ChargeProductResponse chargeProductResponse, String chargeOperator, ChargeItemListener listener) {
        mContext = context;
        chargeProduct = chargeProductResponse;
        this.chargeItemListener = listener;
        this.operator = chargeOperator;
    }

    @Override
    public int getCount() {
        return chargeProduct.getProducts().size();
    }

    @Override
    public Object getItem(int position) {
        return chargeProduct.getProducts().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every product reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, android.view.ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View grid;
        DecimalFormat df = new DecimalFormat("#,###");

        // A recycled tile is reused as is; otherwise the layout is inflated with no parent.
        if (convertView == null) {

            grid = new View(mContext);
            grid = inflater.inflate(R.layout.charge_grid_item, null);
        } else {
            grid = convertView;
        }

        chargeAmountTextView = (CustomTextView) grid.findViewById(R.id.tv_charge_amount);
        chargeRemainDaysTextView = (CustomTextView) grid.findViewById(R.id.tv_charge_remain_days);
        chargeItem = (RelativeLayout) grid.findViewById(R.id.charge_item_root);

        chargeItem.setBackgroundResource(OperatorUtil.getOperatorColor(operator));

        // intValue() truncates the final price, then integer division by 10 drops the last digit
        // before grouping: 123459 becomes 12345 and is shown as "12,345" followed by the fixed
        // label.
        chargeAmountTextView.setText(df.format(chargeProduct.getProducts().get(position).getFinalPrice().intValue() / 10) + " تومان");
        // A null duration is shown as a zero count instead of the text "null".
        if (chargeProduct.getProducts().get(position).getDuration() != null)
            chargeRemainDaysTextView.setText(chargeProduct.getProducts().get(position).getDuration() + "روز");
        else
            chargeRemainDaysTextView.setText("0 روز");

        // A new listener is set on each bind so a recycled tile reports the position it now shows,
        // not the one it was created for.
        chargeItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chargeItemListener.OnChargeClick(position);
            }
        });

        // Category "1" tiles show or hide the duration by isAmazing, with animation; category "2"
        // tiles always hide it; other categories leave its visibility as the layout or an earlier
        // binding set it.
        if (chargeProduct.getProducts().get(position).getCategoryId().equals("1")) {
            if (isAmazing)
                enableAmazingAnim(grid);
            else
                disableAmazingAnim(grid);
        } else if (chargeProduct.getProducts().get(position).getCategoryId().equals("2")) {
            chargeRemainDaysTextView.setVisibility(View.GONE);
        }

        return grid;
    }

    /**
     * Slides the duration text in from the left over 400 ms and makes it visible; it acts on the
     * chargeRemainDaysTextView field, not on the grid argument, so it must run right after getView
     * has set that field.
     */
    private void enableAmazingAnim(View grid) {
        Animation fadeIn = AnimationUtils.makeInAnimation(mContext, true);
        fadeIn.setDuration(400);
        chargeRemainDaysTextView.startAnimation(fadeIn);
        chargeRemainDaysTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Counterpart of enableAmazingAnim: slides the duration text out towards the left over 400 ms
     * and hides it, again through the field rather than the argument.
     */
    private void disableAmazingAnim(View grid) {
        Animation fadeOut = AnimationUtils.makeOutAnimation(mContext, false);
        fadeOut.setDuration(400);
        chargeRemainDaysTextView.startAnimation(fadeOut);
        chargeRemainDaysTextView.setVisibility(View.GONE);
    }

    public void nothing() {
    }
}
