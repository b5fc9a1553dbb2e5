/*
 * Shows or hides the soft keyboard for an EditText through the system input method service.
 */
package unnamed

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import kotlin.jvm.JvmStatic

object KeyboardUtils {
    @JvmStatic
    fun hideKeyboard(context: Context, editText: EditText?) {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        if (editText != null && inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0)
        }
    }

    @JvmStatic
    fun showKeyboard(context: Context, editText: EditText) {
        // showSoftInput acts on the focused view, so focus is requested first.
        editText.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        inputMethodManager?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
    }
}
