/*
 * Lists fixed USSD shortcuts and dials the chosen one. populateItems builds the entries in code.
 * onDataLoaded hands them to a USSDRecyclerAdapter along with the click listener from
 * setupListeners. A click passes the item's code to dialUssdCode, which sends it as a tel: URI.
 */
package com.lannedor.mbank.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannedor.mbank.R;
import com.lannedor.mbank.adapter.USSDRecyclerAdapter;
import com.lannedor.mbank.common.USSD;
import com.lannedor.mbank.interfaces.USSDViewHolderListener;
import com.lannedor.mbank.component.AppPageFragment;
import com.lannedor.mbank.view.CustomRecycleView;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;

import unnamed.Logger;

public class USSDFragment extends AppPageFragment {


    private CustomRecycleView recyclerView;
    private CustomTextView emptyView;
    private USSDViewHolderListener itemClickListener;
    private ArrayList<USSD> ussdItems = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ussd_page_list, container, false);
    }

    @Override
    public CharSequence getFooterText() {
        return "";

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Items are built before onDataLoaded because the adapter is given the ussdItems list when
        // it is created.
        populateItems();
        onDataLoaded();
    }

    private void populateItems() {
        // Runs i from 1 to 9 and skips 7 and 8, giving seven items with ids 1 to 6 and 9, each
        // with a fixed description label.
        for (int i = 1; i < 10; i++) {
            if (i == 7 || i == 8) {
                continue;
            }
            USSD item = new USSD();
            item.setId(String.valueOf(i));
            switch (i) {
                case 1:
                    item.setDescription("موجودی");
                    break;
                case 2:
                    item.setDescription("انتقال");
                    break;
                case 3:
                    item.setDescription("شارژ");
                    break;
                case 4:
                    item.setDescription("قبض");
                    break;
                case 5:
                    item.setDescription("وام");
                    break;
                case 6:
                    item.setDescription("سایر");
                    break;
                case 9:
                    item.setDescription("راهنما");
                    break;
            }
            // The code is the prefix plus the id, so i = 3 gives "*765*3"; the closing '#' is
            // added only when dialling.
            item.setUssdCode("*765*" + String.valueOf(i));
            ussdItems.add(item);
        }
    }

    @Override
    protected void onDataLoaded() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(null);
        recyclerView.setEmptyView(emptyView);
        onDataError();
    }

    @Override
    protected void setupListeners() {
        super.setupListeners();
        itemClickListener = this::onItemClick;
    }

    private void onItemClick(int position) {
        // The position indexes ussdItems directly, the same list the adapter shows, so row order
        // and list order match.
        USSD item = ussdItems.get(position);
        String ussdId = item.getUssdCode();
        dialUssdCode(ussdId);
    }

    public void dialUssdCode(String ussdCode) {
        // Uri.encode turns '#' into "%23"; left raw, '#' would start the URI fragment and drop out
        // of the number, so "*765*3" is sent as "tel:*765*3%23".
        String hashSign = Uri.encode("#");
        Intent callIntent;
        try {
            callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + ussdCode + hashSign));
            startActivity(callIntent);
        } catch (ActivityNotFoundException e) {
            Logger.logError("Calling USSD services", "Call failed" + e);
        }
    }

    @Override
    protected void onDataError() {
        USSDRecyclerAdapter adapter = new USSDRecyclerAdapter(getActivity(), itemClickListener, ussdItems);
        recyclerView.setAdapter(adapter);
        // The empty view is hidden outright because populateItems has already filled the list
        // before this runs.
        recyclerView.setEmptyViewVisibility(View.GONE);
    }

    @Override
    protected void bindViews() {
        recyclerView = (CustomRecycleView) findViewById(R.id.ussd_page_list_recycler_view);
        emptyView = (CustomTextView) findViewById(R.id.ussd_page_list_empty_view);
    }

    @Override
    public CharSequence getTitleText() {
        return getString(R.string.title_ussd_mobile_bank);
    }

    @Override
    public int getTitleResId() {
        return 1035;
    }
}
