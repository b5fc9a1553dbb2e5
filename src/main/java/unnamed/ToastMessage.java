package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.lannedor.mbank.MBankApplication;

/**
 * A toast with a message, shown plainly or at a window position (the top left of the toast at
 * x, y). Without a context it uses the application context.
 */
public class ToastMessage {

    private final Context context;
    private String message;

    public ToastMessage(String message) {
        this(MBankApplication.appContext, message);
    }

    public ToastMessage(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public ToastMessage withMessage(String message) {
        this.message = message;
        return this;
    }

    public ToastMessage setMessage(String message) {
        return withMessage(message);
    }

    public void show(int duration) {
        Toast.makeText(context, message, duration).show();
    }

    public void showToast(int duration) {
        show(duration);
    }

    public void showAt(int x, int y, int duration) {
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.TOP | Gravity.START, x, y);
        toast.show();
    }

    public void show(int x, int y, int duration) {
        showAt(x, y, duration);
    }
}
