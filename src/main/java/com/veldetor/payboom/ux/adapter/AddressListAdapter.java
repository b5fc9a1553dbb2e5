/*
 * Feeds a ListView with saved addresses, showing each as one line joined from province, city and
 * street text. Rows are recycled through a ViewHolder kept in the view tag. A row tap hands that
 * row's AddressModel to the listener given at construction. Item ids come from each model's own
 * id.
 */
package com.veldetor.payboom.ux.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldetor.payboom.R;
import com.veldetor.payboom.models.AddressModel;
import com.veldetor.payboom.ux.dialog.AddressDialogListener;

import java.util.List;

public class AddressListAdapter extends BaseAdapter {

    public List<AddressModel> addressList;
    public Typeface typeface;
    private AddressDialogListener listener;
    public Context context;


    public AddressListAdapter(Context context, List<AddressModel> addressList, Typeface typeface, AddressDialogListener listener) {
        this.context = context;
        this.addressList = addressList;
        this.typeface = typeface;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public AddressModel getItem(int position) {
        return addressList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return addressList.get(position).getId();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder ;
        // The first use of a row inflates the layout and stores the holder in its tag; recycled
        // rows read the holder back, so the tag must always be a ViewHolder.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.address_list_item, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.text = (TextView) view.findViewById(R.id.text);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Null parts are skipped, but the separator is still written before city and address, so a
        // null province gives a title that starts with the separator.
        String title="";
        // Config title
        if (getItem(position).getProvince() != null) {
            title+=getItem(position).getProvince();
        }
        if (getItem(position).getCity() != null) {
            title+="، "+getItem(position).getCity();
        }
        if (getItem(position).getAddress() != null) {
            title+="، "+getItem(position).getAddress();
        }
        viewHolder.text.setText(title);

        if (typeface != null) {
            viewHolder.text.setTypeface(typeface);
        }

        // A fresh listener is set on every bind because a recycled row would otherwise keep the
        // listener for its older position.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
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
