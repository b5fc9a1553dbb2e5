/*
 * Holds six Gson-mapped values: an optional string and an optional default flag for each of three
 * amazing keys. Setters are private, so outside code cannot assign them; JSON keys that are absent
 * stay null.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class AmazingConfig {
    @SerializedName("mci_amazing")
    var mciAmazing: String? = null
        private set

    @SerializedName("irancell_amazing")
    var irancellAmazing: String? = null
        private set

    @SerializedName("rightel_amazing")
    var rightelAmazing: String? = null
        private set

    @SerializedName("mci_amazing_default")
    var mciAmazingDefault: Boolean? = null
        private set

    @SerializedName("irancell_amazing_default")
    var irancellAmazingDefault: Boolean? = null
        private set

    @SerializedName("rightel_amazing_default")
    var rightelAmazingDefault: Boolean? = null
        private set
}
