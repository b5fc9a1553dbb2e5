/*
 * Recycler adapter that shows shortcut tiles, each with a title and an icon chosen by the
 * shortcut's type. updateShortcuts replaces the list and the click listener and then redraws. The
 * list must be set through it before the adapter is queried, because getItemCount reads the list
 * directly. The holder is an inner class, so it reads the adapter's context and listener.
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

import com.lannedor.mbank.databaseModel.HotShortcut;
import com.lannedor.mbank.enums.HotShortcutType;
import com.lannedor.mbank.sina.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.List;

public class HotShortcutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<HotShortcut> shortcuts;
    public ShortcutClickListener listener;
    public Context context;

    public HotShortcutAdapter(Context context) {
        this.context = context;
    }

    // Only a single view type is used.
    @Override
    public int getItemViewType(int position) {
        // The constant must match the single case accepted in onCreateViewHolder; any other type
        // number throws there.
        return 1;
    }

    @Override
    public int getItemCount() {
        return shortcuts.size();
    }

    public void updateShortcuts(List<HotShortcut> shortcuts, ShortcutClickListener listener) {
        this.shortcuts = shortcuts;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        // A null entry is skipped, and the holder keeps whatever it showed before.
        if (shortcuts.get(position) != null) {
            ((ShortcutViewHolder) holder).bind((ShortcutViewHolder) holder, shortcuts.get(position));
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.cmlist_recommend_hot_edit, parent, false);
            return new ShortcutViewHolder(view);
        }

        throw new RuntimeException("there is no type that matches the type " +
                viewType + " + make sure your using types correctly");
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Stops any running animation so a recycled view does not carry it into its next position.
        holder.itemView.clearAnimation();
    }

    public class ShortcutViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public ShortcutViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle_recommendHot);
            iconView = itemView.findViewById(R.id.imgIcon_recommendHot);
        }

        public void bind(ShortcutViewHolder holder, HotShortcut shortcut) {
            // Fills the holder it is given, which onBindViewHolder passes as the same object it is
            // called on.
            holder.populate(shortcut);
        }

        public final void populate(final HotShortcut shortcut) {
            titleView.setText(shortcut.getTitle());
            if (!TextUtils.isEmpty(shortcut.getHotShortcutType())) {
                // matches checks the whole type string against the enum's name, used as a pattern.
                if (shortcut.getHotShortcutType().matches(HotShortcutType.PAYBOOM.name())) {
                    RequestCreator requestImage = Picasso.with(context)
                            .load(shortcut.getImageUrl());
                    // The basket icon shows while the remote image loads and also if loading
                    // fails.
                    requestImage.placeholder(R.drawable.ic_shop_basket_32);
                    requestImage.error(R.drawable.ic_shop_basket_32);
                    requestImage.into(iconView);
                } else if (shortcut.getHotShortcutType().matches(HotShortcutType.SHORTCUTS.name())) {
                    // A null fragment id is mapped as 0.
                    iconView.setImageResource(ShortcutIconMapper.getIconRes(shortcut.getFragment_id() != null ? shortcut.getFragment_id() : 0));
                } else if (shortcut.getHotShortcutType().matches(HotShortcutType.CHARGE_PACKAGE.name())){
                    // Charge packages always get the bundled drawable, loaded through Picasso.
                    Picasso.with(context)
                            .load(R.drawable.charge_white)
                            .into(iconView);
                }
            }

            // The listener is read when the click happens, so a listener replaced by
            // updateShortcuts also applies to rows already on screen.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onShortcutClick(shortcut);
                }
            });
        }
    }
}
