/*
 * Times each HTTP exchange and builds text forms of the request URL, headers and body and of the
 * response headers and body. It then returns the response unchanged, so it can sit in any OkHttp
 * chain without changing what callers receive.
 */
package com.veldetor.payboom.webservice;

import okio.Buffer;
import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;


public class LoggingInterceptor implements Interceptor {
    private static final String TAG = "Tejarat Pay Component";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // The timer starts before proceed, so the measured span covers everything further down the
        // chain, including network time.
        long t1 = System.nanoTime();
        String.format("Sending request %s", request.url());
        String.format("Request Header: %s", request.headers());
        if (request.body() != null) {
            String requestMessage = bodyToString(request);
            String.format("Request Body: %s", requestMessage);
        }


        Response response = chain.proceed(request);

        // Peeked copy, so the original response body stays readable for the caller
        ResponseBody responseBody = response.peekBody(Long.MAX_VALUE);

        long t2 = System.nanoTime();

        // Elapsed nanoseconds are divided by 1e6 to give milliseconds; for example 12,500,000 ns
        // formats as 12.5ms.
        String.format("Received response for %s in %.1fms%n%s",
                response.request().url(), (t2 - t1) / 1e6d, response.headers());
        if (response.body() != null) {
            String responseMessage = responseBody.string();
            String.format("Response :  %s", responseMessage);
        }


        return response;
    }

    private static String bodyToString(final Request request) {

        try {


            // The body is written into a fresh in-memory buffer and decoded as UTF-8. An
            // IOException while writing returns a fixed placeholder text, so logging never throws
            // out of intercept.
            final Request copy = request.newBuilder().build();
            final Buffer buffer = new Buffer();
            copy.body().writeTo(buffer);
            return buffer.readUtf8();
        } catch (final IOException e) {
            return "did not work";
        }
    }
}
