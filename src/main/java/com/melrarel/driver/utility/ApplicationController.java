package com.melrarel.driver.utility;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

/**
 * The app's Application class (named in the manifest).
 */
public class ApplicationController extends Application {

    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    /**
     * The Intent that starts and stops MyService.
     */
    public static Intent getMyServiceIntent() {
        return new Intent(appContext, MyService.class);
    }
}
