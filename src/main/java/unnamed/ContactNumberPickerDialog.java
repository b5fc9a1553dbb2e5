package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * Lists a contact's phone numbers, one row each; tapping one passes it to the callback and closes
 * the dialog.
 */
public class ContactNumberPickerDialog extends BaseDialog {
    public List<String> numbers;
    public StringChoiceCallback callback;

    public ContactNumberPickerDialog(Context context, List<String> numbers, int layoutId, boolean cancelable,
                                     StringChoiceCallback callback) {
        super(context, layoutId, cancelable);
        this.numbers = numbers;
        this.callback = callback;
    }

    @Override
    public void registerWidgets() {
        ViewGroup list = (ViewGroup) mainView;
        LayoutInflater inflater = LayoutInflater.from(context);
        for (String number : numbers) {
            TextView row = (TextView) inflater.inflate(android.R.layout.simple_list_item_1, list, false);
            row.setText(number);
            row.setOnClickListener(view -> {
                callback.onChoice(number);
                dismiss();
            });
            list.addView(row);
        }
    }

    @Override
    public void setListeners() {
    }
}
