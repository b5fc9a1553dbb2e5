/*
 * Four request states, each holding its integer code narrowed to a byte.
 */
package com.lannedor.mbank.network.bamboo.base

enum class BambooStatus(code: Int) {
    SENT(0),
    SUCCESS(1),
    FAIL(2),
    ERROR(3);

    val code: Byte = code.toByte()

    companion object {
    }
}
