package com.lannedor.checkversion.flows;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.View;

import com.lannedor.checkversion.R;
import com.lannedor.checkversion.UpdateChecker;
import com.lannedor.checkversion.dialogs.ICheckVersion;
import com.lannedor.checkversion.dialogs.YesOrNoListener;
import com.lannedor.checkversion.util.UpdateCheckerUtil;
import com.lannedor.checkversionclient.models.ApplicationVersionResponse;

import java.io.File;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Asks the server for the newest version and, when there is one, offers it in the given dialog.
 * The update is forced when the dialog was built as not optional or when the server's minimum
 * version is above the installed one: then the dialog cannot be dismissed and declining closes
 * the application.
 * Listeners (each may be null): first hears the answer to the dialog, second the result of the
 * download, third whether a newer version was found.
 */
public abstract class DialogCheckVersionFlow {
    private final Context context;
    private final ICheckVersion dialog;
    private final YesOrNoListener firstListener;
    private final YesOrNoListener secondListener;
    private final YesOrNoListener thirdListener;
    private boolean downloading;

    public DialogCheckVersionFlow(Context context, ICheckVersion dialog, YesOrNoListener firstListener, YesOrNoListener secondListener, YesOrNoListener thirdListener) {
        this.context = context;
        this.dialog = dialog;
        this.firstListener = firstListener;
        this.secondListener = secondListener;
        this.thirdListener = thirdListener;
    }

    /**
     * Called when the version request fails or the server gives no usable answer.
     */
    protected abstract void onRequestFailed();

    private static void answer(YesOrNoListener listener, boolean yes) {
        if (listener == null) return;
        if (yes) listener.onYes();
        else listener.onNo();
    }

    public void run() {
        final int installed;
        try {
            installed = UpdateChecker.getInstalledVersionCode(context);
        } catch (PackageManager.NameNotFoundException e) {
            onRequestFailed();
            return;
        }
        UpdateChecker.requestVersion(context, installed).enqueue(new Callback<ApplicationVersionResponse>() {
            @Override
            public void onResponse(Call<ApplicationVersionResponse> call, Response<ApplicationVersionResponse> response) {
                ApplicationVersionResponse body = response.body();
                if (!response.isSuccessful() || body == null || body.getClient() == null) {
                    onRequestFailed();
                    return;
                }
                ApplicationVersionResponse.Client client = body.getClient();
                boolean newer = client.getVersionCode() > installed;
                answer(thirdListener, newer);
                if (newer) offer(client, !dialog.isOptional() || client.isForced(installed));
            }

            @Override
            public void onFailure(Call<ApplicationVersionResponse> call, Throwable t) {
                onRequestFailed();
            }
        });
    }

    private void offer(final ApplicationVersionResponse.Client client, final boolean forced) {
        final Activity activity = (Activity) context;
        dialog.setTitleText(context.getString(R.string.new_version_released, client.getVersionName()));
        dialog.setDescriptionText(client.getChanges() == null ? "" : TextUtils.join("\n", client.getChanges()));
        if (forced) dialog.setCancelable(false);
        dialog.setOnOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (downloading) return;
                answer(firstListener, true);
                // A forced update keeps its dialog open, so the application stays blocked.
                if (!forced) dialog.dismiss();
                if (TextUtils.isEmpty(client.getDownloadUrl())) {
                    UpdateCheckerUtil.promptToUpdateFromMarket(activity);
                    return;
                }
                downloading = true;
                UpdateChecker.download(activity, client.getDownloadUrl(), new UpdateChecker.DownloadCallback() {
                    @Override
                    public void onDownloaded(File apkFile) {
                        downloading = false;
                        answer(secondListener, true);
                        UpdateCheckerUtil.promptToInstall(activity, apkFile);
                    }

                    @Override
                    public void onFailed(Exception e) {
                        downloading = false;
                        answer(secondListener, false);
                    }
                });
            }
        });
        dialog.setOnCancelClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(firstListener, false);
                dialog.dismiss();
                if (forced) activity.finishAffinity();
            }
        });
        dialog.show();
    }
}
