package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.DepositShareListener;
import com.lannedor.mbank.view.dialogs.DepositShareDialog;

/**
 * The deposit share sheet, reporting to an IbanDepositCopyListener.
 */
public class ShareDialog extends DepositShareDialog {

    public ShareDialog(Context context, int layoutId, boolean cancelable, final IbanDepositCopyListener listener) {
        super(context, layoutId, cancelable, new DepositShareListener() {
            @Override
            public void onDepositNumberCopied(String depositNumber) {
                listener.onDepositCopy(depositNumber);
            }

            @Override
            public void onIbanCopied(String iban) {
                listener.onIbanCopy(iban);
            }
        });
    }
}
