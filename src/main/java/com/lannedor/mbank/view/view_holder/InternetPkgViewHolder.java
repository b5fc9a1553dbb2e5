/*
 * Renders rows of an internet package list that mixes headers and products. bind reads the
 * AllInternetProduct's type. Type 1 shows a header with the type name. Any other type shows the
 * product's name and price and installs a card click handler that reports the row position to the
 * listener.
 */
package com.lannedor.mbank.view.view_holder;

import androidx.cardview.widget.CardView;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.InternetPkgRecyclerAdapter;
import com.lannedor.mbank.common.AllInternetProduct;
import com.lannedor.mbank.interfaces.InternetPkgViewHolderListener;
import com.lannedor.mbank.view.CustomTextView;

import java.text.DecimalFormat;

public class InternetPkgViewHolder extends CustomRecycleViewHolder {

    private CustomTextView headerTextView;
    private CustomTextView finalPriceTextView;
    private CustomTextView internetPackageNameTextView;
    private CustomTextView pkgDescription ;
    private CustomTextView priceTextView;
    private CardView internetPkgCardView;
    private InternetPkgViewHolderListener internetPkgViewHolderListener;
    private int position;

    public InternetPkgViewHolder(InternetPkgRecyclerAdapter rvAdapter, View view, InternetPkgViewHolderListener listener) {
        super(rvAdapter.getContext(), view);
        this.internetPkgViewHolderListener = listener;
    }

    @Override
    public void registerWidgets(View view) {
        headerTextView = (CustomTextView) itemView.findViewById(R.id.tv_internet_header);
        finalPriceTextView = (CustomTextView) itemView.findViewById(R.id.tv_final_price);
        internetPackageNameTextView = (CustomTextView) itemView.findViewById(R.id.tv_internet_package_name);
        pkgDescription = (CustomTextView) itemView.findViewById(R.id.tv_package_description);
        internetPkgCardView = (CardView) itemView.findViewById(R.id.internet_pkg_holder_card_view);


    }

    @Override
    public void bind(Object dataModel, final int position) {
        this.position = position;
        DecimalFormat df = new DecimalFormat("#,###");
        // Cast without a type check, so only AllInternetProduct models may reach this holder.
        final AllInternetProduct model = (AllInternetProduct) dataModel;
        if (model.getType() == 1) {
            headerTextView.setText(model.getTypeName());
            // Header rows get no click listener and are marked non-clickable.
            headerTextView.setClickable(false);
        } else {
            // The final price is divided by 10 with integer division, then grouped by thousands
            // and given a fixed suffix: 125005 becomes 12500 and shows "12,500" followed by the
            // suffix.
            finalPriceTextView.setText(df.format(model.getProduct().getFinalPrice().intValue()/10)+ " تومان");
            internetPackageNameTextView.setText(model.getProduct().getName());
            // Set on each bind with that bind's final position, so taps report the row currently
            // shown.
            internetPkgCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    internetPkgViewHolderListener.OnPackageItemClick(position);

                }
            });
        }
    }

    @Override
    public void setListener() {
        super.setListener();
    }

}
