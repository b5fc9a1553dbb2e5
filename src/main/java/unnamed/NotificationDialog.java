package unnamed;

import android.app.Activity;

import com.lannedor.mbank.R;
import com.lannedor.mbank.databaseModel.Notification;
import com.lannedor.mbank.view.CustomTextView;
import com.lannedor.mbank.view.dialogs.CustomBottomSheetDialog;

/**
 * Shows one notification message: its title and body. The notification is set before show().
 */
public class NotificationDialog extends CustomBottomSheetDialog {

    private Notification notification;
    private CustomTextView titleView;
    private CustomTextView bodyView;

    public NotificationDialog(Activity activity, int layoutId, boolean cancelable) {
        super(activity, layoutId, cancelable);
    }

    public void setNotification(Notification notification) {
        this.notification = notification;
    }

    @Override
    protected void registerWidgets() {
        titleView = findViewById(R.id.title_tv);
        bodyView = findViewById(R.id.content_tv);
    }

    @Override
    protected void setData() {
        titleView.setText(notification.getTitle());
        bodyView.setText(notification.getBody());
    }
}
