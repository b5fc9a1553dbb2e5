/*
 * Lists what the host app supplies to the core: user names and mobile number, display flags, a
 * location fix, client and endpoint with an optional certificate pinner, and any session (key,
 * token, account id, device id) it already holds.
 */
package com.veldetor.payboom.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.CertificatePinner;

public interface TPInitialData {

    @NonNull
    String getFirstName();

    @NonNull
    String getLastName();

    @NonNull
    String getMobileNumber();

    int getDialogTheme();

    double getLatitude();

    double getLongitude();

    int getAccuracy();

    long getLocationTime();

    boolean isShowHeader();

    boolean isShowScanKey();

    @NonNull
    String getClient();

    @NonNull
    String getEndpoint();

    @Nullable
    CertificatePinner getCertificatePinner();

    String getPublicKey();

    String getToken();

    Long getAccountId();

    String getDeviceId();

    String getFontPath();
}
