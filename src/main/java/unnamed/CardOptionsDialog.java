package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The account page's remove question: com.lannedor.mbank.view.dialogs.DeleteCardDialog, whose "yes"
 * calls the page's onRemoveCard with removeShetab.
 */
public class CardOptionsDialog extends com.lannedor.mbank.view.dialogs.DeleteCardDialog {

    public CardOptionsDialog(Context context, int layoutId, boolean cancelable, final AccountActionListener listener,
                             final boolean removeShetab) {
        super(context, layoutId, cancelable, new CardStateListener() {
            @Override
            public void onCardDeleted() {
                listener.onRemoveCard(removeShetab);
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
