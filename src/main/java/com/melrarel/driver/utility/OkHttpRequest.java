/*
 * Runs HTTP calls on one shared OkHttpClient and brings each outcome back to the main thread.
 * doJsonRequest posts a ready-made body, and enqueue, which other classes of the package also
 * call, sends any request. A transport failure, a non-2xx status or an error reading the body goes
 * to onError, while a 2xx status gives onSuccess with the body text. deliver posts the chosen
 * callback onto the main looper.
 */
package com.melrarel.driver.utility;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;

/**
 * Asynchronous POSTs of a form body. The callback runs on the main thread.
 */
public class OkHttpRequest {

    /**
     * The one client of the app (HttpJsonRequest and MyAmazonS3 use it too).
     */
    static final OkHttpClient client = new OkHttpClient();

    public static void doJsonRequest(String url, RequestBody requestBody, JsonRequestCallback callback) {
        Request request = new Request.Builder().url(url).post(requestBody).build();
        enqueue(request, callback);
    }

    /**
     * Sends the request on OkHttp's threads; a 2xx answer gives onSuccess(body), anything else
     * onError(message), both on the main thread.
     */
    static void enqueue(Request request, final JsonRequestCallback callback) {
        // The handler is bound to the main looper rather than the calling thread, so callbacks
        // land on the main thread even when enqueue is called from a worker.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                deliver(mainHandler, callback, false, e.getMessage());
            }

            @Override
            public void onResponse(Response response) {
                try {
                    // The body is read before the status is checked, so every response body is
                    // consumed. An error status discards it and reports "HTTP " + code + " " +
                    // message, for example "HTTP 404 Not Found".
                    String body = response.body().string();
                    if (response.isSuccessful()) {
                        deliver(mainHandler, callback, true, body);
                    } else {
                        deliver(mainHandler, callback, false, "HTTP " + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    deliver(mainHandler, callback, false, e.getMessage());
                }
            }
        });
    }

    private static void deliver(Handler mainHandler, final JsonRequestCallback callback, final boolean isSuccess, final String text) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isSuccess) {
                    callback.onSuccess(text);
                } else {
                    callback.onError(text);
                }
            }
        });
    }

    public interface JsonRequestCallback {
        void onSuccess(String result);

        void onError(String error);
    }
}
