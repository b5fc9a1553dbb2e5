/*
 * Holds merchant search filters that Gson serializes under snake_case names. The fields are
 * written only through setters and have no getters, so the object is built to be sent and not read
 * back. By Gson's default, any filter left null is left out of the JSON. @Expose matters only when
 * the Gson instance excludes fields that lack it.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class MerchantSearchRequest {

    @SerializedName("business_type")
    @Expose
    private var businessType: String? = null
    @SerializedName("installment_count")
    @Expose
    private var installmentCount: String? = null
    @SerializedName("limit")
    @Expose
    private var limit: Int? = null
    @SerializedName("name_address_phone_pattern")
    @Expose
    private var nameAddressPhonePattern: String? = null
    @SerializedName("offset")
    @Expose
    private var offset: Int? = null
    @SerializedName("province_name")
    @Expose
    private var provinceName: String? = null

    fun setBusinessType(businessType: String?) {
        this.businessType = businessType
    }

    fun setInstallmentCount(installmentCount: String?) {
        this.installmentCount = installmentCount
    }

    fun setLimit(limit: Int?) {
        this.limit = limit
    }

    fun setNameAddressPhonePattern(nameAddressPhonePattern: String?) {
        this.nameAddressPhonePattern = nameAddressPhonePattern
    }

    fun setOffset(offset: Int?) {
        this.offset = offset
    }

    fun setProvinceName(provinceName: String?) {
        this.provinceName = provinceName
    }

}
