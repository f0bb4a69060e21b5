/*
 * Decodes an H.264 Annex B stream with Android's MediaCodec and renders the frames straight to the
 * Surface given to the constructor. The decoder is created lazily on the first frame that carries
 * both SPS and PPS before any slice; until then, frames are discarded. Each onFrameDecod call
 * queues one frame without waiting, then drains every ready output buffer to the surface. release
 * stops the codec and frees it.
 */
package com.zenvevan.lgwifilib;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class lgHardwareDecod
{
	 private static final String TAG = "lgHardwareDecod";
	 /**
	  * These are NAL unit types, taken from the low five bits of the NAL header: IDR slice,
	  * non-IDR slice, SPS and PPS.
	  */
	 private static final int TYPE_I = 5;
	 private static final int TYPE_P = 1;
	 private static final int TYPE_SPS = 7;
	 private static final int TYPE_PPS = 8;

	 private Surface mSurface = null;
	 
	 private MediaCodec mDecoder = null;
	 
	 private byte[] mSPS = null;
	 private byte[] mPPS = null;
	 private int mWidth = 0;
	 private int mHeight = 0;
	 
	 public lgHardwareDecod( Surface surface )
	 {
		 mSurface = surface;
	 }
	 
	 //数据帧
	 MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
	 public void onFrameDecod( final LogicWiFi.lgH264StreamInFo streamInfo , final byte[] H264Date )
	 {
		 // Six bytes is the minimum that holds a four-byte start code plus the NAL header byte.
		 if( streamInfo == null || H264Date == null || H264Date.length <= 5 )
			 return;

		//初始化
		 if( mDecoder == null )
		 {
			 mDecoder = VPrepare( H264Date , streamInfo.Width , streamInfo.Height );
		 }
		 
		 if ( mDecoder == null )
			 return;

		//获取一个输入缓冲区的索引，超时时间（微秒）为0即立即返回
		int inputBufferIndex = mDecoder.dequeueInputBuffer( 0 );
		if ( inputBufferIndex >= 0 )
		{
			 // 填充缓冲区
			 ByteBuffer inputBuffer = mDecoder.getInputBuffers()[ inputBufferIndex ];
			 ((Buffer) inputBuffer).clear();
			 inputBuffer.put( H264Date , 0 , H264Date.length );
			 // The stream's Pts becomes the presentation time, which MediaCodec reads as
			 // microseconds.
			 mDecoder.queueInputBuffer( inputBufferIndex , 0 , H264Date.length , streamInfo.Pts , 0 );
		}
		 
		 //MediaCodec输出数据
		 MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		 // 超时; MediaCodec如果是同步数据
		 int outputBufferIndex = mDecoder.dequeueOutputBuffer( info , 0 );
		 while ( outputBufferIndex >= 0 )
		 {
			 // Passing true renders the buffer to the configured Surface instead of just
			 // discarding it.
			 mDecoder.releaseOutputBuffer(outputBufferIndex, true);
			 outputBufferIndex = mDecoder.dequeueOutputBuffer(info, 0);
		 }
	 }
	 
	 //初始化解码器
	 private MediaCodec VPrepare( final byte [] h264 , final int width , final int height )
	 {
		 //获取SPS PPS
		 int naluType = 0;
		 byte[] sps = null;
		 byte[] pps = null;
		 int spsOrPpsBegin = 0;
		 // Stopping five bytes before the end keeps i+4 in bounds. A width or height below 1 skips
		 // the scan, so no decoder is made.
		 for( int i = 0 ; h264 != null && i < h264.length - 5 && width >= 1 && height >= 1 ; i++ )
		 {
			 // 匹配NALU起始码00 00 00 01
			 if (h264[ i ] == 0x00 && h264[ i + 1 ] == 0x00 && h264[ i + 2 ] == 0x00 && h264[ i + 3 ] == 0x01 )
			 {
				 // 记录上一次的NALU类型
				 switch ( naluType )
				 {
					 // sps
					 case TYPE_SPS :
					 {
						 sps = new byte[ i - spsOrPpsBegin ];
						 System.arraycopy( h264 , spsOrPpsBegin , sps , 0 , sps.length);
					 }
					 break;
					 // pps
					 case TYPE_PPS :
					 {
						 pps = new byte[ i - spsOrPpsBegin ];
						 System.arraycopy(h264, spsOrPpsBegin, pps, 0, pps.length);
					 }
					 break;
				 }

				 //解析...
				 naluType = h264[ i + 4 ] & 0x1F;
				 // The scan ends at the first slice, so SPS and PPS must come before it; it also
				 // ends once both have been copied.
				 if ( naluType == TYPE_I || naluType == TYPE_P )
				 {
					 break;
				 }
				 else if( sps != null && pps != null )
				 {
					 break;
				 }
				 //记录当前NALU的起始位置
				 spsOrPpsBegin = i;
			 }
		 }
		 if ( sps != null && pps != null )
		 {
			mWidth = width;
			mHeight = height;
			//创建
			MediaFormat mediaExtractorFormat = MediaFormat.createVideoFormat( MediaFormat.MIMETYPE_VIDEO_AVC , width , height );
			// 添加sps pps
			mediaExtractorFormat.setInteger( MediaFormat.KEY_MAX_INPUT_SIZE , mHeight * mWidth );
			mediaExtractorFormat.setInteger( MediaFormat.KEY_MAX_WIDTH , mWidth );
			mediaExtractorFormat.setInteger( MediaFormat.KEY_MAX_HEIGHT , mHeight );
			// csd-0 and csd-1 are the AVC codec-specific data slots, holding the SPS and the PPS
			// in that order.
			mediaExtractorFormat.setByteBuffer( "csd-0" , ByteBuffer.wrap( sps ) );
			mediaExtractorFormat.setByteBuffer( "csd-1" , ByteBuffer.wrap( pps ) );

			MediaCodec decoder = null;
			try
			{
				decoder = MediaCodec.createDecoderByType( MediaFormat.MIMETYPE_VIDEO_AVC );
			}
			catch ( IOException e )
			{
				e.printStackTrace();
				return null;
			}
			//配置解码器
			decoder.configure( mediaExtractorFormat , mSurface , null , 0 );
			decoder.start();
			return decoder;
		 }
		 return null;
	 }
	 
	 //释放
	 public void release()
	 {
		if( mDecoder != null )
		{
		  mDecoder.stop();
		  mDecoder.release();
		}
	 }
}
