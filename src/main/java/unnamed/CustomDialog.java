package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

/**
 * An alert dialog with a title and a custom view, made by its Builder.
 */
public class CustomDialog extends AlertDialog {

    protected CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {

        private final Context context;
        private final int theme;
        private int titleResId;
        private View view;

        public Builder(Context context, int theme) {
            this.context = context;
            this.theme = theme;
        }

        public Builder setTitle(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public CustomDialog create() {
            CustomDialog dialog = new CustomDialog(context, theme);
            if (titleResId != 0) {
                dialog.setTitle(titleResId);
            }
            dialog.setView(view);
            return dialog;
        }
    }
}
