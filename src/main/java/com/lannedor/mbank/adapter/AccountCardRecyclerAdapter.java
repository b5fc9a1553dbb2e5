/*
 * Shows account cards in a RecyclerView, choosing a holder layout per item: entries with no PAN
 * get an account holder and those with one get a card holder. getItemViewType decides the type and
 * onCreateViewHolder builds the matching holder. onBindViewHolder then passes the item and its
 * position to the holder's bind method.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.view.view_holder.AccountViewHolder;
import com.lannedor.mbank.view.view_holder.CardViewHolder;
import com.lannedor.mbank.view.view_holder.CustomRecycleViewHolder;

import java.util.ArrayList;

public class AccountCardRecyclerAdapter extends RecyclerView.Adapter<CustomRecycleViewHolder> {

    private LayoutInflater layoutInflater;
    private Context context;
    private ArrayList<AccountCard> accountCards;

    public AccountCardRecyclerAdapter(Context context) {
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        accountCards = new ArrayList<>();
    }

    /**
     * Only replaces the list reference. Nothing here notifies the RecyclerView, so the caller must
     * trigger the refresh.
     */
    public void setAccountCards(ArrayList<AccountCard> accountCards) {
        this.accountCards = accountCards;
    }

    @Override
    public CustomRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 0 ? new AccountViewHolder(context, layoutInflater.inflate(R.layout.account_view_holder,null,false)) : new CardViewHolder(context, layoutInflater.inflate(R.layout.card_view_holder,null,false));
    }

    @Override
    public void onBindViewHolder(CustomRecycleViewHolder holder, int position) {
        holder.bind(accountCards.get(position), position);
    }

    @Override
    public int getItemViewType(int position) {
        // A null or empty PAN yields type 0, which onCreateViewHolder maps to the account holder;
        // any other PAN gives 1, the card holder.
        return (accountCards.get(position).getPan() == null || accountCards.get(position).getPan().isEmpty()) ? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return accountCards.size();
    }
}
