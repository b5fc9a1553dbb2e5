package unnamed;

import com.lannedor.mbank.network.BaseModel.BaseRequest;

/**
 * The actions that the card dialogs (action list, card options, PIN change) report back for the
 * selected card.
 */
public interface AccountActionListener {

    void onChangePin(BaseRequest.Builder credential, String oldPin, String newPin);

    /**
     * removeShetab is true when the removal is asked for from the card options.
     */
    void onRemoveCard(boolean removeShetab);

    void onColorSelected(int color);
}
