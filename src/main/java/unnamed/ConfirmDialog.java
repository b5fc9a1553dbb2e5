package unnamed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lannedor.mbank.interfaces.ConfirmationListener;
import com.lannedor.mbank.sina.R;
import com.lannedor.mbank.view.dialogs.DeleteAllNotificationsBottomDialog;

/**
 * A yes/no question. The positive button confirms, the negative button declines; both close the
 * dialog. Built from a layout id it is the delete-all confirmation sheet of that layout.
 */
public class ConfirmDialog {

    private final Dialog dialog;

    public ConfirmDialog(Context context, int messageResId, int positiveResId, int negativeResId,
                         final ConfirmListener listener, boolean cancelable) {
        dialog = build(context, context.getString(messageResId), cancelable, context.getString(positiveResId),
                context.getString(negativeResId), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (which == DialogInterface.BUTTON_POSITIVE) {
                            listener.onUserConfirmed();
                        } else {
                            listener.onDecline();
                        }
                    }
                });
    }

    public ConfirmDialog(Context context, String message, boolean cancelable, final ConfirmListener listener) {
        this(context, message, cancelable, context.getString(R.string.yes), context.getString(R.string.no),
                new ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        listener.onUserConfirmed();
                    }

                    @Override
                    public void onCancel() {
                        listener.onDecline();
                    }
                });
    }

    public ConfirmDialog(Context context, String message, boolean cancelable, final ConfirmCallback callback) {
        this(context, message, cancelable, context.getString(R.string.yes), context.getString(R.string.no),
                new ConfirmDialogListener() {
                    @Override
                    public void onConfirm() {
                        callback.onUserConfirmed();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    public ConfirmDialog(Context context, String message, boolean cancelable, ConfirmDialogListener listener) {
        this(context, message, cancelable, context.getString(R.string.yes), context.getString(R.string.no), listener);
    }

    public ConfirmDialog(Context context, String message, boolean cancelable, String positiveText, String negativeText,
                         final ConfirmDialogListener listener) {
        dialog = build(context, message, cancelable, positiveText, negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    listener.onConfirm();
                } else {
                    listener.onCancel();
                }
            }
        });
    }

    public ConfirmDialog(Context context, int layoutId, boolean cancelable, ConfirmationListener listener) {
        dialog = new DeleteAllNotificationsBottomDialog(context, layoutId, cancelable, listener);
    }

    private static Dialog build(Context context, String message, boolean cancelable, String positiveText,
                                String negativeText, DialogInterface.OnClickListener onClickListener) {
        return new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveText, onClickListener)
                .setNegativeButton(negativeText, onClickListener)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
