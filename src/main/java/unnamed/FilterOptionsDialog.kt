package unnamed

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Lists the options under the field's hint; a searchable list gets a search field that keeps the
 * options containing its text. Tapping an option reports it and closes the dialog; closing it
 * otherwise reports a cancel.
 */
class FilterOptionsDialog(
    context: Context?,
    private val options: List<String>,
    private val selected: String,
    private val searchable: Boolean,
    private val title: String,
    private val listener: OptionSelectListener
) : Dialog(context!!) {

    private var chosen = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(context).apply { text = title })
        val rows = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        if (searchable) {
            root.addView(EditText(context).apply {
                hint = title
                addTextChangedListener(object : TextWatcher {
                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                    override fun afterTextChanged(s: Editable?) = showOptions(rows, s.toString())
                })
            })
        }
        root.addView(rows)
        showOptions(rows, "")
        setContentView(root)
        setOnDismissListener { if (!chosen) listener.onCancel() }
    }

    private fun showOptions(rows: LinearLayout, search: String) {
        rows.removeAllViews()
        for (option in options) {
            if (!option.contains(search)) continue
            rows.addView(TextView(context).apply {
                text = option
                isSelected = option == selected
                setOnClickListener {
                    chosen = true
                    listener.onOptionSelected(option)
                    dismiss()
                }
            })
        }
    }
}
