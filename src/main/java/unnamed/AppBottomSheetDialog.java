package unnamed;

import android.content.Context;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * The bottom sheet dialog of CustomBottomSheetDialogFragment, in the fragment's theme.
 */
public class AppBottomSheetDialog extends BottomSheetDialog {

    public AppBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }
}
