package unnamed;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet that lists institutes; the caller sets its content.
 */
public class InstituteDialog extends BottomSheetDialog {

    public InstituteDialog(Context context) {
        super(context);
    }
}
