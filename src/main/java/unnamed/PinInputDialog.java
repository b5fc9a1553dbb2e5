package unnamed;

import android.content.Context;

import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.enums.PinInputType;
import com.lannedor.mbank.view.dialogs.AuthenticationBottomDialog;

/**
 * The password (or card PIN) bottom sheet with a title, answering through a TicketInputListener.
 * A second input (ticket or CVV2) is shown by no caller (all pass false and no hint), so the
 * second value handed to the listener is always "".
 */
public class PinInputDialog extends AuthenticationBottomDialog {

    private final TicketInputListener listener;

    public PinInputDialog(Context context, boolean cancelable, PinInputType pinInputType, String title,
                          boolean showSecondInput, String secondInputHint, final TicketInputListener listener) {
        super(context, R.layout.pin_input_dialog, cancelable, pinInputType, title, pin -> listener.onPinEntered(pin, ""));
        this.listener = listener;
    }

    @Override
    protected void onCancel() {
        listener.onCancel();
    }
}
