/*
 * A card view that shows one bill and lets the user save it under a title. The constructors
 * inflate the layout and attach the save-button listener. setData then fills the texts and icon
 * from a Bill and checks BillRepository to decide whether the save button is shown. Tapping save
 * opens SaveBillDialog. A title change there updates the bill and passes it to saveBill, which
 * stores it and calls setData again so the card shows the stored state.
 */
package com.lannedor.mbank.fragment.bill;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.enums.TimeShowType;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CircularImageView;
import com.lannedor.mbank.view.CustomTextView;

import unnamed.Bill;
import unnamed.BillRepository;
import unnamed.AmountFormatter;
import unnamed.BillUtils;
import unnamed.DateUtils;
import unnamed.MoneyFormatter;
import unnamed.SaveBillDialog;
import unnamed.SaveDialogListener;
import unnamed.SettingManager;
import unnamed.SnackbarHelper;

public class BillViewItem extends FrameLayout {
    /**
     * Bill currently shown. It stays null until setData runs, and showSaveDialog ignores taps
     * while it is null.
     */
    public Bill bill;

    public Context context;
    /**
     * Anchor for snackbars and the save dialog. setData assigns it, so it is null before the first
     * setData call.
     */
    public View anchorView;
    public CustomTextView billIdText, priceText, expireDateText, payIdText, titleText;
    public CircularImageView billIconView;
    public View saveButton;


    public BillViewItem(Context context) {
        super(context);
        this.context = context;
        // initViews must run before setListeners, because setListeners uses saveButton, which is
        // only looked up after the layout is inflated.
        initViews();
        setListeners();
    }


    public BillViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
        setListeners();
    }

    /**
     * Only onTitleChanged does any work: it sets the title and stores the bill at once. Confirm
     * and dismiss do nothing in this card.
     */
    private void showSaveDialog(View v) {
        if (bill != null) {
            new SaveBillDialog(bill, context, R.layout.save_bill_dialog, true, new SaveDialogListener() {
                @Override
                public void onTitleChanged(String title) {
                    bill.setTitle(title);
                    saveBill(bill);
                }

                @Override
                public void onConfirm(String inquiryNumber, String title) {
                }

                @Override
                public void onDismiss() {
                }
            }, anchorView, true).show();
        }
    }

    public final void initViews() {
        // Inflating with this view as the root adds the bill_view layout as a child, so the
        // findViewById calls below can find its widgets.
        inflate(context, R.layout.bill_view, this);
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, 0);
        this.setLayoutParams(params);


        billIdText = findViewById(R.id.tv_billId);
        payIdText = findViewById(R.id.tv_bill_payId);
        priceText = findViewById(R.id.tv_bill_price);
        titleText = findViewById(R.id.tv_title_bill);
        expireDateText = findViewById(R.id.tv_expire_date_bill);
        billIconView = findViewById(R.id.img_bill_icon);
        saveButton = findViewById(R.id.savebill_btn);
    }

    /**
     * Before storing, keeps the bill's own pay id, stamps the current time, marks the bill
     * modified and tags it with the current pin number. Calling setData afterwards lets the
     * repository lookup find the bill, so the save button hides and the stored title replaces the
     * type name. An exception is only printed, and no snackbar is shown.
     */
    public void saveBill(Bill bill) {
        try {
            bill.setPayId(bill.getPayId());
            bill.setTimestamp(System.currentTimeMillis());
            bill.setModified(true);
            bill.setOwnerCode(SettingManager.getInstance().getPinNumber());
            bill.setInquiryNumber(bill.getInquiryNumber());
            BillRepository.getInstance().saveBill(bill);

            SnackbarHelper.showSnackbar(context, anchorView, 0, SnackType.INFO, context.getResources().getString(R.string.bill_saved));
            setData(bill, anchorView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setListeners() {
        saveButton.setOnClickListener(v -> {
            showSaveDialog(v);

        });
    }


    public void setData(Bill bill, View anchorView) {
        this.bill = bill;
        this.anchorView = anchorView;
        if (bill == null)
            return;

        billIdText.setText(bill.getBillId());
        payIdText.setText(bill.getPayId());
        // The amount is worked out from the pay id through AmountFormatter, not read from a
        // separate field on the bill.
        priceText.setText(MoneyFormatter.formatAmount(AmountFormatter.getAmount(bill.getPayId())));

        billIconView.setImageResource(BillUtils.getBillIcon(bill.getBillId()));
        // The bill type name set here is only provisional; the repository check below sets the
        // title again in both branches.
        titleText.setText(BillUtils.getBillTypeName(context, bill.getBillId()));

        long expireMillis = bill.getExpireMillis();
        long dueMillis = bill.getDueMillis();

        // Expiry time wins over due time, and only positive values count, so stored values such as
        // 0 or -1 fall through. For example, expire 0 and a positive due time show the due date,
        // while both non-positive show "-".
        if (expireMillis > 0) {
            expireDateText.setText(DateUtils.formatTime(bill.getExpireMillis(), TimeShowType.SHORT_DATE));
        } else if (dueMillis > 0) {
            expireDateText.setText(DateUtils.formatTime(bill.getDueMillis(), TimeShowType.SHORT_DATE));
        } else {
            expireDateText.setText("-");
        }

        // Saved bills show their stored title and hide the save button
        if (BillRepository.getInstance().hasBill(bill.getBillId())) {
            // Only the title is taken from the stored copy; every other field shown still comes
            // from the bill passed in.
            Bill billFromDb = BillRepository.getInstance().getBill(bill.getBillId());
            saveButton.setVisibility(GONE);
            titleText.setText(billFromDb.getTitle());
        } else {
            saveButton.setVisibility(VISIBLE);
            titleText.setText(BillUtils.getBillTypeName(context, bill.getBillId()));
        }
    }


}
