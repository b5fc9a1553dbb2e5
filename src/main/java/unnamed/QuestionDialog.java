package unnamed;

import android.content.Context;

/**
 * A yes/no question from string resources; the answer goes to the listener.
 */
public class QuestionDialog {

    private final ConfirmDialog dialog;

    public QuestionDialog(Context context, int messageResId, int positiveResId, int negativeResId,
                          final QuestionDialogListener listener, boolean cancelable) {
        dialog = new ConfirmDialog(context, messageResId, positiveResId, negativeResId, new ConfirmListener() {
            @Override
            public void onUserConfirmed() {
                listener.onPositive();
            }

            @Override
            public void onDecline() {
                listener.onNegative();
            }
        }, cancelable);
    }

    public void showDialog() {
        dialog.show();
    }
}
