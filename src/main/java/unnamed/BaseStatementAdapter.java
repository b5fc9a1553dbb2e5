/*
 * Base RecyclerView adapter for statement rows. Each StatementItem supplies its own view type,
 * which picks the layout inflated for its holder. Binding hands the holder the item paired with
 * the shared showExtra flag. One selected position is tracked and highlighted, and changing it
 * rebinds every row.
 */
package unnamed;

import android.content.Context;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.sina.R;

import java.util.ArrayList;

public abstract class BaseStatementAdapter extends RecyclerView.Adapter<StatementViewHolder> implements PositionSelectable {
    public ArrayList<StatementItem> items;
    public LayoutInflater inflater;
    public Context context;
    public boolean showExtra;
    /**
     * NO_POSITION means no row is highlighted.
     */
    public int selectedPosition = RecyclerView.NO_POSITION;

    public BaseStatementAdapter(Context context) {
        this.context = context;
        items = new ArrayList<>();

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds all rows so the newly selected row is drawn highlighted.
        notifyDataSetChanged();
    }

    public Context getContext() {
        return context;
    }

    public void setShowExtra(boolean showExtra) {
        // Takes effect only when rows are next bound, because no notify call is made here.
        this.showExtra = showExtra;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public int getItemViewType(int position) {
        return items.get(position).getViewType();
    }

    @Override
    public void onBindViewHolder(StatementViewHolder holder, int position) {
        holder.bind(Pair.create(items.get(position), showExtra), position);
        // Highlighting is only turned on here; any reset for other rows has to come from bind.
        if (position == selectedPosition) {
            holder.setHighlighted(true);
        }
    }

    @Override
    public StatementViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 1 inflates a statement row, 3 a placeholder, and any other value the more
        // button.
        switch (viewType) {
            case 1:
                return new StatementViewHolder(this, inflater.inflate(
                        R.layout.statement_holder, parent, false));
            case 3:
                return new StatementViewHolder(this, inflater.inflate(
                        R.layout.view_place_holder, parent, false));
            default:
                return new StatementViewHolder(this, inflater.inflate(
                        R.layout.more_button, parent, false));
        }
    }

    public void setItems(ArrayList<StatementItem> items) {
        // Replaces the list reference without notifying, so the caller must trigger a refresh.
        this.items = items;
    }
}
