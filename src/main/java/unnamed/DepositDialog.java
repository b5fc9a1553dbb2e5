package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * The result of an online deposit: a title, the message with the user name the bank gave, and one
 * button; the button closes it and tells the listener.
 */
public class DepositDialog {

    public interface ButtonClickListener {
        void onBtnClick();
    }

    public void show(Context context, String username, String title, String message, String buttonText,
                     final ButtonClickListener listener) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message + "\n" + username)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onBtnClick();
                    }
                })
                .show();
    }
}
