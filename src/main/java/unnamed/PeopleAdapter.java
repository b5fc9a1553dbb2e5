/*
 * Shows PeopleSelection items in a RecyclerView as single-choice rows; each item wraps a
 * PeopleEntities entry and a selected flag. A bound row shows the title and number, highlighted
 * when a suffix is set, plus the type label and the bank logo. Tapping a row makes it the only
 * selected one, rebinds every row and passes the entity to the listener.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.databaseModel.PeopleEntities;
import com.lannedor.mbank.sina.R;

import java.util.List;

public class PeopleAdapter extends RecyclerView.Adapter<PeopleAdapter.PeopleViewHolder> {

    public List<PeopleSelection> people;
    public String highlightPrefix;
    public String highlightSuffix;
    public final CategoryListener listener;
    public final LayoutInflater inflater;

    public class PeopleViewHolder extends RecyclerView.ViewHolder {
        public ViewGroup root;
        public ImageView bankImage;
        public ImageView selectImage;
        public TextView title;
        public TextView number;
        public TextView type;

        public PeopleViewHolder(View view) {
            super(view);

            // root and title come from com.lannedor.map.R while the other views use this module's
            // R, so the people_entity layout must carry ids from both.
            root = view.findViewById(com.lannedor.map.R.id.root);
            bankImage = view.findViewById(R.id.bank_image);
            selectImage = view.findViewById(R.id.select_image);
            title = view.findViewById(com.lannedor.map.R.id.title);
            type = view.findViewById(R.id.type);
            number = view.findViewById(R.id.number);
        }
    }

    public PeopleAdapter(Context context, List<PeopleSelection> people, CategoryListener listener) {
        this.people = people;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @NonNull
    @Override
    public PeopleViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View view = inflater.inflate(R.layout.people_entity, parent, false);
        return new PeopleViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull PeopleViewHolder holder, int position) {
        // A null entry leaves the holder as it was last bound.
        if (people.get(position) == null) return;
        final PeopleSelection selection = people.get(position);
        final PeopleEntities people = selection.getEntity();

        String number;
        boolean isSelected = selection.getSelected();

        if (isSelected) {
            holder.root.setBackgroundResource(R.drawable.selected_bg);
        } else {
            // Resource 0 clears a selected background left on this recycled view by an earlier
            // bind.
            holder.root.setBackgroundResource(0);
        }
        holder.selectImage.setVisibility(!selection.getSelected() ? View.INVISIBLE : View.VISIBLE);

        // The lambda keeps the position from bind time. Here the local people is the entity, not
        // the list field.
        holder.root.setOnClickListener(v -> onItemClicked(position, people, v));

        // The number shown depends on the type. Card types go through the card formatter, and an
        // IBAN gains an "IR" prefix when missing, so "12345" becomes "IR12345". Deposit and loan
        // numbers show as stored, and any other type shows an empty string.
        switch (people.getType()) {
            case CARD:
            case CARD_SHETAB:
                number = MoneyFormatter.formatCardNumber(people.getNumber());
                break;
            case IBAN:
                if (people.getNumber().startsWith("IR")) {
                    number = people.getNumber();
                } else {
                    number = "IR" + people.getNumber();
                }
                break;
            case DEPOSIT:
            case LOAN_NUMBER:
                number = people.getNumber();
                break;
            default:
                number = "";
                break;
        }

        holder.title.setText(highlight(people.getTitle(), highlightPrefix, highlightSuffix));
        // Highlighting runs on the number as displayed, so an added IBAN prefix is part of the
        // matched text.
        holder.number.setText(highlight(number, highlightPrefix, highlightSuffix));
        holder.type.setText(people.getType().getTitleResId());

        holder.bankImage.setImageResource(BankRegistry.getInstance().getLogoResId(people.getBankId()));
    }

    @Override
    public int getItemCount() {
        return people.size();
    }

    /**
     * Clears and refills the held list in place, or adopts the new list if none is held. It does
     * not notify the view.
     */
    public void replacePeople(List<PeopleSelection> people) {
        if (this.people != null) {
            this.people.clear();
            this.people.addAll(people);
        } else {
            this.people = people;
        }
    }

    private void onItemClicked(int position, PeopleEntities people, View view) {
        // Every other item is cleared and the tapped one is set, so only the tapped item ends up
        // selected.
        for (int i=0; i< this.people.size(); i++) {
            PeopleSelection selection = this.people.get(i);
            if (i != position) {
                selection.setSelected(false);
            } else {
                selection.setSelected(true);
            }
        }
        notifyDataSetChanged();
        // The listener is called without a null check, so a null listener fails here on a tap.
        listener.onSelected(people);
    }

    public final CharSequence highlight(String input, String prefix, String suffix) {
        if (TextUtils.isEmpty(suffix)) {
            return input;
        }
        // Takes its context from the inflater, since no Context field is kept.
        return Highlighter.highlight(inflater.getContext(), input, prefix, suffix);
    }

    public void setHighlight(String prefix, String suffix) {
        this.highlightPrefix = prefix;
        this.highlightSuffix = suffix;
    }
}
