package unnamed;

import android.content.Context;

/**
 * The cartable action sheet with a note (the cartable details screen's name for
 * ConfirmNoteDialog).
 */
public class ActionDialog extends ConfirmNoteDialog {

    public ActionDialog(Context context, int layoutId, boolean cancelable, String action, StringCallback callback) {
        super(context, layoutId, cancelable, action, callback);
    }
}
