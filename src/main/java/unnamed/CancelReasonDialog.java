package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannedor.mbank.sina.R;

/**
 * Asks why a transfer is cancelled; confirming reports the text entered (possibly empty) and
 * closes the dialog.
 */
public class CancelReasonDialog extends Dialog {
    private final ReasonListener listener;

    public CancelReasonDialog(Context context, ReasonListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        EditText reasonInput = new EditText(getContext());
        Button confirmButton = new Button(getContext());
        confirmButton.setText(R.string.confirm);
        confirmButton.setOnClickListener(v -> {
            dismiss();
            listener.onReasonEntered(reasonInput.getText().toString().trim());
        });
        root.addView(reasonInput);
        root.addView(confirmButton);
        setContentView(root);
    }

    public interface ReasonListener {
        void onReasonEntered(String reason);
    }
}
