package com.lannedor.checkversion.interfaces;

import com.lannedor.checkversionclient.Response;
import com.lannedor.checkversionclient.models.ApplicationVersionResponse;

import java.io.File;
import java.util.List;

/**
 * Results of {@link com.lannedor.checkversion.UpdateChecker#start}.
 */
public interface UpdateListener {
    void onCheckVersionFailure(Throwable throwable);

    void onError(Response<ApplicationVersionResponse> checkVersionResponse);

    void onGetLastVersionCode(int versionCode);

    void onForceUpdate(ApplicationVersionResponse checkVersionResponse);

    void onOptionalUpdate(ApplicationVersionResponse checkVersionResponse);

    void onMarketUpdateAvailable();

    void onVersionChanges(int currentVersionCode, int newerVersionCode, List<String> versionChanges);

    void onDownloadComplete(File apkFile, boolean isOptional);

    void onDownloadCompleteInNotification(File apkFile, boolean isOptional);

    void onDownloadFailed(Object throwable);

    void onDownloadFailedInNotification(Object throwable);

    void onRequestPermissions(String[] permissions);
}
