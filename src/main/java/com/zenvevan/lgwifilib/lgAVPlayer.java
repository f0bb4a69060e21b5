/*
 * Wraps a native media player library that is loaded when the class initializes; its native
 * methods start, stop, pause, resume, seek and query playback. Two private callback methods
 * package frame and state data into Message objects and post them to a Handler on the main looper.
 * That handler forwards them to the AVPlayerInterface held in the Interface field, so listener
 * callbacks run on the main thread. While Interface is null, the posted messages are dropped.
 */
package com.zenvevan.lgwifilib;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class lgAVPlayer
{
	static
	{
		try
		{
			// A load failure is only logged, so the class still initializes, but any later call to
			// a native method throws UnsatisfiedLinkError.
			System.loadLibrary("lgAVPlayer");
		}
		catch(UnsatisfiedLinkError e)
		{
			Log.e("lgAVPlayer", "Can not load liblgAVPlayer.so: " + e.getMessage());
		}
	}


	//--------定义接口-------
	public static interface AVPlayerInterface
	{
		//数据流
		public void lgAVPlayerStreamCallback( final byte[] RGGABuff , final int BuffSize , final int nTimeStamp );

		//状态数据
		public void lgAVPlayerSateCallbac( final int state );
	}
	//--------End-------

	//--------入口-------
	public native int PlayState();

	//开始播放 flags:可能用来选项 url:播放连接
	public native int StartPlay( final int flags , final String url );

	//停止播放
	public native void StopPlay();

	//暂停播放
	public native void PausePlay();

	//继续播放
	public native void ContinuePlay();

	//拖动播放
	public native void SeekTimeMs( final double ms );

	//获取播放总时长
	public native long GetDurTimeMs();

	//获取当前播放时长
	public native long GetCurTimeMs();

	//获取分辨率
	public native int GetWidth();
	public native int GetHeight();
	//--------End-------

	public AVPlayerInterface Interface = null;
	public byte Volume = 100;

	/**
	 * These are message codes for msg.what. Because they are final and have constant initializers,
	 * they are valid case labels in the handler's switch.
	 */
	public final int LgWiFi_ITF_AVPlayerStream = 0;
	public final int LgWiFi_ITF_AVPlayerSate = 1;
	//
	private Handler AvpHandler = null;

	public lgAVPlayer()
	{
		// The handler is bound to the main looper, so listener callbacks run on the main thread
		// whichever thread posts the message.
		AvpHandler = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				Bundle bund = msg.getData();
				switch (msg.what)
				{
					case LgWiFi_ITF_AVPlayerStream:
					{
						if( Interface != null )
						{
							// The frame bytes travel in msg.obj rather than in the Bundle; arg1
							// carries the buffer size and arg2 the timestamp.
							final byte[] rgbaData = (byte[])msg.obj;
							Interface.lgAVPlayerStreamCallback( rgbaData , msg.arg1 , msg.arg2 );
						}
					}
					break;

					case LgWiFi_ITF_AVPlayerSate:
					{
						if( Interface != null )
							Interface.lgAVPlayerSateCallbac( msg.arg1 );
					}
					break;

				}
			}
		};
	}


	//-----------消息发送-----------//
	private void lgAVplayerHandlerSendMessage ( final int msgCmd , final int arg1 , final int arg2 , Object obj , byte[] data )
	{
		Message msg = new Message();
		//消息
		msg.what = msgCmd;
		//返回值
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		//接口
		msg.obj = obj;
		//数据
		if ( data != null && data.length > 0 )
		{
			Bundle bund = new Bundle();
			bund.putByteArray( "byte[]" , data );
			msg.setData(bund);
		}
		AvpHandler.sendMessage(msg);
	}
	//-----------End-----------//

	//-------------回调---------------//
	//接收到数据流
	private void lgCallbacAVPlayerStream( final byte[] RGGABuff , final int BuffSize , final int nTimeStamp )
	{
		if( RGGABuff != null )
		{
			// Null buffers are dropped. The array is posted by reference, so the listener sees its
			// contents as they are when the message runs.
			lgAVplayerHandlerSendMessage( LgWiFi_ITF_AVPlayerStream , BuffSize , nTimeStamp , RGGABuff , null );
		}
	}

	//状态数据
	private void lgCallbacAVPlayerSate( final int state )
	{
		lgAVplayerHandlerSendMessage( LgWiFi_ITF_AVPlayerSate , state , 0 , null , null );

		// Each state change also calls the native getters on the posting thread, only to write
		// this log line.
		Log.i("ddd" , "AVPlayerSate: " + state + "   W:" + GetWidth() + "   H:" + GetHeight() + "  Time:" + GetCurTimeMs() + "   dur:" + GetDurTimeMs() + "   Volume:" + Volume );
	}
	//-------------End---------------//
}
