package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.sina.R;

/**
 * A category row: its image and its title; the whole row takes the taps. The top-three rows
 * (category_view_holder_top_three) have the same views as the list rows.
 */
public class CategoryViewHolder extends RecyclerView.ViewHolder {
    public final View root;
    public final ImageView image;
    public final TextView title;

    public CategoryViewHolder(View view, boolean topThree) {
        super(view);
        root = view;
        image = view.findViewById(R.id.categoryViewHolder_img);
        title = view.findViewById(R.id.categoryViewHolder_name);
    }
}
