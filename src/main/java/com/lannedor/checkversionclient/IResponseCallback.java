package com.lannedor.checkversionclient;

/**
 * Callback of a check-version client request: onResponse for any answer of the server, successful
 * or not, onFailure when no answer came.
 */
public interface IResponseCallback<T> {
    void onResponse(Response<T> response);

    void onFailure(Throwable t);
}
