package com.norsanix.Utilities.engineUtils;

import android.util.DisplayMetrics;

import com.norsanix.android.BaseApp;

/**
 * Device facts the engines send to the server.
 */
public class EngineUtility {
    private static EngineUtility instance = new EngineUtility();

    public static EngineUtility getInstance() {
        return instance;
    }

    public EngineUtility() {
    }

    /**
     * @return the screen diagonal in inches, to one decimal
     */
    public double getScreensize() {
        DisplayMetrics metrics = BaseApp.getAppContext().getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.round(Math.sqrt(width * width + height * height) * 10) / 10.0;
    }
}
