package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.AccountCard;
import com.lannedor.mbank.databaseModel.KalaCard;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.DepositView;
import com.lannedor.mbank.view.PaymentCardView;
import com.lannedor.mbank.view.kalaCard.KalaCardView;

import java.util.ArrayList;

/**
 * The items of the account strip. View types: 0 the add-card item, 1 an account card (the item
 * layout given to setItems, showing its card or its deposit side), 2 a kala card. A tap on a card
 * reports its position and the side shown when the strip is clickable; a tap on the add-card item
 * passes it on.
 */
public class AccountCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface AddCardClickListener {
        void onAddCardClick(AddCardItem item);
    }

    private final Activity activity;
    private ArrayList<AccountListItem> items = new ArrayList<>();
    private int layoutResId;
    private ListFragmentListener selectionListener;
    private AddCardClickListener addCardListener;
    private boolean clickable;
    private boolean showAccountByDefault = true;

    public AccountCardAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setShowAccountByDefault(boolean showAccountByDefault) {
        this.showAccountByDefault = showAccountByDefault;
    }

    public void setItems(ArrayList<AccountListItem> items, int layoutResId, ListFragmentListener selectionListener,
                         AddCardClickListener addCardListener, boolean clickable) {
        this.items = items;
        this.layoutResId = layoutResId;
        this.selectionListener = selectionListener;
        this.addCardListener = addCardListener;
        this.clickable = clickable;
    }

    @Override
    public int getItemViewType(int position) {
        AccountListItem item = items.get(position);
        if (item instanceof AddCardItem) return 0;
        if (item instanceof AccountCard) return 1;
        return 2;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1) {
            view = LayoutInflater.from(activity).inflate(layoutResId, parent, false);
        } else if (viewType == 2) {
            KalaCardView kalaCardView = new KalaCardView(activity);
            kalaCardView.findViews();
            view = kalaCardView;
        } else {
            view = new TextView(activity);
        }
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        AccountListItem item = items.get(position);
        View view = holder.itemView;
        if (item instanceof AddCardItem) {
            ((TextView) view).setText(((AddCardItem) item).getTitle());
            view.setOnClickListener(v -> addCardListener.onAddCardClick((AddCardItem) item));
        } else if (item instanceof AccountCard) {
            AccountCard card = (AccountCard) item;
            PaymentCardView cardView = view.findViewById(R.id.payment_card_view);
            DepositView depositView = view.findViewById(R.id.payment_deposit_view);
            // A card with both sides shows its deposit when accounts come first.
            boolean depositShown = card.isDepositAndCardAvailable() ? showAccountByDefault : card.isOnlyDepositAvailable();
            if (depositShown) depositView.setData(card);
            else cardView.setData(card);
            depositView.setVisibility(depositShown ? View.VISIBLE : View.GONE);
            cardView.setVisibility(depositShown ? View.GONE : View.VISIBLE);
            view.setOnClickListener(clickable ? v -> selectionListener.onCardStateChanged(holder.getAdapterPosition(), depositShown) : null);
        } else {
            ((KalaCardView) view).setData((KalaCard) item);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
