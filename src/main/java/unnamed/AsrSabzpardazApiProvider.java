package unnamed;

import okhttp3.CertificatePinner;

/**
 * Client of the Sabzpardaz server for asr24 builds, pinned with the Sabzpardaz pins.
 */
public class AsrSabzpardazApiProvider extends ApiClient3 {
    private static AsrSabzpardazApiProvider instance;

    public static synchronized AsrSabzpardazApiProvider getInstance() {
        if (instance == null)
            instance = new AsrSabzpardazApiProvider();
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return ServerAddresses.getSabzpardazServerUrl();
    }

    @Override
    protected CertificatePinner getPinner() {
        return HttpClientProvider.getSabzpardazPinner();
    }
}
