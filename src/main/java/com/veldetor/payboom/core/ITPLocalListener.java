/*
 * Adds to the payment callbacks one method that returns a promotions request.
 */
package com.veldetor.payboom.core;

import com.veldetor.payboom.models.PromotionsResponse;

import retrofit2.Call;

public interface ITPLocalListener extends ITPPaymentListener {

    Call<PromotionsResponse> getPromotions();
}
