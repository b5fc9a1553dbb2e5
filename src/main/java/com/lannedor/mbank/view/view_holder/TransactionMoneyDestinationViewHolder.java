/*
 * Looks up the destination row's image, name, card number, menu and card views into public fields.
 * bind ignores its arguments, so any filling of these views has to be done by code that holds a
 * reference to this holder.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import androidx.cardview.widget.CardView;
import android.view.View;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

public class TransactionMoneyDestinationViewHolder extends CustomRecycleViewHolder {

    public CircularImageView imageView;
    public CustomTextView name;
    public CustomTextView cardNumber;
    public ImageView more;
    public CardView layout;
    /**
     * Static, so one value is shared by every instance of this class rather than kept per row.
     */
    public static int selectedPosition;
    public int position;

    public TransactionMoneyDestinationViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void registerWidgets(View view) {
        imageView = (CircularImageView ) view.findViewById(R.id.fragmentTransferMoneyDestinationCircularImageView);
        name = (CustomTextView) view.findViewById(R.id.fragmentTransferMoneyDestinationCircularName);
        cardNumber = (CustomTextView) view.findViewById(R.id.fragmentTransferMoneyDestinationCircularCardNumber);
        more = (ImageView) view.findViewById(R.id.fragmentTransferMoneyDestinationCircularMore);
        layout = (CardView) view.findViewById(R.id.transfer_destination_view_holder_layout);
    }

    @Override
    public void bind(Object model, int position) {

    }
}
