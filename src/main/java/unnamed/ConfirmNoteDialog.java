package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannedor.mbank.sina.R;

/**
 * Sheet that confirms a cartable action (APPROVE, DENY, CANCEL, EXECUTE) with an optional note;
 * confirming closes it and hands the note to the callback.
 */
public class ConfirmNoteDialog extends BaseDialog {

    private final String action;
    private final StringCallback callback;
    private TextView actionTextView;
    private EditText noteEditText;
    private View commitButton;

    public ConfirmNoteDialog(Context context, int layoutId, boolean cancelable, String action, StringCallback callback) {
        super(context, layoutId, cancelable);
        this.action = action;
        this.callback = callback;
    }

    @Override
    public void registerWidgets() {
        actionTextView = findViewById(R.id.note_text_view);
        noteEditText = findViewById(R.id.note_edit_text);
        commitButton = findViewById(R.id.commit_button);
    }

    @Override
    public void setData() {
        actionTextView.setText(action);
    }

    @Override
    public void setListeners() {
        commitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onResult(noteEditText.getText().toString().trim());
            }
        });
    }
}
