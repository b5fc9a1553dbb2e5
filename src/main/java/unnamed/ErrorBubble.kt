package unnamed

import android.view.Gravity
import android.widget.Toast
import com.lannedor.mbank.MBankApplication

/**
 * A short error message shown as a toast, at the default place or at a point of the screen (for
 * example beside the field that is wrong). The duration is Toast.LENGTH_SHORT or LENGTH_LONG.
 */
class ErrorBubble(private var message: String) {

    fun setMessage(message: String) {
        this.message = message
    }

    fun show(duration: Int) {
        Toast.makeText(MBankApplication.appContext, message, duration).show()
    }

    fun show(x: Int, y: Int, duration: Int) {
        val toast = Toast.makeText(MBankApplication.appContext, message, duration)
        toast.setGravity(Gravity.TOP or Gravity.START, x, y)
        toast.show()
    }
}
