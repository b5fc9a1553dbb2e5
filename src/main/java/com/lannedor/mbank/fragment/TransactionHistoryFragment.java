/*
 * Shows stored transactions from AppDataSource in a RecyclerView, filtered by a search text and by
 * a type selection from TransactionTypePopup, and opens ReceiptFragment for a tapped row.
 * onViewCreated sets up the RecyclerView and creates the adapter; each onResume reloads all
 * transactions, applies any search text passed in the arguments and runs the search. Every refresh
 * fills transactionHistories and hands that list to the adapter through onDataEmpty, and row
 * clicks index the same list, so list and adapter must stay in step. The popup is dismissed on
 * pause, drawer open and back press.
 */
package com.lannedor.mbank.fragment;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.AppDataSource;
import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.TransactionHistoryRecyclerAdapter;
import com.lannedor.mbank.common.Config;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.databaseModel.TransactionHistory;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.interfaces.TransactionHistoryViewHolderListener;
import com.lannedor.mbank.interfaces.TransactionPopupListener;
import com.lannedor.mbank.util.SnackUtil;
import com.lannedor.mbank.view.CustomEditText;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.TimeLineView;
import com.lannedor.mbank.view.TransactionTypePopup;
import com.lannedor.mbank.view.TransactionView;

import java.util.ArrayList;
import java.util.List;

public class TransactionHistoryFragment extends AppPageFragment {
    /**
     * Argument key for a search text that onResume writes into the search field, which itself
     * starts a search through the text watcher.
     */
    public static final String EXTRA_SEARCH_QUERY = "extra_search_query";


    private boolean fetchTransactionMode;
    private ArrayList<TransactionHistory> transactionHistories = new ArrayList<>();

    private CustomRecycleView recycleView;

    private RecyclerView.LayoutManager layoutManager;

    private TransactionHistoryRecyclerAdapter transactionHistoryRecyclerAdapter;

    private String transactionToken = "";


    private TimeLineView timeLineView;
    private TransactionHistoryViewHolderListener viewHolderListener;

    private CustomEditText transactionSearchEditText;
    private TransactionTypePopup transactionTypePopup;
    private String extraSearchQuery = "";

    private ImageView filterImageView;
    private CustomTextView filterTextView;
    private CustomTextView emptyView;
    private CardView searchCardView;

    @Override
    public void setArguments(Bundle args) {
        super.setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_transaction_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onDataLoaded();
    }

    @Override
    protected void readArguments() {
        super.readArguments();
        if (getArguments() != null) {
            fetchTransactionMode = getArguments().getBoolean("transaction_notification_mode", false);
            transactionToken = getArguments().getString("transaction_token");
            extraSearchQuery = getArguments().getString(EXTRA_SEARCH_QUERY, "");
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // loadData runs before searchTransaction, so the search card visibility reflects all
        // stored transactions, while the list shown is the filtered result.
        loadData();

        if (!extraSearchQuery.isEmpty()) {
            transactionSearchEditText.setText(extraSearchQuery);
        }

        searchTransaction();
    }

    @Override
    public void onPause() {
        super.onPause();
        transactionTypePopup.dismiss();
    }

    @Override
    public void onDrawerOpen() {
        super.onDrawerOpen();
        transactionTypePopup.dismiss();
    }

    @Override
    protected void bindViews() {
        searchCardView = (CardView) contentView.findViewById(R.id.transaction_history_search_card_view);
        recycleView = (CustomRecycleView) contentView.findViewById(R.id.transaction_history_recycler_view);
        timeLineView = (TimeLineView) contentView.findViewById(R.id.time_line_view);
        transactionSearchEditText = (CustomEditText) contentView.findViewById(R.id.transaction_search_edit_text);
        filterTextView = (CustomTextView) contentView.findViewById(R.id.filter_text_view);
        filterImageView = (ImageView) contentView.findViewById(R.id.filter_image_view);
        emptyView = (CustomTextView) contentView.findViewById(R.id.transaction_history_empty_text_view);

        transactionSearchEditText.setChangeFontEnable(false);

        // Anchored to the search field. A background drawable together with outside-touchable and
        // focusable lets a touch outside the popup dismiss it and lets the popup receive key
        // events.
        transactionTypePopup = new TransactionTypePopup(getActivity(), transactionSearchEditText);
        transactionTypePopup.setBackgroundDrawable(new BitmapDrawable());
        transactionTypePopup.setOutsideTouchable(true);
        transactionTypePopup.setFocusable(true);
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        viewHolderListener = new TransactionHistoryViewHolderListener() {
            @Override
            public void onTransactionClick(int position) {
                // position comes from the adapter, so it is valid only while the adapter holds
                // this same transactionHistories list, which onDataEmpty keeps true.
                ReceiptFragment receiptFragment = ReceiptFragment.newInstanceFromHistory(transactionHistories.get(position).getId(), true);
                pushFragment(receiptFragment);
            }
        };

        transactionSearchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Each text change reruns the full search, so filtering applies on every
                // keystroke, including the setText in onResume.
                searchTransaction();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        filterImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The filter icon and the filter label toggle the popup the same way.
                if (transactionTypePopup.isShowing())
                    transactionTypePopup.dismiss();
                else
                    transactionTypePopup.show();
            }
        });

        filterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (transactionTypePopup.isShowing())
                    transactionTypePopup.dismiss();
                else
                    transactionTypePopup.show();
            }
        });

        transactionTypePopup.setTransactionPopupListener(new TransactionPopupListener() {
            @Override
            public void onTransactionSelected() {
                // A new type selection reruns the search with the popup's current selection query
                // and the current text.
                searchTransaction();
            }
        });
    }

    @Override
    protected void onDataLoaded() {
        layoutManager = new LinearLayoutManager(activity);
        recycleView.setLayoutManager(layoutManager);
        recycleView.setItemAnimator(null);
        recycleView.setEmptyView(emptyView);
        // The adapter is created here so it exists before the first onResume reaches onDataEmpty,
        // which dereferences it.
        onDataError();
    }

    /**
     * Refills the same list object in place. On an empty result, the empty view is shown and
     * the adapter is notified as well.
     */
    private void searchTransaction() {
        transactionHistories.clear();
        transactionHistories.addAll(AppDataSource.getInstance().searchTransactions(transactionTypePopup.getSelectionQuery(), transactionSearchEditText.getText().toString()));

        if (transactionHistories.isEmpty()) {
            recycleView.setEmptyViewVisibility(View.VISIBLE);
            onDataEmpty();
        } else {
            recycleView.setEmptyViewVisibility(View.GONE);
            onDataEmpty();
        }

    }

    private void setTimeLine() {
        for (TransactionHistory history : transactionHistories) {
            timeLineView.addTransactionView(new TransactionView(getActivity(), history));
        }
    }

    @Override
    protected void onDataError() {
        // The adapter takes viewHolderListener at construction, so setupListeners must already
        // have assigned it.
        transactionHistoryRecyclerAdapter = new TransactionHistoryRecyclerAdapter(getActivity(), viewHolderListener);
        recycleView.setAdapter(transactionHistoryRecyclerAdapter);
    }

    @Override
    protected void onDataEmpty() {
        super.onDataEmpty();
        // Passes the current list object; because loadData replaces that object, this call is what
        // points the adapter at the new one.
        transactionHistoryRecyclerAdapter.setTransactionHistories(transactionHistories);
        transactionHistoryRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * Replaces the list with a new ArrayList, which onDataEmpty passes to the adapter.
     * With no stored transactions at all, the search card is hidden.
     */
    public void loadData() {
        List<TransactionHistory> result = AppDataSource.getInstance().getAllTransaction();
        // A null result is handled the same as an empty one.
        if (result != null && !result.isEmpty()) {
            recycleView.setEmptyViewVisibility(View.GONE);
            searchCardView.setVisibility(View.VISIBLE);
            transactionHistories = new ArrayList<>(result);
            onDataEmpty();
        } else {
            recycleView.setEmptyViewVisibility(View.VISIBLE);
            searchCardView.setVisibility(View.GONE);
        }
    }

    private void fetchNewTransaction() {
        // Only shows a develop-mode snackbar with transactionToken when Config.DEVELOP_MODE is
        // set; nothing else is done.
        if (Config.DEVELOP_MODE)
            SnackUtil.makeSnackBar(getActivity(), contentView, Snackbar.LENGTH_LONG, SnackType.INFO, "call fetch transaction bo token: " + transactionToken);
    }

    @Override
    public int getTitleResId() {
        return 1010;
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.transaction_history_title);
    }

    @Override
    public CharSequence getFooterText() {
        return null;
    }

    @Override
    public boolean handleBackPress() {
        super.handleBackPress();

        // A showing popup consumes the back press by closing; otherwise the popup's static
        // validate flag is cleared and false lets the back press continue.
        if (transactionTypePopup.isShowing()) {
            transactionTypePopup.dismiss();
            return true;
        } else {
            TransactionTypePopup.setValidate(false);
        }
        return false;
    }
}
