/*
 * Plain RecyclerView holder for a transfer destination contact row. It exposes the row's card,
 * menu dots, avatar, name and card number views as public fields for an adapter to fill.
 */
package com.lannedor.mbank.view.view_holder;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

public class ContactChooserViewHolder extends RecyclerView.ViewHolder {

    public CardView root;
    public ImageView dots;
    public CircularImageView profileImage;
    public CustomTextView name;
    public CustomTextView cardNumber;

    public ContactChooserViewHolder(View itemView) {
        // Every view is looked up once per holder here, and each cast throws ClassCastException if
        // the layout declares a different view type for that id.
        super(itemView);
        root = (CardView) itemView.findViewById(R.id.transfer_destination_view_holder_layout);
        dots = (ImageView) itemView.findViewById(R.id.fragmentTransferMoneyDestinationCircularMore);
        profileImage = (CircularImageView) itemView.findViewById(R.id.fragmentTransferMoneyDestinationCircularImageView);
        name = (CustomTextView) itemView.findViewById(R.id.fragmentTransferMoneyDestinationCircularName);
        cardNumber = (CustomTextView) itemView.findViewById(R.id.fragmentTransferMoneyDestinationCircularCardNumber);
    }
}
