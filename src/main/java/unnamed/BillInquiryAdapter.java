/*
 * Adapts a list of bill items to a RecyclerView in which every row inflates one layout holding
 * both a pay view and an inquiry view, and binding shows one of them (or neither, for tax bills)
 * based on the bill's status and dates. setData supplies the list, listener, pay mode and view
 * type that binding reads, so it must run before the adapter is counted or bound: getItemCount and
 * bindBill use those fields directly. When a row is bound, the holder hands the shared listener
 * and payModeEnabled flag to whichever child view it shows, and hides the other child.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.enums.InquiryType;
import com.lannedor.mbank.fragment.bill.BillStatus;
import com.lannedor.mbank.fragment.bill.BillViewType;
import com.lannedor.mbank.fragment.bill.BillviewItemReadyToInquiry;
import com.lannedor.mbank.fragment.bill.BillviewItemReadyToPay;
import com.lannedor.mbank.sina.R;

import java.util.List;

public class BillInquiryAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * onCreateViewHolder inflates the same layout for both values, so the view type only separates
     * the holders into recycling pools.
     */
    public static final int VIEW_TYPE_PAY = 0;
    public static final int VIEW_TYPE_INQUIRY = 1;
    public Context context;
    public List<BillListItem> billItems;
    public BillListener listener;
    public boolean payModeEnabled;
    public String viewType;

    public BillInquiryAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return billItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any Bill instance counts as ready to pay, whatever its status or dates.
        if (isReadyToPayAt(position))
            return VIEW_TYPE_PAY;
        else {
            return VIEW_TYPE_INQUIRY;
        }
    }

    public final boolean hasPayStatus(Bill bill) {
        // Compares the status string with the enum constant's name; a null status yields false
        // instead of throwing.
        return bill.getStatus() != null && bill.getStatus().equals(BillStatus.PAY.name());
    }


    public final boolean isReadyToPayAt(int position) {
        return billItems.get(position) instanceof Bill;
    }

    public void removeBill(Bill bill) {
        // Every item is cast to Bill and every position is scanned, so when several ids match, the
        // last matching position is the one removed.
        int index = 0;
        for (int i = 0; i < billItems.size(); i++) {
            if (((Bill) billItems.get(i)).getBillId().matches(bill.getBillId())) {
                index = i;
            }
        }
        billItems.remove(index);
        notifyItemRemoved(index);
    }

    public void setData(List<BillListItem> billItems, boolean payModeEnabled, String viewType, BillListener listener) {
        this.billItems = billItems;
        this.listener = listener;
        this.payModeEnabled = payModeEnabled;
        this.viewType = viewType;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((BillViewHolder) holder).bindBill((Bill) billItems.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new BillViewHolder(LayoutInflater
                .from(context)
                .inflate(R.layout.bill_view_inquiry_pay, parent, false));
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation on a row that leaves the window, so it is not carried over
        // when the holder is reused.
        holder.itemView.clearAnimation();
    }

    public class BillViewHolder extends RecyclerView.ViewHolder {

        public BillviewItemReadyToPay payView;
        public BillviewItemReadyToInquiry inquiryView;

        public BillViewHolder(View view) {
            super(view);
            payView = view.findViewById(R.id.bill_payView);
            inquiryView = view.findViewById(R.id.bill_inquiryView);
        }

        public final void bindBill(Bill bill) {
            // In inquiry mode only isPayable decides; the status and date rules below apply to
            // every other view type.
            if (viewType.equals(BillViewType.INQUIRY.name())) {
                if (bill.isPayable())
                    bindPay(bill);
                else
                    bindInquiry(bill);
            } else {

                // A bill whose status is PAY always goes to the inquiry view; otherwise a positive
                // bill date or a positive payment date selects the pay view.
                if (!hasPayStatus(bill)) {
                    long billDate = bill.getBillDate();
                    long billPaymentDate = bill.getBillPaymentDate();
                    long importFileDate = bill.getImportFileDate();
                    long currentDate = System.currentTimeMillis();
                    if (billDate > 0) {
                        bindPay(bill);
                    } else {
                        if (billPaymentDate > 0)
                            bindPay(bill);
                        else if (billPaymentDate < 0 && billDate < 0) {
                            // When both dates are negative, the bill stays payable for 172,800,000
                            // ms after the import; e.g. imported at time T, a bind at T+47h shows
                            // the pay view and one at T+49h shows the inquiry view.
                            if (currentDate <= importFileDate + 172_800_000) bindPay(bill); //paymentDate for two days after time import file
                            else bindInquiry(bill);
                        } else {
                            // Reached when neither date is positive and they are not both
                            // negative, for example a bill date of exactly 0.
                            bindInquiry(bill);
                        }
                    }
                } else {
                    bindInquiry(bill);
                }
            }
        }


        public final void bindInquiry(Bill bill) {
            // tax bills are not shown
            if (BillUtils.getInquiryTypeName(bill.getBillId()).matches(InquiryType.TAX.name())) {
                // Both views are hidden, so the row shows no bill content.
                inquiryView.setVisibility(View.GONE);
                payView.setVisibility(View.GONE);
                return;
            }

            inquiryView.setBillViewListener(listener);
            inquiryView.setData(bill, payModeEnabled);
            inquiryView.setVisibility(View.VISIBLE);
            // Holders are recycled, so the view shown for an earlier bill must be hidden
            // explicitly.
            payView.setVisibility(View.GONE);
        }


        public final void bindPay(Bill bill) {
            // The listener and data are set before the view is made visible; the inquiry view is
            // hidden because a reused holder may still be showing it.
            payView.setBillViewListener(listener);
            payView.setData(bill, payModeEnabled);
            payView.setVisibility(View.VISIBLE);
            inquiryView.setVisibility(View.GONE);
        }

    }
}
