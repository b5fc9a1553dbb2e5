package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The card screen's delete question: com.lannedor.mbank.view.dialogs.DeleteCardDialog, whose "yes"
 * calls the screen's setLoading with showMinimum (whether the one-card minimum applies).
 */
public class DeleteCardDialog extends com.lannedor.mbank.view.dialogs.DeleteCardDialog {

    public DeleteCardDialog(Context context, int layoutId, boolean cancelable, final RequestCallbacks callbacks,
                            final boolean showMinimum) {
        super(context, layoutId, cancelable, new CardStateListener() {
            @Override
            public void onCardDeleted() {
                callbacks.setLoading(showMinimum);
            }

            @Override
            public void onPinChanged(BaseRequest.Builder requestBuilder, String oldPin, String newPin) {
            }

            @Override
            public void onCardColorChange(int color) {
            }
        });
    }
}
