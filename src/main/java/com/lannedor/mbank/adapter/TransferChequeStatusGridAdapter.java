/*
 * Backs a checkbox grid of transfer cheque statuses in ChequeStatusPopup. The adapter owns the
 * selection map, which starts with eight statuses, all checked. Cells read the map on bind, write
 * to it on change, and call chequeStatusSelected on the popup. selectAll flips every entry at
 * once, and getTransactionSelectQuery turns the checked statuses into an OR-ed STATUS condition.
 */
package com.lannedor.mbank.adapter;

import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.TransferChequeStatus;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.view_holder.ChequeStatusPopup;

import java.util.HashMap;

public class TransferChequeStatusGridAdapter extends BaseAdapter {

    private ChequeStatusPopup chequeStatusPopup;
    private HashMap<TransferChequeStatus, Boolean> chequeStatusSelectionHashMap;
    /**
     * Records the last bulk action taken by selectAll. It starts true to match the all-checked
     * map, and single checkbox changes in getView never update it.
     */
    private boolean all = true;


    public TransferChequeStatusGridAdapter(ChequeStatusPopup chequeStatusPopup) {
        this.chequeStatusPopup = chequeStatusPopup;
        initHashMap();
    }

    @Override
    public int getCount() {
        // The grid shows one cell per map entry.
        return chequeStatusSelectionHashMap.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(chequeStatusPopup.getContext(), R.layout.transaction_grid_view_holder, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.transaction_check_box);
            viewHolder.textView = (CustomTextView) convertView.findViewById(R.id.transaction_type_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // position is used as an index into TransferChequeStatus.values(), so cell order follows
        // the enum's declaration order. The constants at the first getCount indexes must all be
        // map keys, because the Boolean taken from the map is unboxed in setChecked.
        viewHolder.textView.setText(StringUtil.getTransferChequeStatusName(TransferChequeStatus.values()[position]));
        // Removing the recycled checkbox's old listener first stops setChecked from writing this
        // state under the status of the view's earlier position.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        viewHolder.checkBox.setChecked(chequeStatusSelectionHashMap.get(TransferChequeStatus.values()[position]));
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                chequeStatusSelectionHashMap.put(TransferChequeStatus.values()[position], isChecked);
                chequeStatusPopup.chequeStatusSelected();

            }
        });

        return convertView;
    }

    /**
     * Builds a where-clause prefix from the checked statuses using each enum name, in HashMap
     * iteration order. With only CASH and REJECT checked it yields "(STATUS = 'CASH' OR STATUS =
     * 'REJECT' ) AND ", though the two may appear in either order. With none checked it yields an
     * empty string.
     */
    public String getTransactionSelectQuery() {
        StringBuilder stringBuilder = new StringBuilder("");
        for (TransferChequeStatus transferChequeStatus : chequeStatusSelectionHashMap.keySet()) {
            if (chequeStatusSelectionHashMap.get(transferChequeStatus))
                stringBuilder.append("STATUS = '" + transferChequeStatus.name() + "' OR ");
        }
        if (!stringBuilder.toString().isEmpty()) {
            int last = stringBuilder.lastIndexOf("OR ");
            stringBuilder.delete(last, last + 3);
            stringBuilder.insert(0, '(');
            stringBuilder.append(')');
            stringBuilder.append(" AND ");
        }
        return stringBuilder.toString();
    }


    /**
     * Every status starts checked, so a query built before any change includes all eight.
     */
    private void initHashMap() {
        chequeStatusSelectionHashMap = new HashMap<>();
        chequeStatusSelectionHashMap.put(TransferChequeStatus.IN_WAY, true);
        chequeStatusSelectionHashMap.put(TransferChequeStatus.CASH, true);
        chequeStatusSelectionHashMap.put(TransferChequeStatus.REJECT, true);
        chequeStatusSelectionHashMap.put(TransferChequeStatus.SEND_TO_CLER, true);
        chequeStatusSelectionHashMap.put(TransferChequeStatus.RETURN, true);
        chequeStatusSelectionHashMap.put(TransferChequeStatus.RETURN_REJECT, true);
        chequeStatusSelectionHashMap.put(TransferChequeStatus.WITHOUT_ACTION, true);
        chequeStatusSelectionHashMap.put(TransferChequeStatus.RETURN_WITHOUT_ACTION, true);
    }

    /**
     * Toggles by the all flag rather than by the current checkboxes: when all is true every entry
     * becomes false, otherwise every entry becomes true. No change notification is sent, so the
     * caller must refresh the grid. The loops only replace values of existing keys and never add
     * entries.
     */
    public void selectAll() {
        if (all) {
            for (TransferChequeStatus transferChequeStatus : chequeStatusSelectionHashMap.keySet()) {
                chequeStatusSelectionHashMap.put(transferChequeStatus, false);
            }
            all = false;
        } else {
            for (TransferChequeStatus transferChequeStatus : chequeStatusSelectionHashMap.keySet()) {
                chequeStatusSelectionHashMap.put(transferChequeStatus, true);
            }
            all = true;
        }
    }

    public boolean isAllSelected() {
        return all;
    }
}
