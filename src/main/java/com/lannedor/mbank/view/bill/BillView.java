/*
 * A frame layout that inflates a bill layout and shows one Bill in its child views. Each
 * constructor stores the context, inflates the layout and looks up the title, subtitle, amount,
 * status text and icon views. setData then fills them: the bill id drives the title, icon and
 * status label, and the payment id drives the subtitle and amount. setData relies on the view
 * references set in init, so it only works on a fully constructed view.
 */
package com.lannedor.mbank.view.bill;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.lannedor.mbank.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.AmountFormatter;
import unnamed.AmountUtil;
import unnamed.Bill;
import unnamed.BillUtils;

public class BillView extends FrameLayout {

    //  views
    private CustomTextView titleText;
    private CustomTextView subtitleText;
    private CustomTextView amountText;
    private CircularImageView iconImage;
    private CustomTextView statusText;

    //  objects
    private Context context;

    //=========================================================================
    //region [ Ctor ]

    public BillView(Context context) {
        super(context);
        // Stored before init because init passes this field to inflate.
        this.context = context;
        init();
        setupViews();
    }

    public  BillView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
        setupViews();
    }


    //endregion

    //=========================================================================
    //region [ Initialize ]

    private void init() {

        inflate(context, R.layout.bill_view_big, this);

        // Full parent width, height wrapping the content, and zero margins on every side.
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.setMargins(0,0,0,0);
        setLayoutParams(lp);

        // These lookups must follow inflate, since the ids exist only in the inflated layout; a
        // null result here would make setData fail on setText.
        titleText = (CustomTextView) findViewById(R.id.bill_dialog_title);
        subtitleText  = (CustomTextView) findViewById(R.id.bill_dialog_subtitle);
        amountText = (CustomTextView) findViewById(R.id.bill_dialog_amount);
        statusText = (CustomTextView) findViewById(R.id.bill_status_text);

        iconImage = (CircularImageView) findViewById(R.id.bill_status_image);

    }

    private void setupViews(){


    }


    //endregion

    //=========================================================================
    //region [ Methods ]

    public void setData(Bill bill) {

        //  validation
        if (bill == null)
            return;

        titleText.setText(bill.getBillId());
        subtitleText.setText(bill.getPaymentId());

        // amount is derived from the payment id
        amountText.setText(AmountUtil.format(AmountFormatter.getAmount(bill.getPaymentId())));

        // BillUtils maps the bill id to a drawable resource id for the icon.
        iconImage.setImageResource(BillUtils.getBillIcon(bill.getBillId()));

        // The stored context is passed along with the bill id to build the status label.
        statusText.setText(BillUtils.getBillTypeName(context, bill.getBillId()));
    }

    //endregion
}
