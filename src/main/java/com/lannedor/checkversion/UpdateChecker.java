package com.lannedor.checkversion;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lannedor.checkversion.interfaces.UpdateListener;
import com.lannedor.checkversionclient.Response;
import com.lannedor.checkversionclient.models.ApplicationVersionResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.http.Body;
import retrofit2.http.POST;
import unnamed.ApiClient;

/**
 * Asks the main server for the newest application version and reports what the installed one
 * must do: a forced update, an optional one (a dialog when checked manually, otherwise a download
 * or a market link), or the changes of a version just installed.
 */
public class UpdateChecker {

    public interface VersionService {
        @POST("application/version")
        Call<ApplicationVersionResponse> getApplicationVersion(@Body Map<String, Object> request);
    }

    public interface DownloadCallback {
        void onDownloaded(File apkFile);

        void onFailed(Exception e);
    }

    private static final String PREFS = "check_version";
    private static final String KEY_INSTALLED_VERSION = "installed_version_code";

    private Activity activity;
    private boolean downloadInNotification;

    private UpdateChecker(Activity activity, boolean downloadInNotification) {
        this.activity = activity;
        this.downloadInNotification = downloadInNotification;
    }

    public static synchronized UpdateChecker getInstance(Activity activity, boolean downloadInNotification) {
        return new UpdateChecker(activity, downloadInNotification);
    }

    public static int getInstalledVersionCode(Context context) throws PackageManager.NameNotFoundException {
        return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
    }

    public static Call<ApplicationVersionResponse> requestVersion(Context context, int installedVersionCode) {
        Map<String, Object> request = new HashMap<>();
        request.put("package_name", context.getPackageName());
        request.put("version_code", installedVersionCode);
        return ApiClient.getInstance().getService(VersionService.class).getApplicationVersion(request);
    }

    public void start(Boolean isManually, final UpdateListener listener) throws PackageManager.NameNotFoundException {
        final Activity activity = this.activity;
        final boolean inNotification = downloadInNotification;
        final boolean manually = Boolean.TRUE.equals(isManually);
        final int installed = getInstalledVersionCode(activity);
        SharedPreferences preferences = activity.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        final int previousInstalled = preferences.getInt(KEY_INSTALLED_VERSION, installed);
        preferences.edit().putInt(KEY_INSTALLED_VERSION, installed).apply();

        requestVersion(activity, installed).enqueue(new Callback<ApplicationVersionResponse>() {
            @Override
            public void onResponse(Call<ApplicationVersionResponse> call, retrofit2.Response<ApplicationVersionResponse> response) {
                ApplicationVersionResponse body = response.body();
                if (!response.isSuccessful() || body == null || body.getClient() == null) {
                    listener.onError(new Response<>(false, body));
                    return;
                }
                ApplicationVersionResponse.Client client = body.getClient();
                listener.onGetLastVersionCode(client.getVersionCode());
                List<String> changes = client.getChanges();
                if (previousInstalled < installed && changes != null && !changes.isEmpty()) {
                    listener.onVersionChanges(previousInstalled, installed, changes);
                }
                if (client.getVersionCode() <= installed) return;
                if (client.isForced(installed)) {
                    listener.onForceUpdate(body);
                } else if (manually) {
                    listener.onOptionalUpdate(body);
                } else if (client.getDownloadUrl() == null || client.getDownloadUrl().isEmpty()) {
                    listener.onMarketUpdateAvailable();
                } else {
                    download(activity, client.getDownloadUrl(), new DownloadCallback() {
                        @Override
                        public void onDownloaded(File apkFile) {
                            if (inNotification) listener.onDownloadCompleteInNotification(apkFile, true);
                            else listener.onDownloadComplete(apkFile, true);
                        }

                        @Override
                        public void onFailed(Exception e) {
                            if (inNotification) listener.onDownloadFailedInNotification(e);
                            else listener.onDownloadFailed(e);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call<ApplicationVersionResponse> call, Throwable t) {
                listener.onCheckVersionFailure(t);
            }
        });
    }

    /**
     * Downloads the package into the external cache ("update/") on a worker thread and reports on
     * the main thread.
     */
    public static void download(final Activity activity, final String url, final DownloadCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File dir = new File(activity.getExternalCacheDir(), "update");
                    if (!dir.exists() && !dir.mkdirs()) throw new java.io.IOException("cannot create " + dir);
                    final File apkFile = new File(dir, "update.apk");
                    try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(apkFile)) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
                    }
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onDownloaded(apkFile);
                        }
                    });
                } catch (final Exception e) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(e);
                        }
                    });
                }
            }
        }).start();
    }
}
