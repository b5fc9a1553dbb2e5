package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lannedor.mbank.enums.CartableStatus;
import com.lannedor.mbank.network.response.CartableUserBean;

import java.util.List;

/**
 * The signers of a cartable item: each one's name and role, and the last action taken with its
 * note. The item's status is taken for the signature of the screen's call and not shown here.
 */
public class CartableUsersAdapter extends RecyclerView.Adapter<CartableUsersAdapter.UserViewHolder> {
    private final List<CartableUserBean> users;
    private final LayoutInflater inflater;

    public CartableUsersAdapter(List<CartableUserBean> users, CartableStatus status, Context context) {
        this.users = users;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public UserViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UserViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UserViewHolder holder, int position) {
        CartableUserBean user = users.get(position);
        holder.name.setText(TextUtils.isEmpty(user.getRole()) ? user.getName() : user.getName() + " - " + user.getRole());
        String action = user.getLastAction() == null ? "" : user.getLastAction();
        holder.action.setText(TextUtils.isEmpty(user.getLastActionNote()) ? action : action + "\n" + user.getLastActionNote());
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        public final TextView name;
        public final TextView action;

        public UserViewHolder(View view) {
            super(view);
            name = view.findViewById(android.R.id.text1);
            action = view.findViewById(android.R.id.text2);
        }
    }
}
