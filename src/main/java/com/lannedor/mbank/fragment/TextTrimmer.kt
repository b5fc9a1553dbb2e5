/*
 * Turns each after-text-change event into the field's current text with leading and trailing
 * whitespace removed, for the search text stream.
 */
package com.lannedor.mbank.fragment

import com.jakewharton.rxbinding2.widget.TextViewAfterTextChangeEvent
import io.reactivex.functions.Function

internal object TextTrimmer : Function<TextViewAfterTextChangeEvent, String> {
    override fun apply(input: TextViewAfterTextChangeEvent): String? {
        return extractTrimmedText(input)
    }

    fun extractTrimmedText(textViewAfterTextChangeEvent: TextViewAfterTextChangeEvent): String {
        return textViewAfterTextChangeEvent.view().text.trim().toString()
    }
}
