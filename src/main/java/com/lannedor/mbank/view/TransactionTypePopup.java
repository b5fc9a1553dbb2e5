/*
 * Shows a drop-down grid of transaction types under an anchor view and keeps the checked types in
 * a static map that every instance shares. The constructor fills that map when needed, inflates
 * the popup and binds a TransactionGridAdapter that receives the popup itself. transactionSelected
 * forwards a change to the two optional listeners, while getTypeSelections and getSelectionQuery
 * expose the current filter. The static validate flag decides whether the next construction keeps
 * the existing selections or rebuilds the defaults.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.lannedor.mbank.MBankApplication;
import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.TransactionGridAdapter;
import com.lannedor.mbank.enums.TransactionStatus;
import com.lannedor.mbank.interfaces.TransactionPopupListener;

import unnamed.FilterChangeListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TransactionTypePopup extends PopupWindow {
    private Context context;
    private GridView transactionGridView;
    private TransactionGridAdapter transactionGridAdapter;
    private View rootView;
    private CustomTextView selectAll;
    private View mainView;
    /**
     * Static, so selections persist across popup instances; being a LinkedHashMap, it keeps the
     * order in which the ids were put.
     */
    private static LinkedHashMap<Integer, Boolean> transactionSelectionHashMap;
    /**
     * Set to true once the map is built; setting it to false makes the next constructor rebuild
     * the defaults.
     */
    private static boolean validate = false;
    private TransactionPopupListener transactionPopupListener;
    private FilterChangeListener filterChangeListener;

    public TransactionTypePopup(final Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;

        initHashMap();
        LayoutInflater layoutInflater
                = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainView = layoutInflater.inflate(R.layout.transaction_popup_view, null, false);
        transactionGridView = (GridView) mainView.findViewById(R.id.transaction_grid_view);
        selectAll = (CustomTextView) mainView.findViewById(R.id.transaction_popup_view_select_all_button);
        transactionGridAdapter = new TransactionGridAdapter(this);
        transactionGridView.setAdapter(transactionGridAdapter);
        setContentView(mainView);

        setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setAnimationStyle(R.style.Animation);

        // The select-all control exists in the layout but is hidden.
        selectAll.setVisibility(View.GONE);

    }

    public static boolean isValidate() {
        return validate;
    }

    /**
     * Passing false resets the selections only when the next popup is constructed, not in an
     * instance that already exists.
     */
    public static void setValidate(boolean validate) {
        TransactionTypePopup.validate = validate;
    }

    public String getSelectionQuery() {
        return transactionGridAdapter.getTransactionSelectQuery();
    }

    public void show() {

        // The adapter is rebuilt on every show, replacing the one made in the constructor, so
        // getSelectionQuery reads the adapter from the latest show.
        transactionGridView = (GridView) mainView.findViewById(R.id.transaction_grid_view);
        transactionGridAdapter = new TransactionGridAdapter(this);
        transactionGridView.setAdapter(transactionGridAdapter);
        showAsDropDown(rootView, 0, 0);
    }

    @Override
    public void dismiss() {
        super.dismiss();

    }

    public void setSize(int width, int height) {
        setWidth(width);
        setHeight(height);
    }

    /**
     * Both listeners are optional, and each is called if set, the popup listener first.
     */
    public void transactionSelected() {
        if (transactionPopupListener != null) {
            transactionPopupListener.onTransactionSelected();
        }
        if (filterChangeListener != null) {
            filterChangeListener.onFilterChanged();
        }
    }

    public void setFilterChangeListener(FilterChangeListener filterChangeListener) {
        this.filterChangeListener = filterChangeListener;
    }

    /**
     * The type ids checked in the popup, in the map's order.
     */
    public List<Integer> getTypeSelections() {
        List<Integer> types = new ArrayList<>();
        // Iterates in insertion order, so with all defaults kept the result starts 1, 12, 2, 3
        // rather than in sorted order.
        for (Map.Entry<Integer, Boolean> entry : transactionSelectionHashMap.entrySet()) {
            if (entry.getValue()) {
                types.add(entry.getKey());
            }
        }
        return types;
    }

    /**
     * The popup offers no status choice, so every status is selected.
     */
    public List<TransactionStatus> getStatusSelections() {
        return Arrays.asList(TransactionStatus.values());
    }

    public Context getContext() {
        return context;
    }

    public void setTransactionPopupListener(TransactionPopupListener transactionPopupListener) {
        this.transactionPopupListener = transactionPopupListener;
    }

    private void initHashMap() {
        // Rebuilds only on first use or after validate was cleared; otherwise the previous
        // selections are kept.
        if (transactionSelectionHashMap == null || !validate) {
            // transaction type ids, all selected by default
            transactionSelectionHashMap = new LinkedHashMap<Integer, Boolean>();
            transactionSelectionHashMap.put(1, true);
            transactionSelectionHashMap.put(12, true);
            transactionSelectionHashMap.put(2, true);
            transactionSelectionHashMap.put(3, true);
            transactionSelectionHashMap.put(4, true);
            transactionSelectionHashMap.put(5, true);
            transactionSelectionHashMap.put(6, true);
            transactionSelectionHashMap.put(8, true);
            transactionSelectionHashMap.put(7, true);
            transactionSelectionHashMap.put(10, true);
            transactionSelectionHashMap.put(9, true);
            transactionSelectionHashMap.put(11, true);

            // Ids listed in the not_supported_transaction array are removed from the map, so
            // getTypeSelections never returns them; listed ids that are not in the map are simply
            // ignored by remove.
            int[] notSupportedTransactions = MBankApplication.appContext.getResources().getIntArray(R.array.not_supported_transaction);
            for (int i = 0; i < notSupportedTransactions.length; i++) {
                transactionSelectionHashMap.remove(notSupportedTransactions[i]);
            }
            validate = true;
        }

    }

    public LinkedHashMap<Integer, Boolean> getTransactionSelectionHashMap() {
        // Returns the shared static map itself, so changes made through it affect every popup and
        // later getTypeSelections calls.
        return transactionSelectionHashMap;
    }
}
