package com.lannedor.mbank.network;

import okhttp3.CertificatePinner;
import unnamed.ApiClient3;
import unnamed.HttpClientProvider;
import unnamed.ServerAddresses;

/**
 * Client whose base URL is ServerAddresses.getChargeServerIp().
 */
public class ChargeServiceGenerator extends ApiClient3 {
    private static ChargeServiceGenerator instance;

    public static synchronized ChargeServiceGenerator getInstance() {
        if (instance == null)
            instance = new ChargeServiceGenerator();
        return instance;
    }

    @Override
    protected String getBaseUrl() {
        return ServerAddresses.getChargeServerIp();
    }

    @Override
    protected CertificatePinner getPinner() {
        return HttpClientProvider.getChargePinner();
    }
}
