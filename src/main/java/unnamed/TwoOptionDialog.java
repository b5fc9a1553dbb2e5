package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with two options; picking one closes the dialog and tells the listener which.
 */
public class TwoOptionDialog {

    private final AlertDialog dialog;

    public TwoOptionDialog(Context context, String message, String firstOption, String secondOption,
                           final TwoOptionListener listener, boolean cancelable) {
        dialog = new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(firstOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onFirstOptionSelected();
                    }
                })
                .setNegativeButton(secondOption, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        listener.onSecondOptionSelected();
                    }
                })
                .create();
    }

    public void showDialog() {
        dialog.show();
    }
}
