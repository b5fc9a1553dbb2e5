package unnamed;

import android.content.Context;

/**
 * A yes/no question about an expired or removable item; confirming calls the callback.
 */
public class ExpireDialog {

    private final ConfirmDialog dialog;

    public ExpireDialog(Context context, String message, boolean cancelable, final Callback2 callback) {
        dialog = new ConfirmDialog(context, message, cancelable, new ConfirmCallback() {
            @Override
            public void onUserConfirmed() {
                callback.onConfirm();
            }
        });
    }

    public void show() {
        dialog.show();
    }
}
