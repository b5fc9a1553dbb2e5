/*
 * Drives a selectable destination row. The constructor looks up the row's image, name, card
 * number, menu and card views and makes the whole row its own click handler. A click flips the
 * checked flag the adapter keeps for this position, tells the adapter's callback which position
 * was picked, and asks the adapter to redraw. bindModel then applies the adapter's checked state
 * through setChecked.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.graphics.Color;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.ChoiceCapableAdapter;
import com.lannedor.mbank.adapter.IconicAdapter;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

public class RowController extends RecyclerView.ViewHolder implements View.OnClickListener {
    /**
     * Holds the checked state, which this holder only reads and flips. It must also be an
     * IconicAdapter, because onClick casts it to one.
     */
    private ChoiceCapableAdapter adapter;
    private View row;
    private Context context;


    public CircularImageView imageView;
    public CustomTextView name;
    public CustomTextView cardNumber;
    public ImageView more;
    public CardView layout;
    public int position;

    public RowController(Context context, ChoiceCapableAdapter adapter, View row) {
        super(row);
        this.context = context;
        this.row = row;
        this.adapter = adapter;

        imageView = (CircularImageView ) row.findViewById(R.id.fragmentTransferMoneyDestinationCircularImageView);
        name = (CustomTextView) row.findViewById(R.id.fragmentTransferMoneyDestinationCircularName);
        cardNumber = (CustomTextView) row.findViewById(R.id.fragmentTransferMoneyDestinationCircularCardNumber);
        more = (ImageView) row.findViewById(R.id.fragmentTransferMoneyDestinationCircularMore);
        layout = (CardView) row.findViewById(R.id.transfer_destination_view_holder_layout);
        row.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // getAdapterPosition is read at click time, so the toggle uses the row's current place in
        // the adapter.
        boolean isCheckedNow = adapter.isChecked(getAdapterPosition());
        adapter.onChecked(getAdapterPosition(), !isCheckedNow);
        ((IconicAdapter)adapter).getCallBack().onItemSelected(getAdapterPosition());
        // Refreshes every row, not just this one, so all rows are redrawn from the adapter's
        // current checked states.
        adapter.notifyDataSetChanged();
    }

    public void bindModel() {
        setChecked(adapter.isChecked(getAdapterPosition()));
    }

    public ChoiceCapableAdapter getAdapter() {
        return adapter;
    }

    /**
     * The row view must be a CardView, since it is cast to one here. Checked rows get the primary
     * color with white text, and unchecked rows get white with the platform's light-theme primary
     * text color.
     */
    public void setChecked(boolean isChecked) {
        if (isChecked) {
            ((CardView) row).setCardBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
            name.setTextColor(context.getResources().getColor(R.color.white));
            cardNumber.setTextColor(Color.WHITE);
        }else {
            ((CardView) row).setCardBackgroundColor(Color.WHITE);
            name.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
            cardNumber.setTextColor(context.getResources().getColor(android.R.color.primary_text_light));
        }
    }
}
