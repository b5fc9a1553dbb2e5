/*
 * Keeps the list of account cards chosen in a chart filter and sends the whole list to a listener
 * each time the user toggles a card. setRecyclerView supplies the listener. setupRv gives the
 * adapter the card items, a toggle handler and the same selectedCards list, so the adapter and
 * this view share one selection.
 */
package com.lannedor.mbank.fragment.chart;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.widget.LinearLayout;

import com.lannedor.mbank.databaseModel.AccountCard;

import java.util.ArrayList;

import unnamed.ChartFilterAdapter;
import unnamed.ChartFilterItem;
import unnamed.ChartFilterListener;

public class ChartFilterDrawerView extends LinearLayout {
    private Context context;
    private RecyclerView recyclerView;
    /**
     * Shared by reference with the adapter in setupRv and with the listener; toggleCard changes it
     * in place.
     */
    private ArrayList<AccountCard> selectedCards = new ArrayList<>();
    private ChartFilterAdapter filterAdapter;
    private ArrayList<ChartFilterItem> cardItems = new ArrayList<>();
    private ChartFilterListener filterCallback;

    public ChartFilterDrawerView(Context context) {
        super(context);
        this.context = context;
    }

    public void setRecyclerView(RecyclerView recyclerView, ChartFilterListener callback) {
        this.recyclerView = recyclerView;
        this.filterCallback = callback;
    }

    public void setupRv() {
        filterAdapter.setItems(cardItems, (card, isSelected) -> {
            toggleCard(card, isSelected);
        }, selectedCards);
    }

    /**
     * Flips the card's membership, found by reference identity (==) rather than equals; the
     * isSelected flag is not consulted. For example, tapping card A twice adds it and then removes
     * it, and the updated list is reported after each tap.
     */
    private void toggleCard(AccountCard card, boolean isSelected) {
        boolean isExist = false;
        for (AccountCard c : selectedCards) {
            if (card == c) {
                isExist =true;
                break;
            }
        }
        if (isExist) {
            selectedCards.remove(card);
        } else {
            selectedCards.add(card);
        }
        // filterCallback is only set by setRecyclerView, so that must run before any toggle.
        filterCallback.onFilterChanged(selectedCards);
    }
}
