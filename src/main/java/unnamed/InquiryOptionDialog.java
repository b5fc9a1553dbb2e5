package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lannedor.mbank.sina.R;

/**
 * Asks before a phone bill inquiry whether the mid-term bill is wanted; confirming hands the
 * checkbox state to the listener.
 */
public class InquiryOptionDialog {

    public interface OnConfirmListener {
        void onConfirm(boolean isChecked);
    }

    private final Context context;
    private OnConfirmListener onConfirmListener;

    public InquiryOptionDialog(Context context) {
        this.context = context;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    public void show() {
        final CheckBox midTermCheckBox = new CheckBox(context);
        midTermCheckBox.setText(R.string.mid_session);
        new AlertDialog.Builder(context)
                .setView(midTermCheckBox)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onConfirmListener != null) {
                            onConfirmListener.onConfirm(midTermCheckBox.isChecked());
                        }
                    }
                })
                .show();
    }
}
