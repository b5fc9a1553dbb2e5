/*
 * Lets the user tick which cheque statuses to include and turns that choice into a SQL condition
 * fragment. A LinkedHashMap from ChequeStatus to a boolean is the shared state: each row's
 * checkbox writes into it and calls back the ChequeStatusPopup, selectAll flips every entry at
 * once, and getTransactionSelectQuery reads it in insertion order. The popup also supplies the
 * Context used to inflate rows.
 */
package com.lannedor.mbank.adapter;

import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.ChequeStatus;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.view_holder.ChequeStatusPopup;

import java.util.LinkedHashMap;

public class ChequeStatusGridAdapter extends BaseAdapter {
    /**
     * Tracks only the last selectAll toggle; ticking single checkboxes never changes it, and it
     * starts true because initHashMap marks every status selected.
     */
    private boolean all = true;
    private LinkedHashMap<ChequeStatus, Boolean> chequeStatusSelectionHashMap;
    private ChequeStatusPopup chequeStatusPopup;

    public ChequeStatusGridAdapter(ChequeStatusPopup chequeStatusPopup) {
        this.chequeStatusPopup = chequeStatusPopup;
        initHashMap();
    }

    @Override
    public int getCount() {
        return chequeStatusSelectionHashMap.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object is exposed; rows are identified by position, which is also their id.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view = convertView;

        if (convertView == null) {
            view = View.inflate(chequeStatusPopup.getContext(), R.layout.transaction_grid_view_holder, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (AppCompatCheckBox) view.findViewById(R.id.transaction_check_box);
            viewHolder.textView = (CustomTextView) view.findViewById(R.id.transaction_type_name);
            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Row position indexes ChequeStatus.values(), so rows follow the enum's declaration order,
        // while the row count comes from the map size.
        viewHolder.textView.setText(StringUtil.getChequeStatusName(ChequeStatus.values()[position]));

        // The old listener is removed before setChecked so a recycled row's listener, bound to its
        // previous position, does not fire and overwrite another status in the map.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(chequeStatusSelectionHashMap.get(ChequeStatus.values()[position]));
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chequeStatusSelectionHashMap.put(ChequeStatus.values()[position], isChecked);
                chequeStatusPopup.chequeStatusSelected();
            }
        });
        return view;
    }

    class ViewHolder {
        CustomTextView textView;
        AppCompatCheckBox checkBox;
    }

    /**
     * Builds a clause meant to be prefixed to further conditions: with REGISTER and CASH ticked
     * the loop yields "STATUS = 'REGISTER' OR STATUS = 'CASH' OR ", the last "OR " is deleted, and
     * the result is "(STATUS = 'REGISTER' OR STATUS = 'CASH' ) AND ". With nothing ticked it
     * returns an empty string, so no status filter is added.
     */
    public String getTransactionSelectQuery() {
        StringBuilder query = new StringBuilder("");
        for (ChequeStatus status : chequeStatusSelectionHashMap.keySet()) {
            if (chequeStatusSelectionHashMap.get(status))
                query.append("STATUS = '" + status.name() + "' OR ");
        }

        if (!query.toString().isEmpty()) {

            // lastIndexOf finds the trailing "OR " left by the final selected status; deleting
            // exactly three characters removes it.
            int lastOrIndex = query.lastIndexOf("OR ");
            query.delete(lastOrIndex, lastOrIndex + 3);
            query.insert(0, '(');
            query.append(')');
            query.append(" AND ");
        }
        return query.toString();
    }

    /**
     * Insertion order here sets the clause order in getTransactionSelectQuery; all eight statuses
     * start selected.
     */
    private void initHashMap() {
        chequeStatusSelectionHashMap = new LinkedHashMap<>();
        chequeStatusSelectionHashMap.put(ChequeStatus.REGISTER, true);
        chequeStatusSelectionHashMap.put(ChequeStatus.USED, true);
        chequeStatusSelectionHashMap.put(ChequeStatus.CASH, true);
        chequeStatusSelectionHashMap.put(ChequeStatus.REJECT, true);
        chequeStatusSelectionHashMap.put(ChequeStatus.RETURN, true);
        chequeStatusSelectionHashMap.put(ChequeStatus.PAY, true);
        chequeStatusSelectionHashMap.put(ChequeStatus.HOLD, true);
        chequeStatusSelectionHashMap.put(ChequeStatus.INVALID, true);

    }

    /**
     * Clears every entry if the last toggle selected all, otherwise selects every entry; it does
     * not notify the grid, so callers must refresh the views.
     */
    public void selectAll() {
        if (all) {
            for (ChequeStatus chequeStatus : chequeStatusSelectionHashMap.keySet())
                chequeStatusSelectionHashMap.put(chequeStatus, false);
            all = false;
        } else {
            for (ChequeStatus chequeStatus : chequeStatusSelectionHashMap.keySet())
                chequeStatusSelectionHashMap.put(chequeStatus, true);
            all = true;
        }
    }

    public boolean isAllSelected() {
        return all;
    }
}
