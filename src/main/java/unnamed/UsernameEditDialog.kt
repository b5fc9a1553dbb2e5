/*
 * A bottom-sheet dialog for editing a username. The field starts with the current name and the
 * cursor at its end. Either the keyboard's Done action or the commit button submits. Submission
 * succeeds only when the trimmed text is non-empty; it then passes the text to the listener and
 * dismisses the dialog. Otherwise it shows an error message and an error background on the field.
 */
package unnamed

import android.content.Context
import android.view.inputmethod.EditorInfo
import com.lannedor.mbank.sina.R

class UsernameEditDialog(
    context: Context,
    private val currentUsername: String,
    private val listener: UsernameListener
) : BaseDialog(context, R.layout.bottom_sheet_username_edit, true) {

    init {
        // This runs after the BaseDialog constructor and reads the views through findViewById.
        setData()
    }

    override fun registerWidgets() {
    }

    override fun setData() {
        username_edit_text.setText(currentUsername)
        username_edit_text.setSelection(currentUsername.length)
    }

    override fun setListeners() {
        username_edit_text.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitUsername()
                true
            } else {
                // Any other editor action clears the error text, but the error background stays.
                username_edit_text.error = null
                false
            }
        }

        commit_button.setOnClickListener { submitUsername() }
    }

    private fun submitUsername() {
        if (validateUsername()) {
            // The untrimmed text is passed on, so leading and trailing spaces reach the listener.
            listener.onUsernameEntered(username_edit_text.text.toString())
            dismiss()
        }
    }

    fun validateUsername(): Boolean {
        // Trimming makes a whitespace-only name fail the check.
        val username = username_edit_text.text?.trim()
        if (username == null || username.isEmpty()) {
            username_edit_text.error = context.resources.getString(R.string.username_count_error)
            username_edit_text.setBackgroundResource(R.drawable.card_number_bg_err)
            return false
        }
        return true
    }

    interface UsernameListener {
        fun onUsernameEntered(username: String)
    }
}

// Views of bottom_sheet_username_edit, looked up by id.
private val UsernameEditDialog.username_edit_text: android.widget.EditText get() = findViewById(R.id.username_edit_text)!!
/**
 * Each access performs a fresh lookup, and the !! throws if the id is absent from the layout.
 */
private val UsernameEditDialog.commit_button: android.view.View get() = findViewById(R.id.commit_button)!!
