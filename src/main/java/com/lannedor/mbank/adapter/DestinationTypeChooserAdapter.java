/*
 * Lists transfer destination types for a chooser dialog, each row showing a name, an unescaped
 * description and an icon picked from the destination type. Items whose isEnable is false are
 * reported through isEnabled and drawn in transparent black. Because areAllItemsEnabled returns
 * false, the list asks isEnabled for each row. getItemId returns the destination type code, so
 * click handlers receive that code as their id.
 */
package com.lannedor.mbank.adapter;

import android.content.Context;
import androidx.core.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannedor.mbank.R;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.util.StringUtil;
import com.lannedor.mbank.view.CustomTextView;

import java.util.ArrayList;

public class DestinationTypeChooserAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<DestinationTypeChooserItem> items;
    /**
     * These view fields are reassigned on every getView call and only refer to the row currently
     * being bound.
     */
    private ImageView typeImage;
    private CustomTextView typeName;
    private CustomTextView typeDescription;

    public DestinationTypeChooserAdapter(Context context, ArrayList<DestinationTypeChooserItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id passed to item-click listeners is the destination type code, not the position.
        return items.get(position).getDestination().getDestinationType();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes AdapterView lists consult isEnabled per position, which is how
        // rows for disabled types become unclickable.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row only skips inflation; all three views are looked up and rebound below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.transfer_money_destination_type_custom_dialog_item, parent, false);
        }
        typeName = (CustomTextView) convertView.findViewById(R.id.transfer_money_destination_type_custom_dialog_name);
        typeDescription = (CustomTextView) convertView.findViewById(R.id.transfer_money_destination_type_custom_dialog_description);
        typeImage = (ImageView) convertView.findViewById(R.id.transfer_money_destination_type_custom_dialog_icon);

        typeName.setText(items.get(position).getDestination().getDestinationTypeName());
        // The description is passed through StringUtil.unescape before it is displayed.
        typeDescription.setText(StringUtil.unescape(items.get(position).getDestination().getDestinationTypeDescription()));

        typeImage.setImageResource(getImageResourceIdByType(position));

        // Both branches set colors explicitly, so a recycled row that last showed a disabled item
        // does not keep its dimmed color.
        if (!isEnabled(position)) {
            typeName.setTextColor(ContextCompat.getColor(context, R.color.transparent_black));
            typeDescription.setTextColor(ContextCompat.getColor(context, R.color.transparent_black));
        } else {
            typeName.setTextColor(ContextCompat.getColor(context, R.color.black));
            typeDescription.setTextColor(ContextCompat.getColor(context, R.color.black));
        }

        return convertView;
    }

    private int getImageResourceIdByType(int pos) {

        // The numeric destination type is mapped to an AccountType and then to a drawable.
        // UNKNOWN, and any constant not listed here, fall back to the generic card icon.
        AccountType accountType = AccountType.getAccountType(items.get(pos).getDestination().getDestinationType());

        switch (accountType) {
            case DEPOSIT:
                return R.drawable.pay_icon_account;
            case INS_TRANSFER:
                return R.drawable.pay_icon_account_w_id;
            case CARD_SHETAB:
                return R.drawable.pay_icon_card_shetab;
            case CARD:
                return R.drawable.pay_icon_card_bank;
            case IBAN:
                return R.drawable.pay_icon_sheba;
            case UNKNOWN:
                return R.drawable.card;
            default:
                return R.drawable.card;
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isEnable();
    }
}
