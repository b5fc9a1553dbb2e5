/*
 * Lists transfer cheque sheets from TransactionRepository in a RecyclerView with an empty view.
 * The list is loaded with every sheet when the view is created. getChequeListener hands out
 * filterCheques, so a caller can replace the list with a search by query and type. Both paths put
 * the result in the shared cheques list, which onDataEmpty gives to the adapter.
 */
package com.lannedor.mbank.fragment;

import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.TransferChequeSheet;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;

import unnamed.TransactionRepository;
import com.lannedor.mbank.adapter.TransferChequeRecyclerAdapter;
import unnamed.ChequeListener;

public class TransferChequeManagementFragment extends BaseFragment {

    private CustomRecycleView recyclerView;
    private CustomTextView emptyView;
    private TransferChequeRecyclerAdapter adapter;
    private ChequeListener chequeListener;
    /**
     * filterCheques refills this same list in place, while loadCheques replaces it with the
     * repository's list.
     */
    private ArrayList<TransferChequeSheet> cheques = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_cheque_page_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter is created in onDataLoaded, so it has to exist before loadCheques reaches
        // onDataEmpty.
        onDataLoaded();
        loadCheques();
    }

    @Override
    protected void bindViews() {
        recyclerView = (CustomRecycleView) findViewById(R.id.cheque_page_list_recycler_view);
        emptyView = (CustomTextView) findViewById(R.id.cheque_page_list_empty_view);
    }


    @Override
    protected void onDataLoaded() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setEmptyView(emptyView);
        recyclerView.setItemAnimator(null);
        onDataError();
    }

    @Override
    protected void onDataError() {
        adapter = new TransferChequeRecyclerAdapter(getActivity());
        recyclerView.setAdapter(adapter);
    }

    public void filterCheques(String query, String type) {
        cheques.clear();
        cheques.addAll(TransactionRepository.getInstance().searchTransferChequeSheets(query, type));
        if (cheques.isEmpty()) {
            // An empty result shows the empty view and notifies the adapter.
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        } else {
            recyclerView.setEmptyViewVisibility(View.GONE);
            onDataEmpty();
        }
    }

    private void loadCheques() {
        cheques = TransactionRepository.getInstance().getAllTransferChequeSheets();
        // A null result from the repository is treated as an empty list, which shows the empty
        // view without touching the adapter.
        if (cheques == null) {
            cheques = new ArrayList<>();
        }
        if (cheques == null || cheques.isEmpty()) {
            recyclerView.setEmptyViewVisibility(View.VISIBLE);
        } else {
            onDataEmpty();
        }
    }

    @Override
    protected void onDataEmpty() {
        // Runs only for a non-empty list: it hides the empty view, hands cheques to the adapter
        // and redraws every row.
        super.onDataEmpty();
        recyclerView.setEmptyViewVisibility(View.GONE);
        adapter.setTransferChequeSheetsArrayList(cheques);
        adapter.notifyDataSetChanged();
    }

    public ChequeListener getChequeListener() {
        // With no chequeListener set, callers get a reference to filterCheques, so their query and
        // type go straight to it.
        return chequeListener != null ? chequeListener : this::filterCheques;
    }
}
