package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Tag suggestions of an auto-complete text field, shown and filtered by their labels.
 */
public class TagSuggestionAdapter extends ArrayAdapter<TagChip> {

    public TagSuggestionAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
    }

    public void setItems(ArrayList<TagChip> items) {
        clear();
        addAll(items);
    }
}
