/*
 * Backs a filterable list of ContactEntity rows, each showing the name, the phone number when
 * present, and a photo. contactEntities holds the full set and data the rows currently shown;
 * setContactEntities points both at the same list, and each filter run replaces data with a
 * matching subset while leaving contactEntities alone. getCount, getView and the item accessors
 * all read data, so positions refer to the filtered rows.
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
import com.lannedor.mbank.view.CircularImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ContactSelectAdapter extends BaseAdapter implements Filterable {

    private final LayoutInflater inflater;
    private Context context;
    private ArrayList<ContactEntity> contactEntities;
    private ArrayList<ContactEntity> data;


    public ContactSelectAdapter(Context context) {
        this.context = context;
        this.contactEntities = new ArrayList<>();
        this.data = new ArrayList<>();
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setContactEntities(ArrayList<ContactEntity> contactEntity) {
        this.contactEntities = contactEntity;
        // Both fields share one list until a filter publishes a new data list; no observers are
        // notified here.
        this.data = contactEntity;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the name string rather than the entity; getContactEntity gives the full object
        // at a position.
        return data.get(position).getName();
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).getId();
    }

    public ContactEntity getContactEntity(int position) {
        return data.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View row = convertView;
        // Only inflates when there is no recycled row; the child views are looked up again on
        // every call.
        if (row == null) {
            row = inflater.inflate(R.layout.contact_select_item, null, false);
        }

        TextView name = (TextView) row.findViewById(R.id.contact_name_text_view);
        CircularImageView profilePhoto = (CircularImageView) row.findViewById(R.id.contact_image_view);
        // With a number, the name and number share one text view on two lines.
        if (data.get(position).hasPhoneNumber())
            name.setText(data.get(position).getName() + "\n" + data.get(position).getPhoneNumber());
        else
            name.setText(data.get(position).getName());

        // The default avatar is shown while loading and when loading fails; fit() scales the image
        // to the view's size.
        Picasso.with(context)
                .load(data.get(position).getImageUri())
                .placeholder(context.getResources().getDrawable(R.drawable.avatar_default))
                .error(context.getResources().getDrawable(R.drawable.avatar_default))
                .fit()
                .into(profilePhoto);

        return row;
    }


    public Filter getFilter() {
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Per the Filter contract this runs off the UI thread. A null constraint yields an
                // empty list, so no rows show, while an empty one yields the full list.
                FilterResults filterResults = new FilterResults();
                filterResults.values = constraint == null ? new ArrayList<>() : getFilteredResults(constraint + "");
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, swapping data and redrawing; missing results clear the
                // list rather than keep the old rows.
                if (results == null || results.values == null) {
                    data = new ArrayList<>();
                    notifyDataSetChanged();
                } else {
                    data = (ArrayList<ContactEntity>) results.values;
                    notifyDataSetChanged();
                }
            }

            // Case-insensitive substring match on the name: "al" keeps both "Alpha Store" and
            // "Royal Bank". Contacts with null or empty names are never matched, and an empty
            // constraint returns contactEntities itself, not a copy.
            private ArrayList<ContactEntity> getFilteredResults(String constraint) {
                ArrayList<ContactEntity> list;
                if (constraint == null || constraint.isEmpty()) {
                    list = contactEntities;
                } else {
                    list = new ArrayList<>();
                    for (ContactEntity contactEntity : contactEntities) {
                        if (contactEntity.getName() != null && !contactEntity.getName().isEmpty()) {
                            if (contactEntity.getName().toLowerCase().contains(constraint.toLowerCase())) {
                                list.add(contactEntity);
                            }
                        }
                    }
                }
                return list;
            }
        };
    }
}
