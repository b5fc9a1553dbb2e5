package com.lannedor.mbank.fragment

import com.lannedor.mbank.component.BaseActivity
import com.lannedor.mbank.network.response.LoanListResponse
import retrofit2.Call
import retrofit2.Response
import com.lannedor.mbank.common.AuthenticationManager

/**
 * Stores the loan list on the fragment and asks AuthenticationManager for the follow-up requests
 * (5664, 5662), which come back to the fragment's onAuthenticationComplete.
 */
class LoanListCallback(private val fragment: CalenderFragment, activity: BaseActivity, key: String, cacheSuccess: Boolean) : CalenderFragment.RequestCallback<LoanListResponse>(activity, key, cacheSuccess) {


    override fun onResponse(call: Call<LoanListResponse>, response: Response<LoanListResponse>) {
        val loanListResponseModel = response.body()

        fragment.loanBeans = loanListResponseModel?.loanBeans

        // Code 5664 is sent only for a non-empty list; 5662 is sent in every case.
        if (fragment.loanBeans != null && !fragment.loanBeans!!.isEmpty())
            AuthenticationManager.getInstance().generalAuthentication(fragment, 5664, true)

        AuthenticationManager.getInstance().generalAuthentication(fragment, 5662, true)

        fragment.requestCount--
    }
}
