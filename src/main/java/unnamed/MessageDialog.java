package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;

/**
 * A message with a title, an optional icon and one button; the button closes it and tells the
 * listener.
 */
public class MessageDialog {

    public interface ButtonClickListener {
        void onBtnClick();
    }

    public void show(Context context, String title, Drawable icon, String message, String buttonText,
                     final ButtonClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(buttonText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onBtnClick();
                    }
                });
        if (icon != null) {
            builder.setIcon(icon);
        }
        builder.show();
    }
}
