/*
 * Gson payload carrying only a national code, written under the key national_code.
 */
package unnamed

import com.google.gson.annotations.SerializedName

class PersonInfo {

    @SerializedName("national_code")
    private var nationalCode: String? = null

    fun setNationalCode(nationalCode: String?) {
        this.nationalCode = nationalCode
    }

}
