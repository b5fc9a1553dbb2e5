/*
 * Response body of IFcmService.registerUser with one long id. The no-argument constructor lets a
 * deserializer create it, and the id stays 0 until it is set.
 */
package com.lannedor.notification.service.model;

public class UserRegisterResponse {

    private long notificationUserId;

    public UserRegisterResponse(){

    }

    public long getNotificationUserId() {
        return notificationUserId;
    }

    public void setNotificationUserId(long notificationUserId) {
        this.notificationUserId = notificationUserId;
    }

    public UserRegisterResponse(long notificationUserId) {
        this.notificationUserId = notificationUserId;
    }
}
