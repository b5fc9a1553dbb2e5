/*
 * Backs a filterable drop-down of ContactEntity rows with name and phone number on separate lines,
 * matching typed text against either. contactEntities holds the full set and data the rows shown;
 * setContactEntities points both at one list, and each filter run swaps data for the matches.
 * getItem returns the phone number string, while getContactEntity gives the whole entity at a
 * position.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.ContactEntity;
import com.lannedor.mbank.util.StringUtil;

import java.util.ArrayList;

public class ContactSelectWithNumberAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private Context context;
    private ArrayList<ContactEntity> contactEntities;
    private ArrayList<ContactEntity> data;


    public ContactSelectWithNumberAdapter(Context context) {
        this.context = context;
        this.contactEntities = new ArrayList<>();
        this.data = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setContactEntities(ArrayList<ContactEntity> contactEntity) {
        this.contactEntities = contactEntity;
        // Both fields share one list until a filter publishes a new one; no observers are notified
        // here.
        this.data = contactEntity;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position).getPhoneNumber();
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the entities, so they stay with a contact as filtering changes positions.
        return data.get(position).getId();
    }

    public ContactEntity getContactEntity(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // A recycled row is reused; both text views are set on every bind, so no old text remains.
        if (row == null) {
            row = inflater.inflate(R.layout.two_line_drop_down_item, null, false);
        }

        TextView contactName = (TextView) row.findViewById(R.id.tv_name);
        TextView contactNumber = (TextView) row.findViewById(R.id.tv_number);

        // Entries without a number show an empty row.
        if (data.get(position).hasPhoneNumber()) {
            contactName.setText(data.get(position).getName());
            contactNumber.setText(data.get(position).getPhoneNumber());
        } else {
            contactName.setText("");
            contactNumber.setText("");
        }

        return row;
    }


    public Filter getFilter() {
        return new Filter() {

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence cs) {
                // The constraint is cast to String and passed through StringUtil.arabicToDecimal
                // before matching; per the Filter contract this runs off the UI thread.
                CharSequence constraint = StringUtil.arabicToDecimal((String) cs);
                FilterResults results = new FilterResults();
                results.values = constraint == null ? new ArrayList<>() : getFilteredResults(constraint + "");
                return results;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Missing results clear the shown rows; either way data is replaced and the list
                // redrawn on the UI thread.
                if (results == null || results.values == null) {
                    data = new ArrayList<>();
                    notifyDataSetChanged();
                } else {
                    data = (ArrayList<ContactEntity>) results.values;
                    notifyDataSetChanged();
                }
            }

            // Case-insensitive substring match on the name first, then on the phone number: "0912"
            // keeps a contact whose number contains it even if the name does not. An empty
            // constraint returns contactEntities itself, not a copy.
            private ArrayList<ContactEntity> getFilteredResults(String constraint) {
                ArrayList<ContactEntity> list;
                if (constraint == null || constraint.isEmpty()) {
                    list = contactEntities;
                } else {
                    list = new ArrayList<>();
                    for (ContactEntity contactEntity : contactEntities) {
                        // A contact matching on both name and number is added once.
                        if (contactEntity.getName() != null && contactEntity.getName().toLowerCase().contains(constraint.toLowerCase())) {
                            list.add(contactEntity);
                        }
                        else if (contactEntity.getPhoneNumber() != null && (contactEntity.getPhoneNumber().toLowerCase().contains(constraint.toLowerCase()))) {
                            list.add(contactEntity);
                        }
                    }
                }

                return list;
            }

        };
    }
}
