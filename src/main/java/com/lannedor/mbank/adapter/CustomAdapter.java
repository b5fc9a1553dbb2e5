/*
 * Spinner adapter over AccountCard entries that shows each one as a row with its deposit number,
 * last balance and PAN. getView and getDropDownView both delegate to getCustomView, so the closed
 * spinner and its open drop-down show the same three-field layout.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.AccountCard;

import java.util.List;

public class CustomAdapter extends ArrayAdapter<AccountCard> {
    private Context context;
    List<AccountCard> data;
    LayoutInflater inflater;
    public Resources res;

    public CustomAdapter(Context context,
                         int textViewResourceId,
                         List<AccountCard> objects) {
        // The textViewResourceId goes only to ArrayAdapter; the rows actually shown come from
        // spinner_item in getCustomView.
        super(context, textViewResourceId, objects);
        this.context = context;
        this.data = objects;

        res = context.getResources();
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView,
                                ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is ignored, so no text from an
        // earlier binding carries over.
        View row = inflater.inflate(R.layout.spinner_item, parent, false);
        AccountCard tempValues = data.get(position);
        TextView accountNumber = row.findViewById(R.id.spinner_item_account_number);
        TextView lastBalance = row.findViewById(R.id.spinner_item_last_balance);
        TextView cardNumber = row.findViewById(R.id.spinner_item_card_number);


        accountNumber.setText(tempValues.getDepositNumber());
        // The balance is shown as its raw String.valueOf form, with no grouping or currency
        // formatting.
        lastBalance.setText(String.valueOf(tempValues.getLastBalance()));
        cardNumber.setText(tempValues.getPan());
        return row;
    }
}
