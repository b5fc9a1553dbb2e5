/*
 * Renders one contact card in a list, showing a People record's name, accounts text and avatar,
 * and reports card taps to the adapter that created the holder. registerWidgets finds the card,
 * its text views and the avatar, and caches the card's original background. bind fills the views
 * and records the row position. setListener installs one click handler that tints the card and
 * forwards the stored position, and both bind and setListener rely on the fields registerWidgets
 * sets.
 */
package com.lannedor.mbank.view.view_holder;

import androidx.cardview.widget.CardView;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.ContactRecyclerAdapter;
import com.lannedor.mbank.adapter.SelectContactRecyclerAdapter;
import com.lannedor.mbank.databaseModel.People;
import com.lannedor.mbank.interfaces.ContactViewHolderListener;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;
import com.squareup.picasso.Picasso;

public class ContactViewHolder extends CustomRecycleViewHolder {

    private ContactViewHolderListener contactViewHolderListener;
    private CustomTextView contactNameTextView;
    private CustomTextView accountTextView;
    private CardView cardView;
    /**
     * The card's original background, captured before any click, so bind can undo the accent tint
     * that a click applies.
     */
    private Drawable cardBackground;
    private CircularImageView avatarImageView;
    /**
     * Last bound adapter position; the click handler reads it at tap time, so one listener serves
     * every rebind.
     */
    private int position = 0;

    public ContactViewHolder(ContactRecyclerAdapter rvAdapter, View view) {
        super(rvAdapter.getContext(), view);
        // Either adapter type is stored as the listener, so both adapters must implement
        // ContactViewHolderListener.
        contactViewHolderListener = rvAdapter;
    }

    public ContactViewHolder(SelectContactRecyclerAdapter rvAdapter, View view) {
        super(rvAdapter.getContext(), view);
        contactViewHolderListener = rvAdapter;
    }


    @Override
    public void registerWidgets(View view) {
        cardView = (CardView) itemView.findViewById(R.id.contact_card_view);
        cardBackground = cardView.getBackground();
        avatarImageView = (CircularImageView) itemView.findViewById(R.id.contact_avatar_image_view);
        contactNameTextView = (CustomTextView) itemView.findViewById(R.id.contact_name_text_view);
        accountTextView = (CustomTextView) itemView.findViewById(R.id.account_text_view);
    }

    @Override
    public void bind(Object dataModel, int position) {
        if (dataModel instanceof People) {
            People model = (People) dataModel;
            this.position = position;
            // Restores the cached background, because a recycled card may still carry the accent
            // color from an earlier click.
            cardView.setBackgroundDrawable(cardBackground);
            contactNameTextView.setText(model.getName());
            accountTextView.setText(model.getAccounts());
            // Picasso shows the default avatar while loading and when the image fails, and fit()
            // scales the image to the view's size.
            Picasso.with(context)
                    .load(model.getImage())
                    .placeholder(context.getResources().getDrawable(R.drawable.avatar_default))
                    .error(context.getResources().getDrawable(R.drawable.avatar_default))
                    .fit()
                    .into(avatarImageView);
        }
    }

    @Override
    public void setListener() {
        super.setListener();
        cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cardView.setBackgroundColor(context.getResources().getColor(R.color.colorAccent));
                if (contactViewHolderListener != null)
                    contactViewHolderListener.onCardClick(position);
            }
        });
    }

}
