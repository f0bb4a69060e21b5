/*
 * Stand-in for the customized ijkplayer's IjkVideoView, the player of the camera's stream (not served by any
 * package registry). It keeps what it is given and never connects anywhere; start() reports prepared;
 * takePicture writes a JPEG of what it shows, which with no decoder is a blank picture.
 */
package tv.danmaku.ijk.media.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class IjkVideoView extends FrameLayout {

    public interface IVideoView {
        interface OnPreparedListener {
            void onPrepared(IjkVideoView mp);
        }

        interface OnErrorListener {
            boolean onError(IjkVideoView mp, int what, int extra);
        }

        interface OnCompletionListener {
            void onCompletion(IjkVideoView mp);
        }

        interface OnReceivedRtcpSrDataListener {
            void onReceivedRtcpSrData(IjkVideoView mp, byte[] rtcpData);
        }

        interface OnReceivedDataListener {
            void onReceivedData(IjkVideoView mp, byte[] data);
        }

        interface OnTookPictureListener {
            void onTookPicture(IjkVideoView mp, int resultCode, String path);
        }

        interface OnRecordVideoListener {
            void onRecordVideo(IjkVideoView mp, int resultCode, String path);
        }

        interface OnReceivedFrameListener {
            void onReceivedFrame(IjkVideoView mp, byte[] frameData, int frameWidth, int frameHeight, int frameFormatId);
        }
    }

    private IVideoView.OnPreparedListener mOnPreparedListener;
    private IVideoView.OnTookPictureListener mOnTookPictureListener;
    private String mVideoPath;
    private IjkMpOptions mOptions;
    private int mRender;
    private int mAspectRatio;
    private boolean mOutputVideo;
    private boolean mRotation180;

    public IjkVideoView(Context context) {
        super(context);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreparedListener(IVideoView.OnPreparedListener l) {
        mOnPreparedListener = l;
    }

    public void setOnTookPictureListener(IVideoView.OnTookPictureListener l) {
        mOnTookPictureListener = l;
    }

    // No stream reaches this stand-in: errors, completion, data and frames never come.
    public void setOnErrorListener(IVideoView.OnErrorListener l) {
    }

    public void setOnCompletionListener(IVideoView.OnCompletionListener l) {
    }

    public void setOnReceivedRtcpSrDataListener(IVideoView.OnReceivedRtcpSrDataListener l) {
    }

    public void setOnReceivedDataListener(IVideoView.OnReceivedDataListener l) {
    }

    public void setOnRecordVideoListener(IVideoView.OnRecordVideoListener l) {
    }

    public void setOnReceivedFrameListener(IVideoView.OnReceivedFrameListener l) {
    }

    public void setOptions(IjkMpOptions options) {
        mOptions = options;
    }

    public void setRender(int render) {
        mRender = render;
    }

    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
    }

    public void setVideoPath(String path) {
        mVideoPath = path;
    }

    public void start() {
        if (mVideoPath == null) return;
        post(new Runnable() {
            @Override
            public void run() {
                if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(IjkVideoView.this);
            }
        });
    }

    public void setOutputVideo(boolean output) {
        mOutputVideo = output;
    }

    public boolean isRotation180() {
        return mRotation180;
    }

    public void setRotation180(boolean rotation180) {
        mRotation180 = rotation180;
    }

    /** Writes dir/name.jpg, a width x height picture of what the view shows; resultCode < 0 when it fails. */
    public void takePicture(String dir, String name, int width, int height, int resultCode) {
        String path = dir + "/" + name + ".jpg";
        int code = resultCode;
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new File(dir).mkdirs();
        try (OutputStream out = new FileOutputStream(path)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            code = -1;
        }
        if (mOnTookPictureListener != null) mOnTookPictureListener.onTookPicture(this, code, path);
    }

    public void startRecordVideo(String dir, String name, int width, int height) {
    }

    public void stopRecordVideo() {
    }

    public void stopPlayback() {
        mVideoPath = null;
    }

    /**
     * Does nothing in this stub, unlike ijkplayer's IjkVideoView, where release frees the
     * underlying media player and, when clearTargetState is true, also resets its target state to
     * idle.
     */
    public void release(boolean clearTargetState) {
    }

    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
    }

    public void stopBackgroundPlay() {
    }
}
