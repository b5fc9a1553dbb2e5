package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.widget.TextView

/**
 * Lists titled choices under a title; tapping one reports its value and closes the dialog. The
 * rows are put into the given layout's root.
 */
class ReasonChooserDialog(
    context: Context?,
    private val items: ArrayList<TitleValuePair>,
    private val title: String,
    private val layoutResId: Int,
    cancelable: Boolean,
    private val listener: ValueSelectedListener
) : Dialog(context!!) {

    init {
        setCancelable(cancelable)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutResId)
        val root = (findViewById<ViewGroup>(android.R.id.content)).getChildAt(0) as ViewGroup
        root.addView(TextView(context).apply { text = title })
        for (item in items) {
            root.addView(TextView(context).apply {
                text = item.title
                setOnClickListener {
                    listener.onValueSelected(item.value)
                    dismiss()
                }
            })
        }
    }
}
