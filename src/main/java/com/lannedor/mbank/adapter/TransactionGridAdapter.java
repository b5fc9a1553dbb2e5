/*
 * Backs the transaction-type grid in TransactionTypePopup, with one checkbox cell per type counted
 * by TransactionTypeManager. Checked states live in the popup's selection map, keyed by type id.
 * Cells read from that map on bind, write to it on change, and then call transactionSelected on
 * the popup. getTransactionSelectQuery turns the map into an OR-ed TYPE_ID condition for a query.
 */
package com.lannedor.mbank.adapter;

import androidx.appcompat.widget.AppCompatCheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.lannedor.mbank.R;
import com.lannedor.mbank.common.TransactionTypeManager;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.TransactionTypePopup;

public class TransactionGridAdapter extends BaseAdapter {


    private TransactionTypePopup transactionTypePopup;
    /**
     * True only while the type 12 click copies its state to the other types, so any checkbox
     * change callback during that time skips writing the map and notifying the popup.
     */
    private boolean viaCode = false;


    public TransactionGridAdapter(TransactionTypePopup transactionTypePopup) {
        this.transactionTypePopup = transactionTypePopup;
    }

    @Override
    public int getCount() {
        return TransactionTypeManager.getInstance().getTransactionTypeCount();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the transaction type id stored at this grid position, not the position itself;
        // the rest of the adapter keys the selection map by this value.
        return TransactionTypeManager.getInstance().getTransactionPosition().get(position);
    }

    private int jumpCount;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = View.inflate(transactionTypePopup.getContext(), R.layout.transaction_grid_view_holder, null);
            viewHolder = new ViewHolder();
            viewHolder.checkBox = (AppCompatCheckBox) convertView.findViewById(R.id.transaction_check_box);
            viewHolder.textView = (CustomTextView) convertView.findViewById(R.id.transaction_type_name);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.textView.setText(TransactionTypeManager.getInstance().getTransactionName((int) getItemId(position)));
        // A recycled checkbox still carries the listener from its earlier position. It is removed
        // before setChecked so that listener cannot write this cell's state under another type's
        // entry.
        viewHolder.checkBox.setOnCheckedChangeListener(null);
        // The map needs an entry for every type id shown, because the Boolean it returns is
        // unboxed here.
        viewHolder.checkBox.setChecked(transactionTypePopup.getTransactionSelectionHashMap().get((int) getItemId(position)));
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!viaCode) {
                    transactionTypePopup.getTransactionSelectionHashMap().put((int) getItemId(position), isChecked);
                    transactionTypePopup.transactionSelected();
                }
            }
        });
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // type 12 toggles every other type to its own checked state
                if ((int) getItemId(position) == 12) {
                    viaCode = true;
                    // Only the values of existing keys are replaced, so these puts during
                    // iteration over keySet do not change the map's structure.
                    for (int type : transactionTypePopup.getTransactionSelectionHashMap().keySet()) {
                        if (type != 12) {
                            transactionTypePopup.getTransactionSelectionHashMap().put(type, ((AppCompatCheckBox) view).isChecked());
                        }
                    }
                    // Redraws the grid so the other checkboxes show their new states; their
                    // listeners are removed before setChecked in getView.
                    notifyDataSetChanged();
                    viaCode = false;
                    transactionTypePopup.transactionSelected();
                }
            }
        });
        return convertView;
    }

    /**
     * Builds a where-clause prefix from the checked types, in HashMap iteration order. For checked
     * types 3 and 5, the builder holds "TYPE_ID = 3 OR TYPE_ID = 5 OR ", the last "OR " is cut,
     * and the result is "(TYPE_ID = 3 OR TYPE_ID = 5 ) AND ". With nothing checked it returns an
     * empty string, so the caller can prepend the result either way.
     */
    public String getTransactionSelectQuery() {
        StringBuilder stringBuilder = new StringBuilder("");
        for (int type : transactionTypePopup.getTransactionSelectionHashMap().keySet()) {
            if (transactionTypePopup.getTransactionSelectionHashMap().get(type))
                stringBuilder.append("TYPE_ID = " + type + " OR ");
        }
        if (!stringBuilder.toString().isEmpty()) {
            // lastIndexOf finds the trailing "OR " added after the final type; deleting its three
            // characters leaves the space that came before it.
            int last = stringBuilder.lastIndexOf("OR ");
            stringBuilder.delete(last, last + 3);
            stringBuilder.insert(0, '(');
            stringBuilder.append(')');
            stringBuilder.append(" AND ");
        }
        return stringBuilder.toString();
    }

    class ViewHolder {
        AppCompatCheckBox checkBox;
        CustomTextView textView;
    }


}
