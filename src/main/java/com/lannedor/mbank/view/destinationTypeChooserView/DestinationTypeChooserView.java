package com.lannedor.mbank.view.destinationTypeChooserView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannedor.mbank.adapter.DestinationTypeChooserItem;
import com.lannedor.mbank.enums.AccountType;
import com.lannedor.mbank.enums.MoneyTransferType;

import java.util.ArrayList;
import java.util.List;

import unnamed.TransactionRepository;

/**
 * One row of the destination types a transfer may go to (TransactionRepository.getDestinationChoices;
 * a loan payment offers only the loan number). Types that cannot be used now are disabled. Tapping a
 * type selects it and tells the listener.
 */
public class DestinationTypeChooserView extends LinearLayout {
    private final List<DestinationTypeChooserItem> items = new ArrayList<>();
    private Listener listener;
    private String moneyTransferType = MoneyTransferType.TRANSFER.name();
    private int selectedType = -1;

    public DestinationTypeChooserView(Context context) {
        this(context, null);
    }

    public DestinationTypeChooserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setMoneyTransferType(String moneyTransferType) {
        this.moneyTransferType = moneyTransferType;
        loadItems();
    }

    /**
     * Selects the type with this destination type code without telling the listener.
     */
    public void setDefaultItem(int destinationType) {
        selectedType = destinationType;
        for (int i = 0; i < items.size(); i++)
            getChildAt(i).setSelected(items.get(i).getDestination().getDestinationType() == destinationType);
    }

    private void loadItems() {
        items.clear();
        removeAllViews();
        items.addAll(TransactionRepository.getInstance().getDestinationChoices(moneyTransferType));
        for (DestinationTypeChooserItem item : items) {
            int type = item.getDestination().getDestinationType();
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(AccountType.getAccountType(type).getTitleResId());
            view.setEnabled(item.isEnable());
            view.setSelected(type == selectedType);
            view.setOnClickListener(v -> {
                setDefaultItem(type);
                if (listener != null)
                    listener.onTypeChosen(item);
            });
            addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    public interface Listener {
        void onTypeChosen(DestinationTypeChooserItem typeChooserItem);
    }
}
