package unnamed;

import com.lannedor.mbank.interfaces.ReceiptListener;

/**
 * The user confirmed deleting a receipt (DeleteReceiptDialog's listener).
 */
public interface DeleteDialogListener extends ReceiptListener {
}
