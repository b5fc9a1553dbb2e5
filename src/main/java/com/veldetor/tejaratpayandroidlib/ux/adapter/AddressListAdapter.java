/*
 * Shows a list of address records as one text row each and passes a tapped row's record to an
 * AddressDialogListener. The adapter reads the given List on each call, so its count, items and
 * ids follow whatever the list holds at that moment. Inflated rows are reused through a ViewHolder
 * kept in the view's tag, and each time a row is bound it gets a new click handler for its current
 * position.
 */
package com.veldetor.tejaratpayandroidlib.ux.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldetor.tejaratpayandroidlib.R;
import com.veldetor.tejaratpayandroidlib.models.AddressModel;
import com.veldetor.tejaratpayandroidlib.ux.dialog.AddressDialogListener;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {
    Context context;
    List<AddressModel> addressList;
    private AddressDialogListener listener;
    Typeface typeface;


    public AddressListAdapter(Context context, List<AddressModel> addressList,
                              Typeface typeface, AddressDialogListener listener) {
        this.context = context;
        this.addressList = addressList;
        this.typeface=typeface;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public AddressModel getItem(int i) {
        return addressList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id comes from each model's getId, not from the position, so two entries with the
        // same id report the same item id.
        return addressList.get(i).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {


        // A reused row already carries its holder in its tag, so the TextView is looked up only
        // once for each inflated view.
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.address_list_item, viewGroup, false);
            holder = new ViewHolder();
            holder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();

        }

        // Joins the parts that are not null in the order province, city, address. The separator is
        // put before city and before address whatever came before them, so a null province with
        // city "A" and address "B" gives "، A، B".
        String txt = "";
        if (getItem(position).getProvince() != null)
            txt += getItem(position).getProvince();

        if (getItem(position).getCity() != null)
            txt += "، " + getItem(position).getCity();

        if (getItem(position).getAddress() != null)
            txt += "، " + getItem(position).getAddress();

        holder.text.setText(txt);

        // With no typeface given, a reused row keeps whatever typeface it already had.
        if (typeface != null) {
            holder.text.setTypeface(typeface);
        }

        // The listener is checked when the tap happens; with a null listener, taps do nothing.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null){
                    listener.onAddressSelected(getItem(position));
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        public TextView text;
    }
}
