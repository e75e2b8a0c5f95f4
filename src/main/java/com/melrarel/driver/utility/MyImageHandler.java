package com.melrarel.driver.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyImageHandler {

    private static MyImageHandler myImageHandler;

    private MyImageHandler() {
    }

    public static MyImageHandler getInstance() {

        if (myImageHandler == null) {
            myImageHandler = new MyImageHandler();
        }

        return myImageHandler;
    }

    /**
     * Creates (when missing) and returns the folder relativeDir on external storage. Callers check
     * exists() on the result, since creating it can fail.
     *
     * @param isPublicDir true: under the shared external storage, where the gallery sees the
     *                    pictures (needs WRITE_EXTERNAL_STORAGE); false: under the app's own
     *                    external files folder
     */
    public File getAlbumStorageDir(Context context, String relativeDir, boolean isPublicDir) {
        File parent = isPublicDir ? Environment.getExternalStorageDirectory() : context.getExternalFilesDir(null);
        File directory = new File(parent, relativeDir);
        if (!directory.exists() && !directory.mkdirs()) {
            Utility.printLog("MyImageHandler getAlbumStorageDir could not create " + directory.getPath());
        }
        return directory;
    }

    /**
     * Downloads the picture at url into file. Blocks: call it off the main thread.
     *
     * @return true when the picture is saved, false when downloading or saving it failed
     */
    public boolean addBitmapToSdCardFromURL(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream inputStream = connection.getInputStream();
            OutputStream outputStream = new FileOutputStream(file);
            Utility.copyStream(inputStream, outputStream);
            outputStream.close();
            inputStream.close();
            return true;
        } catch (Exception e) {
            Utility.printLog("MyImageHandler addBitmapToSdCardFromURL exception: " + e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The largest centred circle of the bitmap, transparent around it.
     */
    public Bitmap getCircleCroppedBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = Math.min(width, height);
        int left = (width - size) / 2;
        int top = (height - size) / 2;

        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        return output;
    }
}
