/*
 * Renders one saved bill that has not been inquired yet as a card inflated from
 * bill_view_ready_to_inquiry, and turns taps on it into BillListener calls carrying the bound
 * Bill. A host creates the view, calls setBillViewListener and then setData, because every click
 * handler reads both the listener and the bill field. setData fills the id, icon, title and id
 * label from BillUtils. It also asks TransactionRepository for a matching past transaction to show
 * a last payment date or a no-history note. That same repository lookup gates the last-payment
 * callback from both the date text and the popup menu.
 */
package com.lannedor.mbank.fragment.bill;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.PopupMenu;

import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.BillListener;
import unnamed.Bill;
import unnamed.BillUtils;
import unnamed.DateUtils;
import unnamed.TransactionRepository;

public class BillviewItemReadyToInquiry extends FrameLayout {
    public Context context;
    public BillListener billViewListener;
    public CustomTextView billIdText;
    public CustomTextView billIdTitleText;
    public CustomTextView titleText;
    public CircularImageView iconImage;
    public View deleteButton;
    public View inquiryButton;
    public CustomTextView lastPayDateText;
    public View editButton;
    /**
     * Bill last passed to setData; it stays null until then and is the argument of every listener
     * callback.
     */
    public Bill bill;
    public View menuButton;

    public BillviewItemReadyToInquiry(Context context) {
        super(context);
        this.context = context;
        initViews();
        initListeners();
    }

    public BillviewItemReadyToInquiry(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context = context;
        initViews();
        initListeners();
    }

    /**
     * Inflates the layout into this FrameLayout itself, so the findViewById calls below search the
     * inflated children; it must run before initListeners, which sets click listeners on these
     * fields.
     */
    public final void initViews() {
        inflate(context, R.layout.bill_view_ready_to_inquiry, this);
        // Fills the parent's width and wraps its content's height, with zero margins on every
        // side.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        setLayoutParams(params);
        billIdText = findViewById(R.id.tv_billId);
        billIdTitleText = findViewById(R.id.tv_billIdTitle);
        titleText = findViewById(R.id.tv_title_bill);
        iconImage = findViewById(R.id.img_bill_icon);
        deleteButton = findViewById(R.id.del_bill_BillView);
        inquiryButton = findViewById(R.id.inquiry_btn);
        lastPayDateText = findViewById(R.id.tv_last_pay_date);
        editButton = findViewById(R.id.edit_bill_BillView);
        menuButton = findViewById(R.id.menu);
    }

    public final void initListeners() {
        deleteButton.setOnClickListener(this::onDeleteClick);
        inquiryButton.setOnClickListener(this::onInquiryClick);
        lastPayDateText.setOnClickListener(this::onLastPayDateClick);
        titleText.setOnClickListener(this::onTitleClick);
        editButton.setOnClickListener(this::onEditClick);
        menuButton.setOnClickListener(this::onMenuClick);
    }

    private void onMenuClick(View view) {
        showPopupMenu(view);
    }


    /**
     * Builds a fresh PopupMenu anchored on the tapped view each time the menu button is pressed.
     */
    public final void showPopupMenu(View view) {

        PopupMenu popup = new PopupMenu(context, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.payed_bill_popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // The last-payment callback fires only when the repository finds a
                        // transaction matching this bill; otherwise the tap does nothing.
                        Pair findTransaction = TransactionRepository.getInstance().findTransactionByBillPattern(bill);
                        if (findTransaction != null) {
                            billViewListener.onShowLastPayment(bill);
                        }
                        return true;
                    }
                });
        popup.show();
    }

    private void onDeleteClick(View view) {
        billViewListener.onDelete(bill);
    }

    private void onInquiryClick(View view) {
        // Marks the bill as inquiring before handing it over, so the listener already sees the
        // flag set; this dereferences bill, so setData must have run first.
        bill.setInquiring(true);
        billViewListener.onInquiry(bill);
    }

    private void onLastPayDateClick(View view) {
        Pair findTransaction = TransactionRepository.getInstance().findTransactionByBillPattern(bill);
        if (findTransaction != null) {
            billViewListener.onShowLastPayment(bill);
        }
    }

    /**
     * A tap on the title and a tap on the edit button both lead to the same onEdit callback.
     */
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
        if (bill == null) {
            return;
        }
        this.bill = bill;
        // Visibility is set in both branches, so a view bound again does not keep the previous
        // visibility.
        if (showDeleteButton) {
            deleteButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
        }
        billIdText.setText(bill.getBillId());
        iconImage.setImageResource(BillUtils.getBillIcon(bill.getBillId()));
        // Only a null title falls back to the type name that BillUtils derives from the bill id;
        // an empty but non-null title is shown as it is.
        if (bill.getTitle() != null) titleText.setText(bill.getTitle());
        else {
            titleText.setText(BillUtils.getBillTypeName(context, bill.getBillId()));
        }
        String inquiryType = BillUtils.getInquiryTypeName(bill.getBillId());
        // With an inquiry id, the label comes from BillUtils for this bill id; without one, the
        // generic bill_id_ string is used and billIdText keeps the bill id.
        if (!TextUtils.isEmpty(bill.getInquiryId())) {
            // phone and gas bills show the inquiry id in place of the bill id
            if (inquiryType.equals(InquiryType.TCI.name()) || inquiryType.equals(InquiryType.MCI.name()) || inquiryType.equals(InquiryType.GAS.name()))
                billIdText.setText(bill.getInquiryId());
            billIdTitleText.setText(BillUtils.getBillIdLabel(context, bill.getBillId()));
        } else {
            billIdTitleText.setText(context.getResources().getString(R.string.bill_id_));

        }
        // On a match, the pair's second element is cast to Long and formatted as a short date
        // after the last_date_pay_bill text, in indigo; with no match, the grey no-history text is
        // shown. The date text stays clickable either way, but onLastPayDateClick repeats the
        // lookup and does nothing on a miss.
        Pair findTransaction = TransactionRepository.getInstance().findTransactionByBillPattern(bill);
        if (findTransaction != null) {
            lastPayDateText.setText(String.format("%s %s", context.getResources().getString(R.string.last_date_pay_bill), DateUtils.formatTime(((Long) findTransaction.second).longValue(), TimeShowType.SHORT_DATE)));
            lastPayDateText.setTextColor(context.getResources().getColor(R.color.indigo_A400));
        } else {
            lastPayDateText.setText(context.getResources().getString(R.string._not_exist_transaction_history));
            lastPayDateText.setTextColor(context.getResources().getColor(R.color.grey_500));
        }

    }

}
