package unnamed;

import com.lannedor.mbank.interfaces.ReceiptListener;

/**
 * The user confirmed deleting a receipt (the receipt screen's name for ReceiptListener).
 */
public interface ResetAction extends ReceiptListener {
}
