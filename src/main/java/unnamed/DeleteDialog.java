package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.ReceiptListener;
import com.lannedor.mbank.view.dialogs.DeleteReceiptDialog;

/**
 * The receipt delete confirmation (the receipt screen's name for DeleteReceiptDialog).
 */
public class DeleteDialog extends DeleteReceiptDialog {

    public DeleteDialog(Context context, int layoutId, boolean cancelable, ReceiptListener receiptListener) {
        super(context, layoutId, cancelable, receiptListener);
    }
}
