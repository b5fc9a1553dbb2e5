/*
 * Holds a keyboard-open flag and height, which toJson renders as a two-key JSON string.
 */
package unnamed

import org.json.JSONObject

class KeyboardState(
    val keyboardOpen: Boolean,
    val keyboardHeight: Int
) {

    fun toJson(): String {
        val json = JSONObject()
        json.put("isKeyboardOpen", keyboardOpen)
        json.put("keyboardHeight", keyboardHeight)
        return json.toString()
    }

}
