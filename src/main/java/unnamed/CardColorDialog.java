package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The card screen's colour sheet: com.lannedor.mbank.view.dialogs.CardColorDialog, whose chosen
 * colour goes to the screen's onPageChanged.
 */
public class CardColorDialog extends com.lannedor.mbank.view.dialogs.CardColorDialog {

    public CardColorDialog(Context context, int layoutId, boolean cancelable, final RequestCallbacks callbacks) {
        super(context, layoutId, cancelable, new CardStateListener() {
            @Override
            public void onCardDeleted() {
            }

            @Override
            public void onPinChanged(BaseRequest.Builder requestBuilder, String oldPin, String newPin) {
            }

            @Override
            public void onCardColorChange(int color) {
                callbacks.onPageChanged(color);
            }
        });
    }
}
