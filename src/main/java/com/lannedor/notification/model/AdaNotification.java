/*
 * Registers this device with a remote notification backend through FcmService and keeps that
 * registration current, using SharedData as persistent state between calls. init chooses between
 * registerUser and updateUserData based on the stored token, the registered flag and the user id.
 * Registration saves a snapshot of what was sent, which userDataChanged later compares against to
 * decide whether an update request is needed. logout clears that state and deletes the Firebase
 * instance ID. refreshToken chains logout, a new instance ID and a listener on MessagingService,
 * so that init runs again once the new token reaches onNewToken. Outcomes reach callers through
 * the callback interfaces.
 */
package com.lannedor.notification.model;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.lannedor.notification.MessagingService;
import com.lannedor.notification.service.FcmService;
import com.lannedor.notification.service.model.UserFcmTokenUpdateRequest;
import com.lannedor.notification.service.model.UserFcmTokenUpdateResponse;
import com.lannedor.notification.service.model.UserRegisterRequest;
import com.lannedor.notification.service.model.UserRegisterResponse;
import com.lannedor.notification.service.model.UserUpdatableData;
import com.lannedor.notification.service.model.UserUpdateRequest;
import com.lannedor.notification.service.model.UserUpdateResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AdaNotification {
    /**
     * init fills phoneSerialNumber and brand, and registerUser, saveUserData and updateUserData
     * read them, so init must run first on an instance.
     */
    private String phoneSerialNumber;
    private String brand;

    /**
     * Both constructors call FcmService.initService; this one passes false.
     */
    public AdaNotification() {
        FcmService.initService(false);
    }

    public AdaNotification(boolean isDebug) {
        FcmService.initService(isDebug);
    }

    /**
     * Clears all five stored values synchronously, then deletes the Firebase instance ID on a new
     * thread because that call blocks. iTokenDeleted runs on that background thread and receives
     * false when deletion throws IOException.
     */
    public static void logout(final Context context, final ITokenDeleted iTokenDeleted) throws IOException {
        SharedData.setFcmToken(context, null);
        SharedData.setNotificationUserId(context, 0);
        SharedData.setUserRegistered(context, false);
        SharedData.setUserUpdatableData(context, null);
        SharedData.setFcmTokenUpdated(context , false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                    iTokenDeleted.onDelete(true);
                } catch (IOException e) {
                    iTokenDeleted.onDelete(false);
                }
            }
        }).start();
    }

    /**
     * Chains three asynchronous steps: logout, a request for a new instance ID, and a fresh init
     * once MessagingService.onNewToken has stored the resulting token. iTokenRefreshed receives
     * false with null when deletion or the instance ID request fails; otherwise it receives the
     * outcome of init.
     */
    public static void refreshToken(final Context context, final UserData userData, final String appVersion, final String osVersion,
                                    final String imei, final ITokenRefreshed iTokenRefreshed) throws IOException {
        logout(context, new ITokenDeleted() {
            @Override
            public void onDelete(boolean isSuccessful) {
                if (isSuccessful) {
                    FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                        @Override
                        public void onComplete(@NonNull Task<InstanceIdResult> task) {
                            if (!task.isSuccessful()) {
                                task.getException();
                                iTokenRefreshed.onRefresh(false, null);
                                return;
                            }

                            // The listener is installed only after the instance ID task completes
                            // and is reset to null once init reports, so it serves a single
                            // refresh.
                            MessagingService.setFcmTokenRefreshedListener(new IFcmTokenRefreshed() {
                                @Override
                                public void onRefresh() {
                                    // onNewToken has already cleared the registered flag, so this
                                    // init registers the user again with the new token.
                                    new AdaNotification().init(context, userData, appVersion, osVersion, imei, new IUserRegistered() {
                                        @Override
                                        public void onRegister(boolean isSuccessful, Long userId) {
                                            iTokenRefreshed.onRefresh(isSuccessful, userId);
                                            MessagingService.setFcmTokenRefreshedListener(null);
                                        }
                                    });
                                }
                            });
                        }
                    });
                } else {
                    iTokenRefreshed.onRefresh(false, null);
                }
            }
        });
    }

    /**
     * Sends only when the registered flag is set, using the scope and user identifier from the
     * stored snapshot. The outcome is recorded in the FcmTokenUpdated flag, which userDataChanged
     * reads, and no callback is given.
     */
    public void updateFcmToken(Context context, String fcmToken) {
        if (SharedData.isUserRegistered(context)) {
            UserUpdatableData userUpdatableData = SharedData.getUserUpdatableData(context);
            UserFcmTokenUpdateRequest fcmTokenUpdateRequest = new UserFcmTokenUpdateRequest();
            fcmTokenUpdateRequest.setFcmToken(fcmToken);
            fcmTokenUpdateRequest.setScope(userUpdatableData.getScope());
            fcmTokenUpdateRequest.setUserIdentifierId(userUpdatableData.getUserIdentifierId());
            FcmService.updateUserFcmToken(fcmTokenUpdateRequest).enqueue(new Callback<UserFcmTokenUpdateResponse>() {
                @Override
                public void onResponse(Call<UserFcmTokenUpdateResponse> call, Response<UserFcmTokenUpdateResponse> response) {
                    if (response.isSuccessful() && response.body() != null)
                        SharedData.setFcmTokenUpdated(context, response.body().isUpdated());
                    else
                        SharedData.setFcmTokenUpdated(context, false);
                }

                @Override
                public void onFailure(Call<UserFcmTokenUpdateResponse> call, Throwable t) {
                    SharedData.setFcmTokenUpdated(context, false);
                }
            });
        }
    }

    public void init(final Context context, final UserData userData, final String appVersion, final String osVersion,
                     final String imei, final IUserRegistered userRegisteredInterface) {
        try {
            // Any Throwable from reading Build.SERIAL is swallowed, which leaves phoneSerialNumber
            // null.
            phoneSerialNumber = Build.SERIAL;
        } catch (Throwable e) {
        }
        brand = Build.MANUFACTURER;
        // Without a stored token nothing can be registered, so the caller is told false with a
        // null id at once.
        if (SharedData.getFcmToken(context) == null) {
            userRegisteredInterface.onRegister(false, null);
            return;
        }
        if (SharedData.isUserRegistered(context)) {
            final long notificationUserId = SharedData.getNotificationUserId(context);
            // getNotificationUserId returns 0 when no id was saved, so a registered flag without
            // an id still leads to a fresh registration.
            if (notificationUserId == 0) {
                registerUser(context, userData, appVersion, osVersion, imei, userRegisteredInterface);
            } else {
                updateUserData(context, userData, appVersion, osVersion, new IUserUpdated() {
                    @Override
                    public void onUpdate(boolean isSuccessful) {
                        // The stored id is reported rather than one from the server, paired with
                        // whether the update step succeeded.
                        userRegisteredInterface.onRegister(isSuccessful, notificationUserId);
                    }
                });
            }
        } else {
            registerUser(context, userData, appVersion, osVersion, imei, userRegisteredInterface);
        }

    }

    /**
     * Builds the registration request from the stored token, device fields, the caller's arguments
     * and userData, then posts it asynchronously; mobileNumber is sent here and nowhere else.
     */
    private void registerUser(final Context context, final UserData userData, final String appVersion, final String osVersion,
                              final String imei, final IUserRegistered userRegisteredInterface) {
        UserRegisterRequest userRegisterRequest = new UserRegisterRequest();
        userRegisterRequest.setAppVersion(appVersion);
        userRegisterRequest.setFcmRegistrationId(SharedData.getFcmToken(context));
        userRegisterRequest.setModel(Build.MODEL);
        userRegisterRequest.setPhoneImei(imei);
        userRegisterRequest.setPhoneOsVersion(osVersion);
        userRegisterRequest.setPhoneSerialNumber(phoneSerialNumber);
        userRegisterRequest.setChannelList(userData.getChannelList());
        userRegisterRequest.setMobileNumber(userData.getMobileNumber());
        userRegisterRequest.setUserIdentifierId(userData.getUserIdentifierId());
        userRegisterRequest.setScope(userData.getScope());
        userRegisterRequest.setBrand(brand);
        userRegisterRequest.setOs("ANDROID");

        FcmService.registerUser(userRegisterRequest).enqueue(new Callback<UserRegisterResponse>() {
            @Override
            public void onResponse(Call<UserRegisterResponse> call, Response<UserRegisterResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    // The caller is notified before saveUserData persists the result, so code
                    // inside onRegister still sees the previous SharedData state.
                    userRegisteredInterface.onRegister(true, response.body().getNotificationUserId());
                    saveUserData(context, response, osVersion, appVersion, userData.getChannelList(), userData.getScope()
                            , userData.getUserIdentifierId());
                } else {
                    // A non-success status or an empty body clears the registered flag, as a
                    // transport failure does below.
                    SharedData.setUserRegistered(context, false);
                    userRegisteredInterface.onRegister(false, null);
                }
            }

            @Override
            public void onFailure(Call<UserRegisterResponse> call, Throwable t) {
                SharedData.setUserRegistered(context, false);
                userRegisteredInterface.onRegister(false, null);
            }
        });

    }

    /**
     * Marks the user registered, stores the server's user id and saves a snapshot of the sent
     * values for userDataChanged. The token-updated flag is set to true because the registration
     * carried the token.
     */
    private void saveUserData(Context context, Response<UserRegisterResponse> response, String osVersion, String appVersion,
                              List<String> channelList, String scope, String userIdentifierId){
        SharedData.setUserRegistered(context, true);
        SharedData.setNotificationUserId(context, response.body().getNotificationUserId());
        UserUpdatableData userUpdatableData = new UserUpdatableData();
        userUpdatableData.setScope(scope);
        userUpdatableData.setUserIdentifierId(userIdentifierId);
        userUpdatableData.setAppVersion(appVersion);
        userUpdatableData.setBrand(brand);
        userUpdatableData.setFcmRegistrationId(SharedData.getFcmToken(context));
        userUpdatableData.setPhoneOsVersion(osVersion);
        userUpdatableData.setPhoneSerialNumber(phoneSerialNumber);
        userUpdatableData.setChannelList(channelList);
        SharedData.setUserUpdatableData(context, userUpdatableData);
        SharedData.setFcmTokenUpdated(context, true);

    }

    /**
     * Sends an update only when userDataChanged reports a difference; otherwise it reports success
     * without making a request. A missing snapshot counts as failure.
     */
    private void updateUserData(final Context context, final UserData newUserData, final String appVersion,
                                final String osVersion, final IUserUpdated userUpdatedInterface) {
        UserUpdatableData currentUserUpdatableData = SharedData.getUserUpdatableData(context);
        if (currentUserUpdatableData == null) {
            userUpdatedInterface.onUpdate(false);
            return;
        }

        if (userDataChanged(context, appVersion, osVersion, phoneSerialNumber, brand, currentUserUpdatableData, newUserData)) {
            UserUpdateRequest userUpdateRequest = new UserUpdateRequest();
            userUpdateRequest.setAppVersion(appVersion);
            userUpdateRequest.setBrand(brand);
            userUpdateRequest.setPhoneOsVersion(osVersion);
            userUpdateRequest.setPhoneSerialNumber(phoneSerialNumber);
            userUpdateRequest.setScope(newUserData.getScope());
            userUpdateRequest.setFcmRegistrationId(SharedData.getFcmToken(context));
            userUpdateRequest.setUserIdentifierId(newUserData.getUserIdentifierId());
            userUpdateRequest.setChannelList(newUserData.getChannelList());

            FcmService.updateUser(userUpdateRequest).enqueue(new Callback<UserUpdateResponse>() {
                @Override
                public void onResponse(Call<UserUpdateResponse> call, Response<UserUpdateResponse> response) {
                    if (response.isSuccessful() && response.body() != null) {
                        userUpdatedInterface.onUpdate(true);
                        // Once the FcmTokenUpdated flag is true, update outcomes leave it
                        // unchanged. While it is false, a successful response sets it from
                        // isUpdated and any failure keeps it false.
                        if (!SharedData.isFcmTokenUpdated(context))
                            SharedData.setFcmTokenUpdated(context, response.body().isUpdated());
                    } else {
                        userUpdatedInterface.onUpdate(false);
                        if (!SharedData.isFcmTokenUpdated(context))
                            SharedData.setFcmTokenUpdated(context, false);
                    }
                }

                @Override
                public void onFailure(Call<UserUpdateResponse> call, Throwable t) {
                    userUpdatedInterface.onUpdate(false);
                    if (!SharedData.isFcmTokenUpdated(context))
                        SharedData.setFcmTokenUpdated(context, false);
                }
            });
        } else {
            userUpdatedInterface.onUpdate(true);
        }

    }

    /**
     * A stored field counts only when it is non-null and differs, so a field saved as null never
     * triggers an update. Example: a stored appVersion "1.2" against appVersion "1.3" gives true.
     * A false FcmTokenUpdated flag or a changed channel list forces true even when every other
     * field matches.
     */
    private boolean userDataChanged(Context context, String appVersion, String osVersion, String phoneSerialNumber,
                                    String brand, UserUpdatableData currentUserUpdatableData, UserData newUserData) {
        return ((currentUserUpdatableData.getFcmRegistrationId() != null && !currentUserUpdatableData.getFcmRegistrationId().equals(SharedData.getFcmToken(context)))
                || (currentUserUpdatableData.getAppVersion() != null && !currentUserUpdatableData.getAppVersion().equals(appVersion))
                || (currentUserUpdatableData.getPhoneOsVersion() != null && !currentUserUpdatableData.getPhoneOsVersion().equals(osVersion))
                || (currentUserUpdatableData.getPhoneSerialNumber() != null && !currentUserUpdatableData.getPhoneSerialNumber().equals(phoneSerialNumber))
                || (currentUserUpdatableData.getBrand() != null && !currentUserUpdatableData.getBrand().equals(brand))
                || !SharedData.isFcmTokenUpdated(context)
                || !isChannelListSame(currentUserUpdatableData.getChannelList(), newUserData.getChannelList()));
    }

    // True when the stored list and the new list hold the same channels.
    private boolean isChannelListSame(List<String> currentList, List<String> newList) {
        // Every stored channel must appear in newList, then every new channel must appear in the
        // stored list; counts are ignored. Example: [a,b] against [b,a] gives true; [a] against
        // [a,c] passes the first loop but fails containsAll; [a,a] against [a] gives true. An
        // empty stored list matches only an empty or null new list, and a non-empty stored list
        // never matches an empty one.
        boolean isChannelExist = false;
        for (String currentElement : currentList) {
            for (String newElement : newList) {
                isChannelExist = currentElement.equals(newElement);
                if (isChannelExist)
                    break;
            }
            if (!isChannelExist) {
                return false;
            }
        }
        return newList == null || currentList.containsAll(newList);
    }
}
