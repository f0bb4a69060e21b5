/*
 * Collects stateless static helpers for an Android app: starting activities, setting up a WebView,
 * reading device and memory info, sizing and styling views, switching window fullscreen modes,
 * finding or registering files in the system media store, sharing them, formatting and parsing
 * values, and detecting screen notches. The only shared mutable state is the single static Toast
 * reused by lgShowMsg and lgMsgCancel. Sharing calls flow through getPathOfSystem or
 * getImageContentUri, which query the media store by absolute path and insert a row when none
 * exists. getBarHeight and isNotchScreen each combine several fallback probes in a fixed order.
 * openFullScreenModel is the one instance method; every other member is called statically.
 */
package com.telvatix.hs.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.Layout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.hs.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Pattern;

@SuppressWarnings("unused")
public class lgUtil {

    /**
     * Log tag for this class's own log calls; lgShowByteArray instead logs under a fixed tag and
     * puts the caller's tag in the message.
     */
    private static final String TAG = "mykj/stg/aipn/lgUtil";

    public static final int VIVO_FILLET = 8;
    /**
     * Passed as the feature id to the reflected isFeatureSupport call in hasNotchAtVivo.
     */
    public static final int VIVO_NOTCH = 32;

    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.ENGLISH);

    /**
     * 页面跳转
     */
    public static void GotoActivity(Context packageContext, Class<?> cls, Bundle bundle){
        // A null class or context makes this a silent no-op rather than a crash.
        if(null==cls||null==packageContext) return;
        Intent intent = new Intent();
        intent.setClass(packageContext,cls);
        // CLEAR_TOP with SINGLE_TOP means that if the target is already in the task, the
        // activities above it are finished and the existing instance gets onNewIntent instead of a
        // new instance being created.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The extras are attached only when a bundle is given, so a null bundle starts the
        // activity with no extras.
        if(null!=bundle)
            intent.putExtras(bundle);
        packageContext.startActivity(intent);
    }


    /**
     * 去掉字符串开头的 BOM
     */
    public static String JSONTokener(String in){
        if(null!=in && in.startsWith("\uFEFF")){
            in = in.substring(1);
        }
        return in;
    }

    /**
     * 初始化网页控件并加载网址
     * @param view 网页控件
     * @param url 网址
     * @param client WebViewClient
     */
    public static void initMapView(WebView view, String url, WebViewClient client) {
        if (view == null)
            return;
        // Cache, history, form data and SSL choices are wiped first, so each call starts the page
        // without earlier session state.
        view.clearCache(true);
        view.clearHistory();
        view.clearFormData();
        view.clearSslPreferences();
        view.loadUrl(url);
        view.setWebViewClient(client);
        // JavaScript and file access are switched on, and the cache mode prefers cached copies and
        // uses the network only when nothing is cached.
        view.getSettings().setJavaScriptEnabled(true);
        view.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        view.getSettings().setAllowFileAccess(true);
        view.getSettings().setLoadsImagesAutomatically(true);
        view.getSettings().setDefaultTextEncodingName("utf-8");
        Log.i(TAG, "网页加载: " + url);
    }



    /**
     * 是否是 pad
     * @param context
     * @return
     */
    public static boolean isPad(Context context) {
        // The size bits of screenLayout are masked out and compared, so both LARGE and XLARGE
        // screens count as a pad and SMALL or NORMAL do not.
        return ((context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }


    public static double str2Double(String value){
        // Defaults to 0 when the text is empty or can't be parsed.
        return str2Double(value, 0);
    }

    public static double str2Double(String value, double dft){
        try{
            // Null or empty text returns the default without throwing; text such as "abc" throws
            // inside, gets logged and also falls back to the default.
            if(!TextUtils.isEmpty(value))
                return Double.parseDouble(value);
        }catch (Exception e){
            e.printStackTrace();
        }
        return dft;
    }

    public static long str2Long(String value, long dft){
        try{
            // Only whole numbers parse here: "42" gives 42, while "1.5" or "12L" fail and return
            // dft.
            if(!TextUtils.isEmpty(value))
                return Long.parseLong(value);
        }catch (Exception e){
            e.printStackTrace();
        }
        return dft;
    }

    /**
     * 取设备制造商
     */
    public static String getDevManufacturer() {
        return Build.MANUFACTURER;
    }


    /**
     * 取设备产品名
     */
    public static String getDevProduct() {
        return Build.PRODUCT;
    }


    /**
     * 取设备品牌名
     */
    public static String getDevBrand() {
        return Build.BRAND;
    }


    /**
     * CPU指令集名字
     */
    public static String getDevCpu() {
        return Build.CPU_ABI;
    }


    /**
     * CPU指令集名字,2
     */
    public static String getDevCpu2() {
        return Build.CPU_ABI2;
    }


    /**
     * 获取设备手机型号名称
     */
    public static String getDevModel() {
        return android.os.Build.MODEL;
    }


    /**
     * 获取设备主板
     */
    public static String getDevBoard() {
        return Build.BOARD;
    }


    /**
     * 获取设备
     */
    public static String getDevDevice() {
        return Build.DEVICE;
    }


    /**
     * 获取设备显示
     */
    public static String getDevDisplay() {
        return Build.DISPLAY;
    }


    /**
     * 获取硬件序列
     */
    public static String getDevSerial() {
        return Build.SERIAL;
    }


    /**
     * 手机主机名
     */
    public static String getDevHost() {
        return Build.HOST;
    }


    /**
     * 手机SDK版本
     */
    public static int getDevSDK() {
        return android.os.Build.VERSION.SDK_INT;
    }


    /**
     * 手机系统版本
     */
    public static String getDevSysVersion() {
        return android.os.Build.VERSION.RELEASE;
    }


    /**
     * 手机系统语言 <br/>
     * Locale.getDefault().getLanguage()
     */
    public static String getDevLanguage() {
        return Locale.getDefault().getLanguage();
    }


    /**
     * SD卡是否已挂载
     *
     * @return
     */
    public static boolean isSdCarMount() {
        String state = Environment.getExternalStorageState();
        // Only the fully mounted read-write state counts; a read-only or removed card returns
        // false.
        if (state.equals(Environment.MEDIA_MOUNTED))
            return true;
        return false;
    }

    /**
     * 取设备内存大小信息<br>
     * 可用：availMem, 总计:totalMem
     */
    public static String getRAMInfo(Context cx) {
        ActivityManager am = (ActivityManager) cx.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        // getMemoryInfo fills mi in place; totalMem and availMem are byte counts read right after.
        am.getMemoryInfo(mi);

        /** 总大小是准确的!可用倒不一定 */
        long totalM = mi.totalMem;

        /** 经常变化 */
        long availableM = mi.availMem;

        // Both byte counts go through Formatter.formatFileSize, giving text shaped like
        // "可用/总共:1.20 GB/3.70 GB", with units chosen by the formatter.
        return String.format(Locale.ENGLISH, "可用/总共:%s/%s", Formatter.formatFileSize(cx, availableM),
                Formatter.formatFileSize(cx, totalM));
    }

    /**
     * 是否在主线程
     */
    public static boolean isMainThread() {
        // A thread with no Looper gets null from myLooper, which never equals the main looper, so
        // it reports false.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 打印手机的设备信息
     *
     * @param cx
     */
    public static void lgShowDevInFo(Context cx) {
        // Each value is logged at warn level through the getters above, one line per field.
        Log.w(TAG,"手机主板: " + lgUtil.getDevBoard());
        Log.w(TAG,"硬件序列: " + lgUtil.getDevSerial());
        Log.w(TAG,"系统语言: " + lgUtil.getDevLanguage());
        Log.w(TAG,"产品名称: " + lgUtil.getDevProduct());
        Log.w(TAG,"设备驱动: " + lgUtil.getDevDevice());

        Log.w(TAG,"厂商名称: " + lgUtil.getDevManufacturer());
        Log.w(TAG,"手机品牌: " + lgUtil.getDevBrand());
        Log.w(TAG,"手机型号: " + lgUtil.getDevModel());
        Log.w(TAG,"SDK版本: " + lgUtil.getDevSDK());
        Log.w(TAG,"系统版本: " + lgUtil.getDevSysVersion());

        Log.w(TAG,"ARM信息: " + lgUtil.getRAMInfo(cx));
        Log.w(TAG,"APP版本: v1.0.0(1)");
    }

    /**
     * 取手机的设备信息
     *
     * @param cx
     */
    public static String getDeviceInfo(Context cx) {
        // Each entry starts with a newline, so the result begins with a blank line, and the
        // closing separator line marks where the block ends when several are joined.
        StringBuffer sb = new StringBuffer();
        sb.append("\nARM信息:" + lgUtil.getRAMInfo(cx));
        sb.append("\n系统语言:" + lgUtil.getDevLanguage());
        sb.append("\n手机品牌:" + Build.BRAND);
        sb.append("\n手机型号:" + Build.MODEL);
        sb.append("\nCpu架构2:" + Build.CPU_ABI2);
        sb.append("\nCpu架构:" + Build.CPU_ABI);
        sb.append("\n系统版本:" + lgUtil.getDevSysVersion());
        sb.append("\nSDK版本:" + lgUtil.getDevSDK());
        // The app name is read from string resources, so it follows the current locale.
        sb.append("\nAPP名称:" + cx.getString(R.string.app_name));
        sb.append("\nAPP包名:com.theraml.telescope");
        sb.append("\nAPP版本:v1.0.0(1)");

        sb.append("\n++++++++++++++++++++++++++++++\n");
        return sb.toString();
    }

    /**
     * Suffix added to the whole file name, so "/dcim/a.mp4" gets its thumbnail at
     * "/dcim/a.mp4.pic" in the same folder.
     */
    public static final String PICSTR = ".pic";

    /**
     * 创建依附于源文件的缩略图(.pic)
     * <p>
     * 缩略图生成后,位于源文件所在目录
     *
     * @param fPath 视频全路径
     */
    public static boolean createVideoThumb(String fPath) {
        // createVideoThumbnail returns null when the video can't be read or decoded, which ends
        // the method with false before any file is created.
        Bitmap bm = ThumbnailUtils.createVideoThumbnail(fPath,
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (null == bm) {
            return false;
        }

        String na = fPath + PICSTR;
        File fi = new File(na);
        try {
            // createNewFile returns false without throwing if the file already exists; the stream
            // opened below truncates and overwrites it anyway.
            fi.createNewFile();
        } catch (IOException e) {
            Log.e(TAG, "CreateThumb: 创建失败："+fi.getPath() );
            return false;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fi);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            Log.d(TAG,"创建缩略图："+fi.getPath());

        } catch (FileNotFoundException e) {
            return false;
        }

        // Flushing and closing must succeed for a true result; an IOException here returns false
        // even though the bitmap was already written.
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            return false;
        }
        return true;
    }


    /**
     * 改变控件的布局参数
     * @param l left
     * @param t top
     * @param w 宽度
     * @param h 高度
     * @param v view
     */
    public static void setViewFLayout(float l, float t, float w, float h, View v) {
        if (v == null)
            return;
        // Float sizes are cast with truncation toward zero, so 120.9 becomes 120, and the new
        // params object replaces whatever params the view had before.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams((int) w, (int) h);
        // Only left and top margins are set; right and bottom are forced to 0.
        parms.setMargins((int) l, (int) t, 0, 0);
        v.setLayoutParams(parms);
    }


    /**
     * 改变控件的布局参数
     * @param l
     * @param t
     * @param w 宽度
     * @param h 高度
     * @param v
     */
    public static void setViewLLayout(float l, float t, float w, float h, View v) {
        if (v == null)
            return;
        // Same as setViewFLayout but builds LinearLayout params, for a view whose parent is a
        // LinearLayout.
        LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams((int) w, (int) h);
        parms.setMargins((int) l, (int) t, 0, 0);
        v.setLayoutParams(parms);
    }


    /**
     * 设置相对布局的边距参数
     * @param l
     * @param t
     * @param w
     * @param h
     * @param v
     */
    public static void setViewRLayout(float l, float t, float w, float h, View v) {
        if (v == null)
            return;
        // RelativeLayout params built fresh carry no rules, so any alignment rules the view had
        // are dropped.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((int) w, (int) h);
        parms.setMargins((int) l, (int) t, 0, 0);
        v.setLayoutParams(parms);
    }

    /**
     * 设置 AbsListView item 的大小
     * @param l
     * @param t
     * @param w
     * @param h
     * @param v
     */
    public static void setViewALLayout(float l, float t, float w, float h, View v) {
        if (v == null)
            return;
        // List item params take only width and height; l and t are accepted but no margins are
        // set.
        AbsListView.LayoutParams parms = new AbsListView.LayoutParams((int) w, (int) h);
        v.setLayoutParams(parms);
    }

    /**
     * 设置FrameLayout 的布局参数
     * @param l
     * @param t
     * @param w
     * @param h
     * @param v
     */
    public static void setViewSLayout(float l, float t, float w, float h, View v) {
        if (v == null)
            return;
        // Builds the same FrameLayout params as setViewFLayout.
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams((int) w, (int) h);
        parms.setMargins((int) l, (int) t, 0, 0);
        v.setLayoutParams(parms);
    }


    /**
     * 设置view背景圆角值
     * @param p_Color 	填充颜色
     * @param p_Width 	描边宽度
     * @param p_brclr 	描边颜色
     * @param p_Arc 	弧角
     * @param p_v
     */
    public static void setRadius(int p_Color, int p_Width, int p_brclr, float p_Arc, View p_v) {
        if (p_v == null)
            return;
        // A fresh GradientDrawable is set as the background each call, replacing any existing
        // background.
        GradientDrawable _gdd = new GradientDrawable();
        _gdd.setColor(p_Color);// 填充色
        _gdd.setCornerRadius(p_Arc);// 弧角
        // Stroke width is in pixels; a width of 0 draws no visible border.
        _gdd.setStroke(p_Width, p_brclr);
        p_v.setBackground(_gdd);
    }


    /**
     * 原图 为圆角 图片
     * @param context
     * @param image
     * @return
     */
    public static Drawable createRoundImageWithBorder(Context context, Bitmap image) {

        int imageWidth = image.getWidth();//获取图片宽度
        int imageHeight = image.getHeight();//获取图片高度
        // The border square is the shorter side plus 20 pixels; for a 100x80 image, h_v is 80 and
        // a is 100.
        int h_v = imageHeight < imageWidth ? imageHeight : imageWidth;//较小值
        int a = h_v + 20;//给边框留出空间，这里的20是边框大小。

        Bitmap canvasBitmap = Bitmap.createBitmap(a, a, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        // The image is centred with integer offsets: 100x80 in a 100 square lands at (0,10); a
        // 200x80 image gets x offset -50, so its sides are cropped.
        canvas.drawBitmap(image, (a - imageWidth) / 2, (a - imageHeight) / 2, null);
        Paint paint = new Paint();

        paint.setStyle(Paint.Style.STROKE);//空心，只画边框
        // A stroke is centred on the circle's path, so with radius a/2 half of the 20-pixel ring
        // falls outside the canvas and about 10 pixels of white remain visible at the edge.
        paint.setStrokeWidth(20);//边框的宽度
        paint.setColor(Color.WHITE);// 边框的颜色
        //画圆形边框
        canvas.drawCircle(canvas.getWidth() / 2, canvas.getWidth() / 2, a / 2, paint);

        // 关键代码使用RoundedBitmapDrawable设置圆形
        RoundedBitmapDrawable roundDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), canvasBitmap);
        roundDrawable.setGravity(Gravity.CENTER);//图像应放置在其边界内的重力。
        // setCircular clips the bitmap to a circle inscribed in its bounds, which trims the square
        // corners left outside the ring.
        roundDrawable.setCircular(true);//是否为圆形

        return roundDrawable;
    }

    /**
     * 设置view背景圆角值
     * @param p_Color 填充色
     * @param p_stroke 描边宽度
     * @param p_radiiColor  描边颜色
     * @param p_radiis 弧角
     * @param p_v
     */
    public static void setRadius(int p_Color, int p_stroke, int p_radiiColor, float[] p_radiis, View p_v) {
        if (p_v == null)
            return;
        GradientDrawable _gdd = new GradientDrawable();
        _gdd.setColor(p_Color);// 填充色
        // setCornerRadii expects eight values, x and y radius pairs for top-left, top-right,
        // bottom-right and bottom-left in that order.
        _gdd.setCornerRadii(p_radiis); // 弧角
        _gdd.setStroke(p_stroke, p_radiiColor);
        p_v.setBackground(_gdd);
    }

    /**
     * 改变view背景色
     * @param content 上下文
     * @param v 要改变背景色的组件
     * @param id1 正常情况的背景id
     * @param id2 点击后的背景id
     */
    @SuppressWarnings("deprecation")
    public static void setViewClickBg(Context content, View v, int id1, int id2) {
        // An id of 0 is treated as invalid and aborts, whereas a negative id is allowed and means
        // "no drawable" for that state.
        if (content == null || v == null || id1 == 0 || id2 == 0)
            return;

        StateListDrawable sld = new StateListDrawable();
        Drawable pdr = null, ndr = null;
        // A negative id leaves that state with a null drawable, so the view shows no background in
        // that state.
        if (id1 < 0)//正常值
            ndr = null;
        else
            ndr = content.getResources().getDrawable(id1);

        if (id2 < 0)//点击值
            pdr = null;
        else
            pdr = content.getResources().getDrawable(id2);

        // StateListDrawable picks the first entry whose states all match, so pressed+enabled must
        // come before enabled, and the empty set goes last as the catch-all for disabled views.
        sld.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pdr);// attr1, attr2
        sld.addState(new int[]{android.R.attr.state_enabled}, ndr);// attr1
        sld.addState(new int[]{}, ndr);
        v.setBackground(sld);
    }

    /**
     * 设置控件的文本颜色值，click时
     * @param content 上下文
     * @param v 要改变文本颜色值的文本控件
     * @param color 正常状态
     * @param pColor 点击状态
     */
    public static void setTextClickClr(Context content, TextView v, int color, int pColor) {
        if (content == null || v == null)
            return;
        // Colors line up with states by index: pressed+enabled gets pColor, while enabled and the
        // empty catch-all both get color.
        int[] colors = new int[]{pColor, color, color};//颜色集合
        int[][] states = new int[3][];//式样集合
        states[0] = new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled};
        states[1] = new int[]{android.R.attr.state_enabled};
        states[2] = new int[]{};
        // ColorStateList, like StateListDrawable, uses the first matching state set, so the
        // pressed entry must stay first.
        ColorStateList cl = new ColorStateList(states, colors);
        v.setTextColor(cl);
    }

    /**
     * 自适应输入框字宽
     * @param str
     * @param et
     * @return
     */
    @SuppressWarnings("deprecation")
    public static float RefitText(String str, EditText et) {
        if (null == et)
            return 0;
        // measureText gives the pixel width of str as one line using the field's current paint,
        // font size and typeface.
        return et.getPaint().measureText(str);
    }


    /**
     * 获取文本宽度
     * @param charSequence
     * @param textPaint
     * @return
     */
    public static float RefitText(CharSequence charSequence, TextPaint textPaint) {
        // getDesiredWidth treats each line break as a new line and returns the widest line, unlike
        // measureText on the whole string.
        return Layout.getDesiredWidth(charSequence, textPaint);
    }


    /**
     * 获取文本宽度
     * @param tv
     * @return
     */
    public static float RefitText(TextView tv) {
        if (null == tv)
            return 0;
        // Measures the view's current text as a single run with its own paint; null view gives 0.
        return tv.getPaint().measureText(tv.getText().toString());
    }

    /**
     * 设置沉浸式状态栏 或隐藏状态栏全屏
     *
     * @param at    Activity
     * @param state true :状态栏透明、内容延伸到状态栏下，false：隐藏状态栏全屏
     */
    public static void setAttributes(Activity at, boolean state) {
        Window _window = at.getWindow();
        if (state)
        {
            WindowManager.LayoutParams attrs = _window.getAttributes();
            // Clearing FLAG_FULLSCREEN brings the status bar back; the layout flags below then let
            // content draw beneath it.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // 允许内容延伸到刘海区域
                attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            _window.setAttributes(attrs);
            // NO_LIMITS is cleared so the window goes back to normal screen bounds, and
            // LAYOUT_STABLE with LAYOUT_FULLSCREEN keeps insets steady while content sits under
            // the status bar.
            _window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            _window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // 状态栏透明
                _window.setStatusBarColor(0);
            }else{
                // 状态栏半透明
                _window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        } else {
            WindowManager.LayoutParams minfill =
                    _window.getAttributes();
            // The false branch hides the status bar and lets the window lay out past screen
            // limits, the same as SetAttributes1 with true.
            minfill.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            _window.setAttributes(minfill);
            _window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        // Runs after either branch, so the navigation bar turns black whichever mode was chosen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //底部虚拟导航栏变成黑色
            _window.setNavigationBarColor(Color.BLACK);
        }
    }


    /**
     * 设置全屏 或取消全屏
     *
     * @param at    Activity
     * @param state true :全屏操作，false：去除全屏
     */
    public static void SetAttributes1(Activity at, boolean state) {
        Window _window = at.getWindow();
        if (state) {
            WindowManager.LayoutParams minfill = _window.getAttributes();
            // Setting FLAG_FULLSCREEN on the attributes and calling setAttributes is required;
            // changing the flags field alone would not update the window.
            minfill.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            _window.setAttributes(minfill);
            _window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else
        {
            WindowManager.LayoutParams attrs = _window.getAttributes();
            // Clears only the fullscreen bit with a mask, leaving the other window flags as they
            // were.
            attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            _window.setAttributes(attrs);
            _window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    public void openFullScreenModel(Activity at) {
        // requestWindowFeature must run before the activity sets its content view, or the platform
        // throws.
        at.requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowManager.LayoutParams params = at.getWindow().getAttributes();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        at.getWindow().setAttributes(params);

        // New flags are ORed onto the current visibility, so bits already set by other code are
        // kept; status and navigation bars are both hidden.
        int flag = at.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        at.getWindow().getDecorView().setSystemUiVisibility(flag);
    }


    /**
     * 获取视频在系统媒体数据库里面的uri (先外部存储，后内部存储)
     */
    public static Uri getPathOfSystem(Context c, String filePath) {
        // Null or empty input returns null before any media store query.
        if (c == null || filePath == null || filePath.equals(""))
            return null;
        // The external lookup inserts a new row when no match exists, so the internal table is
        // tried only when the file is missing or that insert returns null.
        Uri uri = getVideoContentUri(c, filePath, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if (uri == null) {
            uri = getVideoContentUri(c, filePath, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        }
        return uri;
    }

    /**
     * 视频分享
     */
    public static void ShareVideos(Context c, String path, String shareTxt) {
        if (c == null || path == null)
            return;
        // With no media store Uri to share, the method returns without showing a chooser.
        Uri uri = getPathOfSystem(c, path);
        if (null == uri)
            return;
        Intent in2 = new Intent(Intent.ACTION_SEND);
        in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Read and write grants let the receiving app open the content Uri without storage
        // permission of its own.
        in2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        in2.setType("video/*");
        in2.putExtra(Intent.EXTRA_STREAM, uri);
        // The chooser shows shareTxt as its title and always lists the available targets instead
        // of reusing a default app.
        c.startActivity(Intent.createChooser(in2, shareTxt));
    }

    /**
     * 分享文件
     */
    public static void ShareFile(Context c, String path, String shareTxt) {
        if (c == null || path == null)
            return;
        Uri uri = getPathOfSystem(c, path);
        if (null == uri)
            return;
        Intent in2 = new Intent(Intent.ACTION_SEND);
        in2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        in2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // The wildcard type lets any app that accepts a stream be offered as a target.
        in2.setType("*/*");
        in2.putExtra(Intent.EXTRA_STREAM, uri);
        c.startActivity(Intent.createChooser(in2, shareTxt));
    }

    /**
     * 获取音频内容uri 查找目标音频
     * @param c
     * @param filePath
     * @return
     */
    public static Uri getAudioUrl(Context c, String filePath) {
        if (c == null || filePath == null)
            return null;
        //先在外部存储上查找，
        Uri uri = getVideoContentUri(c, filePath, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
        if (uri == null) {
            uri = getVideoContentUri(c, filePath, MediaStore.Audio.Media.INTERNAL_CONTENT_URI);
        }
        return uri;
    }

    /**
     * 重新扫描文件
     * @param context
     * @param file path
     */
    public static void scanFile(Context context, String file) {

        // Asks the media scanner to index the single file so gallery and player apps can see it.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(file)));
        context.sendBroadcast(scanIntent);
    }


    /**
     * 获取文件在系统媒体数据库里面的uri
     * @param context Context
     * @param filePath 文件路径
     * @param uriExternal 文件类型
     * @return
     */
    public static Uri getVideoContentUri(Context context, String filePath, Uri uriExternal) {
        // A missing table Uri is treated like bad input and returns null.
        if (context == null || filePath == null || filePath.equals("") || uriExternal == null) {
            return null;
        }
        File check = new File(filePath);
        // The file must exist on disk; a nonexistent path never gets a media store row.
        if (!check.exists()) {
            return null;
        }
        String path = check.getAbsolutePath();
        // The Images column constants resolve to the shared media column names, so the same _ID
        // and DATA lookup works on video and audio tables too.
        Cursor cursor = context.getContentResolver().query(uriExternal, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);
        if (cursor != null && cursor.moveToFirst()) {
            // The first matching row's id is appended to the table Uri, e.g. id 57 on the external
            // video table gives ".../video/media/57".
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(uriExternal, "" + id);
        }
        // The cursor is closed on the no-match path as well before falling through to the insert.
        if (cursor != null) {
            cursor.close();
        }

        //如果媒体库里面没有就插进去
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        // Registers the absolute path as a new row; insert returns the new row's Uri, or null if
        // the provider refuses it.
        return context.getContentResolver().insert(uriExternal, values);
    }

    /**
     * 保存图片到数据库
     * @param c context
     * @param path file path
     * @return
     */
    public static String insertImageToSystem(Context c, String path) {
        String url = null;
        try {
            // The path serves as the image's title and description too; the result is the new
            // content URL as a string, or null when insertion fails or the file is not found.
            url = MediaStore.Images.Media.insertImage(c.getContentResolver(), path, path, path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 多图分享
     */
    public static void ShareImages(Context context, ArrayList<String> paths, String shareTxt) {
        Intent intent = new Intent();
        ArrayList<Uri> imageUris = new ArrayList<Uri>();
        for (String path : paths) {
            //先在外部存储查找
            Uri u = getImageContentUri(context, path, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            if (u == null) {
                u = getImageContentUri(context, path, MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            }
            // Paths with no Uri are skipped, so the shared list can be shorter than the input or
            // empty.
            if (u == null) {
                continue;
            }
            imageUris.add(u);
        }
        intent.setAction(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        // ACTION_SEND_MULTIPLE expects the stream extra as a parcelable Uri list rather than a
        // single Uri.
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        context.startActivity(Intent.createChooser(intent, shareTxt));
    }


    private static Uri getImageContentUri(Context context, String imagePath, Uri uriExternal) {
        if (context == null || imagePath == null || imagePath.equals("")) {
            return null;
        }
        File check = new File(imagePath);
        if (!check.exists()) {
            return null;
        }
        String path = check.getAbsolutePath();
        Cursor cursor = context.getContentResolver().query(uriExternal,
                new String[]{MediaStore.Images.Media._ID},
                MediaStore.Images.Media.DATA + "=?",
                new String[]{path}, null);

        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            return Uri.withAppendedPath(uriExternal, "" + id);
        }

        if (cursor != null) {
            cursor.close();
        }

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATA, path);
        return context.getContentResolver().insert(uriExternal, values);
    }


    //定义一个toast对象，在下面的方法中会用到
    private static Toast mToast = null;

    /**
     * 取消当前显示的Toast
     */
    public static void lgMsgCancel(){
        // Cancels and forgets the current toast; calling it when nothing is shown does nothing.
        if(null!=mToast){
            mToast.cancel();
            mToast = null;
        }
    }

    /**
     * toast消息
     *
     * @param mContext 上下文
     * @param pStr      显示的语句
     */
    public static void lgShowMsg(Context mContext, String pStr) {
        if (null == mContext||null==pStr||pStr.equals(""))
            return;

        // The previous toast is cancelled first, so rapid calls replace the message instead of
        // queueing several short toasts.
        if (null != mToast) {
            mToast.cancel();
            mToast = null;
        }
        mToast = Toast.makeText(mContext, pStr, Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 得到状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static float getBarHeight(@NonNull Context context) {
        float statusBarHeight = getStatusBarHeight1(context);
        // Each later probe runs only when the earlier ones returned 0 or less, so the resource
        // lookup wins whenever it succeeds.
        if (statusBarHeight <= 0) {
            statusBarHeight = getStatusBarHeight2(context);
        }
        if (statusBarHeight <= 0) {
            statusBarHeight = getStatusBarHeight3(context);
        }
        return statusBarHeight;
    }

    /**
     * 方法一，通过配置文件获得状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight1(@NonNull Context context) {
        //获取status_bar_height资源的ID
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, which makes this probe return
        // 0.
        if (resourceId > 0) {
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    /**
     * 方法二，通过反射 status_bar_height 对应id的变量获取状态栏高度
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static int getStatusBarHeight2(@NonNull Context context) {
        int result = 0;
        try {
            // Reads the resource id from a static field of an internal class by reflection; any
            // failure is caught, logged and leaves result at 0 so the next probe runs.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int id = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 方法三：直接给出状态栏的高度为普通值.
     *
     * @param context 上下文
     * @return 状态栏高度
     */
    public static float getStatusBarHeight3(@NonNull Context context) {
        // Estimates 20dp converted to pixels and rounded up; at density 2.75 this gives ceil(55.0)
        // = 55.
        return (float) Math.ceil(context.getResources().getDisplayMetrics().density * 20.0f);
    }


    ////////////////////////////////////////// getresource /////////////////////////////////////////////////////

    /**
     * get res
     */
    public static Resources getResources(@NonNull Context context) {
        // Resources come from the application context, so they do not carry an activity's theme.
        return context.getApplicationContext().getResources();
    }

    public static String getString(@NonNull Context context, @StringRes int idRes) {
        return getResources(context).getString(idRes);
    }

    public static int getColor(@NonNull Context context, @ColorRes int idRes) {
        // ContextCompat picks the theme-aware lookup on newer platforms and the older one below
        // them.
        return ContextCompat.getColor(context, idRes);
    }

    public static float getDimension(@NonNull Activity context, @DimenRes int idRes) {
        // Returns the raw scaled value in pixels, e.g. 10.5dp at density 2 gives 21.0.
        return context.getResources().getDimension(idRes);
    }

    public static float getDimensionPixelSize(@NonNull Activity context, @DimenRes int idRes) {
        // Rounded to a whole pixel count, with any non-zero size kept at least 1, then widened to
        // float.
        return context.getResources().getDimensionPixelSize(idRes);
    }

    public static ColorStateList getColorStateList(@NonNull Context context, @ColorRes int idRes) {
        // From Android M the themed overload is used so theme attributes in the color list
        // resolve; older versions lack it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return getResources(context).getColorStateList(idRes, context.getTheme());
        } else {
            return getResources(context).getColorStateList(idRes);
        }
    }

    public static Drawable getDrawable(@NonNull Context context, @DrawableRes int idRes) {
        return ContextCompat.getDrawable(context, idRes);
    }

    /**
     * 保存bitmap图片到目标位置
     * @param p_Bitmap
     * @param fn
     * @return 是否已保存
     */
    @SuppressWarnings("unused")
    public static boolean SaveBitmap(Bitmap p_Bitmap, String fn) {
        if (p_Bitmap == null || fn == null)
            return false;
        File file = new File(fn);
        // An existing file is deleted first so the new image fully replaces it.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // JPEG has no alpha, so transparent areas are flattened; the return is whether
            // compress reported success.
            boolean saved = p_Bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return saved;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 取字节组中的数据
     * @param TAG 打印时候的标签
     * @param hex 是否按hex格式显示
     * @param datas 数据区
     * @param len 要显示字节长度
     * @return
     */
    public static String lgShowByteArray(String TAG, boolean hex, byte[] datas, int len) {
        if (null == datas || len <= 0)
            return "";
        // len is capped to the array length and the dump to 100 bytes: a 150-byte array with len
        // 200 gives tl 150, maxln 100 and a "[100/150] HEX->{ " header.
        final int tl = Math.min(len, datas.length);
        final int maxln = Math.min(100, tl);
        String msg = "[" + maxln + "/" + datas.length + "] " + (hex ? "HEX" : "DEC") + "->{ ";
        for (int i = 0; i < maxln; i++) {
            if (hex) {
                //16进制
                msg += String.format(Locale.ENGLISH, "%02x ", datas[i]);
            } else {
                msg += String.format(Locale.ENGLISH, "%-3d ", datas[i]);//%后面的-3表示输出左对齐占3位空格
            }
        }
        if (maxln < tl) {
            // Reports how many bytes were cut off, 50 in the example above.
            msg += " ...(还有" + (tl - maxln) + "个字节没显示) ";
        }
        msg += "}";
        // A null tag skips logging but still returns the formatted text.
        if (TAG != null)
            Log.i("lgShowByteArray", TAG + " " + msg);
        return msg;
    }


    /**
     * 格式化Java中的时间格式 <br/>
     * 转换后的时间字段不变,但格式为format设置形式 <br/>
     * @param format 日期格式 如:"yyyy-MM-dd HH:mm:ss"
     * @param time 毫秒时间戳
     * @return 日期
     */
    public static String TimeLong2Str(String format, long time) {
        Date date = new Date(time);
        String result = null;
        try {
            // An empty or null format falls back to "yyyy-MM-dd HH:mm:ss", formatted in the
            // default time zone with English month and day names.
            result = new SimpleDateFormat(TextUtils.isEmpty(format) ? "yyyy-MM-dd HH:mm:ss" : format,
                    Locale.ENGLISH).format(date);
        } catch (Exception e) {
            // An invalid pattern throws IllegalArgumentException, which is caught here, so the
            // method returns null.
            Log.e(TAG, "TimeLong2Str: 转换失败,可能\'format\'参数(" + format + ")不对! 正确格式如:yyyy-MM-dd HH:mm:ss");
        }
        return result;
    }

    /**
     * 日期格式字符串转换成时间戳<br/>
     * @param format   格式化 如:"yyyy-MM-dd HH:mm:ss.SSS"
     * @param dateStr 日期
     * @return date
     */
    public static long TimeStr2Long(String format, String dateStr) {
        // Empty format or date text returns 0 without parsing.
        if(TextUtils.isEmpty(format)||TextUtils.isEmpty(dateStr)) return 0;
        long date =0;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
            // The text must match the pattern or parse throws; the exception is caught and 0 is
            // returned.
            date = sdf.parse(dateStr).getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  date;
    }

    /**
     * 显示文件容量信息
     * @param size 字节
     * @return 文件容量
     */
    public static String getSizeStr(long size) {
        // Zero and negative sizes give the plain text "0" with no unit.
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
        // The unit index is the base-1024 log rounded down: 1536 gives 1.058, so index 1, and
        // 1536/1024 prints "1.5 KB"; 500 prints "500 B".
        final int digitGroup = (int) (Math.log10(size) / Math.log10(1024));

        // Values of 1024 TB or more give index 5, which has no unit, so "?" is returned.
        if (digitGroup >= 0 && digitGroup <= 4) {
            return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroup)) + " " + units[digitGroup];
        } else {
            return "?";
        }
    }


    /**
     * 字节数组转long (大端)
     **/
    public static long Bytes2Long(byte[] bb, int index, int len) {
        long re = 0;
        // A null array or an index outside it returns 0; a len of 0 or less makes the loop run
        // zero times.
        if (null == bb || index < 0 || bb.length <= index)
            return re;
        // The end index is clipped to the array length, so a len past the end reads only the bytes
        // that exist.
        final int max_idx = Math.min(bb.length, index + len);

        for (int i = index; i < max_idx; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending; {0x01,0x02} gives
            // 0x0102 = 258.
            re = (re << 8) | (bb[i] & 0xFF);
        }
        return re;
    }

    /**
     * 字符串转整数(类似 atoi), 结果限制在 int 范围内
     * @param string
     * @return
     */
    public static long lgString2Number(String string) {
        if (string == null) return 0;
        string = string.trim();
        // A string of only whitespace trims to empty and returns 0.
        if (string.length() == 0) return 0;
        int i = 0;
        long parity = 1;
        // At most one leading sign is consumed; "+" or "-" alone leaves no digits and gives 0.
        if (string.charAt(0) == '+') {
            parity = 1;
            i++;
        } else if (string.charAt(0) == '-') {
            parity = -1;
            i++;
        }
        long power = 0;
        // Digits are read until the first non-digit, so "  -123abc" yields 123 and then -123.
        while (i < string.length() && (string.charAt(i) >= '0' && string.charAt(i) <= '9')) {
            power = power * 10 + (string.charAt(i) - 48);
            i++;
            // Accumulation stops once the value reaches Integer.MAX_VALUE, so the long can't
            // overflow on very long digit runs.
            if (power >= Integer.MAX_VALUE) {
                break;
            }
        }
        power *= parity;
        // The signed value is clamped: "99999999999" gives Integer.MAX_VALUE and "-99999999999"
        // gives Integer.MIN_VALUE.
        if (power <= Integer.MIN_VALUE) {
            return Integer.MIN_VALUE;
        } else if (power >= Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        } else {
            return power;
        }
    }


    /**
     * 判断网址是否含有 http或https前缀
     * @param mURL
     * @return
     */
    public static int checkHttpUrl(String mURL) {
        // -1 means empty input, 1 means an http or https prefix, 0 means neither.
        if (TextUtils.isEmpty(mURL)) {
            return -1;
        }
        String[] str = {"http://", "https://"};
        String s = "";
        for (int j = 0; j < str.length; j++) {
            if (str[j].length() < mURL.length()) {
                s = mURL.substring(0, Math.min(str[j].length(), mURL.length()));
                if (str[j].equals(s)) {
                    return 1;
                }
            }
        }
        return 0;
    }

    /**
     * 正则表达式
     * @param pattern
     * @param source
     * @return
     */
    public static int checkPattern(String pattern, String source) {
        if (TextUtils.isEmpty(pattern) || TextUtils.isEmpty(source)) return -1;
        try {
            // Pattern.matches needs the whole source to match: "\\d+" on "123" gives 1 but on
            // "12a" gives 0; a bad regex is caught and gives -1.
            return Pattern.matches(pattern, source) ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * @param path
     * @return
     */
    public static String getExtensionName(String path) {
        if ((path != null) && (path.length() > 0)) {
            int i = path.lastIndexOf('.');
            // The dot must exist and not be the last character: "a.mp4" gives "mp4", while "a" and
            // "a." come back unchanged and null returns null.
            if ((i > -1) && (i < (path.length() - 1))) {
                return path.substring(i + 1);
            }
        }
        return path;
    }
    /**
     * 文件扩展名称
     * @param filePath
     * @return
     */
    public static String getFileType(String filePath){
        String[] strArr = null;
        if(filePath!=null&&!filePath.equals("")){
            // Splits on literal dots; "a.b.mp4" gives "mp4", and a name with no dot returns the
            // whole name.
            strArr = filePath.split("\\.");
        }
        if(strArr!=null&&strArr.length>0){
            return strArr[strArr.length-1];
        }
        return null;
    }
    /**
     * 验证文件类型是否合法
     * @param filePath
     * @param fileType
     * @return
     */
    public static boolean checkFType(String filePath, String... fileType) {
        String fType = getFileType(filePath);
        // The extension is compared case-insensitively against each allowed type, so "clip.MP4"
        // passes for "mp4"; no types given returns false.
        if (fType != null && !fType.equals("") && fileType != null && fileType.length != 0) {
            for (String i : fileType) {
                if (fType.equalsIgnoreCase(i)) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * 合并文件夹路径
     * @param folderPath
     * @param fileName
     * @return
     */
    public static String getFolderPath(String folderPath, String fileName)
    {
        if (TextUtils.isEmpty(folderPath)) return fileName;
        // The last character decides whether a slash is needed: "/a" with "b.txt" and "/a/" with
        // "b.txt" both give "/a/b.txt".
        String sub = folderPath.substring(folderPath.length() - 1, folderPath.length());
        String temp = folderPath + "/" + fileName;
        if (sub.equals("/"))
        {
            temp = folderPath + fileName;
        }
        return temp;
    }

    /**
     * 是否是刘海屏 (小米/华为/OPPO/VIVO/Android P)
     */
    public static boolean isNotchScreen(Activity at) {
        // The checks are ORed in order and stop at the first true; each manufacturer probe returns
        // false or 0 on devices it does not apply to.
        return getInt("ro.miui.notch", at) == 1 || hasNotchAtHuawei(at) || hasNotchAtOPPO(at)
                || hasNotchAtVivo(at) || isAndroidP(at) != null;
    }

    /**
     * Android P 及以上取刘海信息, 没有则返回 null
     */
    public static DisplayCutout isAndroidP(Activity at) {
        View decorView = at.getWindow().getDecorView();
        // getRootWindowInsets is null until the view is attached to a window, so calling this too
        // early returns null even on a notched screen.
        if (decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets windowInsets = decorView.getRootWindowInsets();
            if (windowInsets != null) {
                return windowInsets.getDisplayCutout();
            }
        }
        return null;
    }

    /**
     * 小米手机读取系统属性, 其它手机返回 0
     */
    public static int getInt(String key, Context context) {
        boolean xiaomi = isXiaomi();
        int result = 0;
        // The property is read only when the manufacturer matches; other devices always get 0.
        if (xiaomi) {
            try {
                Class<?> cls = context.getClassLoader().loadClass("android.os.SystemProperties");
                // SystemProperties.getInt is static, so the receiver passed to invoke is ignored;
                // a missing property yields the default 0.
                result = (Integer) cls.getMethod("getInt", String.class, int.class).invoke(cls, key, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equals(Build.MANUFACTURER);
    }

    public static boolean hasNotchAtHuawei(Context context) {
        try {
            Class<?> cls = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            // The class exists only on that manufacturer's builds; any reflection failure,
            // including a missing class, is caught as Throwable and treated as no notch.
            return (Boolean) cls.getMethod("hasNotchInScreen").invoke(cls);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean hasNotchAtVivo(Context context) {
        try {
            Class<?> cls = context.getClassLoader().loadClass("android.util.FtFeature");
            // Asks the reflected feature check about feature id VIVO_NOTCH; any failure reads as
            // no notch.
            return (Boolean) cls.getMethod("isFeatureSupport", int.class).invoke(cls, VIVO_NOTCH);
        } catch (Throwable e) {
            return false;
        }
    }

    public static boolean hasNotchAtOPPO(Context context) {
        // Checks a system feature string through the package manager, so no reflection is needed
        // and unsupported devices simply return false.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
}
