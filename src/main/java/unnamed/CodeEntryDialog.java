package unnamed;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.lannedor.mbank.sina.R;

/**
 * Sheet for typing a code by hand; submit closes it and hands the entered text to the callback.
 */
public class CodeEntryDialog extends BaseDialog {

    private final StringCallback callback;
    private EditText codeEntry;
    private View submitButton;

    public CodeEntryDialog(Context context, int layoutId, boolean cancelable, StringCallback callback) {
        super(context, layoutId, cancelable);
        this.callback = callback;
    }

    @Override
    public void registerWidgets() {
        codeEntry = findViewById(R.id.codeEntryDialog_codeEntry);
        submitButton = findViewById(R.id.codeEntryDialog_submitBtn);
    }

    @Override
    public void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                callback.onResult(codeEntry.getText().toString().trim());
            }
        });
    }
}
