/*
 * Renders video into a SurfaceView through its own EGL context, with mDrawModel choosing one of
 * three sources: planar YUV frames from the WiFi library drawn by lgRectangle, the system camera's
 * preview callbacks, or H.264 decoded by lgHardwareDecod into an OES SurfaceTexture drawn by
 * lgOesProgram. surfaceCreated has to run before anything can draw, because it makes the window
 * surface current, builds RectProgram and sets IsReady, and every draw path returns early until
 * then. The drawing methods share the view's monitor, the three direct Y/U/V buffers and the last
 * frame size, so the mirror, VR and fit setters can redraw the last frame. While recording, each
 * YUV frame is drawn into the encoder's input surface first and then onto the window.
 */
package com.zenvevan.lgSurfaceView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.telvatix.hs.R;
import com.zenvevan.lgSurfaceView.lgProgram.lgOesProgram;
import com.zenvevan.lgSurfaceView.lgProgram.lgRectangle;
import com.zenvevan.lgwifilib.LogicWiFi;
import com.zenvevan.lgwifilib.lgHardwareDecod;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.List;

import javax.microedition.khronos.egl.EGLSurface;

/**
 * Holder, camera-preview and SurfaceTexture callbacks all arrive at this one object, and
 * onFrameAvailable tells the camera texture from the decoder texture by reference identity.
 */
public class lgXxhView extends SurfaceView
        implements SurfaceHolder.Callback,
        Camera.PreviewCallback,
        SurfaceTexture.OnFrameAvailableListener {
    public enum DrawModel {
        Camera,        // 系统相机预览流模式
        lgLibSoft,    //软解码渲染模式
        lgLibHard,    //硬件解码 oes 渲染
    }

    /**
     * Each public doFrame overload except the bitmap one checks this value and draws nothing
     * unless it matches its own mode, so only one frame source reaches the screen at a time.
     */
    public DrawModel mDrawModel = DrawModel.lgLibSoft;
    /**
     * Holds the mode to go back to. CamerasPlay saves mDrawModel here before switching to Camera,
     * and CamerasCloss copies it back.
     */
    public DrawModel TmpDrawModel = DrawModel.lgLibSoft;
    /**
     * When true, each frame is drawn twice at half width, shifted left and then right, to give
     * side-by-side halves.
     */
    public boolean EnableVR = false;    //开启vr分屏显示
    /**
     * Read by the bitmap path through lgGetSclView to keep the bitmap's aspect ratio. The YUV
     * paths set RectProgram's own fit field instead.
     */
    public boolean ScaleFit = false;
    public int Mirror = 0;  //镜像参数
    private static final String TAG = "lgXxhView";
    /**
     * Set only after surfaceCreated has a current window surface and a RectProgram, and cleared in
     * destroy. Every draw path returns while it is false.
     */
    private boolean IsReady = false;
    private EGLSurface mWindowSurface;
    private lgEglEnv EglEnv;
    private lgRectangle RectProgram = null;
    private static final int UpDataTexture = 1;
    /**
     * Runs on the main looper. It latches the newest decoded image and draws it only when
     * IsUpdateSurface is still set, so extra messages posted before one is handled do nothing.
     */
    private Handler lgHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            if (msg.what == UpDataTexture) {
                if (mDecoderSft != null && IsUpdateSurface) {
                    mDecoderSft.updateTexImage();
                    IsUpdateSurface = false;
                    doFrame(mDecoderSft);
                }
            }
        }
    };
    /**
     * Width and height of the frame now held in the Y/U/V buffers. The setters reuse it to redraw
     * without a new frame.
     */
    private lgSize glYUVSize = new lgSize();
    private lgSize WinSize = new lgSize();
    private Bitmap mBitmap;
    private ByteBuffer glYBuffer;
    private ByteBuffer glUBuffer;
    private ByteBuffer glVBuffer;
    private SurfaceHolder mHolder;
    /**
     * Zero means a camera may be opened. CamerasPlay sets it to 10, each preview frame counts it
     * down by one, and CamerasCloss or a failed open resets it.
     */
    public int CameraIsBusy = 0;
    private Camera mCamera;

    private SurfaceTexture mCamerSft;   //预览帧数据
    int scale = 0;

    /**
     * -1 means not allocated. destroyFramebuffer deletes only ids above 0 and then restores the
     * -1.
     */
    private int mOffscreenTid = -1;  // 离屏 纹理id

    private int mFramebuffer = -1;  // 帧缓冲

    private int mDepthBuffer = -1; // 渲染缓冲

    private lgHwEncoder mHwEncoder = null;    //编码器
    private EGLSurface mHwEncoderSerface = null;
    /**
     * Set from System.nanoTime on the first frame recorded after a start. DurRecTimeNs then holds
     * the time elapsed since that frame.
     */
    private long StartRecTimeNs;
    private long DurRecTimeNs;
    private int RecWidth = 0;
    private int RecHeight = 0;

    private lgHardwareDecod mHwDecoder = null;  //硬件H264 解码器

    private SurfaceTexture mDecoderSft = null;
    /**
     * Set by the decoder's frame-available callback and cleared by the handler after
     * updateTexImage, which pairs each decoded frame with at most one draw.
     */
    private boolean IsUpdateSurface = false;

    private Context mContext = null;

    private lgOesProgram mOesProgram = null;

    public lgXxhView(Context context) {
        super(context);
        init(context);
    }

    public lgXxhView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mBitmap = null;
        mCamera = null;
        mCamerSft = null;
        mWindowSurface = null;
        // Direct buffers sized once for the largest frame: 4,000,000 bytes for Y and 2,000,000
        // each for U and V. For example, 1920x1080 needs 2,073,600 Y bytes and fits, while
        // 2560x1600 needs 4,096,000 and is refused by the capacity check in doFrame.
        glYBuffer = ByteBuffer.allocateDirect(4 * 1000 * 1000);
        glUBuffer = ByteBuffer.allocateDirect(2 * 1000 * 1000);
        glVBuffer = ByteBuffer.allocateDirect(2 * 1000 * 1000);
        EglEnv = new lgEglEnv();
        // If EGL cannot start, the holder callback is never added, so surfaceCreated never runs
        // and IsReady stays false, making every draw a no-op.
        if (EglEnv.eglInit() != 0) {
            EglEnv = null;
            return;
        }
        mHolder = getHolder();

        mHolder.addCallback(this);

        mBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ctrlbg);
        mContext = context;
        // Native byte order suits handing these buffers straight to GL texture uploads.
        glYBuffer.order(ByteOrder.nativeOrder());
        glUBuffer.order(ByteOrder.nativeOrder());
        glVBuffer.order(ByteOrder.nativeOrder());

    }

    /**
     * Tears down in a fixed order under the drawing lock: the encoder and camera go first, then
     * the window surface and EGL environment, so no frame can draw into a released context.
     */
    public void destroy() {
        synchronized (this) {

            stopRecord();
            CamerasCloss();
            mContext = null;
            mBitmap = null;
            glYUVSize = null;
            WinSize = null;

            if (glYBuffer != null) {
                glYBuffer.clear();
                glYBuffer = null;
            }
            if (glUBuffer != null) {
                glUBuffer.clear();
                glUBuffer = null;
            }
            if (glVBuffer != null) {
                glVBuffer.clear();
                glVBuffer = null;
            }

            if (EglEnv != null) {
                EglEnv.destroySurface(mWindowSurface);
                EglEnv.destroy();
                EglEnv = null;
                IsReady = false;
                mWindowSurface = null;
            }

            if (RectProgram != null) {
                RectProgram.destroy();
                RectProgram = null;
            }
            Log.i(TAG, "destroy: 释放 lgXxhView !");
        }
    }

    /**
     * Opens the camera with the given id at a fixed 640x480 YV12 preview, routes the preview to an
     * OES SurfaceTexture and to onPreviewFrame, and switches to Camera mode. It returns 0 on
     * success, -1 when busy or when open or configure fails, and -2 when the preview texture
     * cannot be attached.
     */
    public int CamerasPlay(int CameraID) {

        // The busy check sits outside the lock. Setting 10 right after it makes a second call
        // return -1 until ten preview frames have arrived or the camera is closed.
        if (CameraIsBusy != 0) return -1;

        CameraIsBusy = 10;

        synchronized (this) {


            // Releases any camera and texture left from an earlier open before opening again, so
            // switching camera ids does not hold two devices.
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            if (mCamerSft != null) {
                lgRectangle.destroySurfaceTexture(mCamerSft);
                mCamerSft = null;
            }
            try {
                mCamera = Camera.open(CameraID);
            } catch (Exception e) {
                Log.e(TAG, "创建相机失败");
            }
            if (mCamera == null) {
                // On open failure both mode fields fall back to lgLibSoft, so a later CamerasCloss
                // also restores software mode.
                TmpDrawModel = mDrawModel = DrawModel.lgLibSoft;
                CameraIsBusy = 0;
                return -1;
            }
            Camera.Parameters camParam = mCamera.getParameters();
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();

            Log.i("info", "info " + Camera.getNumberOfCameras());
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, cameraInfo);
                Log.i("info", "info " + cameraInfo.facing + " orid" + cameraInfo.orientation);
            }
            // Refills cameraInfo for the chosen id after the logging loop, because that loop
            // leaves it describing the last camera.
            Camera.getCameraInfo(CameraID, cameraInfo); // 打开的那个镜头的角度


            List<Camera.Size> listsize = camParam.getSupportedPreviewSizes();
            if (listsize.size() > 1) {
                for (Camera.Size s : listsize) {
                    Log.e("came listsize", "listsize " + s.width + " h " + s.height);
                }
            }


            Log.e(TAG, "创建相机成功:" + camParam.getPictureSize().width + "  " + camParam.getPictureSize().height);

            // The 640x480 preview size is requested without checking the supported list, so an
            // unsupported size makes setParameters throw, and the catch below releases the camera.
            camParam.setPictureFormat(ImageFormat.JPEG);
            camParam.setPictureSize(640, 480);
            camParam.setPreviewSize(640, 480);
            camParam.setPreviewFormat(ImageFormat.YV12);  //预览格式
            try {
                mCamera.setParameters(camParam);
            } catch (RuntimeException e) { // 相机不支持 640x480
                Log.e(TAG, "设置相机参数失败: " + e);
                mCamera.release();
                mCamera = null;
                CameraIsBusy = 0;
                return -1;
            }
            //创建SurfaceTexture,准备连接预览数据到opengl
            mCamerSft = lgRectangle.createSurfaceTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, lgXxhView.this);

            //进行连接
            try {
                // Attaching the camera to the OES texture is what starts the frame-available
                // callbacks. The byte copies that are actually drawn come from setPreviewCallback.
                mCamera.setPreviewTexture(mCamerSft);
            } catch (IOException e) {
                e.printStackTrace();
                CameraIsBusy = 0;
                return -2;
            }
            // 设置相机角度
            int angle = cameraInfo.orientation;
            // The sensor orientation reported for this camera id is used unchanged as the display
            // rotation.
            mCamera.setDisplayOrientation(angle);
            mCamera.setPreviewCallback(lgXxhView.this);
            mCamera.startPreview();

            // Switch the mode only after preview has started, so any failure above leaves the
            // previous mode in place.
            TmpDrawModel = mDrawModel;
            mDrawModel = DrawModel.Camera;
        }
        return 0;
    }

    /**
     * Restores the saved mode, releases the camera and its SurfaceTexture, and clears the busy
     * counter. Calling it with no camera open is harmless, and destroy relies on that.
     */
    public void CamerasCloss() {
        synchronized (this) {
            mDrawModel = TmpDrawModel;
            if (mCamera != null) {
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
            }

            if (mCamerSft != null) {
                lgRectangle.destroySurfaceTexture(mCamerSft);
                mCamerSft = null;
            }
            CameraIsBusy = 0;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {

        synchronized (this) {
            // Frames that arrive after the mode has changed are dropped. The size is read from the
            // camera parameters on each frame, not cached.
            if (mDrawModel != DrawModel.Camera) return;
            if (camera == null || camera.getParameters() == null) return;
            Camera.Size size = camera.getParameters().getPreviewSize();
            doFrame(size.width, size.height, data);
            // Each delivered frame counts the busy counter down, so from 10 it reaches 0 after ten
            // frames and CamerasPlay may be called again.
            if (CameraIsBusy > 0) CameraIsBusy--;
        }
    }

    private void onCamerSftFrameAvailable() {
        Log.d(TAG, "onCamerSftFrameAvailable: 镜头出帧回调");
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        // Only the decoder texture needs work here. Camera texture frames are just logged, since
        // camera pixels arrive through onPreviewFrame.
        if (mCamerSft != null && st == mCamerSft) {
            onCamerSftFrameAvailable();
        } else if (mDecoderSft != null && st == mDecoderSft) {
            onDecoderSftFrameAvailable();
        }
    }

    /*camera lg osd */
    public void doFrame(LogicWiFi.lgFrameInFo frameInfo, byte[] data) {
        // The mode check runs before taking the lock, so a frame from the WiFi library in any
        // other mode returns without waiting on a draw in progress.
        if (mDrawModel != DrawModel.lgLibSoft) return;
        synchronized (this) {
            if (frameInfo == null || data == null) return;
            int w = frameInfo.Width;
            int h = frameInfo.Height;
            if (IsReady == false) return;
            if (mWindowSurface == null) return;
            if (RectProgram == null) return;
            if (w < 0 || h < 0) return;
            // Treats data as I420: a w*h luma plane, then two quarter-size chroma planes. The long
            // arithmetic avoids int overflow. For 640x480, Y is 307,200 bytes, U starts at 307,200
            // and V at 384,000, each 76,800 bytes long, so at least 460,800 bytes are required.
            long ySize = (long) w * h;
            if (ySize > glYBuffer.capacity() || ySize / 4 > glUBuffer.capacity() || ySize / 4 > glVBuffer.capacity()) return;
            if (ySize * 5 / 4 + ySize / 4 > data.length) return;
            glYUVSize.set(w, h);
            glYBuffer.clear();
            glUBuffer.clear();
            glVBuffer.clear();
            glYBuffer.put(data, 0, w * h);
            glUBuffer.put(data, w * h, w * h / 4);
            glVBuffer.put(data, w * h * 5 / 4, w * h / 4);

            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1.0f;
            RectProgram.MoveX = 0.0f;

            RectProgram.Mirror = Mirror;


            // Recording takes a frame only while the encoder's EncoderCount is under 4. This view
            // increments that counter after each submitted frame, and frames skipped for recording
            // are still shown on screen.
            if (mHwEncoder != null && mHwEncoder.getRecordState() > 0 && mHwEncoder.EncoderCount < 4) {
                //视频编码渲染到输入面纹理
                long now = System.nanoTime();
                if (StartRecTimeNs == 0) StartRecTimeNs = now;
                DurRecTimeNs = now - StartRecTimeNs;
                // If the encoder surface cannot be made current, the method returns before the
                // window draw, so this frame is not shown either.
                if (EglEnv.makeCurrent(mHwEncoderSerface) == false) return;

                GLES20.glViewport(0, 0, RecWidth, RecHeight);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);

                if (RectProgram != null) {
                    RectProgram.drawSelf(glYBuffer, glUBuffer, glVBuffer, w, h);
                }

                EglEnv.swapBuffers(mHwEncoderSerface);
                mHwEncoder.EncoderCount++;
            }

            // Switch back to the window surface and the default framebuffer, so the on-screen draw
            // does not go into the encoder surface or an offscreen target.
            if (EglEnv.makeCurrent(mWindowSurface) == false) return;

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0f, 0f, 1.0f);

            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1.0f;
            RectProgram.MoveX = 0.0f;
            // VR mode draws the same planes twice at half width, with MoveX set to -1/4 and then
            // +1/4, which places one copy on each side.
            if (EnableVR) {
                RectProgram.ScaleFit = 2;
                RectProgram.lgScaleX = 1.0f / 2.0f;
                RectProgram.MoveX = -1.0f / 4.0f;
            }

            RectProgram.drawSelf(glYBuffer, glUBuffer, glVBuffer, w, h);
            if (EnableVR) {
                RectProgram.MoveX = 1.0f / 4.0f;
                RectProgram.drawSelf(glYBuffer, glUBuffer, glVBuffer, w, h);
            }

            EglEnv.swapBuffers(mWindowSurface);

        }
    }

    /*硬解码 oes 渲染*/
    public void doFrame(SurfaceTexture sft) {
        // Draws whatever image the OES texture last latched. updateTexImage has to be called
        // first, and the main-thread handler does that before calling here.
        if (mDrawModel != DrawModel.lgLibHard) return;
        if (sft == null) return;
        synchronized (this) {
            if (IsReady == false) return;
            if (mWindowSurface == null) return;
            if (EglEnv.makeCurrent(mWindowSurface) == false) return;
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClearColor(0.0f, 0f, 0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            mOesProgram.drawFrame(sft);

            EglEnv.swapBuffers(mWindowSurface);
        }
    }/*Camera preview data lgOSD*/


    /**
     * Stores the fit value that the camera-preview path copies into RectProgram.ScaleFit. The
     * other paths set their own value.
     */
    public void setScalFit(int fit) {
        scale = fit;
    }

    /**
     * Draws camera preview bytes under the lock. It is reached from onPreviewFrame, which has
     * already checked for Camera mode, and it also records into the encoder when recording is
     * active.
     */
    public void doFrame(int w, int h, byte[] data) {
        synchronized (this) {
            if (data == null) return;
            if (IsReady == false) return;
            if (mWindowSurface == null) return;
            if (RectProgram == null) return;
            if (w < 0 || h < 0) return;
            if ((long) w * h * 2 > data.length) return; // 4:2:2 平面帧；相机的 YV12 预览帧不够长
            glYUVSize.set(w, h);

            glYBuffer.clear();
            glUBuffer.clear();
            glVBuffer.clear();

            // Planes are cut as 4:2:2: Y is w*h bytes, U is w*h/2 bytes starting at w*h, and V is
            // w*h/2 bytes starting at w*h*3/2. For 640x480 that is 307,200, 153,600 and 153,600
            // bytes.
            glYBuffer.put(data, 0, w * h);
            glUBuffer.put(data, w * h, w * h / 2);
            glVBuffer.put(data, w * h * 3 / 2, w * h / 2);
            Log.i(TAG, "doFrame: "+w+h);

            RectProgram.ScaleFit = scale;
            RectProgram.lgScaleX = 1.0f;
            RectProgram.MoveX = 0.0f;

            RectProgram.Mirror = Mirror;


            if (mHwEncoder != null && mHwEncoder.getRecordState() > 0 && mHwEncoder.EncoderCount < 4) {
                //视频编码渲染到输入面纹理
                long now = System.nanoTime();
                if (StartRecTimeNs == 0) StartRecTimeNs = now;
                DurRecTimeNs = now - StartRecTimeNs;


                if (EglEnv.makeCurrent(mHwEncoderSerface) == false) return;

                GLES20.glViewport(0, 0, RecWidth, RecHeight);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                if (RectProgram != null) {
                    RectProgram.drawSelf(glYBuffer, glUBuffer, glVBuffer, w, h);
                }

                EglEnv.swapBuffers(mHwEncoderSerface);
                mHwEncoder.EncoderCount++;
            }

            if (EglEnv.makeCurrent(mWindowSurface) == false) return;


            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClearColor(0.0f, 0f, 0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            RectProgram.ScaleFit = scale;
            RectProgram.lgScaleX = 1.0f;
            RectProgram.MoveX = 0.0f;
            if (EnableVR) {
                RectProgram.ScaleFit = 2;
                RectProgram.lgScaleX = 1.0f / 2.0f;
                RectProgram.MoveX = -1.0f / 4.0f;
            }
            // On screen, the first copy goes through drawSelfXX, while the encoder copy and the VR
            // right-hand copy use drawSelf.
            RectProgram.drawSelfXX(glYBuffer, glUBuffer, glVBuffer, w, h);
            if (EnableVR) {
                RectProgram.MoveX = 1.0f / 4.0f;
                RectProgram.drawSelf(glYBuffer, glUBuffer, glVBuffer, w, h);
            }

            EglEnv.swapBuffers(mWindowSurface);

        } //end synchronized (this)
    }

    /**
     * Float width-height pair used for view and image sizes in the scale calculation.
     */
    public class lgSizef {
        float w = 0.0f;
        float h = 0.0f;

        public lgSizef() {
        }

        public lgSizef(float _w, float _h) {
            w = _w;
            h = _h;
        }

        public void set(float _w, float _h) {
            w = _w;
            h = _h;
        }
    }

    /**
     * Integer width-height pair that records the last frame size and the window size.
     */
    public class lgSize {
        int w = 0;
        int h = 0;

        public lgSize() {
        }

        public lgSize(int _w, int _h) {
            w = _w;
            h = _h;
        }

        public void set(int _w, int _h) {
            w = _w;
            h = _h;
        }
    }

    /**
     * Returns the fraction of the view each axis should fill to keep the image's aspect ratio, or
     * 1,1 when fitting is off or either size is not positive. For a 1080x1920 view and a 640x480
     * image, 0.75 is less than 1.778, so h = (480*1080/640)/1920 = 0.421875 and w = 1.
     */
    private lgSizef lgGetSclView(lgSizef ViewSize, lgSizef RectSize, boolean isScl) {
        lgSizef SizeScl = new lgSizef(1.0f, 1.0f);
        if (isScl == false) return SizeScl;
        if (ViewSize.h <= 0.0f || ViewSize.w <= 0.0f) return SizeScl;
        if (RectSize.h <= 0.0f || RectSize.w <= 0.0f) return SizeScl;
        float hw_rat = RectSize.h / RectSize.w;
        float hw_scl = ViewSize.h / ViewSize.w;
        // A flatter image than the view fills the full width and shrinks in height. Otherwise it
        // fills the height. For a 1920x1080 view and a 640x480 image, w = (640*1080/480)/1920 =
        // 0.75.
        if (hw_rat < hw_scl) {
            SizeScl.h = (RectSize.h * ViewSize.w / RectSize.w) / ViewSize.h;
            SizeScl.w = 1.0f;
        } else {
            SizeScl.h = 1.0f;
            SizeScl.w = (RectSize.w * ViewSize.h / RectSize.h) / ViewSize.w;
        }
        return SizeScl;
    }

    public void doFrame(Bitmap bitmap) {
        synchronized (this) {

            if (bitmap == null) return;
            if (IsReady == false) return;
            if (mWindowSurface == null) return;
            if (RectProgram == null) return;

            if (EglEnv.makeCurrent(mWindowSurface) == false) return;

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClearColor(0.0f, 0f, 0f, 1.0f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            // The fit is computed from the view size and mBitmap's dimensions.
            lgSizef SizeScl = lgGetSclView(
                    new lgSizef(EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface)),
                    new lgSizef(mBitmap.getWidth(), mBitmap.getHeight()),
                    ScaleFit
            );

            RectProgram.ScaleFit = 2;
            if (EnableVR) {
                if (ScaleFit) {
                    // In VR with fit on, a width-bound image is simply halved. Otherwise both axes
                    // are enlarged by max(1/w, 1/h). For w=0.75 and h=1, scl is 1.333, giving
                    // lgScaleX 0.5 and lgScaleY 0.667, so each copy fills its half horizontally.
                    if (SizeScl.w == 1.0f) {
                        RectProgram.lgScaleX = SizeScl.w / 2.0f;
                        RectProgram.lgScaleY = SizeScl.h / 2.0f;
                    } else {
                        float scl = Math.max(1.0f / SizeScl.w, 1.0f / SizeScl.h);
                        RectProgram.lgScaleX = SizeScl.w / 2.0f * scl;
                        RectProgram.lgScaleY = SizeScl.h / 2.0f * scl;
                    }
                } else {
                    RectProgram.lgScaleX = SizeScl.w / 2.0f;
                    RectProgram.lgScaleY = 1.0f;
                }
                RectProgram.Mirror = Mirror;
                RectProgram.MoveX = -1.0f / 4.0f;
                RectProgram.drawSelf(bitmap);
                RectProgram.MoveX = 1.0f / 4.0f;
                RectProgram.drawSelf(bitmap);
            } else {
                if (ScaleFit) {
                    RectProgram.lgScaleX = SizeScl.w;
                    RectProgram.lgScaleY = SizeScl.h;
                } else {
                    RectProgram.lgScaleX = 1.0f;
                    RectProgram.lgScaleY = 1.0f;
                }
                RectProgram.MoveX = 0.0f;
                RectProgram.Mirror = Mirror;

                RectProgram.drawSelf(bitmap);
            }

            EglEnv.swapBuffers(mWindowSurface);

        } //end synchronized (this)
    }

    /**
     * Each of the three setters stores its value and redraws straight away. Draw mode 1 redraws
     * mBitmap, and mode 2 redraws the planes kept in the YUV buffers at glYUVSize. The call is
     * skipped before surfaceCreated has built RectProgram.
     */
    public void setScaleFit(boolean isScaleFit) {
        if (RectProgram == null) return;
        ScaleFit = isScaleFit;
        int DrawMode = RectProgram.getDrawSelfMode();
        if (DrawMode == 1) {
            doFrame(mBitmap);
        } else if (DrawMode == 2) {
            upDataDrawSelf(glYBuffer, glUBuffer, glVBuffer, glYUVSize.w, glYUVSize.h);
        }
    }

    public void setEnableVR(boolean enable) {
        if (RectProgram == null) return;
        EnableVR = enable;
        int DrawMode = RectProgram.getDrawSelfMode();
        if (DrawMode == 1) {
            doFrame(mBitmap);
        } else if (DrawMode == 2) {
            upDataDrawSelf(glYBuffer, glUBuffer, glVBuffer, glYUVSize.w, glYUVSize.h);
        }
    }

    public void setMirror(int m) {
        if (RectProgram == null) return;
        Mirror = m;
        int DrawMode = RectProgram.getDrawSelfMode();
        if (DrawMode == 1) {
            doFrame(mBitmap);
        } else if (DrawMode == 2) {
            upDataDrawSelf(glYBuffer, glUBuffer, glVBuffer, glYUVSize.w, glYUVSize.h);
        }
    }

    /**
     * Redraws the planes already in the buffers onto the window only, without recording. Its size
     * guard rejects zero as well as negative values.
     */
    private void upDataDrawSelf(Buffer YBuf, Buffer UBuf, Buffer VBuf, int w, int h) {
        synchronized (this) {
            if (YBuf == null || UBuf == null || VBuf == null) return;
            if (IsReady == false) return;
            if (mWindowSurface == null) return;
            if (RectProgram == null) return;
            if (w < 1 || h < 1) return;

            if (EglEnv.makeCurrent(mWindowSurface) == false) return;

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glViewport(0, 0, EglEnv.getWidth(mWindowSurface), EglEnv.getHeight(mWindowSurface));
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            GLES20.glClearColor(0.0f, 0f, 0f, 1.0f);

            // Fit is reset to 0 on this path whatever setScalFit chose, so a redraw can differ
            // from the camera path's first draw.
            RectProgram.ScaleFit = 0;
            RectProgram.lgScaleX = 1.0f;
            RectProgram.MoveX = 0.0f;
            if (EnableVR) {
                RectProgram.ScaleFit = 2;
                RectProgram.lgScaleX = 1.0f / 2.0f;
                RectProgram.MoveX = -1.0f / 4.0f;
            }

            RectProgram.Mirror = Mirror;
            RectProgram.drawSelf(YBuf, UBuf, VBuf, w, h);
            if (EnableVR) {
                RectProgram.MoveX = 1.0f / 4.0f;
                RectProgram.drawSelf(YBuf, UBuf, VBuf, w, h);
            }

            EglEnv.swapBuffers(mWindowSurface);
        }//End Syn
    }


    /*Init egl Env --2*/
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        if (EglEnv == null) return;
        // The new window surface is created before the old one is released, and the old one is
        // destroyed only afterwards, so mWindowSurface never points at a released surface.
        EGLSurface tmpSurface = EglEnv.createWindowSurface(surfaceHolder);
        EglEnv.destroySurface(mWindowSurface); // 界面重建时释放旧的窗口面
        mWindowSurface = tmpSurface;
        if (EglEnv.makeCurrent(tmpSurface) == false) return;

        // RectProgram is rebuilt after makeCurrent, so its GL objects belong to the current
        // context. Then the idle bitmap is drawn as the first frame.
        if (RectProgram != null) RectProgram.destroy();
        RectProgram = new lgRectangle(null);
        IsReady = true;
        doFrame(mBitmap);
        Log.i(TAG, "surfaceCreated 创建------");
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int w, int h) {
        if (EglEnv == null) return;
        Log.i(TAG, "surfaceCreated: 设置窗口:w=" + w + "  h=" + h);
        // Sets the viewport on the current context and passes the new size to RectProgram so it
        // can adjust its geometry.
        GLES20.glViewport(0, 0, w, h);
        WinSize.set(w, h);
        RectProgram.ViewSizeChanged(w, h);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
    }

    //创建离屏渲染缓冲区
    private void createdFramebuffer(int width, int height) {

        // Builds an offscreen target of the given size: an RGBA colour texture plus a 16-bit depth
        // renderbuffer, both attached to a new framebuffer. The ids are stored in the three
        // fields.
        int[] values = new int[1];

        //创建一个2d纹理，作为渲染缓冲区
        GLES20.glGenTextures(1, values, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, values[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height,
                0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        //环绕方式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        //环绕方式
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        mOffscreenTid = values[0];


        // 生成帧缓冲区
        GLES20.glGenFramebuffers(1, values, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, values[0]);
        mFramebuffer = values[0];

        // 生成渲染缓冲区
        GLES20.glGenRenderbuffers(1, values, 0);
        GLES20.glBindRenderbuffer(GLES20.GL_RENDERBUFFER, values[0]);
        mDepthBuffer = values[0];
        GLES20.glRenderbufferStorage(GLES20.GL_RENDERBUFFER, GLES20.GL_DEPTH_COMPONENT16,
                width, height);

        // 绑定深度缓冲区和颜色纹理
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER, GLES20.GL_DEPTH_ATTACHMENT,
                GLES20.GL_RENDERBUFFER, mDepthBuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, mOffscreenTid, 0);


        // See if GLES is happy with all this.
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // Throws if the driver rejects the attachments. On success, framebuffer 0 is bound again
        // so later draws go to the window.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            throw new RuntimeException("Framebuffer not complete, status=" + status);
        }

        //切换到窗口提供的帧缓冲区
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

    }

    /**
     * Deletes only resources whose ids are above 0 and resets each to -1, so a second call, or a
     * call before creation, does nothing.
     */
    private void destroyFramebuffer() {
        int[] values = new int[1];
        if (mOffscreenTid > 0) {
            values[0] = mOffscreenTid;
            GLES20.glDeleteTextures(1, values, 0);
            mOffscreenTid = -1;
        }
        if (mFramebuffer > 0) {
            values[0] = mFramebuffer;
            GLES20.glDeleteFramebuffers(1, values, 0);
            mFramebuffer = -1;
        }
        if (mDepthBuffer > 0) {
            values[0] = mDepthBuffer;
            GLES20.glDeleteRenderbuffers(1, values, 0);
            mDepthBuffer = -1;
        }
    }

    /**
     * Has no effect when no encoder is running, because the interface is stored on the encoder
     * object itself.
     */
    public void setHwEncoderInterface(lgHwEncoder.lgHwEncoderInterface Interface) {
        if (mHwEncoder != null) mHwEncoder.Interface = Interface;
    }

    /**
     * Starts encoding without a file path. It returns -1 if an encoder already exists or the view
     * is not ready, and -2 if the encoder cannot be created. Being synchronized, it shares the
     * monitor with the draw paths.
     */
    public synchronized int startHwEncoder(int w, int h, lgHwEncoder.lgHwEncoderInterface Interface) {
        if (mHwEncoder != null) return -1;
        if (IsReady == false) return -1;
        StartRecTimeNs = 0;
        DurRecTimeNs = 0;
        try {
            mHwEncoder = new lgHwEncoder(w, h, null);
        } catch (IOException e) {
            e.printStackTrace();
            mHwEncoder = null;
            return -2;
        }
        RecWidth = w;
        RecHeight = h;
        mHwEncoder.Interface = Interface;
        // Wrapping the encoder's input surface as an EGL window surface lets the doFrame paths
        // render frames straight into the encoder.
        mHwEncoderSerface = EglEnv.createWindowSurface(mHwEncoder.getInputSurface());
        Log.i("FboSurfaceCreated", "开始编码");
        return 0;
    }

    /**
     * Destroys the EGL surface before the encoder that owns the underlying Surface, then clears
     * the timing and size so the next start begins from zero.
     */
    public void stopHwEncoder() {
        synchronized (this) {
            if (mHwEncoder == null) return;
            Log.d(TAG, "停止编码!");
            EglEnv.destroySurface(mHwEncoderSerface);
            mHwEncoder.destroy();
            mHwEncoder = null;
            mHwEncoderSerface = null;
            StartRecTimeNs = 0;
            DurRecTimeNs = 0;
            RecWidth = 0;
            RecHeight = 0;
        }
    }

    /**
     * Converts the elapsed recording time from nanoseconds to milliseconds. For example,
     * 2,500,000,000 ns returns 2500.
     */
    public long getRecTimeMs() {
        return DurRecTimeNs / (1000 * 1000);
    }

    /**
     * Same as startHwEncoder, but passes a file path to the encoder and leaves its interface
     * unset. It shares the single mHwEncoder slot, so only one of the two can run at a time.
     */
    public synchronized int startRecord(int w, int h, String path) {
        if (mHwEncoder != null) return -1;
        if (IsReady == false) return -1;
        StartRecTimeNs = 0;
        DurRecTimeNs = 0;
        try {
            mHwEncoder = new lgHwEncoder(w, h, path);
        } catch (IOException e) {
            e.printStackTrace();
            mHwEncoder = null;
            return -2;
        }
        RecWidth = w;
        RecHeight = h;
        mHwEncoderSerface = EglEnv.createWindowSurface(mHwEncoder.getInputSurface());
        Log.i("FboSurfaceCreated", "开始录像 Path: " + path);
        return 0;
    }

    /**
     * Same teardown as stopHwEncoder. destroy also calls it, and it does nothing when no encoder
     * is running.
     */
    public void stopRecord() {
        synchronized (this) {
            if (mHwEncoder == null) return;
            EglEnv.destroySurface(mHwEncoderSerface);
            mHwEncoder.destroy();
            mHwEncoder = null;
            mHwEncoderSerface = null;
            StartRecTimeNs = 0;
            DurRecTimeNs = 0;
            RecWidth = 0;
            RecHeight = 0;
            Log.d(TAG, "停止录像!");

        }
    }

    /**
     * Connects the hardware path: the decoder writes into a Surface backed by a SurfaceTexture on
     * lgOesProgram's OES texture, and frame-available callbacks from it drive the main-thread
     * handler. It also switches the mode to lgLibHard.
     */
    public boolean InitHwDecoder() {
        mOesProgram = new lgOesProgram();
        mOesProgram.surfaceCreated();
        mDecoderSft = lgRectangle.createSurfaceTexture(mOesProgram.getTextureId(), this);

        Surface surface = new Surface(mDecoderSft);
        mHwDecoder = new lgHardwareDecod(surface);
        mDrawModel = DrawModel.lgLibHard;
        return true;
    }

    /**
     * May be called off the main thread. It only sets the flag and posts a message, leaving
     * updateTexImage and drawing to the handler.
     */
    private void onDecoderSftFrameAvailable() {
        IsUpdateSurface = true;
        lgHandler.sendEmptyMessage(UpDataTexture);
    }

    /**
     * Feeds one H.264 element to the decoder. Before InitHwDecoder has run, the data is dropped.
     */
    public void lgHwDecoderH264(LogicWiFi.lgH264StreamInFo streamInfo, byte[] ElemData) {
        if (mHwDecoder != null) {
            mHwDecoder.onFrameDecod(streamInfo, ElemData);
        }
    }


}
