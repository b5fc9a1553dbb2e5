package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannedor.mbank.sina.R;

/**
 * A message dialog (layout alert_view): optional icon and title, the message, one confirm button.
 * The confirm button tells the listener onClick (the listener closes the dialog); a cancel tells
 * it onCancelClick.
 */
public class ConfirmDialog2 extends Dialog {

    public ConfirmDialog2(Context context, int layoutId, boolean cancelable, DialogButtonListener listener, String message) {
        this(context, layoutId, cancelable, listener, message, null, null, 0);
    }

    public ConfirmDialog2(Context context, int layoutId, boolean cancelable, final DialogButtonListener listener,
                          String message, String title, String confirmText, int iconResId) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layoutId);
        setCancelable(cancelable);

        TextView titleView = findViewById(R.id.tv_title_alert_view);
        if (title != null) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.tv_desc_alert_view)).setText(message);
        ImageView iconView = findViewById(R.id.img_icon_alert_view);
        if (iconResId != 0) {
            iconView.setImageResource(iconResId);
        } else {
            iconView.setVisibility(View.GONE);
        }
        Button confirmButton = findViewById(R.id.btn_confirm_alert_view);
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                listener.onCancelClick();
            }
        });
    }
}
