/*
 * Renders one quick-charge row from a TopChargeItem: contact image, optional name, phone number
 * and charge detail, on a background that marks the item type. All the work happens in bind, which
 * also installs the click handler that logs the row position and forwards it to the listener.
 * setListener adds nothing beyond the base behavior.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.FastChargeRecyclerAdapter;
import com.lannedor.mbank.common.AppLog;
import unnamed.TopChargeItem;
import com.lannedor.mbank.interfaces.FastChargeViewHolderListener;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

public class FastChargeViewHolder extends CustomRecycleViewHolder {

    private static final String TAG = "listeners";
    private final FastChargeViewHolderListener fastChargeViewHolderListener;
    private CustomTextView nameTextView, simNumberTextView, chargeDetailTextView;
    private CircularImageView contactImageView;
    private RelativeLayout fastChargeRootItem;
    private int position;
    /**
     * The same context that is passed to super, used here to load background drawables.
     */
    private Context mContext;

    public FastChargeViewHolder(FastChargeRecyclerAdapter rvAdapter, View view, FastChargeViewHolderListener listener) {
        super(rvAdapter.getContext(), view);
        mContext = rvAdapter.getContext();
        this.fastChargeViewHolderListener = listener;
    }

    @Override
    public void registerWidgets(View view) {
        fastChargeRootItem = (RelativeLayout) itemView.findViewById(R.id.fast_charge_item);
        contactImageView = (CircularImageView) itemView.findViewById(R.id.imv_contact_image);
        nameTextView = (CustomTextView) itemView.findViewById(R.id.tv_name);
        simNumberTextView = (CustomTextView) itemView.findViewById(R.id.tv_sim_number);
        chargeDetailTextView = (CustomTextView) itemView.findViewById(R.id.tv_charge_detail);
    }

    @Override
    public void bind(Object dataModel, final int position) {
        this.position = position;
        // Cast without a type check, so the adapter must pass only TopChargeItem models.
        final TopChargeItem model = (TopChargeItem) dataModel;
        // Type 1 gets the SIM card shape; every other type value gets the internet package shape.
        if(model.getType() == 1){
            fastChargeRootItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.sim_card_shape));
        }else{
            fastChargeRootItem.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.internet_pkg_shape));
        }
        contactImageView.setImageURI(model.getImageUri());
        // Visibility is set in both branches because a recycled row may have hidden the name for a
        // previous item.
        if (model.getName() != null) {
            nameTextView.setVisibility(View.VISIBLE);
            nameTextView.setText(model.getName());
        } else {
            nameTextView.setVisibility(View.GONE);
        }
        simNumberTextView.setText(model.getPhoneNumber());
        chargeDetailTextView.setText(model.getChargeDetail());
        // Replaced on every bind and captures that bind's final position, so a tap reports the
        // current row.
        fastChargeRootItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.logD(TAG, "fast_charge_card_clicked on position " + position);
                fastChargeViewHolderListener.onFastChargeItemClick(position);
            }
        });
    }

    @Override
    public void setListener() {
        super.setListener();
    }

}
