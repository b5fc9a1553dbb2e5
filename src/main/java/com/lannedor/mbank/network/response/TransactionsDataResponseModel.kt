package com.lannedor.mbank.network.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class TransactionsDataResponseModel {
    @Expose
    @SerializedName("transactions")
    var transactionDataRequestModelList: List<TransactionDataResponseModel> = ArrayList()
}
