/*
 * At start-up records the screen's longer side as width and the shorter as height in static
 * fields, whatever the current orientation, and calls Vitamio.isInitialized; isTabletDevice
 * reports large or bigger screen-size classes.
 */
package com.telvatix.hs.activity;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import io.vov.vitamio.Vitamio;

public class MyAppliction extends Application
{
    public static int width;
    public static int height;

    public static boolean isTabletDevice(Context context)
    {
        // Masking keeps only the size-class bits, so large and xlarge both count.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //获取屏幕尺寸
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // E.g. a 1080 × 1920 portrait display stores width 1920 and height 1080.
        if (dm.widthPixels < dm.heightPixels)
        {
            width = dm.heightPixels;
            height = dm.widthPixels;
        }
        else
        {
            width = dm.widthPixels;
            height = dm.heightPixels;
        }

        Vitamio.isInitialized(getApplicationContext());
    }
}
