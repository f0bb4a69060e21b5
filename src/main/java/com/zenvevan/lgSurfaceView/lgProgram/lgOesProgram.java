/*
 * Draws a SurfaceTexture's current image across the whole viewport through an external OES
 * texture. surfaceCreated compiles the shaders, looks up the attribute and uniform locations, and
 * creates and configures the texture whose id getTextureId returns; it must run with a GL context
 * current. drawFrame then loads the texture's transform matrix and draws a four-vertex strip, and
 * it does nothing while the program is still 0.
 */
package com.zenvevan.lgSurfaceView.lgProgram;

import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 硬解码 oes 纹理渲染程序
 */
public class lgOesProgram {
    /**
     * Positions pass through unchanged, and each texture coordinate is mapped by the
     * SurfaceTexture transform, which carries any flip or crop of the incoming image.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * Sampling an external texture needs the OES extension and a samplerExternalOES uniform in
     * place of sampler2D.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTexCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTexCoord);\n" +
            "}\n";
    /**
     * Corners are in strip order: bottom-left, bottom-right, top-left, top-right. The four
     * vertices form two triangles covering clip space from -1 to 1, and TEXTURE gives the matching
     * 0..1 corners.
     */
    private static final float[] VERTEX = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private int mProgram = 0;
    private int mTextureId = -1;
    private int aPosition, aTexCoord, uTexMatrix, sTexture;
    private final float[] mTexMatrix = new float[16];
    private final FloatBuffer mVertexBuf = floatBuffer(VERTEX);
    private final FloatBuffer mTextureBuf = floatBuffer(TEXTURE);

    public void surfaceCreated() {
        mProgram = lgRectangle.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        aPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        aTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        uTexMatrix = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        sTexture = GLES20.glGetUniformLocation(mProgram, "sTexture");
        mTextureId = lgRectangle.createTexture();
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
    }

    public int getTextureId() {
        return mTextureId;
    }

    public void drawFrame(SurfaceTexture sft) {
        if (mProgram == 0) return;
        // The matrix is reloaded every frame because it can change with each image; updateTexImage
        // is not called here.
        sft.getTransformMatrix(mTexMatrix);
        GLES20.glUseProgram(mProgram);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
        // Unit 0 matches the glActiveTexture call above.
        GLES20.glUniform1i(sTexture, 0);
        GLES20.glUniformMatrix4fv(uTexMatrix, 1, false, mTexMatrix, 0);
        // Stride is two floats of four bytes each, 8 bytes per vertex.
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 2 * 4, mVertexBuf);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, mTextureBuf);
        GLES20.glEnableVertexAttribArray(aPosition);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        // The texture binding and program are reset to 0 afterwards, so later draws start with
        // nothing bound.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
        GLES20.glUseProgram(0);
    }

    private static FloatBuffer floatBuffer(float[] data) {
        // GL reads vertex data from a direct buffer in native byte order; the position is reset to
        // 0 so reading starts at the first float.
        FloatBuffer buf = ByteBuffer.allocateDirect(data.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buf.put(data).position(0);
        return buf;
    }
}
