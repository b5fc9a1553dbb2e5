package unnamed;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

/**
 * The dashboard's hot shortcuts in one row layout: a tap and a long press go to the listener.
 */
public class ShortcutAdapter extends RecyclerView.Adapter<ShortcutAdapter.ShortcutViewHolder> {
    public List<HotShortcut> shortcuts = new ArrayList<>();
    public ShortcutListener listener;
    public Context context;

    public ShortcutAdapter(Context context) {
        this.context = context;
    }

    public void updateShortcuts(List<HotShortcut> shortcuts, ShortcutListener listener) {
        this.shortcuts = shortcuts;
        this.listener = listener;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return shortcuts.size();
    }

    @NonNull
    @Override
    public ShortcutViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ShortcutViewHolder(LayoutInflater.from(context).inflate(R.layout.cmlist_recommend_hot_edit, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ShortcutViewHolder holder, int position) {
        final HotShortcut shortcut = shortcuts.get(position);
        holder.titleView.setText(shortcut.getTitle());
        // Charge packages get the charge icon; other shortcuts their screen's icon.
        if (HotShortcutType.CHARGE_PACKAGE.name().equals(shortcut.getHotShortcutType()))
            holder.iconView.setImageResource(R.drawable.charge_white);
        else
            holder.iconView.setImageResource(ShortcutIconMapper.getIconRes(shortcut.getFragment_id() != null ? shortcut.getFragment_id() : 0));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onShortcutClick(shortcut);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                listener.onShortcutLongClick(shortcut);
                return true;
            }
        });
    }

    public static class ShortcutViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final ImageView iconView;

        public ShortcutViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tvTitle_recommendHot);
            iconView = itemView.findViewById(R.id.imgIcon_recommendHot);
        }
    }
}
