/*
 * Static helpers that read the screen size and language from a Context's resources and place a
 * view inside a FrameLayout by pixel margins.
 */
package com.telvatix.hs.utils;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

/**
 * 
 * 类名：ScreenDesUtil.java
 * 
 * 用途：获取显示屏幕 设置控件大小的类
 * 
 */
public class ScreenDesUtil {
    /**
     * 取得当前屏幕的宽度
     */
    public static int getW(Context context) {

        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 取得当前屏幕的高度
     */
    public static int getH(Context context) {

        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * 屏幕设计的值
     */
    public static double sW = 1809;
    public static double sH = 1063;

    /**
     * 
     * 功能：FrameLayout布局设置位置大小
     * 
     */
    public static void setFLayout(double l, double t, double w, double h, View view){


        // The casts truncate, so 10.9 becomes 10; the new params replace any the view had and
        // assume a FrameLayout parent, with the left and top margins fixing the position.
        FrameLayout.LayoutParams param = new FrameLayout.LayoutParams((int)w, (int)h);

        param.setMargins((int)l, (int)t, 0, 0);

        view.setLayoutParams(param);

    }

    public static String getSystemLanguage(Context context){
        // Returns the locale's language code, for example "en" or "zh".
        String str = context.getResources().getConfiguration().locale.getLanguage();
        Log.e("getSystemLanguage str","str ".concat(str));
        return str;
    }

}
