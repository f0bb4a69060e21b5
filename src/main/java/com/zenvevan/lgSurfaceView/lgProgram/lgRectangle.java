/*
 * Draws one full-screen quad with OpenGL ES 2.0, textured from three planar YUV byte buffers, from
 * an Android Bitmap, or from a texture name, with rotation, aspect-fit scaling, a horizontal shift
 * and mirroring applied. The constructor fills the vertex and texture-coordinate buffers, builds
 * the shader program and its uniform and attribute locations, and generates four texture names.
 * All of this needs the GL context current on the calling thread. Each draw call recomputes the
 * scale, sets the uniforms, swaps in mirrored coordinates if needed, uploads or binds the texture
 * and draws a four-vertex triangle strip. After destroy, mProgram is 0, so every draw method
 * returns -1.
 */
package com.zenvevan.lgSurfaceView.lgProgram;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class lgRectangle {
    final static private String TAG = "lgRectangle";
    /**
     * Mode 2 centres U and V on zero by subtracting 0.5. GLSL mat3 is column-major, so the columns
     * multiply Y, U and V in turn: R = Y + 1.13983V, G = Y - 0.39465U - 0.58080V, B = Y +
     * 2.03211U. For example, Y=0.5 with U=V=0.5 gives grey 0.5. Coordinates pushed outside 0..1 by
     * rotation are painted black, as is any mode other than 1 or 2.
     */
    private static final String LG_FRAGMENT_SHADER =
        "precision highp float;\n" +
        "uniform int TextureMode;\n" +
        "// 1.Bitmap\n" +
        "uniform sampler2D TextureBitmap;\n" +
        "// 2.YUV\n" +
        "uniform sampler2D TextureY;\n" +
        "uniform sampler2D TextureU;\n" +
        "uniform sampler2D TextureV;\n" +
        "// 3.RGB\n" +
        "uniform sampler2D TextureRGB;\n" +
        "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "    highp vec4 pixelColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "    if(TextureMode == 1){\n" +
                    "        pixelColor = texture2D(TextureBitmap, v_texCoord);\n" +
            "    }else if(TextureMode == 2){\n" +
            "        highp vec3 Yuv;\n" +
            "        Yuv.x = texture2D(TextureY, v_texCoord).r;\n" +
            "        Yuv.y = texture2D(TextureU, v_texCoord).r-0.5;\n" +
            "        Yuv.z = texture2D(TextureV, v_texCoord).r-0.5;\n" +
            "        highp vec3 Rgb = mat3(    1.0,      1.0,     1.0,\n" +
            "                                  0.0, -0.39465, 2.03211,\n" +
            "                              1.13983, -0.58080,     0.0) * Yuv;\n" +
            "        pixelColor = vec4(Rgb, 1.0);\n" +
            "    }\n" +
            "    if(v_texCoord.x > 1.0 || v_texCoord.x < 0.0 || v_texCoord.y > 1.0 || v_texCoord.y < 0.0){\n" +
            "        pixelColor = vec4(0.0,0.0,0.0,1.0);\n" +
            "    }\n" +
            "    gl_FragColor = pixelColor;\n" +
            "}\n";

    /**
     * vec4 * matrix treats the position as a row vector, so MoveM4's fourth components act as a
     * translation of 2*Move.x and 2*Move.y applied after scaling. MoveX=0.5 therefore shifts the
     * quad by 1.0 clip units, half the view width. The texture coordinate is mapped to -1..1,
     * rotated, mapped back and flipped in y. For example, with Rotate=0, aTexCoord (0,1) becomes
     * st (0,0); with Rotate=π/2 it becomes (1,0).
     */
    private static final String LG_VERTEX_SHADER =
        "precision highp float;\n" +
        "uniform float Rotate;\n" +
        "uniform vec2 Scale;\n" +
        "uniform vec2 ImgSize;\n" +
        "uniform vec3 Move;\n" +
        "uniform int ScaleFit;\n" +
        "attribute vec3 aPosition;\n" +
        "attribute vec2 aTexCoord;\n" +
        "varying vec2 v_texCoord;\n" +
            "void main() {\n" +
            "    mat4 MoveM4 =" +
                "mat4(1.0,0.0,0.0,Move.x*2.0,  0.0,1.0,0.0,Move.y*2.0,  0.0,0.0,1.0,Move.z,  0.0,0.0,0.0,1.0);\n" +
            "    highp mat4 ScaleMat = mat4(Scale.x, 0.0, 0.0, 0.0, 0.0, Scale.y, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0);\n" +
            "    gl_Position = vec4(aPosition,1) * ScaleMat * MoveM4;\n" +

            "    highp float lsin = sin(Rotate);\n" +
            "    highp float lcos = cos(Rotate);\n" +
            "    vec2 st = aTexCoord;\n" +
            "    highp float u = (aTexCoord.x-0.5)*2.0;\n" +
            "    highp float v = (aTexCoord.y-0.5)*2.0;\n" +
            "    highp float sx = u*lcos+v*lsin;\n" +
            "    highp float sy = -u*lsin+v*lcos;\n" +
            "    st.x = (sx + 1.0) / (1.0*2.0);\n" +
            "    st.y = (1.0 - sy) / (1.0*2.0);\n" +
            "    v_texCoord = st;\n" +
            "}\n";


    /**
     * Mirror is read on every draw and passed to setColorBuf: 0 to 3 choose an orientation, 4 to 6
     * toggle flip bits, and any other value leaves the orientation unchanged.
     */
    public int Mirror = 0;
    /**
     * ScaleFit 0 resets the quad scale to 1, and 1 fits it to the image and view aspect ratios.
     * Any other value leaves lgScaleX and lgScaleY as the caller set them.
     */
    public int ScaleFit = 0;
    /**
     * Rotate is in degrees and is converted to radians before it is sent to the vertex shader.
     */
    public double Rotate = 0;
    public float MoveX = 0;
    /**
     * Per-axis quad scale sent to the Scale uniform. It is overwritten on each draw when ScaleFit
     * is 0, or when it is 1 and both sizes are known.
     */
    public float lgScaleX = 1, lgScaleY = 1;
    /**
     * The image size is set by the buffer and Bitmap draws, and the view size by ViewSizeChanged.
     * All four stay 0 until then, which makes fit mode 1 return without changes.
     */
    private float ImgSizeW = 0,ImgSizeH = 0, ViewSizeW = 0,ViewSizeH = 0;

    private FloatBuffer mVertexBuf = null;
    /**
     * Despite its name, mColorBuf holds the texture coordinates for the four vertices, and
     * setColorBuf replaces it when the mirror orientation changes.
     */
    private FloatBuffer mColorBuf  = null;
    private int mProgram = 0;
    /**
     * Attribute and uniform locations stay -1 until initShader succeeds. GL ignores glUniform
     * calls made with location -1.
     */
    private int GpuaPosition = -1;
    private int GpuaTexCoord = -1;
    private int GpuFsMode = -1;
    private int GpuFsTextureY = -1;
    private int GpuFsTextureU = -1;
    private int GpuFsTextureV = -1;
    private int GpuVsRotate = -1;
    private int GpuVsScale = -1;
    private int GpuVsImgSize = -1;
    private int GpuVsScaleFit = -1;
    private int GpuVsMoveAxes = -1;
    /**
     * Texture names from glGenTextures. -1 marks a name not yet created or already released, so a
     * second call to destroy skips it.
     */
    private int TextureYId = -1;
    private int TextureUId = -1;
    private int TextureVId = -1;
    private int TextureRGB = -1;
    /**
     * Number of vertices drawn from mVertexBuf, which is 4 after lgCreatMap.
     */
    private int vCount = 0;
    /**
     * Mode of the last draw: -1 before any draw, 1 for a Bitmap, 2 for YUV buffers, 3 for a
     * texture name.
     */
    private int drawSelfMode = -1;
    /**
     * Index 0 to 3 of the texture-coordinate row currently in mColorBuf. It starts at 0 because
     * lgCreatMap fills the same coordinates as row 0.
     */
    private int mMirror = 0;

    public lgRectangle(Context context){
        // The buffers are built before the shader, so mVertexBuf exists even if the program fails
        // to build.
        vCount = lgCreatMap();
        // If the shader fails, no textures are created and mProgram stays 0, so every draw call
        // returns -1.
        if (0 != initShader(context)) return;
        TextureRGB = createTexture();
        TextureYId = createTexture();
        TextureUId = createTexture();
        TextureVId = createTexture();
        GLES20.glEnable(GLES20.GL_TEXTURE_2D);
    }

    public void destroy(){
        // The lock is the same one held by drawSelf for buffers and Bitmaps, so a teardown cannot
        // interleave with one of those draws.
        synchronized (this){
            if (0 != mProgram){
                GLES20.glDeleteProgram(mProgram);
                mProgram = 0;
            }
            if (0 <= TextureYId){
                destroyTexture(TextureYId);
                TextureYId = -1;
            }
            if (0 <= TextureUId){
                destroyTexture(TextureUId);
                TextureUId = -1;
            }
            if (0 <= TextureVId){
                destroyTexture(TextureVId);
                TextureVId = -1;
            }
            if (0 <= TextureRGB){
                destroyTexture(TextureRGB);
                TextureRGB = -1;
            }
            if (null != mVertexBuf){
                mVertexBuf.clear();
                mVertexBuf = null;
            }
            if (null != mColorBuf){
                mColorBuf.clear();
                mColorBuf = null;
            }
        }
    }

        /**
         * Uploads 4:2:2 planar data: Y is w×h, while U and V are each (w/2)×h. For example,
         * 640×480 needs 307200 Y bytes and 153600 bytes each for U and V. Each buffer must arrive
         * with its position at the end of the written data, because flip() turns that position
         * into the upload limit.
         */
        private void setTexture422P(Buffer y, Buffer u, Buffer v, int w, int h){
            y.flip();
            // Texture units 0, 1 and 2 are paired with the TextureY, TextureU and TextureV
            // samplers by the glUniform1i calls, which need the program already in use.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureYId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            // Non-power-of-two textures in ES 2.0 only sample when wrap is CLAMP_TO_EDGE and the
            // min filter is not a mipmap filter. Both hold here.
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            // GL_LUMINANCE stores each byte as one channel, which the shader reads through .r.
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, y);
            GLES20.glUniform1i(GpuFsTextureY, 0);
            u.flip();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureUId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,w/2, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, u);
            GLES20.glUniform1i(GpuFsTextureU, 1);
            v.flip();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureVId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,w/2, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, v);
            GLES20.glUniform1i(GpuFsTextureV, 2);
        }

        /**
         * Same upload as setTexture422P, but for 4:2:0 planar data, where U and V are each
         * (w/2)×(h/2). For example, 640×480 needs 76800 bytes per chroma plane.
         */
        private void setTexture(Buffer y, Buffer u, Buffer v, int w, int h){
            y.flip();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureYId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,w, h, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, y);
            GLES20.glUniform1i(GpuFsTextureY, 0);
            u.flip();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureUId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,w/2, h/2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, u);
            GLES20.glUniform1i(GpuFsTextureU, 1);
            v.flip();
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, TextureVId);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,w/2, h/2, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, v);
            GLES20.glUniform1i(GpuFsTextureV, 2);
        }

        /**
         * For mode 1, a quad spanning the full width is shrunk in y when the image is relatively
         * wider than the view, and otherwise a quad spanning the full height is shrunk in x. Both
         * are then scaled up by the image's H/W or W/H ratio when that ratio exceeds 1. For
         * example, a 1920×1080 image in a 1080×1920 view gives scaleX 1 and scaleY 1080/1920 =
         * 0.5625.
         */
        private void setScaleAspectFit(int FitMode){
            if (0 == FitMode){
                lgScaleX = 1;
                lgScaleY = 1;
            }else if (1 == FitMode){
                // With either size unknown, the previous scale is kept instead of dividing by
                // zero.
                if (0>=ImgSizeW||0>=ImgSizeH || 0>=ViewSizeW||0>=ViewSizeH){
                    return;
                }
                if ((ImgSizeH/ImgSizeW)  < (ViewSizeH/ViewSizeW)){
                    lgScaleX = 1;
                    lgScaleY = ViewSizeW/ViewSizeH;
                    if ((ImgSizeH/ImgSizeW)  > (1)){
                        lgScaleY *= (ImgSizeH/ImgSizeW);
                        lgScaleX *= (ImgSizeH/ImgSizeW);
                    }
                }else{
                    lgScaleX = ViewSizeH/ViewSizeW;
                    lgScaleY = 1;
                    if ((ImgSizeH/ImgSizeW)  < (1)){
                        lgScaleY = lgScaleY / (ImgSizeH/ImgSizeW);
                        lgScaleX = lgScaleX / (ImgSizeH/ImgSizeW);
                    }
                }

            }
        }
        /**
         * Only records the view size. The scale picks it up at the next draw with ScaleFit 1.
         */
        public void ViewSizeChanged(int w, int h) {
            ViewSizeW = w*1.0f;
            ViewSizeH = h*1.0f;
        }
        public int getDrawSelfMode(){return drawSelfMode;}
        /**
         * Performs the same draw as the buffer drawSelf below, preceded by a log line with the
         * frame size and the three buffers' array offsets.
         */
        public int drawSelfXX(Buffer y,Buffer u,Buffer v, int w, int h){

            Log.i(TAG, "doFrame: "+w+" "+h+" Y:"+y.arrayOffset()+"  U:"
                    +u.arrayOffset()+"   V:"+v.arrayOffset());
            synchronized (this) {
                if (0 == mProgram || null == y || null == u || null == v || w < 1 || h < 1) return -1;
                ImgSizeW = w;
                ImgSizeH = h;
                setScaleAspectFit(ScaleFit);
                GLES20.glUseProgram(mProgram);
                GLES20.glUniform1f(GpuVsRotate, (float) getRadiansWithDegrees(Rotate));//旋转角度
                drawSelfMode = 2;
                GLES20.glUniform1i (GpuFsMode,drawSelfMode);
                GLES20.glUniform2f (GpuVsScale, lgScaleX, lgScaleY);
                GLES20.glUniform1i(GpuVsScaleFit, ScaleFit);
                GLES20.glUniform2f(GpuVsImgSize, ImgSizeW, ImgSizeH);
                GLES20.glUniform3f(GpuVsMoveAxes, MoveX, 0, 0);
                setColorBuf(Mirror);
                GLES20.glVertexAttribPointer(GpuaPosition, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuf);
                GLES20.glVertexAttribPointer(GpuaTexCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, mColorBuf);
                GLES20.glEnableVertexAttribArray(GpuaPosition);
                GLES20.glEnableVertexAttribArray(GpuaTexCoord);
                setTexture422P(y,u,v,w,h);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount);
                GLES20.glDisableVertexAttribArray(GpuaPosition);
                GLES20.glDisableVertexAttribArray(GpuaTexCoord);
                GLES20.glUseProgram(0);
                return 0;
            }
        }

        /**
         * Draws one 4:2:2 YUV frame, returning -1 when there is no program, a plane is null or a
         * size is below 1, and 0 after drawing. Every time, the program is made current before its
         * uniforms are set, because glUniform writes to the current program.
         */
        public int drawSelf(Buffer y,Buffer u,Buffer v, int w, int h){
            synchronized (this) {
                if (0 == mProgram || null == y || null == u || null == v || w < 1 || h < 1) return -1;
                ImgSizeW = w;
                ImgSizeH = h;
                setScaleAspectFit(ScaleFit);
                GLES20.glUseProgram(mProgram);
                GLES20.glUniform1f(GpuVsRotate, (float) getRadiansWithDegrees(Rotate));//旋转角度
                drawSelfMode = 2;
                GLES20.glUniform1i (GpuFsMode,drawSelfMode);
                GLES20.glUniform2f (GpuVsScale, lgScaleX, lgScaleY);
                GLES20.glUniform1i(GpuVsScaleFit, ScaleFit);
                GLES20.glUniform2f(GpuVsImgSize, ImgSizeW, ImgSizeH);
                GLES20.glUniform3f(GpuVsMoveAxes, MoveX, 0, 0);
                // This must run before glVertexAttribPointer, because it may replace mColorBuf
                // with a new buffer.
                setColorBuf(Mirror);
                // The attributes read the client-side direct buffers at draw time, with strides of
                // 12 bytes (three floats) and 8 bytes (two floats).
                GLES20.glVertexAttribPointer(GpuaPosition, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuf);
                GLES20.glVertexAttribPointer(GpuaTexCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, mColorBuf);
                GLES20.glEnableVertexAttribArray(GpuaPosition);
                GLES20.glEnableVertexAttribArray(GpuaTexCoord);
                setTexture422P(y,u,v,w,h);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount);
                // Attribute arrays and the program are reset so that other GL code on the same
                // context does not inherit them.
                GLES20.glDisableVertexAttribArray(GpuaPosition);
                GLES20.glDisableVertexAttribArray(GpuaTexCoord);
                GLES20.glUseProgram(0);
                return 0;
            }
        }


    /**
     * Uses unit 0 for the Bitmap. Sampler uniforms default to unit 0 after linking, so
     * TextureBitmap reads it without a glUniform1i call. GLUtils.texImage2D takes the format and
     * size from the Bitmap itself.
     */
    private void setTexture(Bitmap b,int textrue){
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textrue);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_S,GL10.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
    }

    /**
     * Rows list (s,t) for the vertices in lgCreatMap order: top-left, bottom-left, top-right,
     * bottom-right. Bit 0 inverts t (vertical flip), and bit 1 inverts s (horizontal flip). Values
     * 4 to 6 never equal mMirror, which stays 0 to 3, so while Mirror holds one of them the toggle
     * repeats on every draw.
     */
    private void setColorBuf(int M){
        if (mMirror == M) return;
        switch (M){
            case 0:
                mMirror = 0;
                break;
            case 1:
                mMirror = 1;
                break;
            case 2:
                mMirror = 2;
                break;
            case 3:
                mMirror = 3;
                break;
            case 4:
                mMirror = mMirror^1;
                break;
            case 5:
                mMirror = mMirror^2;
                break;
            case 6:
                mMirror = mMirror^3;
                break;
            default:
                return;
        }
        float[][] colors = {
                {0,1,0,0,1,1,1,0},
                {0,0,0,1,1,0,1,1},
                {1,1,1,0,0,1,0,0},
                {1,0,1,1,0,0,0,1}
        };
        // A new direct buffer is allocated on each change, and the previous one is left to the
        // garbage collector.
        ByteBuffer cbb = ByteBuffer.allocateDirect(colors[mMirror&0x3].length*4);
        cbb.order(ByteOrder.nativeOrder());// 设置字节顺序
        mColorBuf = cbb.asFloatBuffer();
        mColorBuf.put(colors[mMirror&0x3]);
        mColorBuf.position(0);
        Log.d(TAG, "setColorBuf: "+(mMirror&0x3));
    }

    /**
     * Draws a Bitmap, uploading it again on every call. It returns -1 when there is no program or
     * the Bitmap is null.
     */
    public int drawSelf(Bitmap b){
        synchronized (this) {
            if (0 == mProgram || null == b) return -1;
            ImgSizeW = b.getWidth();
            ImgSizeH = b.getHeight();
            setScaleAspectFit(ScaleFit);
            GLES20.glUseProgram(mProgram);
            GLES20.glUniform1f(GpuVsRotate, (float) getRadiansWithDegrees(Rotate));//旋转角度
            drawSelfMode = 1;
            GLES20.glUniform1i (GpuFsMode,drawSelfMode);
            GLES20.glUniform2f (GpuVsScale, lgScaleX, lgScaleY);
            GLES20.glUniform1i(GpuVsScaleFit, ScaleFit);
            GLES20.glUniform2f(GpuVsImgSize, ImgSizeW, ImgSizeH);
            GLES20.glUniform3f(GpuVsMoveAxes, MoveX, 0, 0);
            setColorBuf(Mirror);
            GLES20.glVertexAttribPointer(GpuaPosition, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuf);
            GLES20.glVertexAttribPointer(GpuaTexCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, mColorBuf);
            GLES20.glEnableVertexAttribArray(GpuaPosition);
            GLES20.glEnableVertexAttribArray(GpuaTexCoord);
            setTexture(b,TextureRGB);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount);
            GLES20.glDisableVertexAttribArray(GpuaPosition);
            GLES20.glDisableVertexAttribArray(GpuaTexCoord);
            GLES20.glUseProgram(0);
            return 0;
        }
    }

    /**
     * Binds an external texture, such as the one fed by a SurfaceTexture, on unit 0. It does not
     * take the lock and does not update the image size, so fit mode 1 uses the size from the
     * previous buffer or Bitmap draw. Texture name 0 is accepted, and only negative names are
     * rejected.
     */
    public int drawSelf(int textrue){
        if (0 == mProgram || 0 > textrue) return -1;
        setScaleAspectFit(ScaleFit);
        GLES20.glUseProgram(mProgram);
        GLES20.glUniform1f(GpuVsRotate, (float) getRadiansWithDegrees(Rotate));//旋转角度
        drawSelfMode = 3;
        GLES20.glUniform1i (GpuFsMode,drawSelfMode);
        GLES20.glUniform2f (GpuVsScale, lgScaleX, lgScaleY);
        GLES20.glUniform1i(GpuVsScaleFit, ScaleFit);
        GLES20.glUniform2f(GpuVsImgSize, ImgSizeW, ImgSizeH);
        GLES20.glUniform3f(GpuVsMoveAxes, MoveX, 0, 0);
        setColorBuf(Mirror);
        GLES20.glVertexAttribPointer(GpuaPosition, 3, GLES20.GL_FLOAT, false, 3 * 4, mVertexBuf);
        GLES20.glVertexAttribPointer(GpuaTexCoord, 2, GLES20.GL_FLOAT, false, 2 * 4, mColorBuf);
        GLES20.glEnableVertexAttribArray(GpuaPosition);
        GLES20.glEnableVertexAttribArray(GpuaTexCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textrue);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vCount);
        GLES20.glDisableVertexAttribArray(GpuaPosition);
        GLES20.glDisableVertexAttribArray(GpuaTexCoord);
        GLES20.glUseProgram(0);
        return 0;
    }
    // 生成一个纹理，返回纹理id
    public static int createTexture(){
        int[] texture = new int[1];
        // 创建
        GLES20.glGenTextures(1,texture,0);
        return texture[0];
    }

    /**
     * Negative values are treated as already released and ignored.
     */
    public static void destroyTexture(int texture){
        if (0 > texture) return;
        GLES20.glDeleteTextures(1, new int[]{texture}, 0);
    }

    /**
     * The SurfaceTexture streams frames into the given texture name. The listener is called when a
     * producer queues a new frame.
     */
    public static SurfaceTexture createSurfaceTexture(int texture,SurfaceTexture.OnFrameAvailableListener lsn){
        SurfaceTexture ret = new SurfaceTexture(texture);
        ret.setOnFrameAvailableListener(lsn);
        return ret;
    }

    public static void destroySurfaceTexture(SurfaceTexture surfaceTexture){
        if (null != surfaceTexture){
            // The listener is cleared before release so that no frame callback arrives for a
            // released object.
            surfaceTexture.setOnFrameAvailableListener(null);
            surfaceTexture.release();
        }
    }
    // 矩形顶点坐标
    private int lgCreatMap() {// 顶点坐标的坐标数据
        float vertex[] =
        {
                -1f, 1f, 0.0f,
                -1f, -1f, 0.0f,
                1f, 1f, 0.0f,
                1f, -1f, 0.0f,
        };
        // 纹理坐标的数据
        float texture[] =
        {
                0.0f, 1f,
                0.0f, 0.0f,
                1f, 1f,
                1f, 0.0f
        };
        // 创建顶点坐标缓冲
        ByteBuffer vbb = ByteBuffer.allocateDirect(vertex.length * 4);
        // 设置ByteBuffer的字节顺序，本机字节顺序
        vbb.order(ByteOrder.nativeOrder());
        // 创建一个浮点型的缓冲区
        mVertexBuf = vbb.asFloatBuffer();
        // 将顶点坐标数据放入浮点缓冲区
        mVertexBuf.put(vertex);
        // 设置读取缓冲的开始位置
        mVertexBuf.position(0);
        // 创建纹理坐标缓冲
        ByteBuffer cbb = ByteBuffer.allocateDirect(texture.length * 4);
        cbb.order(ByteOrder.nativeOrder());// 设置字节顺序
        mColorBuf = cbb.asFloatBuffer();
        mColorBuf.put(texture);
        mColorBuf.position(0);// 设置起始位置
        return vertex.length/3;// 这里除以3是因一个顶点坐标有x，y，z三维数据
    }

    /**
     * Reads "vertex.c" and "fragment.c" from the assets when a Context is given, and otherwise
     * uses the built-in shader strings. It returns -1 if the program could not be built, and 0
     * otherwise.
     */
    private int initShader(Context activity) {
        String v,f;
        if (null != activity){
            v = lgRectangle.loadFromAssetsFile("vertex.c",activity.getResources());
            f = lgRectangle.loadFromAssetsFile("fragment.c",activity.getResources());
        }else{
            v=LG_VERTEX_SHADER;f=LG_FRAGMENT_SHADER;
        }
        // 程序, 一个渲染流程;
        mProgram = lgRectangle.createProgram(v, f);
        // 创建OpenGL ES程序失败
        if (mProgram == 0) {
            return -1;
        }

        // position属性
        GpuaPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        // texCoord属性
        GpuaTexCoord = GLES20.glGetAttribLocation(mProgram, "aTexCoord");
        GpuFsMode = GLES20.glGetUniformLocation(mProgram, "TextureMode");
        GpuFsTextureY = GLES20.glGetUniformLocation(mProgram, "TextureY");
        GpuFsTextureU = GLES20.glGetUniformLocation(mProgram, "TextureU");
        GpuFsTextureV = GLES20.glGetUniformLocation(mProgram, "TextureV");
        GpuVsRotate = GLES20.glGetUniformLocation(mProgram, "Rotate");
        GpuVsScale = GLES20.glGetUniformLocation(mProgram, "Scale");
        GpuVsImgSize = GLES20.glGetUniformLocation(mProgram, "ImgSize");
        GpuVsScaleFit = GLES20.glGetUniformLocation(mProgram, "ScaleFit");
        GpuVsMoveAxes = GLES20.glGetUniformLocation(mProgram, "Move");
        return 0;

    }

    /**
     * Returns the compiled shader name, or 0 when creation or compilation fails. On a compile
     * failure, the info log is written to logcat and the shader is deleted.
     */
    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        if (shader != 0) {
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                Log.e("ES20_ERROR", "Could not compile shader " + shaderType + ":");
                Log.e("ES20_ERROR", GLES20.glGetShaderInfoLog(shader));
                GLES20.glDeleteShader(shader);
                shader = 0;
            }
        }
        return shader;
    }

    /**
     * Returns a linked program, or 0 if either shader fails to compile or the link fails. A failed
     * link logs the program's info log and deletes the program.
     */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            return 0;
        }
        //创建了个空的OpenGLES程序，返回值表示gProgram的引用。
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            //添加顶点着色器到程序中
            GLES20.glAttachShader(program, vertexShader);
            //添加片段着色器到程序中
            GLES20.glAttachShader(program, pixelShader);
            //连结到OpenGLES ES程序
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e("ES20_ERROR", "Could not link program: ");
                Log.e("ES20_ERROR", GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    /**
     * Reads one pending GL error flag and, if one is set, logs it and throws a RuntimeException
     * naming the operation.
     */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("ES20_ERROR", op + ": glError:" + error + "->" + GLES20.glGetString(error));
            throw new RuntimeException(op + ": glError " + error + " " + GLES20.glGetString(error));
        }
    }

    /**
     * Reads the asset one byte at a time, decodes it as UTF-8 and converts CRLF line endings to
     * LF. Any exception is printed and null is returned.
     */
    public static String loadFromAssetsFile(String fname, Resources r) {
        String result = null;
        try {
            InputStream is = r.getAssets().open(fname);
            //取得资源文件的数据流。
            int ch = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            //采用ByteArrayOutputStream可变字节数数组来接收文件的数据。
            while ((ch = is.read()) != -1) {
                baos.write(ch);
            }
            byte[] buff = baos.toByteArray();
            baos.close();
            is.close();
            result = new String(buff, "UTF-8");//设置字符集格式
            result = result.replaceAll("\\r\\n", "\n");//将\r\n全部替换成\n来处理换行问题。
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * For example, 90 degrees gives 90/180·π ≈ 1.5708 radians.
     */
    private static double getRadiansWithDegrees(double degrees) {
        return degrees / 180 * Math.PI;
    }

}
