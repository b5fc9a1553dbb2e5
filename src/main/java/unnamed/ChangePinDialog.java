package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;
import com.lannedor.mbank.view.dialogs.CardChangePinDialog;

/**
 * The card screens' change-PIN sheet: CardChangePinDialog, whose old and new PIN go to the
 * screen's change-PIN path (RequestCallbacks.onRequestError or AccountActionListener.onChangePin).
 */
public class ChangePinDialog extends CardChangePinDialog {

    public ChangePinDialog(Context context, int layoutId, boolean cancelable, boolean showAlert,
                           BaseRequest.Builder authenticatedBuilder, final RequestCallbacks callbacks) {
        super(context, layoutId, cancelable, showAlert, authenticatedBuilder, new CardStateListener() {
            @Override
            public void onCardDeleted() {
            }

            @Override
            public void onPinChanged(BaseRequest.Builder requestBuilder, String oldPin, String newPin) {
                callbacks.onRequestError(requestBuilder, oldPin, newPin);
            }

            @Override
            public void onCardColorChange(int color) {
            }
        });
    }

    public ChangePinDialog(Context context, int layoutId, boolean cancelable, boolean showAlert,
                           BaseRequest.Builder authenticatedBuilder, final AccountActionListener listener) {
        super(context, layoutId, cancelable, showAlert, authenticatedBuilder, new CardStateListener() {
            @Override
            public void onCardDeleted() {
            }

            @Override
            public void onPinChanged(BaseRequest.Builder requestBuilder, String oldPin, String newPin) {
                listener.onChangePin(requestBuilder, oldPin, newPin);
            }

            @Override
            public void onCardColorChange(int color) {
            }
        });
    }
}
