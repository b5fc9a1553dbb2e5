package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.lannedor.mbank.sina.R;

/**
 * Base bottom sheet built from a layout. Subclasses bind their views in registerWidgets and set
 * their listeners in setListeners (both once, when first shown), and fill the views in setData
 * each time the sheet is shown, so data set before show() appears.
 */
public abstract class BaseDialog extends BottomSheetDialog {

    protected Context context;
    protected View mainView;

    public BaseDialog(Context context, int layoutId, boolean cancelable) {
        super(context, R.style.MyBottomSheetDialogTheme);
        this.context = context;
        mainView = LayoutInflater.from(context).inflate(layoutId, null);
        setContentView(mainView);
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerWidgets();
        setListeners();
    }

    @Override
    protected void onStart() {
        super.onStart();
        setData();
    }

    public abstract void registerWidgets();

    public abstract void setListeners();

    public void setData() {
    }

    /**
     * A verification code arrived by SMS while this dialog is the activity's verification dialog.
     */
    public void onCodeReceived(String code) {
    }
}
