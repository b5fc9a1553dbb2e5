/*
 * Shows saved bills from BillRepository in a RecyclerView, either as the full bill list or as an
 * inquiry list filtered by category, and runs bill inquiries against BillService. setupBills must
 * run after construction and before any setItems call, because setItems uses the activity, adapter
 * and billViewType that it sets. setItems hands the adapter a listener whose callbacks forward to
 * the outer listener and then open dialogs, the history screen or an inquiry. inquireBill either
 * asks for a number through SaveBillDialog or sends a request, and on success saveBill stores the
 * bill and rebuilds the list through setItems. midFlag and providerType are shared between those
 * callbacks and inquireBill.
 */
package com.lannedor.mbank.fragment.bill;

import android.content.Context;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.snackbar.Snackbar;

import com.lannedor.mbank.R;
import com.lannedor.mbank.component.BaseActivity;
import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.enums.SnackType;
import com.lannedor.mbank.fragment.AllHistoryFragment;
import com.lannedor.mbank.network.request.BillinquiryRequest;
import com.lannedor.mbank.transaction.history.chips.SearchSelection;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ApiProvider;
import unnamed.BillService;
import unnamed.NetworkUtils;
import unnamed.SnackUtil;
import unnamed.Bill;
import unnamed.BillRepository;
import unnamed.BillUtils;
import unnamed.BillInquiryAdapter;
import unnamed.BillPeriodChooserDialog;
import unnamed.BillListener;
import unnamed.BillListItem;
import unnamed.SaveDialogListener;
import unnamed.SaveBillDialog;

public class BillviewList extends LinearLayout{
    private String billViewType;
    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * Set by confirmMid and sent as the request's mid. It keeps its last value, so later inquiries
     * for other providers send whatever the last period dialog chose, or false if none has run.
     */
    private boolean midFlag = false;
    private BillInquiryAdapter adapter;
    /**
     * Written in onInquire just before inquireBill reads it. The retry from SaveBillDialog reuses
     * the same value.
     */
    private String providerType;
    private BaseActivity activity;
    private View anchorView;
    /**
     * Starts null, so in INQUIRY mode the overloads that omit a category list nothing until a
     * category has been passed once.
     */
    String selectedCategory=null;

    /**
     * Every adapter callback calls this without a null check, so it must be set before the user
     * can interact with the list.
     */
    private BillListener listener;

    public void setListener(BillListener listener) {
        this.listener = listener;
    }

    /**
     * Until setupBills runs, activity, anchorView, adapter and billViewType are null.
     */
    public BillviewList(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.billview_list,this);

        bindViews();
    }

    /**
     * A null billViewType throws at the equals check. Any value other than BILLS gets the inquiry
     * treatment, with isEmptyList true.
     */
    public void setupBills(BaseActivity activity, View anchorView, String billViewType){
        this.activity = activity;
        this.anchorView = anchorView;
        this.billViewType = billViewType;
        setAdapter();
        if (billViewType.equals(BillViewType.BILLS.name())) {
            setItems(false);
            emptyView.setText(activity.getResources().getString(R.string.emptyBillsPage));
        } else {
            setItems(true);
            emptyView.setText(activity.getResources().getString(R.string.emptyInquiriesPage));
        }
    }

    /**
     * Creates a fresh adapter on each call. Nested scrolling is turned off so the list does not
     * scroll by itself inside a scrolling parent.
     */
    public void setAdapter(){
        adapter = new BillInquiryAdapter(activity);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
    }

    public void setItems(boolean isEmptyList){
        setItems(isEmptyList,null,selectedCategory);
    }

    public void setItems(boolean isEmptyList,Bill bill){
        setItems(isEmptyList,bill,selectedCategory);
    }

    /**
     * Always passes true for isEmptyList and no selected bill.
     */
    public void setItems(String category){
        setItems(true,null,category);
    }

    /**
     * Compares by type only, so the list holds at most one bill per type; a bill without a type
     * matches none. The cast holds because setItems adds only Bill objects.
     */
    private boolean containsBill(ArrayList<BillListItem> list, Bill bill) {
        for (BillListItem item : list) {
            if(bill.getType() != null && bill.getType().equals(((Bill)item).getType())) {
                return true;
            }
        }
        return false;
    }
    /**
     * Rebuilds the whole list from BillRepository and remembers category for the overloads that omit
     * it. In INQUIRY mode a null category lists nothing, since equals(null) is false.
     */
    public void setItems(boolean isEmptyList, Bill selectedBill,String category) {

        selectedCategory = category;
        ArrayList<BillListItem> items = new ArrayList<>();
        List<Bill> allBills = BillRepository.getInstance().getAll();
        // Walks the repository from last to first, so for bills sharing a type the last one stored
        // is kept. For example, with [A(type X), B(type X)], B is added and A is then rejected by
        // containsBill.
        for(int i = allBills.size()-1;i>=0;i--){
            Bill bill = allBills.get(i);
            String categoryItem = BillUtils.getInquiryTypeName(bill.getType());
            // A bill is skipped only when both its type and its billId are null. Either one
            // present is enough to keep it.
            if(bill.getType() == null && bill.getBillId() == null)
                continue;
            // Copies the selected bill's mid onto the Bill object from the repository that has the
            // same type, before any filtering.
            if(selectedBill != null && bill.getType() != null && bill.getType().equals(selectedBill.getType())){
                bill.setMid(selectedBill.getMid());
            }
            // The inquiry view only lists bills that have a number and belong to the selected category
            if(!containsBill(items, bill))
                if(!billViewType.equals(BillViewType.INQUIRY.name())){
                    items.add(bill);
                }else if(TextUtils.isEmpty(bill.getNumber())) {
                    continue;
                }else if(!categoryItem.equals(category)){
                    continue;
                }else {
                    items.add(bill);
                }
        }
        if (items.size() > 0) {
            // Only the visibility switch is posted to the UI thread. The adapter data is set on
            // the calling thread.
            activity.runOnUiThread(() -> showList());
            adapter.setData(items, isEmptyList, billViewType, new BillListener() {
                @Override
                public void onSelect(Bill bill) {
                    listener.onSelect(bill);
                }

                @Override
                public void onInquire(Bill bill) {
                    listener.onInquire(bill);
                    providerType = BillUtils.getInquiryTypeName(bill.getType());
                    // For TCI and MCI the user first picks a period, and confirmMid then runs the
                    // inquiry. Other providers are inquired directly.
                    if (providerType.equals(InquiryType.TCI.name()) || providerType.equals(InquiryType.MCI.name())) {
                        BillPeriodChooserDialog dialog = new BillPeriodChooserDialog(getContext());
                        dialog.setListener(mid -> confirmMid(bill, mid));
                        dialog.show();
                    }else
                        inquireBill(bill);
                }

                private void confirmMid(Bill bill, boolean mid) {
                    midFlag = mid;
                    bill.setMidSelected(midFlag);
                    inquireBill(bill);
                }

                @Override
                public void onRemove(Bill bill) {
                    // Removes the bill from the adapter first, then tells the outer listener, then
                    // clears the selection flags.
                    adapter.removeBill(bill);
                    listener.onRemove(bill);
                    unselectBills(bill.getBillId());
                }

                @Override
                public void onHistory(Bill bill) {
                    // Opens the history screen with two filters: a Transaction selection named "3"
                    // and a Text selection holding the bill's type.
                    SearchSelection operationSearch = new SearchSelection();
                    operationSearch.setName("" + 3);
                    operationSearch.setType(SearchSelection.Type.Transaction);

                    SearchSelection providerSearch = new SearchSelection();
                    providerSearch.setName(bill.getType());
                    providerSearch.setType(SearchSelection.Type.Text);

                    ArrayList<SearchSelection> selections = new ArrayList<>();
                    selections.add(operationSearch);
                    selections.add(providerSearch);

                    AllHistoryFragment.createWithSelections(selections, null);
                    AllHistoryFragment historyFragment = AllHistoryFragment.createWithSelections(selections, null);
                    activity.showFragment(historyFragment);
                }

                @Override
                public void onEdit(Bill bill) {
                    editBill(bill);
                }
            });
        } else {
            activity.runOnUiThread(() -> showEmptyView());
        }
        // Runs in both branches, and the refresh is posted to the UI thread through
        // notifyDataSetChanged.
        notifyDataSetChanged();
    }

    private void showList(){
        emptyView.setVisibility(GONE);
        recyclerView.setVisibility(VISIBLE);
    }

    private void showEmptyView(){
        emptyView.setVisibility(VISIBLE);
        recyclerView.setVisibility(GONE);
    }

    /**
     * Clears the selection flag on each bill that getBillsByType returns for the given id.
     */
    public void unselectBills(String billId) {
        for (Bill bill : BillRepository.getInstance().getBillsByType(billId)) {
            BillRepository.getInstance().updateBillSelection(bill.getBillId(), false);
        }
    }

    private void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }


    /**
     * Posts the refresh through runOnUiThread, so it can be called from any thread once the
     * activity is set.
     */
    public void notifyDataSetChanged() {
        activity.runOnUiThread(() -> refreshAdapter());
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.rv);
        emptyView = findViewById(R.id.tv_empty_view);
    }

    private void inquireBill(Bill bill){
        // When checkConnection reports no connection, nothing is sent and no progress is shown.
        if (!NetworkUtils.checkConnection(activity, anchorView))
            return;

        // Every provider except TCI, MCI and GAS uses its type string as the number. Such bills
        // reach the dialog below only when their type is empty.
        if (!providerType.equals(InquiryType.TCI.name()) && !providerType.equals(InquiryType.MCI.name()) && !providerType.equals(InquiryType.GAS.name())) {
            bill.setNumber(bill.getType());
        }

        if (TextUtils.isEmpty(bill.getNumber())) {
            // On confirm the bill is stored without an inquiry, then inquireBill runs again. It
            // sends the request if the entered number is non-empty, and shows the dialog again if
            // not.
            new SaveBillDialog(bill, activity, R.layout.title_source_dialog, true, new SaveDialogListener() {
                @Override
                public void onConfirm(String inquiryNumber, String title) {
                    bill.setNumber(inquiryNumber);
                    bill.setTitle(title);
                    saveBill(bill, false);
                    inquireBill(bill);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onError(String error) {
                }
            }, anchorView, false).show();
        } else {
            // mid is sent as the text "true" or "false", taken from midFlag.
            BillinquiryRequest.Builder builder = new BillinquiryRequest.Builder();
            BillinquiryRequest billinquiryRequest = builder.number(bill.getNumber()).type(BillUtils.getInquiryTypeName(bill.getType()))
                    .mid(Boolean.toString(midFlag))
                    .build();
            // Every path through both callbacks calls stopProgress before returning.
            activity.startProgress();
            ApiProvider.getInstance()
                    .create(BillService.class)
                    .billinquiry(billinquiryRequest)
                    .enqueue(new Callback<BillinquiryRequest>() {
                        @Override
                        public void onResponse(Call<BillinquiryRequest> call, Response<BillinquiryRequest> response) {
                            activity.stopProgress();
                            // On a non-2xx response the parsed server message is shown, or
                            // unknown_error if it is null. No snack appears when there is no error
                            // body, and parse exceptions are only printed.
                            if (!response.isSuccessful()) {
                                try {
                                    if (response.errorBody() != null) {
                                        String msg = NetworkUtils.parseError(response.errorBody()).getMsg();
                                        if (msg == null)
                                            msg = activity.getResources().getString(R.string.unknown_error);
                                        SnackUtil.show(getContext(), anchorView,
                                                Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, msg);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return;
                            }
                            try {
                                // A response without data, billId or payId counts as a failure.
                                // The bill is left unchanged.
                                if (response.body() == null || response.body().getData() == null || response.body().getData().getBillId() == null || response.body().getData().getPayId() == null) {
                                    SnackUtil.show(getContext(), anchorView,
                                            Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, activity.getResources().getString(2131690925));
                                    return;
                                }
                                // Normalises the pay id through an integer, so " 00123 " becomes
                                // "123". A non-numeric value throws, which the
                                // catch swallows, leaving the bill unchanged.
                                String payId = new BigInteger(response.body().getData().getPayId().trim()).toString();
                                // A missing amount or debt is stored as -1.
                                long amount = response.body().getData().getAmount() != null ?
                                        response.body().getData().getAmount() : -1;
                                long debt = response.body().getData().getDebt() != null ?
                                         response.body().getData().getDebt() : -1;

                                bill.setPayId(payId);
                                bill.setStatus(BillStatus.UNPAID.name());
                                bill.setAmount(amount);
                                bill.setDebtAmount(debt);
                                // Saving with inquiry set stamps the pay date and rebuilds the
                                // list with this bill as the selected one.
                                saveBill(bill, true);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Call<BillinquiryRequest> call, Throwable t) {
                            // stopProgress is inside the try, so an exception from it also skips
                            // the snack.
                            try {
                                activity.stopProgress();
                                SnackUtil.show(getContext(), anchorView,
                                        Snackbar.LENGTH_INDEFINITE, SnackType.ERROR, activity.getResources().getString(R.string.failure_in_call));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
        }
    }
    /**
     * Any exception is only printed, and it skips every step after the one that threw, including
     * the list rebuild.
     */
    public void saveBill(Bill bill, boolean inquiry) {
        try {
            if (inquiry)
                bill.setPayDate(System.currentTimeMillis());
            bill.setSaved(true);
            BillRepository.getInstance().saveBill(bill);
            String stringResSucceed = activity.getResources().getString(R.string.bill_title_saved);
            String stringInquirySucceed = inquiry
                    ? activity.getResources().getString(R.string.bill_msg_inquiry_successful)
                    : stringResSucceed;
            // The expiry message wins only for a positive due date earlier than now. For example,
            // dueDate 1000 is already past, so it shows bill_inquiry_due_date_expired. Otherwise
            // inquiries show the success text and plain saves show the saved-title text.
            String message = bill.getDueDate() != 0 && bill.getDueDate() > 0 && bill.getDueDate() < System.currentTimeMillis()
                    ? activity.getResources().getString(R.string.bill_inquiry_due_date_expired)
                    : stringInquirySucceed;
            SnackUtil.show(getContext(), anchorView,
                    Snackbar.LENGTH_LONG, SnackType.INFO,
                    message);
            // Rebuilds from the repository with isEmptyList false and the current category, so the
            // saved bill's mid is copied to the bill of its type.
            setItems(false, bill);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same dialog as the inquiry path, but only stores the new number and title. No
     * request is sent, and saveBill refreshes the list.
     */
    public void editBill(Bill bill) {
        new SaveBillDialog(bill, activity, R.layout.title_source_dialog, true, new SaveDialogListener() {
            @Override
            public void onConfirm(String inquiryNumber, String title) {
                bill.setNumber(inquiryNumber);
                bill.setTitle(title);
                saveBill(bill, false);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String error) {
            }
        }, anchorView, false).show();
    }

}
