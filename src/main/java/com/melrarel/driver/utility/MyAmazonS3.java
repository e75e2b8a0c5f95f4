package com.melrarel.driver.utility;

import android.content.Context;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.net.URLConnection;

/**
 * Uploads files to S3 with a plain REST PUT to VariableConstants.AMAZON_S3_ENDPOINT + bucket + "/" + key.
 */
public class MyAmazonS3 {

    private static MyAmazonS3 myAmazonS3;

    private MyAmazonS3() {
    }

    /**
     * The identity pool is not needed for the plain PUT, which the bucket's policy must allow.
     */
    public static MyAmazonS3 getInstance(Context context, String identityPoolId) {

        if (myAmazonS3 == null) {
            myAmazonS3 = new MyAmazonS3();
        }

        return myAmazonS3;
    }

    /**
     * Uploads file as bucketName/key; success gets the object's URL, error a message, both on the
     * main thread.
     */
    public void UploadFile(String bucketName, String key, File file, final AmazonS3UploadCallBack callBack) {
        final String url = VariableConstants.AMAZON_S3_ENDPOINT + bucketName + "/" + key;
        String contentType = URLConnection.guessContentTypeFromName(file.getName());
        MediaType mediaType = MediaType.parse(contentType != null ? contentType : "application/octet-stream");
        Request request = new Request.Builder()
                .url(url)
                .put(RequestBody.create(mediaType, file))
                .build();
        OkHttpRequest.enqueue(request, new OkHttpRequest.JsonRequestCallback() {
            @Override
            public void onSuccess(String result) {
                callBack.success(url);
            }

            @Override
            public void onError(String error) {
                callBack.error(error);
            }
        });
    }

    public interface AmazonS3UploadCallBack {
        void success(String success);

        void error(String errorMsg);
    }
}
