package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.view.dialogs.CardChangePinDialog;

/**
 * The card screen's second-PIN sheet: the PIN sheet of CardChangePinDialog, whose old and new PIN
 * go to the screen's onRequestSuccess (its set-second-PIN path).
 */
public class SetPinDialog extends CardChangePinDialog {

    public SetPinDialog(Context context, int layoutId, boolean cancelable, boolean showAlert,
                        BaseRequest.Builder authenticatedBuilder, final RequestCallbacks callbacks) {
        super(context, layoutId, cancelable, showAlert, authenticatedBuilder, new CardStateListener() {
            @Override
            public void onCardDeleted() {
            }

            @Override
            public void onPinChanged(BaseRequest.Builder requestBuilder, String oldPin, String newPin) {
                callbacks.onRequestSuccess(requestBuilder, oldPin, newPin);
            }

            @Override
            public void onCardColorChange(int color) {
            }
        });
    }
}
