/*
 * Declares the values an implementation must supply: token and public key, endpoint and client, an
 * optional certificate pinner, user identity, display options, device id and a location fix with
 * its time and accuracy.
 */
package com.veldetor.payboom.core;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import okhttp3.CertificatePinner;

public interface PBInitialData {

    String getToken();

    String getPublicKey();

    @NonNull
    String getEndpoint();

    @NonNull
    String getClient();

    int getDialogTheme();

    @Nullable
    CertificatePinner getCertificatePinner();

    @NonNull
    String getMobileNumber();

    @NonNull
    String getFirstName();

    @NonNull
    String getLastName();

    /**
     * Returns a boxed Long with no nullness annotation, unlike the annotated getters above.
     */
    Long getAccountId();

    boolean isShowScanKey();

    String getFontPath();

    boolean isShowHeader();

    String getDeviceId();

    double getLatitude();

    double getLongitude();

    long getLocationTime();

    int getAccuracy();
}
