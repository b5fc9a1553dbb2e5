package com.veldetor.payboom.core;

import com.veldetor.payboom.models.PromotionsResponse;

import retrofit2.Call;

public interface IPBLocalListener {

    /**
     * Returns an unsent call, so the caller chooses when to enqueue or execute it.
     */
    Call<PromotionsResponse> getPromotions();
}
