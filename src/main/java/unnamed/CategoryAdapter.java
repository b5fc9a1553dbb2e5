/*
 * Feeds a RecyclerView with rows for a list of Category items. Each row shows the title,
 * highlighted when a highlight suffix is set, and an image loaded with Picasso. Tapping a row
 * reports the row's current position to the CategoryListener. The showTopThree flag picks one
 * layout for every row. The list is held by reference and refilled in place, so the caller shares
 * its changes.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.util.transaction.TransactionUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryViewHolder> {
    public List<Category> categories;
    public String highlightPrefix;
    public String highlightSuffix;
    public CategoryListener listener;
    public final LayoutInflater inflater;
    public boolean showTopThree;
    public Context context;

    public CategoryAdapter(Context context, List<Category> categories, CategoryListener listener, boolean showTopThree) {
        this.context = context;
        this.categories = categories;
        this.listener = listener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.showTopThree = showTopThree;
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout depends only on the flag, never on viewType, so changing showTopThree later
        // affects only holders created afterwards.
        final View view = inflater.inflate(showTopThree ?
                R.layout.category_view_holder_top_three : R.layout.category_view_holder, parent, false);
        return new CategoryViewHolder(view, showTopThree);
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder viewHolder, final int position) {
        // A null entry leaves the holder showing whatever it was last bound to.
        if (categories.get(position) == null) return;
        final Category category = categories.get(position);
        viewHolder.title.setText(highlight(category.getTitle(), highlightPrefix, highlightSuffix));
        String imageUrl = TransactionUtil.getCategoryImageUrl(category);
        if (!TextUtils.isEmpty(imageUrl)) {
            RequestCreator requestCreator = Picasso.with(context)
                    .load(imageUrl);
            requestCreator.placeholder(R.drawable.category_default);
            requestCreator.into(viewHolder.image);
        } else {
            // Cancelling stops a load started for this recycled view by an earlier bind, which
            // could otherwise replace the default image later.
            Picasso.with(context).cancelRequest(viewHolder.image);
            viewHolder.image.setImageResource(R.drawable.category_default);
        }
        // The position is read when the row is tapped, not when it is bound, so it follows moves;
        // it is RecyclerView.NO_POSITION if the item was removed.
        viewHolder.root.setOnClickListener(view -> notifyItemClick(viewHolder, view));
    }

    private void notifyItemClick(CategoryViewHolder holder, View view) {
        if (listener != null) {
            listener.onItemClick(holder.getAdapterPosition());
        }
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    /**
     * Clears and refills the held list, so the list object passed to the constructor changes too.
     * Nothing is notified here, so the view updates only when the caller notifies it.
     */
    public void replaceCategories(List<Category> categories) {
        if (this.categories != null) {
            this.categories.clear();
            this.categories.addAll(categories);
        } else {
            this.categories = categories;
        }
    }

    public final CharSequence highlight(String input, String prefix, String suffix) {
        // TextUtils.isEmpty treats null as empty, so a null or empty suffix returns the input
        // unchanged, whatever the prefix is.
        if (TextUtils.isEmpty(suffix)) {
            return input;
        }
        return Highlighter.highlight(context, input, prefix, suffix);
    }

    public void setHighlight(String prefix, String suffix) {
        this.highlightPrefix = prefix;
        this.highlightSuffix = suffix;
    }
}
