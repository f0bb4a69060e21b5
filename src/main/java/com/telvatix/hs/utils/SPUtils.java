/*
 * Reads one value from the private preferences file share_data, choosing the getter by the runtime
 * type of the default.
 */
package com.telvatix.hs.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 用途：读取保存在 SharedPreferences 中的设置
 */
public class SPUtils {
    public static final String FILE_NAME = "share_data";

    /**
     * 取得保存的值，类型与默认值相同；没有保存过则返回默认值
     */
    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        // The default decides the type: get(ctx, key, 0) reads an int and returns an Integer. A
        // null default, or a type not listed here such as Double, is returned without reading
        // anything.
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        return defaultObject;
    }
}
