/*
 * Maps a ValueEvent to the string form of its value, so it can serve as an RxJava Function in a
 * map step.
 */
package com.lannedor.mbank.fragment.chargeInternet

import io.reactivex.functions.Function as TextMapper
import unnamed.ValueEvent

object ValueToStringMapper: TextMapper<ValueEvent, String> {


    override fun apply(t: ValueEvent): String {
        return formatValue(t)
    }

    fun formatValue(t: ValueEvent): String {
        return t.value().toString()
    }
}
