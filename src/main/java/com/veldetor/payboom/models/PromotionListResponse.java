/*
 * Holds one customerKey string, exposed through getToken.
 */
package com.veldetor.payboom.models;

public class PromotionListResponse {
	private String customerKey;

	public PromotionListResponse() {
	}

	public String getToken() {
		return customerKey;
	}
}
