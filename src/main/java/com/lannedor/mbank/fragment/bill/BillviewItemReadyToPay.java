/*
 * Renders one bill that already carries a pay id as a card inflated from bill_view_ready_to_pay,
 * and forwards taps to a BillListener with the bound Bill. The host must call setBillViewListener
 * and setData before any click, because every handler reads both fields. setData fills the ids, a
 * price derived from the pay id through AmountFormatter and MoneyFormatter, the title, the icon,
 * the inquiry id row and the refresh and expiry dates. The pay button calls onPay, the delete
 * button calls onDelete, and the edit button, the title and an empty inquiry id each call onEdit.
 */
package com.lannedor.mbank.fragment.bill;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.Bill;
import unnamed.BillListener;
import unnamed.AmountFormatter;
import unnamed.BillUtils;
import unnamed.DateUtils;
import unnamed.MoneyFormatter;

public class BillviewItemReadyToPay extends FrameLayout {
    public Context context;

    public BillListener billViewListener;
    public CustomTextView billIdText;
    public CustomTextView payIdText;
    public CustomTextView priceText;
    public CustomTextView titleText;
    public CustomTextView inquiryIdText;
    public CustomTextView inquiryTitleText;
    public CustomTextView refreshDateText;
    public CustomTextView expireDateText;
    public CircularImageView iconImage;
    public View deleteButton;
    public View editButton;
    public View payButton;
    public View inquiryIdLayout;
    /**
     * Bill last bound by setData; it is null until then.
     */
    public Bill bill;

    public BillviewItemReadyToPay(Context context) {
        super(context);
        this.context = context;
        initViews();
        initListeners();
    }

    public BillviewItemReadyToPay(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
        initListeners();
    }

    /**
     * Inflates into this view and caches its children; initListeners needs these fields to be
     * non-null.
     */
    public final void initViews() {
        inflate(context, R.layout.bill_view_ready_to_pay, this);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);
        billIdText = findViewById(R.id.tv_billId);
        payIdText = findViewById(R.id.tv_bill_payId);
        priceText = findViewById(R.id.tv_bill_price);
        titleText = findViewById(R.id.tv_title_bill);
        inquiryIdText = findViewById(R.id.tv_bill_inquiryId);
        inquiryTitleText = findViewById(R.id.tv_bill_inquiry_title);
        refreshDateText = findViewById(R.id.tv_refresh_date_bill);
        expireDateText = findViewById(R.id.tv_expire_date_bill);
        iconImage = findViewById(R.id.img_bill_icon);
        deleteButton = findViewById(R.id.del_bill_BillView);
        editButton = findViewById(R.id.edit_bill_BillView);
        payButton = findViewById(R.id.pay_btn);
        inquiryIdLayout = findViewById(R.id.CL_bill_inquiry_Id);
    }

    public final void initListeners() {
        deleteButton.setOnClickListener(this::onDeleteClick);
        payButton.setOnClickListener(this::onPayClick);
        inquiryIdText.setOnClickListener(this::onInquiryIdClick);
        titleText.setOnClickListener(this::onTitleClick);
        editButton.setOnClickListener(this::onEditClick);

    }

    private void onDeleteClick(View view) {
        billViewListener.onDelete(bill);
    }

    private void onPayClick(View view) {
        billViewListener.onPay(bill);
    }

    /**
     * Opens the editor only when no inquiry id is stored, which is the case where the text shows
     * the indigo prompt to insert one; when an id is present the tap is ignored.
     */
    private void onInquiryIdClick(View view) {
        if (TextUtils.isEmpty(bill.getInquiryId())) {
            billViewListener.onEdit(bill);
        }
    }

    private void onTitleClick(View view) {
        billViewListener.onEdit(bill);
    }


    private void onEditClick(View view) {
        billViewListener.onEdit(bill);
    }


    public void setBillViewListener(BillListener billViewListener) {
        this.billViewListener = billViewListener;
    }


    public void setData(Bill bill, boolean showDeleteButton) {
        if (bill == null)
            return;
        this.bill = bill;
        // Computed once and used in both inquiry-id branches below to decide whether the inquiry
        // id row is shown.
        String inquiryType = BillUtils.getInquiryTypeName(bill.getBillId());
        if (showDeleteButton) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        billIdText.setText(bill.getBillId());
        // A non-null pay id is required here, because matches is called on it below.
        String payId = bill.getPayId();
        payIdText.setText(payId);
        // The price is derived only from an all-digit pay id. Otherwise priceText is cleared.
        if (payId.matches("\\d+")) {
            // For example, a pay id of "12345" matches and is passed whole to
            // AmountFormatter.getAmount, while an empty pay id or one containing any non-digit
            // fails \d+ and leaves the price blank.
            priceText.setText(MoneyFormatter.formatMoney(AmountFormatter.getAmount(payId)));
        } else {
            priceText.setText("");
        }
        iconImage.setImageResource(BillUtils.getBillIcon(bill.getBillId()));
        if (bill.getTitle() != null) titleText.setText(bill.getTitle());
        else {
            titleText.setText(BillUtils.getBillTypeName(context, bill.getBillId()));
        }
        // When an inquiry id is present, it is shown in grey with its label visible; otherwise the
        // text is an indigo prompt built from insert_number and the bill type name, and the label
        // is hidden. In both branches, the row itself is visible only for the TCI, MCI and GAS
        // inquiry types.
        if (!TextUtils.isEmpty(bill.getInquiryId())) {
            inquiryIdText.setText(bill.getInquiryId());
            inquiryIdText.setTextColor(context.getResources().getColor(R.color.fade_color_gray_range));
            inquiryTitleText.setVisibility(View.VISIBLE);
            if (inquiryType.equals(InquiryType.TCI.name()) || inquiryType.equals(InquiryType.MCI.name()) || inquiryType.equals(InquiryType.GAS.name())) {
                inquiryIdLayout.setVisibility(View.VISIBLE);
            } else {
                inquiryIdLayout.setVisibility(View.GONE);
            }
        } else {
            inquiryIdText.setText(String.format("%s %s", context.getResources().getString(R.string.insert_number), BillUtils.getBillTypeName(context, bill.getBillId())));
            inquiryIdText.setTextColor(context.getResources().getColor(R.color.indigo_A400));
            inquiryTitleText.setVisibility(View.GONE);
            if (inquiryType.equals(InquiryType.TCI.name()) || inquiryType.equals(InquiryType.MCI.name()) || inquiryType.equals(InquiryType.GAS.name())) {
                inquiryIdLayout.setVisibility(View.VISIBLE);
            } else {
                inquiryIdLayout.setVisibility(View.GONE);
            }

        }
        // The label text is set whatever the branch, so it is already filled if a later bind makes
        // the label visible.
        inquiryTitleText.setText(BillUtils.getBillIdLabel(context, bill.getBillId()));
        refreshDateText.setText(DateUtils.formatTime(bill.getRefreshDate(), TimeShowType.SHORT_DATE));
        // Expiry falls back in order: a positive getExpireDate wins, then a positive
        // getAlternateExpireDate, then a dash. For example, an expire date of 0 with a positive
        // alternate shows the alternate date, and two values of 0 or below show "-".
        long expireDateOfBill1 = bill.getExpireDate();
        long expireDateOfBill2 = bill.getAlternateExpireDate();
        if(expireDateOfBill1 > 0) {
            expireDateText.setText(DateUtils.formatTime(bill.getExpireDate(), TimeShowType.SHORT_DATE));
        }
        else if (expireDateOfBill2 > 0) {
            expireDateText.setText(DateUtils.formatTime(bill.getAlternateExpireDate(), TimeShowType.SHORT_DATE));
        }
        else {
            expireDateText.setText("-");
        }
    }
}
