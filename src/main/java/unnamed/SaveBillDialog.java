package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lannedor.mbank.sina.R;

/**
 * Names a bill before it is saved or inquired.
 * <p>
 * With a SaveDialogListener: in title-only mode the dialog asks the title (onTitleChanged), else
 * the inquiry number and the title (onConfirm). With a SaveBillListener it asks the title and a
 * description (onSave). Closing it otherwise reports onDismiss / onCancel. The fields are put into
 * the given layout's root.
 */
public class SaveBillDialog extends Dialog {
    private final Bill bill;
    private final int layoutResId;
    private final SaveDialogListener dialogListener;
    private final SaveBillListener saveListener;
    private final boolean titleOnly;
    private boolean confirmed;

    public SaveBillDialog(Bill bill, Context context, int layoutResId, boolean cancelable,
                          SaveDialogListener listener, View anchorView, boolean titleOnly) {
        this(bill, context, layoutResId, cancelable, listener, null, anchorView, titleOnly);
    }

    public SaveBillDialog(SavedBill bill, Context context, int layoutResId, boolean cancelable,
                          SaveBillListener listener, View anchorView, boolean titleOnly) {
        this(bill, context, layoutResId, cancelable, null, listener, anchorView, titleOnly);
    }

    private SaveBillDialog(Bill bill, Context context, int layoutResId, boolean cancelable,
                           SaveDialogListener dialogListener, SaveBillListener saveListener,
                           View anchorView, boolean titleOnly) {
        super(context);
        this.bill = bill;
        this.layoutResId = layoutResId;
        this.dialogListener = dialogListener;
        this.saveListener = saveListener;
        this.titleOnly = titleOnly;
        setCancelable(cancelable);
        setOnDismissListener(dialog -> {
            if (confirmed)
                return;
            if (this.dialogListener != null)
                this.dialogListener.onDismiss();
            else if (this.saveListener != null)
                this.saveListener.onCancel();
        });
    }

    public void setDismissible(boolean dismissible) {
        setCancelable(dismissible);
        setCanceledOnTouchOutside(dismissible);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId);
        ViewGroup root = (ViewGroup) ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);

        EditText numberInput = new EditText(getContext());
        numberInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        numberInput.setHint(R.string.phone_number);
        numberInput.setText(bill.getInquiryNumber());
        EditText titleInput = new EditText(getContext());
        titleInput.setText(bill.getTitle());
        EditText descriptionInput = new EditText(getContext());
        descriptionInput.setHint(R.string.note);
        Button confirmButton = new Button(getContext());
        confirmButton.setText(saveListener != null ? R.string.save : R.string.confirm);

        if (dialogListener != null && !titleOnly)
            root.addView(numberInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(titleInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if (saveListener != null)
            root.addView(descriptionInput, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        root.addView(confirmButton, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        confirmButton.setOnClickListener(v -> {
            String title = titleInput.getText().toString().trim();
            confirmed = true;
            if (saveListener != null)
                saveListener.onSave(title, descriptionInput.getText().toString().trim());
            else if (titleOnly)
                dialogListener.onTitleChanged(title);
            else
                dialogListener.onConfirm(numberInput.getText().toString().trim(), title);
            if (isShowing())
                dismiss();
        });
    }
}
