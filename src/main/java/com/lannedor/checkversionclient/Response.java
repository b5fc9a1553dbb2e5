package com.lannedor.checkversionclient;

/**
 * The answer to a check-version client request: whether it succeeded, and the parsed body (null
 * when it did not).
 */
public class Response<T> {
    private final boolean successful;
    private final T body;

    public Response(boolean successful, T body) {
        this.successful = successful;
        this.body = body;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T body() {
        return body;
    }

    @Override
    public String toString() {
        return "Response{successful=" + successful + ", body=" + body + "}";
    }
}
