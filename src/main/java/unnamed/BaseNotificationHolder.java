package unnamed;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Base row holder of the notification and transaction lists: finds its views once, when created,
 * and shows one item in bind.
 */
public abstract class BaseNotificationHolder extends RecyclerView.ViewHolder {

    protected Context context;

    public BaseNotificationHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
        bindViews(itemView);
    }

    public abstract void bindViews(View itemView);

    public abstract void bind(Object object, int position);

    protected int getColor(int resId) {
        return context.getResources().getColor(resId);
    }
}
