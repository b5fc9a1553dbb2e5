package unnamed

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.lannedor.mbank.sina.R

/**
 * A message dialog (layout alert_view): optional icon and title, the message, one confirm button.
 * The confirm button dismisses the dialog and tells the listener onPositiveClick; a cancel (back
 * or outside touch, when cancelable) tells it onNegativeClick; every dismissal tells it onDismiss.
 */
class AlertViewDialog(
        context: Context,
        layoutResId: Int,
        cancelable: Boolean,
        private val listener: AlertDialogListener?,
        message: String,
        title: String? = null,
        confirmText: String? = null,
        iconResId: Int = 0
) : Dialog(context) {

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(layoutResId)
        setCancelable(cancelable)

        val titleView = findViewById<TextView>(R.id.tv_title_alert_view)
        if (title != null) titleView.text = title else titleView.visibility = View.GONE
        findViewById<TextView>(R.id.tv_desc_alert_view).text = message
        val iconView = findViewById<ImageView>(R.id.img_icon_alert_view)
        if (iconResId != 0) iconView.setImageResource(iconResId) else iconView.visibility = View.GONE
        val confirmButton = findViewById<Button>(R.id.btn_confirm_alert_view)
        if (confirmText != null) confirmButton.text = confirmText
        confirmButton.setOnClickListener {
            dismiss()
            listener?.onPositiveClick()
        }

        setOnCancelListener { listener?.onNegativeClick() }
        setOnDismissListener { listener?.onDismiss() }
    }
}
