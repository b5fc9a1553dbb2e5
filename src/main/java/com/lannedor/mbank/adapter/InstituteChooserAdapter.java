/*
 * Plain list adapter that shows each Institute's name in a bottom-sheet row. getItemId returns the
 * merchant id, so item-click listeners receive that id rather than the position.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Institute;
import com.lannedor.mbank.view.CustomTextView;

import java.util.List;

public class InstituteChooserAdapter extends BaseAdapter {
    private final List<Institute> list;
    private final Context context;
    private final LayoutInflater inflater;

    public InstituteChooserAdapter(Context context, List<Institute> list) {
        this.list = list;
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return list.get(i).getMerchantId();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on each call with no parent, and convertView is unused. Because
        // there is no root at inflation, layout params declared on the row's root element are not
        // applied from the list.
        View vi = inflater.inflate(R.layout.bottom_sheet_institude_list_item, null, false);
        CustomTextView instName = vi.findViewById(R.id.bottom_sheet_institude_list_list_item_text);
        instName.setText(list.get(i).getName());
        return vi;
    }
}
