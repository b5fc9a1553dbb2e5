package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.Tip;
import com.lannedor.mbank.sina.R;

import java.util.ArrayList;

/**
 * One page per tip (item_tip_of_day). A tap on the tip goes to the click listener; "got it" takes
 * the tip off the list and goes to the dismiss listener.
 */
public class TipAdapter extends RecyclerView.Adapter<TipAdapter.TipViewHolder> {

    public interface TipActionListener {
        void onTip(Tip tip);
    }

    public Context context;
    public ArrayList<Tip> tips = new ArrayList<>();
    public TipActionListener clickListener;
    public TipActionListener dismissListener;

    public TipAdapter(Context context) {
        this.context = context;
    }

    public void setData(ArrayList<Tip> tips, TipActionListener clickListener, TipActionListener dismissListener) {
        this.tips = tips;
        this.clickListener = clickListener;
        this.dismissListener = dismissListener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return tips.size();
    }

    @NonNull
    @Override
    public TipViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TipViewHolder(LayoutInflater.from(context).inflate(R.layout.item_tip_of_day, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final TipViewHolder holder, int position) {
        final Tip tip = tips.get(position);
        holder.messageView.setText(tip.getTipText());
        holder.container.setOnClickListener(v -> clickListener.onTip(tip));
        holder.gotItView.setOnClickListener(v -> {
            int index = tips.indexOf(tip);
            if (index >= 0) {
                tips.remove(index);
                notifyItemRemoved(index);
            }
            dismissListener.onTip(tip);
        });
    }

    public static class TipViewHolder extends RecyclerView.ViewHolder {
        public final View container;
        public final TextView messageView;
        public final TextView gotItView;

        public TipViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.tip_of_day_container);
            messageView = itemView.findViewById(R.id.tip_message);
            gotItView = itemView.findViewById(R.id.tipOfDayFragment_gotItTxtView);
        }
    }
}
