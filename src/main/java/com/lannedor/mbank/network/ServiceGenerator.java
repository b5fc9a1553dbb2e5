package com.lannedor.mbank.network;

import unnamed.ApiClient3;

/**
 * Client of the main bank server, under the name that its callers use.
 */
public class ServiceGenerator extends ApiClient3 {
    private static ServiceGenerator instance;

    public static synchronized ServiceGenerator getInstance() {
        if (instance == null)
            instance = new ServiceGenerator();
        return instance;
    }
}
