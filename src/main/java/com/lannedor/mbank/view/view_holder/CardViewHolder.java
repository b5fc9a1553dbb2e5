/*
 * Binds an AccountCard into a card row showing its title, PAN and expiry date as the model returns
 * them.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.view.CustomTextView;

public class CardViewHolder extends CustomRecycleViewHolder {

    private CustomTextView cardNameTextView;
    private CustomTextView cardNumberTextView;
    private CustomTextView cardExpireDateTextView;

    public CardViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void registerWidgets(View rootView) {
        // Lookups use itemView, not the rootView argument, and the casts require these ids to be
        // CustomTextView views in the layout.
        cardNameTextView = (CustomTextView) itemView.findViewById(R.id.card_owner_text_view);
        cardNumberTextView = (CustomTextView) itemView.findViewById(R.id.card_number_text_view);
        cardExpireDateTextView = (CustomTextView) itemView.findViewById(R.id.card_expire_date_text_view);
    }

    @Override
    public void bind(Object model, int position) {
        // Models that are not an AccountCard leave the row untouched, so a recycled row keeps its
        // previous values.
        if (model instanceof AccountCard) {
            AccountCard accountCard = (AccountCard) model;
            cardNameTextView.setText(accountCard.getTitle());
            // The PAN is shown exactly as stored, with no formatting in this holder.
            cardNumberTextView.setText(accountCard.getPan());
            cardExpireDateTextView.setText(accountCard.getExpireDate());
        }
    }
}
