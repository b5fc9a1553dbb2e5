package com.lannedor.checkversionclient.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The server's answer to a version check: the newest release of the application and the oldest
 * release that may still be used (below it an update is forced).
 */
public class ApplicationVersionResponse {
    @SerializedName("client")
    private Client client;

    public Client getClient() {
        return client;
    }

    public static class Client {
        @SerializedName("version_code")
        private int versionCode;
        @SerializedName("version_name")
        private String versionName;
        @SerializedName("min_version_code")
        private int minVersionCode;
        @SerializedName("download_url")
        private String downloadUrl;
        @SerializedName("changes")
        private List<String> changes;

        public int getVersionCode() {
            return versionCode;
        }

        public String getVersionName() {
            return versionName;
        }

        public int getMinVersionCode() {
            return minVersionCode;
        }

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public List<String> getChanges() {
            return changes;
        }

        /**
         * True when the installed version code is below the server's minimum.
         */
        public boolean isForced(int installedVersionCode) {
            return installedVersionCode < minVersionCode;
        }
    }
}
