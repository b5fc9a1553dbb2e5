/*
 * Shows a long toast with a custom message layout. The toast's default gravity and offsets are
 * saved at construction and reapplied on every show. A duration of 10 switches to a mode where a
 * Handler re-shows a short toast each second. Any other duration stops that loop.
 */
package unnamed

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.LayoutInflater
import android.widget.TextView
import android.widget.Toast
import com.lannedor.mbank.sina.R

class ToastHelper(context: Context, message: String) {

    private lateinit var toast: Toast
    private val handler = Handler()

    private val messageView: TextView

    private val gravity: Int

    private val xOffset: Int

    private val yOffset: Int

    // Shows the toast again every second while the repeating mode is active and its screen lives
    private val repeatRunnable = object : Runnable {
        override fun run() {
            // Only an Activity context can end the loop here; with any other context it runs until
            // showToast is called again with another duration.
            if ((context as? Activity)?.isDestroyed == true) return
            toast.show()
            handler.postDelayed(this, 1000)
        }
    }

    init {
        val layout = (context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.toast_msg, null)
        messageView = layout.findViewById(R.id.txtMessage)
        messageView.text = message
        toast = Toast(context)
        gravity = toast.gravity
        xOffset = toast.xOffset
        yOffset = toast.yOffset
        toast.duration = Toast.LENGTH_LONG
        toast.view = layout
    }

    // A duration of 10 shows a short toast and repeats it every second
    fun showToast(duration: Int) {
        toast.setGravity(gravity, xOffset, yOffset)
        toast.duration = if (duration == 10) Toast.LENGTH_SHORT else duration
        toast.show()
        if (duration == 10) {
            // Pending repeats are removed before posting, so repeated calls never run two loops at
            // once.
            handler.removeCallbacks(repeatRunnable)
            handler.postDelayed(repeatRunnable, 1000)
        } else {
            handler.removeCallbacks(repeatRunnable)
        }

    }

}
