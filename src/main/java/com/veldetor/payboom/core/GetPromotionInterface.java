package com.veldetor.payboom.core;

/**
 * Signalled once a session token is available, so the promotions can be requested.
 */
public interface GetPromotionInterface {
    void onReadyToGetPromotions();
}
