/*
 * Builds a POST request whose body is the JSON object's text and hands it to
 * OkHttpRequest.enqueue, which sends it on the shared client. The caller's callback is wrapped in
 * OkHttpRequest's callback type, so callers only need this class's own JsonRequestCallback.
 */
package com.melrarel.driver.utility;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import org.json.JSONObject;

/**
 * Asynchronous POSTs of a JSON body (application/json). The callback runs on the main thread.
 */
public class HttpJsonRequest {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public static void doJsonRequest(String url, JSONObject jsonObject, final JsonRequestCallback callback) {
        Request request = new Request.Builder()
                .url(url)
                .post(RequestBody.create(JSON, jsonObject.toString()))
                .build();
        // The adapter only forwards. Success means a 2xx status and carries the response body as
        // its result.
        OkHttpRequest.enqueue(request, new OkHttpRequest.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(result);
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    public interface JsonRequestCallback {
        void onSuccess(String result);

        void onError(String error);
    }
}
