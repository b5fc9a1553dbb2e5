package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannedor.mbank.databaseModel.ErrorCause;

import java.util.List;

/**
 * The possible causes of an error, one description a row.
 */
public class ErrorCauseAdapter extends BaseAdapter {

    private final Context context;
    private final List<ErrorCause> causes;

    public ErrorCauseAdapter(Context context, List<ErrorCause> causes) {
        this.context = context;
        this.causes = causes;
    }

    @Override
    public int getCount() {
        return causes.size();
    }

    @Override
    public ErrorCause getItem(int position) {
        return causes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(causes.get(position).getDescription());
        return convertView;
    }
}
