package com.melrarel.driver.utility;

import android.content.Context;
import android.util.DisplayMetrics;

public class Scaler {

    /**
     * Width and height of the screen the layouts are drawn for, in pixels (SplashActivity puts its
     * login panel at y = 800, just below that screen, and slides it up to y = 375).
     */
    private static final double DESIGN_WIDTH = 480;
    private static final double DESIGN_HEIGHT = 800;

    /**
     * {x, y}: this screen's size in pixels divided by the design size.
     */
    public static double[] getScalingFactor(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        return new double[]{displayMetrics.widthPixels / DESIGN_WIDTH, displayMetrics.heightPixels / DESIGN_HEIGHT};
    }
}
