package unnamed;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet that lists institutes, in the given theme; the caller sets its content.
 */
public class InstituteBottomSheetDialog extends BottomSheetDialog {

    public InstituteBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
