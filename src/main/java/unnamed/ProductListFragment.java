package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.common.USSD;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.CustomRecycleView;

import java.util.ArrayList;
import java.util.List;

/**
 * Router 1032, the USSD tile: the bank's USSD menu codes, as in the support page USSDFragment;
 * tapping one dials it. That page's adapter is a support-library one, so the rows (ussd_holder)
 * are bound here.
 */
public class ProductListFragment extends BaseFragment {

    private final List<USSD> ussdItems = new ArrayList<>();

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_ussd_mobile_bank);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ussd_page_list, container, false);
    }

    @Override
    public void initViews() {
        // *765*1 to *765*6 and *765*9; the closing # is added when dialing.
        String[] descriptions = {"موجودی", "انتقال", "شارژ", "قبض", "وام", "سایر", null, null, "راهنما"};
        ussdItems.clear();
        for (int i = 1; i < 10; i++) {
            if (descriptions[i - 1] == null) continue;
            USSD item = new USSD();
            item.setId(String.valueOf(i));
            item.setDescription(descriptions[i - 1]);
            item.setUssdCode("*765*" + i);
            ussdItems.add(item);
        }
        CustomRecycleView recyclerView = findView(R.id.ussd_page_list_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setItemAnimator(null);
        recyclerView.setEmptyView(findView(R.id.ussd_page_list_empty_view));
        recyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ussd_holder, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                USSD ussd = ussdItems.get(position);
                ((TextView) holder.itemView.findViewById(R.id.ussd_type_text_view)).setText(ussd.getDescription());
                ((TextView) holder.itemView.findViewById(R.id.ussd_send_date_text_view)).setText(ussd.getUssdCode() + "#");
                holder.itemView.findViewById(R.id.ussd_holder_root_view).setOnClickListener(v -> dialUssdCode(ussd.getUssdCode()));
            }

            @Override
            public int getItemCount() {
                return ussdItems.size();
            }
        });
        // The list is never empty.
        recyclerView.setEmptyViewVisibility(View.GONE);
    }

    /**
     * The # is encoded as %23, since a raw # would end the tel: number.
     */
    public void dialUssdCode(String ussdCode) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + ussdCode + Uri.encode("#"))));
        } catch (ActivityNotFoundException e) {
            Logger.logError("Calling USSD services", "Call failed" + e);
        }
    }
}
