package com.lannedor.mbank.fragment.chargeInternet

import unnamed.TextMapper
import unnamed.ValueEvent

object ValueToStringMapper: TextMapper<ValueEvent, String> {


    override fun apply(t: ValueEvent): String {
        return formatValue(t)
    }

    /**
     * Relies on the value's own toString, with no extra formatting.
     */
    fun formatValue(t: ValueEvent): String {
        return t.value().toString()
    }
}
