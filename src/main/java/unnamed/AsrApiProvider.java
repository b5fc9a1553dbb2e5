package unnamed;

import okhttp3.CertificatePinner;

/**
 * Client of the asr24 top-up server (asr24 builds), pinned with the asr24 (default) pins.
 */
public class AsrApiProvider extends ApiClient3 {
    private static AsrApiProvider instance;

    public static synchronized AsrApiProvider getInstance() {
        if (instance == null)
            instance = new AsrApiProvider();
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return ServerAddresses.getTopupAsr24ServerUrl();
    }

    @Override
    protected CertificatePinner getPinner() {
        return HttpClientProvider.getDefaultPinner();
    }
}
