/*
 * Holds a major.minor.patch version, each part from 0 to 255, packed into one int as (major shl
 * 16) + (minor shl 8) + patch. Ordering, equality and hash all use that int.
 */
package unnamed

import kotlin.SinceKotlin
import kotlin.jvm.JvmField

/**
 * A major.minor.patch version that can be compared with other versions.
 */
@SinceKotlin("1.1")
class Version : Comparable<Version> {

    companion object {
        @JvmField
        val CURRENT: Version = CurrentVersionProvider.get()
    }

    val major: Int
    val minor: Int
    val patch: Int

    private val packed: Int

    constructor(major: Int, minor: Int, patch: Int) {
        this.major = major
        this.minor = minor
        this.patch = patch
        this.packed = pack(major, minor, patch)
    }

    /**
     * Packed values stay below 2^24, so subtraction cannot overflow: 1.2.3 (66051) minus 1.10.0
     * (68096) is negative.
     */
    override fun compareTo(other: Version): Int = this.packed - other.packed

    private fun pack(major: Int, minor: Int, patch: Int): Int {
        if (major < 0 || major > 255 || minor < 0 || minor > 255 || patch < 0 || patch > 255) {
            throw IllegalArgumentException("Version components are out of range: $major.$minor.$patch")
        }
        return (major shl 16) + (minor shl 8) + patch
    }

    override fun toString(): String = "$major.$minor.$patch"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Version) return false

        return packed == other.packed
    }

    override fun hashCode(): Int = packed
}
