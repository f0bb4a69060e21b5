/*
 * Encodes frames drawn into a surface as H.264 with the platform encoder, optionally muxes them
 * into an MP4 file, and hands the stream to a listener. The constructor configures and starts the
 * encoder, then starts a drain thread that loops on the output queue. In that loop the format
 * change delivers the parameter sets and starts the muxer, each later frame buffer is written and
 * passed on, and end of stream ends the loop. destroy signals end of input, waits for that thread,
 * then stops and releases the encoder, muxer and surface in that order.
 */
package com.zenvevan.lgSurfaceView;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H264 硬件编码器：lgXxhView 把画面绘制到输入面，编码输出经接口回调；
 * path 不为空时同时用 MediaMuxer 写成 mp4
 */
public class lgHwEncoder {
    private static final String TAG = "lgHwEncoder";
    private static final int FRAME_RATE = 25;
    private static final int TIMEOUT_US = 10000;

    public interface lgHwEncoderInterface {
        void lgHwEncoderSpsPps(byte[] sps, byte[] pps, int w, int h);  // 编码参数，开始时一次
        void lgHwEncoderH264(byte[] h264, long pts, int frameType);    // 每帧，frameType 1 关键帧，0 其他
        void lgHwEncoderStop();                                         // 编码结束
    }

    public lgHwEncoderInterface Interface = null;
    /**
     * Only the drain thread lowers it, by one per delivered frame, and never below 0.
     */
    public volatile int EncoderCount = 0;     // 已绘制到输入面、还未输出的帧数

    private final int mWidth;
    private final int mHeight;
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer = null;
    private int mTrack = -1;
    /**
     * 0 before start and after destroy, 1 while encoding; destroy checks it, so a second call does
     * nothing.
     */
    private volatile int mRecordState = 0;
    private final Thread mDrainThread;

    public lgHwEncoder(int w, int h, String path) throws IOException {
        mWidth = w;
        mHeight = h;
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, w, h);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Bit rate is four bits per pixel: 640x480 gives 1,228,800 bit/s.
        format.setInteger(MediaFormat.KEY_BIT_RATE, w * h * 4);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        // Requests a key frame every second, which at 25 frames per second is about every 25
        // frames.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        try {
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mEncoder.createInputSurface();
            if (path != null) {
                mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            }
            mEncoder.start();
        } catch (RuntimeException | IOException e) { // IOException: mp4 文件打不开
            // Releases what was already created before rethrowing, so a failed constructor leaves
            // no encoder open; the message carries the size, e.g. "H264 encoder 640x480".
            if (mInputSurface != null) mInputSurface.release();
            mEncoder.release();
            throw new IOException("H264 encoder " + w + "x" + h, e);
        }
        mRecordState = 1;
        mDrainThread = new Thread(new Runnable() {
            @Override
            public void run() {
                drain();
            }
        }, TAG);
        mDrainThread.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /** 大于 0 表示正在编码 */
    public int getRecordState() {
        return mRecordState;
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        try {
            while (true) {
                // Waits up to 10 ms per call; negative codes other than the format change, such as
                // try-again, just loop again.
                int index = mEncoder.dequeueOutputBuffer(info, TIMEOUT_US);
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = mEncoder.getOutputFormat();
                    if (Interface != null) {
                        // csd-0 and csd-1 are the AVC SPS and PPS; a missing one arrives as an
                        // empty array.
                        Interface.lgHwEncoderSpsPps(toBytes(format.getByteBuffer("csd-0")),
                                toBytes(format.getByteBuffer("csd-1")), mWidth, mHeight);
                    }
                    if (mMuxer != null) {
                        // The track must be added before the muxer starts, and samples are written
                        // only once mTrack has been set here.
                        mTrack = mMuxer.addTrack(format);
                        mMuxer.start();
                    }
                } else if (index >= 0) {
                    ByteBuffer buffer = mEncoder.getOutputBuffer(index);
                    // Config buffers are skipped because their SPS and PPS already went out with
                    // the format change; empty buffers carry no frame.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                        if (mTrack >= 0) {
                            mMuxer.writeSampleData(mTrack, buffer, info);
                        }
                        byte[] h264 = new byte[info.size];
                        // Reading info.size bytes from info.offset takes just this frame's data.
                        buffer.position(info.offset);
                        buffer.get(h264);
                        if (Interface != null) {
                            int frameType = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 ? 1 : 0;
                            // Presentation time goes from microseconds to milliseconds: 40000 µs
                            // becomes 40.
                            Interface.lgHwEncoderH264(h264, info.presentationTimeUs / 1000, frameType);
                        }
                        if (EncoderCount > 0) EncoderCount--;
                    }
                    // Every dequeued buffer is returned, skipped ones included, so the encoder's
                    // output slots are not used up.
                    mEncoder.releaseOutputBuffer(index, false);
                    // The end-of-stream flag, which follows destroy's end-of-input signal, is the
                    // loop's normal exit; an IllegalStateException from the encoder ends it too.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
        } catch (IllegalStateException e) {
            Log.e(TAG, "drain: " + e);
        }
    }

    private static byte[] toBytes(ByteBuffer buffer) {
        if (buffer == null) return new byte[0];
        byte[] bytes = new byte[buffer.remaining()];
        // Reads through a duplicate so the format's buffer keeps its position.
        buffer.duplicate().get(bytes);
        return bytes;
    }

    /** 结束编码：送出流结束，输出剩余的帧，释放编码器，回调 lgHwEncoderStop */
    public void destroy() {
        if (mRecordState == 0) return;
        try {
            mEncoder.signalEndOfInputStream();
            // Waits at most one second for the drain thread to reach end of stream before the
            // encoder is stopped.
            mDrainThread.join(1000);
        } catch (IllegalStateException | InterruptedException e) {
            Log.e(TAG, "destroy: " + e);
        }
        mRecordState = 0;
        mEncoder.stop();
        mEncoder.release();
        if (mMuxer != null) {
            // The muxer is stopped only if a track was added, because that is when it was started.
            if (mTrack >= 0) mMuxer.stop();
            mMuxer.release();
        }
        mInputSurface.release();
        if (Interface != null) Interface.lgHwEncoderStop();
    }
}
