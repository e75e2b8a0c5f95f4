/*
 * Saves an image from a URL into a file on a background thread and reports the saved path or an
 * error through a callback. downloadImage packs its arguments into a holder and starts a new
 * AsyncTask, whose doInBackground asks MyImageHandler to write the bitmap into the file.
 * onPostExecute runs on the main thread and calls onSucess with the path or onError with a fixed
 * message. The shared instance keeps no per-download state.
 */
package com.melrarel.driver.utility;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;

public class MyImageDownloader {

    /**
     * Created on the first getInstance call and reused after that.
     */
    private static MyImageDownloader myImageDownloader;

    private MyImageDownloader() {
    }

    public static MyImageDownloader getInstance(){

        if(myImageDownloader == null){
            myImageDownloader = new MyImageDownloader();
        }

        return  myImageDownloader;

    }

    /**
     * A new task is built for each call, because an AsyncTask can be executed only once, so
     * several downloads can be in progress together. A null notifier is allowed, and then the
     * result reaches only the log.
     */
    public void downloadImage(String fileDir, String fileName, String url, ImageDownLoaderNotifier imageDownLoaderNotifier){
        ImageDownloaderDataHolder imageDownloaderDataHolder = new ImageDownloaderDataHolder();
        imageDownloaderDataHolder.fileDir = fileDir;
        imageDownloaderDataHolder.fileName = fileName;
        imageDownloaderDataHolder.url = url;
        imageDownloaderDataHolder.imageDownLoaderNotifier = imageDownLoaderNotifier;
        new ImageDownloader().execute(imageDownloaderDataHolder);
    }

    private class ImageDownloader extends AsyncTask<ImageDownloaderDataHolder, Void, String> {

        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in that order and
         * makes the background write visible on the main thread.
         */
        ImageDownloaderDataHolder iDownloaderDataHolder = null;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(ImageDownloaderDataHolder... params) {

            // Only the first holder is used, since downloadImage always passes exactly one.
            iDownloaderDataHolder = params[0];
            File temp = new File(iDownloaderDataHolder.fileDir, iDownloaderDataHolder.fileName);
            Log.i("MyImageDownloader", "ImageSaver profilepicUrl: " + iDownloaderDataHolder.url);
            MyImageHandler myImageHandler = MyImageHandler.getInstance();
            // null when the download failed, so onPostExecute reports the error
            return myImageHandler.addBitmapToSdCardFromURL(iDownloaderDataHolder.url, temp) ? temp.getPath() : null;

        }

        @Override
        protected void onPostExecute(String uri) {
            super.onPostExecute(uri);

            Log.i("MyImageDownloader", "ImageSaver profilepicPath: " + uri);

            // Without a notifier neither callback is called.
            if(iDownloaderDataHolder.imageDownLoaderNotifier != null){
                // The path is null when MyImageHandler reports failure, which leads to onError.
                if (uri != null && !uri.isEmpty()) {
                    iDownloaderDataHolder.imageDownLoaderNotifier.onSucess(uri);
                } else {
                    iDownloaderDataHolder.imageDownLoaderNotifier.onError("Error on Loading file!");
                }
            }

        }
    }

    /**
     * Plain carrier for one request, read only inside this class.
     */
    private class ImageDownloaderDataHolder{
        private String fileDir;

        private String fileName;

        private String url;

        private ImageDownLoaderNotifier imageDownLoaderNotifier;
    }

    /**
     * onSucess receives the saved file's path, while onError always receives the same fixed
     * message.
     */
    public interface ImageDownLoaderNotifier{
        public void onSucess(String filePath);

        public void onError(String message);
    }


}
