/*
 * Binds an AccountCard into a list row showing its title, deposit number and last balance.
 */
package com.lannedor.mbank.view.view_holder;

import android.content.Context;
import android.view.View;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.view.CustomTextView;

public class AccountViewHolder extends CustomRecycleViewHolder {

    private CustomTextView depositNameTextView;
    private CustomTextView depositNumberTextView;
    private CustomTextView depositBalanceTextView;

    public AccountViewHolder(Context context, View itemView) {
        super(context, itemView);
    }

    @Override
    public void registerWidgets(View rootView) {
        // Views are looked up on itemView, the holder's own root, rather than on the rootView
        // argument.
        depositNameTextView = (CustomTextView) itemView.findViewById(R.id.deposit_owner_text_view);
        depositNumberTextView = (CustomTextView) itemView.findViewById(R.id.deposit_number_text_view);
        depositBalanceTextView = (CustomTextView) itemView.findViewById(R.id.deposit_balance_text_view);
    }

    @Override
    public void bind(Object model, int position) {
        // Any other model type is ignored, so a recycled row keeps whatever text it last showed.
        if (model instanceof AccountCard) {
            AccountCard accountCard = (AccountCard) model;
            depositNameTextView.setText(accountCard.getTitle());
            depositNumberTextView.setText(accountCard.getDepositNumber());
            // Concatenating with an empty string turns the balance into its plain string form,
            // with no amount formatting.
            depositBalanceTextView.setText(accountCard.getLastBalance() + "");
        }
    }
}
