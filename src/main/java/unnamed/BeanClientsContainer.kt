/*
 * Response model that Gson fills from the "bean_clients" list of KalaStatementItem.
 */
package unnamed

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BeanClientsContainer : BaseResponse() {
    @Expose
    @SerializedName("bean_clients")
    val beanClients: MutableList<KalaStatementItem> = mutableListOf()
}
