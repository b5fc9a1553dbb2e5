/*
 * Card showing one deposit from an AccountCard: balance, blocked amount, number, title, the sheba
 * number and several indicator icons. The layout, a balance variant or a plain one, is chosen once
 * at construction, and initViews binds every child before setData can fill them. A click on the
 * connect icon is forwarded to a ConnectedDepositCardListener set from outside.
 */
package com.lannedor.mbank.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.sina.R;

import com.lannedor.mbank.interfaces.ConnectedDepositCardListener;
import unnamed.MoneyFormatter;
import unnamed.PreferenceStore;

public class DepositView extends RelativeLayout
{
    public TextView numberTextView, shebaTextView, titleTextView;
    public TextView balanceTextView, blockedAmountTextView;
    public ImageView connectImageView, accountTypeImageView, defaultCardImageView;
    public View merchantDepositView;

    /**
     * False for the code-only constructor; the attribute constructor overwrites it from attribute
     * index 0, defaulting to true, before initViews inflates the matching layout.
     */
    public boolean balanceLayout = false;

    public ConnectedDepositCardListener connectedDepositCardListener;

    public Context context;

    public DepositView(Context context)
    {
        super(context);
        this.context = context;
        initViews();
        setupListeners();
    }

    public DepositView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;

        TypedArray ta = context.obtainStyledAttributes(attrs, com.lannedor.mbank.R.styleable.DepositView);
        balanceLayout = ta.getBoolean(0, true);
        ta.recycle();

        initViews();
        setupListeners();
    }

    public final void initViews()
    {
        inflate(context, balanceLayout ? R.layout.deposit_balance_view : R.layout.deposit_view, DepositView.this);
        // Replaces any layout params from the parent with full width, content height and no
        // margins.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0, 0, 0, 0);
        setLayoutParams(lp);

        CardView cv = ((CardView) findViewById(R.id.deposit_card_view));

        balanceTextView = (TextView) findViewById(R.id.deposit_balance_text_view);
        blockedAmountTextView = (TextView) findViewById(R.id.deposit_blocked_amount_text_view);
        connectImageView = (ImageView) findViewById(R.id.deposit_connect_view);
        defaultCardImageView = (ImageView) findViewById(R.id.default_card_view);
        numberTextView = (TextView) findViewById(R.id.deposit_number_text_view);
        shebaTextView = (TextView) findViewById(R.id.sheba_number_text_view);
        titleTextView = (TextView) findViewById(R.id.deposit_title_text_view);
        accountTypeImageView = (ImageView) findViewById(R.id.deposit_balance_account_type_image_view);
        merchantDepositView = findViewById(R.id.merchant_deposit_view);
    }

    public final void setupListeners()
    {
        connectImageView.setOnClickListener(this::onConnectClicked);
    }

    private void onConnectClicked(View view)
    {
        // Clicks before a listener is set are dropped.
        if (connectedDepositCardListener == null)
            return;

        connectedDepositCardListener.onClick();
    }

    public void setConnectedDepositCardListener(ConnectedDepositCardListener connectedDepositCardListener)
    {
        this.connectedDepositCardListener = connectedDepositCardListener;
    }

    /**
     * Relies on initViews having run, which both constructors do; each call sets every icon's
     * visibility anew, so a reused view keeps no earlier icon state.
     */
    public void setData(AccountCard data)
    {
        balanceTextView.setText(MoneyFormatter.formatBalance(data.getLastBalance(), data.getCurrency()));

        // findViewById yields null when the inflated layout lacks this id, and the blocked amount
        // is then skipped.
        if (blockedAmountTextView != null)
        {
            // 0 hides the line, -1 shows the label followed by dashes, and any other value is
            // formatted with MoneyFormatter after the label.
            if (data.getLastBlockedAmount() == 0)
                blockedAmountTextView.setVisibility(GONE);
            else
            {
                blockedAmountTextView.setVisibility(VISIBLE);

                if (data.getLastBlockedAmount() == -1)
                {
                    blockedAmountTextView.setText(
                            String.format("%s: ---", context.getString(
                                    R.string.blocked_amount
                            )));
                }
                else
                {
                    blockedAmountTextView.setText(
                            String.format("%s: %s",
                                    context.getString(
                                            R.string.blocked_amount
                                    ),
                                    MoneyFormatter.formatAmount(
                                            data.getLastBlockedAmount()
                                    )));
                }
            }

        }

        numberTextView.setText(data.getDepositNumber());
        titleTextView.setText(data.getTitle());
        shebaTextView.setText("IR" + data.getShebaNumber());
        // INVISIBLE rather than GONE keeps the icon's space in the layout when the card is not
        // connected.
        connectImageView.setVisibility(data.isAccountCardConnected() ? VISIBLE : INVISIBLE);

        accountTypeImageView.setVisibility(data.isMultiSignature() ? VISIBLE : GONE);

        // The stored device name is used as a regular expression that must match the whole deposit
        // number; if either is null the merchant marker is hidden.
        if (PreferenceStore.getDeviceName() != null && data.getDepositNumber() != null) {
            merchantDepositView.setVisibility(data.getDepositNumber().matches(PreferenceStore.getDeviceName()) ? VISIBLE : GONE);
        } else {
            merchantDepositView.setVisibility(GONE);
        }


        if (data.getDefaultCard()) {
            defaultCardImageView.setVisibility(VISIBLE);
        } else {
            defaultCardImageView.setVisibility(GONE);
        }
    }
}
