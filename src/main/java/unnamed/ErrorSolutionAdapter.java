package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannedor.mbank.databaseModel.ErrorSolution;

import java.util.List;

/**
 * What the user can do about an error, one description a row.
 */
public class ErrorSolutionAdapter extends BaseAdapter {

    private final Context context;
    private final List<ErrorSolution> solutions;

    public ErrorSolutionAdapter(Context context, List<ErrorSolution> solutions) {
        this.context = context;
        this.solutions = solutions;
    }

    @Override
    public int getCount() {
        return solutions.size();
    }

    @Override
    public ErrorSolution getItem(int position) {
        return solutions.get(position);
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
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(solutions.get(position).getDescription());
        return convertView;
    }
}
