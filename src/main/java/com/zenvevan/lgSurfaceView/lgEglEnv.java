/*
 * Sets up an EGL display, one RGBA8888 config usable for OpenGL ES 2 and for recording, and an ES
 * 2 context, then creates, binds, swaps, queries and destroys window surfaces against them.
 * eglInit must succeed before any other method is called, because each of them uses mEgl, mDisplay
 * and the config or context that only eglInit fills in. Every surface shares the one context, so
 * makeCurrent only switches the draw and read target.
 */
package com.zenvevan.lgSurfaceView;

import android.util.Log;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * EGL 环境：显示设备、配置（RGBA8888, ES2, 可录像）与 ES2 上下文，
 * 窗口面（SurfaceHolder）和编码器输入面（Surface）都由它创建
 */
public class lgEglEnv {
    private static final String TAG = "lgEglEnv";
    private static final int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    private static final int EGL_OPENGL_ES2_BIT = 4;
    private static final int EGL_RECORDABLE_ANDROID = 0x3142;

    private EGL10 mEgl = null;
    private EGLDisplay mDisplay = null;
    private EGLConfig mConfig = null;
    private EGLContext mContext = null;

    /** 0 成功，其他失败 */
    public int eglInit() {
        // Each failing step returns its own code: -1 no display, -2 initialize failed, -3 no
        // matching config, -4 context not created, -5 any throwable, which is logged.
        try {
            mEgl = (EGL10) EGLContext.getEGL();
            mDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            if (mDisplay == null || mDisplay == EGL10.EGL_NO_DISPLAY) return -1;
            // The two-int array receives the EGL major and minor version, which are not kept.
            if (!mEgl.eglInitialize(mDisplay, new int[2])) return -2;
            int[] attribs = {
                    EGL10.EGL_RED_SIZE, 8,
                    EGL10.EGL_GREEN_SIZE, 8,
                    EGL10.EGL_BLUE_SIZE, 8,
                    EGL10.EGL_ALPHA_SIZE, 8,
                    EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                    EGL_RECORDABLE_ANDROID, 1,
                    EGL10.EGL_NONE
            };
            EGLConfig[] configs = new EGLConfig[1];
            int[] numConfigs = new int[1];
            // Only the first matching config is asked for; numConfigs below 1 means none matched
            // even though the call itself succeeded.
            if (!mEgl.eglChooseConfig(mDisplay, attribs, configs, 1, numConfigs) || numConfigs[0] < 1) return -3;
            mConfig = configs[0];
            mContext = mEgl.eglCreateContext(mDisplay, mConfig, EGL10.EGL_NO_CONTEXT,
                    new int[]{EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE});
            if (mContext == null || mContext == EGL10.EGL_NO_CONTEXT) return -4;
            return 0;
        } catch (Throwable e) {
            Log.e(TAG, "eglInit: " + e);
            return -5;
        }
    }

    /** surface: SurfaceHolder / Surface / SurfaceTexture */
    public EGLSurface createWindowSurface(Object surface) {
        // Returns null instead of the no-surface handle and logs the EGL error code in hex, so
        // callers need only a null check.
        EGLSurface eglSurface = mEgl.eglCreateWindowSurface(mDisplay, mConfig, surface, new int[]{EGL10.EGL_NONE});
        if (eglSurface == null || eglSurface == EGL10.EGL_NO_SURFACE) {
            Log.e(TAG, "eglCreateWindowSurface: 0x" + Integer.toHexString(mEgl.eglGetError()));
            return null;
        }
        return eglSurface;
    }

    public boolean makeCurrent(EGLSurface surface) {
        if (surface == null) return false;
        return mEgl.eglMakeCurrent(mDisplay, surface, surface, mContext);
    }

    public boolean swapBuffers(EGLSurface surface) {
        return surface != null && mEgl.eglSwapBuffers(mDisplay, surface);
    }

    public int getWidth(EGLSurface surface) {
        return querySurface(surface, EGL10.EGL_WIDTH);
    }

    public int getHeight(EGLSurface surface) {
        return querySurface(surface, EGL10.EGL_HEIGHT);
    }

    /**
     * The result array starts at 0, so a failed query yields 0.
     */
    private int querySurface(EGLSurface surface, int what) {
        int[] value = new int[1];
        mEgl.eglQuerySurface(mDisplay, surface, what, value);
        return value[0];
    }

    public void destroySurface(EGLSurface surface) {
        if (surface != null) mEgl.eglDestroySurface(mDisplay, surface);
    }

    public void destroy() {
        // The context is unbound from the thread first, so it is not still current when it is
        // destroyed.
        mEgl.eglMakeCurrent(mDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        mEgl.eglDestroyContext(mDisplay, mContext);
        mEgl.eglTerminate(mDisplay);
        mContext = null;
        mDisplay = null;
    }
}
