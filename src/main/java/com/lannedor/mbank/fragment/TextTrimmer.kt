package com.lannedor.mbank.fragment

import unnamed.csa
import unnamed.dop

/**
 * Turns a text change event into its text without leading or trailing whitespace.
 */
internal object TextTrimmer : dop<csa, String> {
    override fun apply(input: csa): String? {
        return extractTrimmedText(input)
    }

    fun extractTrimmedText(textViewAfterTextChangeEvent: csa): String {
        return textViewAfterTextChangeEvent.awl().text.trim().toString()
    }
}
