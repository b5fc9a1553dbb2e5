/*
 * A list view that shows the bills held in BillRepository and runs bill inquiries against the
 * remote BillService. bindHost supplies the host activity, the snackbar anchor and the view type,
 * and creates the adapter once, which fills the list through setItems. Adapter callbacks send pay
 * and edit actions to inquireBill. Before that call, inquireBill may ask for an inquiry number or
 * a billing period, and on success it stores the result through updateBill, which rebuilds the
 * list. inquiryType and midEnabled are shared between these flows: the pay and edit paths set them
 * before inquireBill reads them, and inquireBill does not check inquiryType for null.
 */
package com.lannedor.mbank.fragment.bill;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.network.request.BillinquiryRequest;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.transaction.history.chips.SearchSelection;
import com.lannedor.mbank.view.MainCustomView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiClient;
import unnamed.Bill;
import unnamed.BillInquiryAdapter;
import unnamed.BillListItem;
import unnamed.BillListener;
import unnamed.BillPeriodChooserDialog;
import unnamed.BillRepository;
import unnamed.BillService;
import unnamed.BillUtils;
import unnamed.ErrorResponse;
import unnamed.ExpireDialog;
import unnamed.NetworkUtils;
import unnamed.SaveBillDialog;
import unnamed.SaveDialogListener;
import unnamed.SnackbarHelper;
import unnamed.TransactionRepository;
import unnamed.TransactionSearchFragment;

public class BillsViewList
        extends MainCustomView {

    public RecyclerView billsRecycler;
    public TextView emptyNoteText;
    public BillInquiryAdapter adapter;
    public BillListener listener;
    public Context context;
    public BaseActivity activity;
    /**
     * The latest edit dialog. A successful inquiry checks whether it is still showing.
     */
    public SaveBillDialog dialog;
    /**
     * Holds a BillViewType name as a string and is compared by name against BILLS and INQUIRY.
     */
    public String viewType = BillViewType.BILLS.name();
    /**
     * Set from the bill id by onPayClick and by the edit dialog's onConfirm, so either must run
     * before inquireBill uses it.
     */
    public String inquiryType;
    /**
     * The last billing-period choice, sent as the "mid" value in every inquiry request. For bills
     * that skip the period dialog, it keeps whatever value the last choice left.
     */
    public boolean midEnabled = false;
    /**
     * The filter from the last three-argument setItems call; the shorter overloads reuse it.
     */
    public String inquiryFilter = null;
    public View anchorView;

    public BillsViewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The layout must be inflated before initViews looks up the recycler and the empty note
        // inside it.
        inflate(context, R.layout.widget_bill_view, this);
        initViews();
    }


    private void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    private void setItemsWithFilter(String filter) {
        setItems(true, null, filter);
    }

    private void showList() {
        emptyNoteText.setVisibility(GONE);
        billsRecycler.setVisibility(VISIBLE);
    }

    private void showEmptyNote() {
        emptyNoteText.setVisibility(VISIBLE);
        billsRecycler.setVisibility(GONE);
    }

    /**
     * Does nothing until bindHost has set the activity, so updates before that point are not
     * pushed to the adapter.
     */
    public void refreshAdapter() {
        if (activity != null) {
            activity.runOnUiThread(
                    () -> notifyAdapterChanged()
            );
        }
    }

    public final void initViews() {
        billsRecycler = findViewById(R.id.rv_bills);
        emptyNoteText = findViewById(R.id.empty_note_tv);
    }

    public final void showExpireDialog(BillListener listener, Bill bill) {
        // The callback handed to ExpireDialog forwards the bill to the listener's onItemClick.
        new ExpireDialog(context, context.getResources().getString(R.string.bills_date_is_expire), true, () -> listener.onItemClick(bill)).show();
    }

    /**
     * Stamps the time only for a finished inquiry, then always marks the bill modified and stores
     * it. The message starts as "updated", becomes "inquiry done" when isInquiryDone is true, and
     * is replaced by the expired text if the expiry is positive and earlier than now. For example,
     * an expiry of 1000 ms is in the past, so that message wins. setItems then rebuilds the list
     * with this bill.
     */
    public void updateBill(Bill bill, boolean isInquiryDone) {
        try {
            if (isInquiryDone) {
                bill.setTimestamp((System.currentTimeMillis()));
            }
            bill.setModified(true);
            BillRepository.getInstance().saveBill(bill);
            String message = context.getResources().getString(R.string.bill_updated);
            if (isInquiryDone) {
                message = context.getResources().getString(R.string.bill_inquiry_done);
            }

            if (bill.getExpireMillis() != 00 &&
                    bill.getExpireMillis() > 0 &&
                    bill.getExpireMillis() < System.currentTimeMillis()) {
                message = context.getResources().getString(R.string.bill_inquiry_expire);
            }

            SnackbarHelper.showSnackbar(context, anchorView, 0, SnackType.INFO, message);
            setItems(false, bill);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void markPayable(Bill bill) {
        // Only UNPAID bills are changed. matches treats the enum name as a regular expression that
        // must match the whole status string.
        if (bill.getStatus().matches(BillStatus.UNPAID.name())) {
            bill.setStatus(BillStatus.PAY.name());
            bill.setTimestamp(System.currentTimeMillis());
            bill.setModified(true);
            BillRepository.getInstance().saveBill(bill);
        }
    }


    /**
     * Looks up bills by type using the given pay id, then clears the selection flag on each one by
     * its own pay id.
     */
    public void unselectBills(String payId) {
        List<Bill> bills = BillRepository.getInstance().getBillsByType(payId);
        for (Bill billItem : bills) {
            BillRepository.getInstance().updateBillSelection(billItem.getPayId(), false);
        }
    }


    /**
     * The dialog is kept in the field and made non-dismissible. On confirm, the inquiry number and
     * title are set and inquiryType is taken from the bill id. TCI and MCI bills open the period
     * chooser and only inquire once a period is picked, while the edit dialog is dismissed
     * straight away. All other types inquire at once.
     */
    public void showEditDialog(Bill b) {
        dialog = new SaveBillDialog(b, context, R.layout.save_bill_dialog, true, new SaveDialogListener() {
            @Override
            public void onConfirm(String inquiryNumber, String title) {
                b.setInquiryNumber(inquiryNumber);
                b.setTitle(title);
                inquiryType = BillUtils.getInquiryTypeName(b.getBillId());

                if (inquiryType.equals(InquiryType.TCI.name()) || inquiryType.equals(InquiryType.MCI.name())) {
                    BillPeriodChooserDialog billPeriodChooserDialog = new BillPeriodChooserDialog(context);
                    billPeriodChooserDialog.setListener(new BillPeriodChooserDialog.BillPeriodListener() {
                        @Override
                        public void onChoosePeriodClick(boolean isActivated) {
                            midEnabled = isActivated;
                            b.setMidEnabled(midEnabled);
                            inquireBill(b);
                        }
                    });
                    billPeriodChooserDialog.show();
                    dialog.dismiss();

                } else {
                    inquireBill(b);
                    dialog.dismiss();

                }
            }

            @Override
            public void onTitleChanged(String title) {
            }

            @Override
            public void onDismiss() {
            }
        }, anchorView, false);
        dialog.setDismissible(false);
        dialog.show();

    }

    /**
     * setAdapter creates the adapter only on the first call, so a later bindHost changes the
     * activity, anchor and view type but does not rebuild the adapter.
     */
    public void bindHost(BaseActivity activity,
                         View anchorView,
                         String viewType) {

        this.activity = activity;
        this.anchorView = anchorView;
        this.viewType = viewType;
        setAdapter();
    }

    public final void inquireBill(Bill bill) {
        // Returns early when there is no connection; the anchor is passed so NetworkUtils can
        // report the failure against it.
        if (!NetworkUtils.isConnected(context, anchorView))
            return;

        // Only TCI, MCI and GAS bills keep a separate inquiry number
        if (!(inquiryType.equals(InquiryType.TCI.name()) || inquiryType.equals(InquiryType.MCI.name()) || inquiryType.equals(InquiryType.GAS.name()))) {
            bill.setInquiryNumber(bill.getBillId());
        }

        // With no inquiry number, a dialog asks for one and its confirm calls inquireBill again.
        // Confirming an empty value therefore lands back here and shows the dialog again.
        if (TextUtils.isEmpty(bill.getInquiryNumber())) {
            SaveBillDialog inquiryDialog = new SaveBillDialog(bill, context, R.layout.save_bill_dialog, true, new SaveDialogListener() {
                @Override
                public void onTitleChanged(String title) {
                }

                @Override
                public void onConfirm(String inqNumber, String title) {
                    bill.setInquiryNumber(inqNumber);
                    bill.setTitle(title);
                    inquireBill(bill);
                }

                @Override
                public void onDismiss() {
                }
            }, anchorView, false);
            inquiryDialog.setDismissible(true);
            inquiryDialog.show();
        } else {

            // The request carries the inquiry number, the inquiry type name worked out from the
            // bill id, and midEnabled as "true" or "false".
            BillinquiryRequest.Builder builder = new BillinquiryRequest.Builder();
            builder
                    .number(bill.getInquiryNumber())
                    .type(BillUtils.getInquiryTypeName(bill.getBillId()))
                    .mid(Boolean.toString(midEnabled));

            BillinquiryRequest billinquiryRequest = builder.build();
            // The progress dialog shown here is hidden at the start of onResponse and inside
            // onFailure.
            activity.showProgressDialog();
            BillService apiResponse = ApiClient.getInstance().create(BillService.class);

            // Retrofit's enqueue runs the call asynchronously and, on Android, delivers these
            // callbacks on the main thread.
            apiResponse.getBillInquiry(billinquiryRequest).enqueue(new Callback<BillinquiryRequest>() {
                @Override
                public void onResponse(Call<BillinquiryRequest> call, Response<BillinquiryRequest> response) {
                    activity.hideLoading();

                    if (!response.isSuccessful()) {
                        // Any unsuccessful response clears the inquiry number. TCI, MCI and GAS
                        // bills are then asked for it again on the next inquiry, while other types
                        // get it reset to the bill id.
                        bill.setInquiryNumber(null);
                        if (response.errorBody() != null) {

                            try {
                                ErrorResponse errorResponse = NetworkUtils.parseErrorResponse(response.errorBody());
                                String message = errorResponse.getError().getMessage();
                                // These error codes mark the bill as payable
                                if (errorResponse.getError().getDetail().getCode().equals("AD40002") || errorResponse.getError().getDetail().getCode().equals("AD0027")) {
                                    markPayable(bill);
                                }
                                // When the error carries no message, the generic check_input text
                                // is shown instead.
                                if (message == null)
                                    message = activity.getResources().getString(R.string.check_input);
                                SnackbarHelper.showSnackbar(context, anchorView, -2, SnackType.ERROR, message);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, context.getString(R.string.inquiry_error), Toast.LENGTH_SHORT).show();
                            }
                        }

                    } else {

                        try {
                            // The response must contain data with both a bill id and a month;
                            // otherwise the number is cleared and the unreachable message is
                            // shown.
                            if (response.body() != null && response.body().getData() != null &&
                                    response.body().getData().getBillId() != null &&
                                    response.body().getData().getMonth() != null) {

                                // The bill id returned by the service must equal the one being
                                // inquired; a mismatch clears the number.
                                if (bill.getBillId().equals(response.body().getData().getBillId())) {
                                    String billId, month;
                                    long expireMillis, dueMillis;

                                    billId = response.body().getData().getBillId().trim();
                                    // The month is normalised by parsing it as an integer, so "05"
                                    // becomes "5". A non-numeric month throws, which the catch
                                    // below turns into a cleared number and a toast.
                                    month = String.valueOf(Integer.parseInt(response.body().getData().getMonth().trim()));
                                    // Missing times become -1, which the list and item code treat
                                    // as absent because they only act on positive values.
                                    expireMillis = (response.body().getData().getExpireMillis() != null) ?
                                            response.body().getData().getExpireMillis() : -1;
                                    dueMillis = (response.body().getData().getDueMillis() != null) ?
                                            response.body().getData().getDueMillis() : -1;

                                    // A transaction recorded for the same bill id and month means
                                    // this period is already paid, so the bill fields are left
                                    // unchanged.
                                    if (TransactionRepository.getInstance().findTransactionByBillAndPayment(billId, month) != null) {
                                        SnackbarHelper.showSnackbar(context, anchorView, -2, SnackType.ERROR, context.getResources().getString(R.string.bill_is_pay_before));
                                    } else {
                                        bill.setMonth(month);
                                        bill.setStatus(BillStatus.UNPAID.name());
                                        bill.setExpireMillis(expireMillis);
                                        bill.setDueMillis(dueMillis);
                                        updateBill(bill, true);

                                        SnackbarHelper.showSnackbar(context, anchorView, 0, SnackType.INFO, context.getResources().getString(R.string.bill_inqury_number_set));
                                    }
                                    // If the edit dialog is still open, it is closed and the bill
                                    // is stored again. This also happens after the already-paid
                                    // branch, where it is the only store.
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                            updateBill(bill, true);
                                        }
                                    }
                                } else {
                                    bill.setInquiryNumber(null);
                                    SnackbarHelper.showSnackbar(context, anchorView, -2, SnackType.ERROR, context.getResources().getString(R.string.bill_inquiry_wrong_bill_id));
                                }
                            } else {
                                bill.setInquiryNumber(null);
                                SnackbarHelper.showSnackbar(context, anchorView, -2, SnackType.ERROR, context.getResources().getString(R.string.unreachable));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            bill.setInquiryNumber(null);
                            Toast.makeText(context, context.getString(R.string.inquiry_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                }

                @Override
                public void onFailure(Call<BillinquiryRequest> call, Throwable t) {
                    try {
                        // A transport failure also clears the inquiry number, so the next attempt
                        // asks for it again.
                        bill.setInquiryNumber(null);
                        activity.hideLoading();
                        SnackbarHelper.showSnackbar(context, anchorView, -2, SnackType.ERROR, context.getResources().getString(R.string.null_response));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        }
    }

    /**
     * A linear scan by bill id over the entries cast to Bill. A bill with a null bill id never
     * matches, so such bills are never treated as duplicates.
     */
    public final boolean containsBill(ArrayList<BillListItem> list, Bill bill) {
        for (BillListItem item : list) {
            if (bill.getBillId() != null && bill.getBillId().equals(((Bill) item).getBillId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The BILLS view loads its items without animation and shows the "add to list" note. Every
     * other view type animates and shows the "add bill" note.
     */
    public void setAdapter() {
        if (adapter == null) {
            adapter = new BillInquiryAdapter(context);

            billsRecycler.setAdapter(adapter);
            billsRecycler.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
            billsRecycler.setNestedScrollingEnabled(false);
            if (viewType.equals(BillViewType.BILLS.name())) {
                setItems(false);
                emptyNoteText.setText(context.getResources().getString(R.string.please_add_bill_list));

            } else {
                setItems(true);
                emptyNoteText.setText(context.getResources().getString(R.string.please_add_bill));
            }
        }
    }


    public void setItems(boolean animate) {
        setItems(animate, null, inquiryFilter);
    }


    public void setListener(BillListener listener) {
        this.listener = listener;
    }

    public void setItems(boolean animate, Bill bill) {
        setItems(animate, bill, inquiryFilter);
    }

    /**
     * Builds the list on a background thread. setItems posts its view changes through
     * runOnUiThread when an activity is bound.
     */
    public void setItems(String filter) {
        AsyncTask.execute(() -> setItemsWithFilter(filter));
    }


    /**
     * Walks the repository list from last to first and skips entries with neither a bill id nor a
     * pay id. Duplicates by bill id keep the first one met. For example, [A(id1), B(id1), C(id2)]
     * gives [C, B]. The INQUIRY view keeps only items whose inquiry type name equals the filter,
     * so a null filter keeps none.
     */
    public void setItems(boolean animate, Bill bill, String filter) {
        this.inquiryFilter = filter;
        ArrayList<BillListItem> items = new ArrayList<>();

        List<Bill> billList = BillRepository.getInstance().getAllBills();

        for (int i = billList.size() - 1; i >= 0; i--) {
            Bill item = billList.get(i);
            String billTypeName = BillUtils.getInquiryTypeName(item.getBillId());

            if (item.getBillId() == null && item.getPayId() == null)
                continue;

            // When the bill passed in matches this entry and is UNPAID, its pay time is copied
            // onto the list entry.
            if (bill != null && item.getBillId() != null && item.getBillId().equals(bill.getBillId())) {
                if (bill.getStatus().matches(BillStatus.UNPAID.name())) {
                    item.setPayTime(bill.getPayTime());
                }
            }
            if (!containsBill(items, item)) {
                if (viewType.equals(BillViewType.INQUIRY.name())) {
                    if (billTypeName.equals(inquiryFilter)) {
                        items.add(item);
                    }
                } else {
                    items.add(item);
                }

            }
        }
        // With items, the list is shown and the data is applied on the UI thread. Without an
        // activity, the data is applied on the calling thread.
        if (items.size() > 0) {
            if (activity != null) {
                activity.runOnUiThread(
                        () -> showList()
                );
            }
            if (adapter != null) {
                Runnable applyData = () -> adapter.setData(items, animate, viewType, new BillListener() {
                            @Override
                            public void onPayClick(Bill bill) {
                                // The outer listener is called without a null check, so
                                // setListener must have run before any tap. It is notified before
                                // the inquiry starts.
                                listener.onPayClick(bill);
                                inquiryType = BillUtils.getInquiryTypeName(bill.getBillId());

                                if (inquiryType.equals(InquiryType.TCI.name()) || inquiryType.equals(InquiryType.MCI.name())) {
                                    BillPeriodChooserDialog billPeriodChooserDialog = new BillPeriodChooserDialog(context);
                                    billPeriodChooserDialog.setListener(new BillPeriodChooserDialog.BillPeriodListener() {
                                        @Override
                                        public void onChoosePeriodClick(boolean isActivated) {
                                            midEnabled = isActivated;
                                            bill.setMidEnabled(midEnabled);
                                            inquireBill(bill);
                                        }
                                    });
                                    billPeriodChooserDialog.show();
                                } else {
                                    inquireBill(bill);
                                }
                            }

                            @Override
                            public void onItemClick(Bill bill) {
                                // Expiry takes precedence over due time. A past time opens the
                                // expire dialog instead of calling the listener directly, and
                                // bills with neither time go straight to the listener.
                                if (bill.getExpireMillis() > 0) {
                                    boolean hasExpired = BillUtils.isExpired(bill.getExpireMillis());
                                    if (hasExpired) {
                                        showExpireDialog(listener, bill);
                                        return;
                                    } else {
                                        listener.onItemClick(bill);
                                    }
                                } else if (bill.getDueMillis() > 0) {
                                    boolean hasExpired = BillUtils.isExpired(bill.getDueMillis());
                                    if (hasExpired) {
                                        showExpireDialog(listener, bill);
                                        return;
                                    } else {
                                        listener.onItemClick(bill);
                                    }
                                }else
                                listener.onItemClick(bill);
                            }

                            @Override
                            public void onDelete(Bill bill) {
                                // Removes the bill from the adapter, tells the outer listener,
                                // then clears selection on the bills found by this bill's pay id.
                                adapter.removeBill(bill);
                                listener.onDelete(bill);
                                unselectBills(bill.getPayId());
                            }

                            @Override
                            public void onSearchTransactions(Bill bill) {
                                // The search gets two selections: a Transaction selection named
                                // "3" and a Text selection holding the bill id.
                                SearchSelection insuranceTypeSelection = new SearchSelection();
                                insuranceTypeSelection.setName(String.valueOf(3));
                                insuranceTypeSelection.setType(SearchSelection.Type.Transaction);

                                SearchSelection billIdSelection = new SearchSelection();
                                billIdSelection.setName(bill.getBillId());
                                billIdSelection.setType(SearchSelection.Type.Text);


                                ArrayList<SearchSelection> selections = new ArrayList<SearchSelection>();
                                selections.add(insuranceTypeSelection);
                                selections.add(billIdSelection);
                                TransactionSearchFragment.newInstanceWithSelections(selections, null);
                                activity.showFragment(TransactionSearchFragment.newInstanceWithSelections(selections, null));
                            }


                            @Override
                            public void onEdit(Bill bill) {
                                showEditDialog(bill);
                            }
                        }
                );
                if (activity != null) {
                    activity.runOnUiThread(applyData);
                } else {
                    applyData.run();
                }
            }
        } else {
            // With no items, only the empty note is shown; the adapter's data is not replaced,
            // just hidden with the recycler.
            if (activity != null) {
                activity.runOnUiThread(
                        () -> showEmptyNote()
                );
            }
        }
        // Runs after every rebuild, empty or not, and notifies the adapter on the UI thread when
        // an activity is bound.
        refreshAdapter();
    }
}
