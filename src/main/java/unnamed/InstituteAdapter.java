package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannedor.mbank.databaseModel.Institute;

import java.util.List;

/**
 * Institutes for an institutional transfer, one name a row. A row's id is the institute's
 * merchant id.
 */
public class InstituteAdapter extends BaseAdapter {

    private final Context context;
    private final List<Institute> institutes;

    public InstituteAdapter(Context context, List<Institute> institutes) {
        this.context = context;
        this.institutes = institutes;
    }

    @Override
    public int getCount() {
        return institutes.size();
    }

    @Override
    public Institute getItem(int position) {
        return institutes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return institutes.get(position).getMerchantId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(institutes.get(position).getName());
        return convertView;
    }
}
