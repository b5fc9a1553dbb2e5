package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Holds the progress dialog shared by the dashboard's pages, made for the current activity.
 */
public class DialogManager {

    public static ProgressDialog progressDialog;

    public static void init(Context context) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
    }
}
