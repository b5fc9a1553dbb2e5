/*
 * Spinner adapter over an array of operator type strings. Each row shows the display name and
 * symbol that OperatorUtil returns for its type. getView reuses convertView when one is given and
 * rebinds both views every time.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.util.OperatorUtil;
import com.lannedor.mbank.view.CustomTextView;

public class OperatorSpinnerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * The four-slot initial array is replaced by the constructor argument, which sets the count.
     */
    private String[] operatorType = new String[4];
    private CustomTextView operatorNameTextView;
    private ImageView operatorSymbol;

    public OperatorSpinnerAdapter(Context context, String[] operatorType) {
        this.operatorType = operatorType;
        mContext = context;
    }

    @Override
    public int getCount() {
        return operatorType.length;
    }

    @Override
    public Object getItem(int position) {
        return operatorType[position];
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so selection handlers must rely on position or getItem.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View item;

        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (convertView == null) {
            View itemView = new View(mContext);
            itemView = vi.inflate(R.layout.spinner_operator_item, null);
            item = itemView;

        } else {
            // A recycled row is reused as is; both views are rebound below.
            item = convertView;
        }

        operatorNameTextView = item.findViewById(R.id.tv_operator);
        operatorSymbol = item.findViewById(R.id.imv_operator_symbol);
        // OperatorUtil maps the type string to both the displayed name and the symbol drawable.
        operatorNameTextView.setText(OperatorUtil.getOperatorName(mContext, operatorType[position]));
        operatorSymbol.setImageResource(OperatorUtil.getOperatorSymbol(operatorType[position]));

        return item;
    }
}
