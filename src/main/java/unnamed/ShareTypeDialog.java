package unnamed;

import android.content.Context;

/**
 * Asks in which form to share (string resources for the question and the two forms); the first
 * form is the image, the second the text.
 */
public class ShareTypeDialog {

    private final ConfirmDialog dialog;

    public ShareTypeDialog(Context context, int messageResId, int imageResId, int textResId,
                           final ShareTypeListener listener, boolean cancelable) {
        dialog = new ConfirmDialog(context, messageResId, imageResId, textResId, new ConfirmListener() {
            @Override
            public void onUserConfirmed() {
                listener.onImageSelected();
            }

            @Override
            public void onDecline() {
                listener.onTextSelected();
            }
        }, cancelable);
    }

    public void show() {
        dialog.show();
    }
}
