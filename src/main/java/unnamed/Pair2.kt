/*
 * This is a Serializable pair whose equals compares both parts with ==. hashCode is 31 ×
 * hash(first) + hash(second), with null counting as 0, so equal pairs always hash alike.
 */
package unnamed

import java.io.Serializable

class Pair2<A, B>(val first: A, val second: B) : Serializable{

    val firstValue: A
        get() = first

    val secondValue: B
        get() = second

    override fun toString(): String {
        return "($first, $second)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true

        if (other !is Pair2<*, *>) return false

        if (this.first != other.first) return false
        if (this.second != other.second) return false

        return true
    }

    override fun hashCode(): Int {
        var result = first?.hashCode() ?: 0
        result = 31 * result + (second?.hashCode() ?: 0)
        return result
    }
}
