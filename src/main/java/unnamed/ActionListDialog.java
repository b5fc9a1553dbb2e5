package unnamed;

import android.content.Context;

import com.lannedor.mbank.interfaces.CardStateListener;
import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The account page's colour sheet: com.lannedor.mbank.view.dialogs.CardColorDialog, whose chosen
 * colour goes to the page's onColorSelected.
 */
public class ActionListDialog extends com.lannedor.mbank.view.dialogs.CardColorDialog {

    public ActionListDialog(Context context, int layoutId, boolean cancelable, final AccountActionListener listener) {
        super(context, layoutId, cancelable, new CardStateListener() {
            @Override
            public void onCardDeleted() {
            }

            @Override
            public void onPinChanged(BaseRequest.Builder requestBuilder, String oldPin, String newPin) {
            }

            @Override
            public void onCardColorChange(int color) {
                listener.onColorSelected(color);
            }
        });
    }
}
