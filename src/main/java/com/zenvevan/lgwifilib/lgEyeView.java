/*
 * A GLSurfaceView that hands YUV or bitmap frames to a native renderer, reached through a long
 * handle, and turns touch input into view rotation and zoom. The frame setters store the buffer
 * and its size under the view's lock, set a dirty flag and request a render. The GL thread's
 * renderer creates the handle when the surface is created, then on each frame uploads any pending
 * buffer under the same lock. Drags rotate the view at once, a fast release passes the fling
 * velocity to a background thread that slows it every 20 ms, and double taps start an animated
 * zoom on that thread. The constructor sets up the renderer, the scale detector and that thread
 * only when the device reports OpenGL ES 2.0 or later.
 */
package com.zenvevan.lgwifilib;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.VelocityTracker;

import java.nio.IntBuffer;
import java.util.Date;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class lgEyeView extends GLSurfaceView {
	public boolean EnableTouches = true;
	/**
	 * Bitmask of the LGEYE_ENGESTURE flags: H and V gate horizontal and vertical drag and fling,
	 * and Z gates both pinch and double-tap zoom.
	 */
	public int EnableGesture = (LGEYE_ENGESTURE_H | LGEYE_ENGESTURE_V | LGEYE_ENGESTURE_Z);
	
	public static final int LGEYE_ENGESTURE_NULL = 0;
	public static final int LGEYE_ENGESTURE_H =	(1 << 0);
	public static final int LGEYE_ENGESTURE_V =	(1 << 1); 
	public static final int LGEYE_ENGESTURE_Z =	(1 << 2); 
	public static final int LGEYE_ENGESTURE_All = (LGEYE_ENGESTURE_H | LGEYE_ENGESTURE_V | LGEYE_ENGESTURE_Z);
	
	/**
	 * Zero means no native renderer exists. It is created on the GL thread in onSurfaceCreated and
	 * released in finalize.
	 */
	private long EyeHandle = 0;
	private int EyeModle = LGEYE_MODLE_RECT;
	private boolean DFAspectFit = false;
	
	/**
	 * Set by the draw methods when a new buffer is waiting. onDrawFrame clears it after uploading,
	 * so a frame is uploaded once even if many renders follow.
	 */
	private boolean bUpDataDraw = false;
	private int DrawType = LGEYE_DRAW_YUV;
	private lgSize ImgSize = new lgSize();
	private byte[] mYUVBuf = null;
	private int[] mBGRABuf = null;
	
	private Decelerate mTthread = null;		
	
	/**
	 * MovePt is the current fling velocity in pixels per second, with y negated so upward is
	 * positive. MoveVtPt is the velocity predicted for the next time step.
	 */
	private lgPoint MoveVtPt = new lgPoint();		
	private lgPoint MovePt = new lgPoint();		
	private VelocityTracker mTracker = VelocityTracker.obtain();
	/**
	 * isPointer is 1 while a second finger is down. Once a pinch is seen, OldpointerCount becomes
	 * 2 and blocks drag and fling until the next ACTION_DOWN.
	 */
	private int isPointer = 0;
	private int OldpointerCount = 0;
	/**
	 * Moves in the current touch. A release after 10 or fewer moves counts as a tap.
	 */
	private int mMoveCount = 0;
	private int mClickCount = 0;
	private long ClickOldTime = 0;
	private ScaleGestureDetector scaleGestureDetector;
	private lgPoint oldPoint = new lgPoint();
	private lgPoint newPoint = new lgPoint();
	private lgPoint dPoint = new lgPoint(); 
	/**
	 * Depth and H/V angles at the start of a double-tap zoom, plus the target angles. The eye
	 * model interpolates between them as depth changes.
	 */
	private lgPoint StartHVAngle = new lgPoint();
	private float StartZDepth	= 1.0f;
	private lgPoint EndHVAngle = new lgPoint();
	
	/**
	 * The UI thread writes lgEyeGesture and this loop reads it every 20 ms. The loop runs until
	 * flag is cleared.
	 */
	public class Decelerate extends Thread{
		private final static int LGEYE_GESTURE_NULL	= 0;
		private final static int LGEYE_GESTURE_SLIDE= 1;
		private final static int LGEYE_GESTURE_ZOOM =2;
		private final static int LGEYE_GESTURE_SCLICK=3;
		private final static int LGEYE_GESTURE_ENLARGE=4;
		private final static int LGEYE_GESTURE_NARROW=5;
		public	   int	lgEyeGesture = LGEYE_GESTURE_NULL;
		public boolean flag = true;   
		private Long dOldTimeMs = 0L;
		/**
		 * Deceleration magnitude in px/s², always applied against the velocity's sign.
		 * lgEyeDsSclec scales pixel displacement down to the units passed to lgEyeSetHVZ.
		 */
		private final static int lgEyeAcceleration = 1500;
		private final static float lgEyeDsSclec = 0.05f;
		
		@Override
		public void run(){
			while(flag){
				Date dt = new Date();
				Long dNewTimeMs = dt.getTime();
				// On the first pass, back-date the previous time by 1 ms, so the first step uses
				// 0.001 s and not the whole epoch time.
				if (dOldTimeMs == 0)dOldTimeMs = (dNewTimeMs-1);
				float dDTime = (dNewTimeMs - dOldTimeMs) / 1000.0f; // 秒
				dOldTimeMs = dNewTimeMs;
				switch (lgEyeGesture) {
				case LGEYE_GESTURE_SLIDE:
					boolean b = false;
					// Each enabled axis decays on its own. The slide ends once no enabled axis is
					// still decelerating, and at once if neither axis is enabled.
					b |= ((EnableGesture & LGEYE_ENGESTURE_H) == LGEYE_ENGESTURE_H)?isDecelerationing(0, dDTime) : false;
					b |= ((EnableGesture & LGEYE_ENGESTURE_V) == LGEYE_ENGESTURE_V)?isDecelerationing(1, dDTime) : false;
					if (!b)lgEyeGesture = LGEYE_GESTURE_NULL;
					break;
				case LGEYE_GESTURE_ENLARGE:
					// Each tick adds 0.1 to depth until the native maximum is reached. In the eye
					// model, H and V follow the fraction of depth covered. Example: start 1, max
					// 3, z 2 gives a fraction of 0.5, so H ends halfway to its target.
					lgEyeSetHVZ(EyeHandle, 0f, 0f, 0.1f);
					if(lgEyeGetZ(EyeHandle) >= lgEyeGetMaxZ()) lgEyeGesture = LGEYE_GESTURE_NULL;
					if(lgEyeGetModle(EyeHandle) == LGEYE_MODLE_EYE){
						float z = lgEyeGetZ(EyeHandle);
						lgEyeSetH(EyeHandle, (z-StartZDepth) / (lgEyeGetMaxZ()-StartZDepth)*(EndHVAngle.x-StartHVAngle.x) +StartHVAngle.x);
						lgEyeSetV(EyeHandle, (z-StartZDepth) / (lgEyeGetMaxZ()-StartZDepth)*(EndHVAngle.y-StartHVAngle.y) +StartHVAngle.y);
					}
					break;
				case LGEYE_GESTURE_NARROW:
					// Mirrors the enlarge case, with steps of -0.1 toward the minimum depth. Here
					// the interpolation runs before the end check.
					lgEyeSetHVZ(EyeHandle, 0f, 0f, -0.1f);
					if(lgEyeGetModle(EyeHandle) == LGEYE_MODLE_EYE){
						float z = lgEyeGetZ(EyeHandle);
						lgEyeSetH(EyeHandle, (z-StartZDepth) / (lgEyeGetMinZ()-StartZDepth)*(EndHVAngle.x-StartHVAngle.x) +StartHVAngle.x);
						lgEyeSetV(EyeHandle, (z-StartZDepth) / (lgEyeGetMinZ()-StartZDepth)*(EndHVAngle.y-StartHVAngle.y) +StartHVAngle.y);
					}
					if(lgEyeGetZ(EyeHandle) <= lgEyeGetMinZ()) lgEyeGesture = LGEYE_GESTURE_NULL;
					break;
				default:
					lgEyeGesture = LGEYE_GESTURE_NULL;
					break;
				}
				// Frames are requested only while an animation runs, so the view stops redrawing
				// when idle.
				if (lgEyeGesture != LGEYE_GESTURE_NULL)lgRequestRander();
			    try { 
			        Thread.sleep(20);
			    } catch (Exception e) { 
			        e.printStackTrace();
			    }
			}
		}
		
		/**
		 * Applies a constant deceleration against the velocity for time seconds, stores the new
		 * velocity in MoveVtPt, and returns the distance from v1² − v0² = 2as. Example: v0 = 1000
		 * and t = 0.02 give a = −1500 and v1 = 970, so s = (940900 − 1000000) / −3000 = 19.7 px.
		 */
		private float GetDisplacement(int dat,float time){
			float displacement = 0;
			float v1 = 0;
			float v0 = 0;
			float s = 0;
			float dacc = lgEyeAcceleration;
			
			if(dat == 0){
				dacc = (MovePt.x > 0f)?(float) (lgEyeAcceleration * -1):(lgEyeAcceleration);
				MoveVtPt.x = MovePt.x + (float)(time*dacc);
				v1 = MoveVtPt.x;
				v0 = MovePt.x;
			}else{
				dacc = (MovePt.y > 0f)?(float) (lgEyeAcceleration * -1):(lgEyeAcceleration);
				MoveVtPt.y = MovePt.y + (float)(time*dacc);
				v1 = MoveVtPt.y;
				v0 = MovePt.y;
			}
			s = (float) ((Math.pow(v1, 2) - Math.pow(v0, 2))/(2f*dacc));
			displacement = s ;
			return displacement;
		}
		
		/**
		 * Also true when both values are exactly zero.
		 */
		private boolean IsSameSign(float x,float y){
			return (x > 0f && y > 0f) || (x < 0f && y < 0f) || (x==0f && y == 0f);
		}
		
		/**
		 * An axis stops when the predicted velocity has crossed zero, and it does not move on that
		 * tick. Otherwise the prediction becomes the current velocity and the next step's distance
		 * is applied. Example: 19.7 px times 0.05 gives a 0.985 step.
		 */
		private boolean isDecelerationing(int dat,float time){
			boolean b = false;
			if(dat == 0){
				b = IsSameSign(MoveVtPt.x, MovePt.x);
				if(b){
					MovePt.x = MoveVtPt.x;
					float s = GetDisplacement(dat,time);
					s *= lgEyeDsSclec;
					lgEyeSetHVZ(EyeHandle, s, 0, 0);
				}
			}else{
				b = IsSameSign(MoveVtPt.y, MovePt.y);
				if(b){
					MovePt.y = MoveVtPt.y;
					float s = GetDisplacement(dat,time);
					s *= lgEyeDsSclec;
					lgEyeSetHVZ(EyeHandle, 0, s, 0);
				}
			}
			return b;
		}
	}
	
	/**
	 * In continuous mode frames arrive anyway, so a request is needed only in when-dirty mode.
	 */
	private void lgRequestRander(){
		if (getRenderMode() == RENDERMODE_WHEN_DIRTY)requestRender();
	}
	
	private void cancelTracker() {
		if ( this.mTracker !=null ){
			this.mTracker.recycle();
			this.mTracker = null;
		}
	}
	
	/**
	 * Always returns true, so the view consumes every touch, even when touches are disabled.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		if(!this.EnableTouches)return true;
		int pointerCount = event.getPointerCount();
		
		float x = event.getX();
		float y = event.getY();
		newPoint.set(x, y);
		mTracker.addMovement(event);
		
		switch (event.getAction()){
		case MotionEvent.ACTION_DOWN:
			// Any new touch stops a running fling or zoom animation and resets pinch state.
			mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NULL;
			oldPoint.set(x, y);
			isPointer = 0;
			OldpointerCount = 0;
			mMoveCount = 0;
			Date dt = new Date();
			Long dNewTimeMs = dt.getTime();

			// A down within 300 ms of the previous down keeps the tap count, so the next release
			// can complete a double tap.
			if ((dNewTimeMs - ClickOldTime) >= 300){
				mClickCount = 0;
			}
			
			ClickOldTime = dNewTimeMs;
			break;
		case MotionEvent.ACTION_MOVE:
			// Drags only when no pinch has happened since the last ACTION_DOWN.
			if(OldpointerCount == 0){
				mMoveCount++;
				// Scales the drag by 0.25, with y taken as old minus new so dragging up is
				// positive. Example: 40 px to the right gives H +10.
				dPoint.set(( newPoint.x - oldPoint.x)*0.25f,( oldPoint.y - newPoint.y)*0.25f);
				if((EnableGesture & LGEYE_ENGESTURE_H) !=LGEYE_ENGESTURE_H)dPoint.x = 0.0f;
				if((EnableGesture & LGEYE_ENGESTURE_V) !=LGEYE_ENGESTURE_V)dPoint.y = 0.0f;
				lgEyeSetHVZ(EyeHandle, dPoint.x, dPoint.y, 0f);
				oldPoint.set(x, y);
				lgRequestRander();
			}
			break;
		case MotionEvent.ACTION_UP:	
			if(OldpointerCount == 0){
				boolean bOnDoubleClick = false;
				if (mMoveCount <= 10)
				{
					mClickCount ++;
					if (mClickCount >= 2)
					{
						mClickCount = 0;
						bOnDoubleClick = true;
						lgOnDoubleClick();
					} 
				}
	
				if (!bOnDoubleClick)
				{
					// Velocity in px/s, capped at 8000. Y is negated to match the drag convention.
					mTracker.computeCurrentVelocity(1000, 8000.0f);
					float yVelocity = (float)mTracker.getYVelocity();
					float xVelocity = (float)mTracker.getXVelocity();
					MovePt.set(xVelocity, yVelocity*-1f);
					
					// A fling starts only if either axis is faster than 150 px/s.
					boolean c0 = MovePt.x>150?true:false;
					boolean c1 = MovePt.x<-150?true:false;
					boolean c2 = MovePt.y>150?true:false;
					boolean c3 = MovePt.y<-150?true:false;
	
					mTthread.lgEyeGesture = (c0 || c1 || c2 || c3) ? 
											  Decelerate.LGEYE_GESTURE_SLIDE : Decelerate.LGEYE_GESTURE_NULL;
					if(mTthread.lgEyeGesture == Decelerate.LGEYE_GESTURE_SLIDE){
						// The prediction is seeded equal to the velocity, so the first
						// isDecelerationing call passes the sign test.
						MoveVtPt.set(MovePt.x, MovePt.y);
					}
				}
			}
			break;	      
      // getAction() keeps the pointer-index bits, so these constants match a second finger going
      // down or up and the first finger going up.
      case MotionEvent.ACTION_POINTER_2_DOWN:
        	isPointer = 1;
          break;
      case MotionEvent.ACTION_POINTER_2_UP:
    	    isPointer = 0;
          break;
      case MotionEvent.ACTION_POINTER_1_UP:
          isPointer = 0;
          break;
		}
		
		// While exactly two fingers are down after a second-finger down, this marks a pinch,
		// cancels any animation and feeds the scale detector if zoom is enabled.
		if(isPointer == 1 && pointerCount == 2){
      OldpointerCount = 2;
			mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NULL;
			if((EnableGesture & LGEYE_ENGESTURE_Z) == LGEYE_ENGESTURE_Z)
				scaleGestureDetector.onTouchEvent(event);
		}
		
		return true;
	}
	
	/**
	 * Zooms in when depth is in the lower half of the range [min, max], and out otherwise.
	 * Example: min 1, max 3 and z 1.8 give |0.8| < 1, so it enlarges.
	 */
	private void lgOnDoubleClick()
	{
		boolean b = ((EnableGesture & LGEYE_ENGESTURE_Z) == LGEYE_ENGESTURE_Z);
		if(!b)return;

		StartHVAngle.set(lgEyeGetH(EyeHandle),lgEyeGetV(EyeHandle));
		StartZDepth = lgEyeGetZ(EyeHandle);
		b = Math.abs(lgEyeGetZ(EyeHandle)-lgEyeGetMinZ()) < ((lgEyeGetMaxZ()-lgEyeGetMinZ())/2.0f)?true:false;
		if(b){
			mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_ENLARGE;
			EndHVAngle.x = StartHVAngle.x-90;
			EndHVAngle.y = -57.5f;
		}else{
			mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NARROW;
			EndHVAngle.x = StartHVAngle.x+90;
			EndHVAngle.y = 0.0f;
		}
	}
	
	/**
	 * Calls finalize directly. A later call skips the native release because the handle was reset
	 * to zero.
	 */
	public void Free() {
		this.finalize();
	}
	
	protected void finalize() {
		try {
			if (EyeHandle!=0){
				mTthread.lgEyeGesture = Decelerate.LGEYE_GESTURE_NULL;
				mTthread.flag = false; // Android 不支持 Thread.stop()，让减速线程自己结束
				
				EnableTouches = false;
				bUpDataDraw = false;
				// With the dirty flag cleared and DrawType set to neither frame type, later frames
				// and FittingCircle do no work.
				DrawType = LGEYE_DRAW_ANGLE;
				
				lgEyeFree(EyeHandle);
				EyeHandle = 0;
			}
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fits a circle to the latest frame under the lock, then sets it on the renderer. If no frame
	 * is stored or fitting returns null, the circle is left unchanged.
	 */
	public void FittingCircle() {
		synchronized(this) {
			lgCylinder c = null;
			if (DrawType == LGEYE_DRAW_YUV && mYUVBuf!=null){
				// DrawYUV stores the caller's array without copying, so fitting runs on a clone
				// taken under the lock.
				byte[] B = mYUVBuf.clone();
				c = lgEyeFittingCircleYUV(EyeHandle, B, ImgSize.w, ImgSize.h, 0.047058824f);
			}else if  (DrawType == LGEYE_DRAW_BITMAP && mBGRABuf!=null){
				int[] B = mBGRABuf.clone();
				int colortype = 1;
				c = lgEyeFittingCircleRGB(EyeHandle, B, ImgSize.w, ImgSize.h, 0.19607843f, colortype);
			}
			if (c == null) return;
			lgEyeSetCircle(EyeHandle, c.x, c.y, c.r);
		}
		lgRequestRander();
	}

	/**
	 * Uses the caller's buffer and precision directly. The circle is not set and no frame is
	 * requested.
	 */
	public lgCylinder FittingCircleYUV(byte[] YUV,int w,int h,float precision) {
		return lgEyeFittingCircleYUV(EyeHandle, YUV, w, h, precision);
	}

	public lgCylinder FittingCircleRGB(int[] RGB,int w,int h,float precision,int bgra) {
		return lgEyeFittingCircleRGB(EyeHandle, RGB, w, h, precision,bgra);
	}

	public void setEyeCheck(float x,float y,float r){
		lgEyeSetCircle(EyeHandle, x, y, r);
		lgRequestRander();
		return;
	}
	
	/**
	 * Refreshes the cached flag from the native state.
	 */
	public boolean getEyeAspectFit(){
		DFAspectFit = lgEyeGetAspectFit(EyeHandle);
		return DFAspectFit;
	}
	
	public void setEyeAspectFit(boolean b) {
		lgEyeSetAspectFit(EyeHandle, b);
		// Cached so that onSurfaceCreated can reapply it to a newly created handle.
		DFAspectFit = b;
		lgRequestRander();
	}
	
	public void setEyeModelColor(float r,float g,float b,float a){
		lgEyeSetModelColor(EyeHandle, r, g, b, a);
		lgRequestRander();
	}
	
	public void setEyeBgColor(float r,float g,float b,float a){
		lgEyeSetBgColor(EyeHandle, r, g, b, a);
		lgRequestRander();
	}
	
	/**
	 * Refreshes the cached model, which onSurfaceCreated passes to lgEyeInit.
	 */
	public int getEyeModle(){
		EyeModle = lgEyeGetModle(EyeHandle);
		return EyeModle;
	}
	
	public lgVec3f getMoveAxes(){
		return lgEyeGetMoveAxes(EyeHandle);
	}
	
	public void setMoveAxes(float axesx,float axexsy,float axesz){
		lgEyeSetMoveAxes(EyeHandle,axesx ,axexsy ,axesz);
	}
	
	/**
	 * Runs under the lock, so a model change does not interleave with onDrawFrame. Returns the
	 * native status.
	 */
	public int setEyeModle(int modle) {
		int ret = 0;
		synchronized(this) {
			EyeModle = modle;
			ret = lgEyeSetModle(EyeHandle, modle);
		}
		lgRequestRander();
		return ret;
	}
	
	public void DrawBitmap(Bitmap imagepath) {
		if (imagepath == null) return;
		synchronized(this) {
			// Allocates a new buffer on each call and fills it with the bitmap's ARGB pixels.
			mBGRABuf = new int[imagepath.getWidth()*imagepath.getHeight()];
			imagepath.getPixels(mBGRABuf, 0, imagepath.getWidth(), 0, 0, imagepath.getWidth(), imagepath.getHeight()); 
			ImgSize.set(imagepath.getWidth(), imagepath.getHeight());		
			DrawType = LGEYE_DRAW_BITMAP;
			bUpDataDraw = true;
		}
		lgRequestRander();
	}

	public void DrawYUV(byte[] YUV,int w,int h,float roll) {
		if(YUV == null || (w<=0||h<=0) )return;
		synchronized(this) {
			mYUVBuf = YUV;	
			ImgSize.set(w, h);
			DrawType = LGEYE_DRAW_YUV;
			bUpDataDraw = true;
			// Applies the given roll as the H angle along with the frame.
			lgEyeSetH(EyeHandle, roll);
		}
		lgRequestRander();
	}
	
	public void DrawYUV(byte[] YUV,int w,int h) {
		if(YUV == null || (w<=0||h<=0) )return;
		synchronized(this) {
			mYUVBuf = YUV;	
			ImgSize.set(w, h);
			DrawType = LGEYE_DRAW_YUV;
			bUpDataDraw = true;
		}
		lgRequestRander();
	}
	
	public void DrawYUV(LogicWiFi.lgFrameInFo info,byte[] YUV) {
		if((info==null || (info!=null && (info.Width<=0||info.Height<=0))) || YUV==null)return;
		synchronized(this) {
			mYUVBuf = YUV;
			ImgSize.set(info.Width, info.Height);
			DrawType = LGEYE_DRAW_YUV;
			bUpDataDraw = true;
			// Roll is applied only when the frame reports gyro data, divided by 10. Example: Roll
			// 125 gives H 12.5.
			if(info.GyroAccAvl)lgEyeSetH(EyeHandle, (float)info.Roll/10f);
		}
		lgRequestRander();
	}
	/**
	 * Path read by the native snapshot callback. A second Snapshot before that callback replaces
	 * it.
	 */
	String SnapshotPath = null;
	public void Snapshot(String path) {
		SnapshotPath = path;
		lgEyeSnapshot(EyeHandle);
		lgRequestRander();
	}
	
	// Called from native code with the captured frame pixels.
	private void lgEyeCallbackSnapshot(int[] buf,int w,int h) {
		// Wraps the captured pixels in an ARGB_8888 bitmap and saves it to SnapshotPath.
		if(buf == null || (w<=0||h<=0) )return;
		Bitmap Snapshotbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);   
		Snapshotbmp.copyPixelsFromBuffer(IntBuffer.wrap(buf));   
		LogicWiFi.SaveBitmap(Snapshotbmp,SnapshotPath);
		return;
	}
	
	public float getRoll() {
		return lgEyeGetH(EyeHandle);
	}
	
	public float getZDepth(){
		return lgEyeGetZ(EyeHandle);
	}
	
	/**
	 * Its callbacks run on the GL thread.
	 */
	private class EyeSceneRenderer implements GLSurfaceView.Renderer {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {	
			if (EyeHandle != 0) lgEyeFree(EyeHandle); // 界面重建时释放旧的句柄
			// The new handle reuses the cached model and aspect-fit setting, so they survive
			// surface recreation.
			EyeHandle = lgEyeInit(EyeModle);
			lgEyeSetAspectFit(EyeHandle, DFAspectFit);
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {	
			// The viewport covers the whole surface.
			lgEyeChanged(EyeHandle, 0, 0, width, height); 
			lgRequestRander();
		}

		public void onDrawFrame(GL10 gl) {
			synchronized (lgEyeView.this) { // 与设置缓冲区的方法同一把锁
				if(bUpDataDraw) {
					bUpDataDraw = false;
		 			if(DrawType == LGEYE_DRAW_YUV) {
						lgEyeDrawYUV(EyeHandle, mYUVBuf, ImgSize.w, ImgSize.h);
		 			}else if(DrawType == LGEYE_DRAW_BITMAP) {
						lgEyeDrawBGRA(EyeHandle, mBGRABuf, ImgSize.w,ImgSize.h);
		 			}
				}
				// The texture is updated on every frame, even when no new buffer arrived.
				lgEyeUpTexture(EyeHandle);
			}
 		}
	}
	
	public lgEyeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
        final ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo =
        activityManager.getDeviceConfigurationInfo();
        if (configurationInfo.reqGlEsVersion >= 0x20000)
        {
        	setEGLContextClientVersion(2);
        	Log.w("lgEyeView",  " setEGLContextClientVersion(2)");
    		setRenderer(new EyeSceneRenderer());	
    		this.setRenderMode(RENDERMODE_WHEN_DIRTY);
    		scaleGestureDetector = new ScaleGestureDetector(context,new MyScaleGestureDetector());
    		mTthread = new Decelerate();	
    		mTthread.start();
        }
		
	}
	
	/**
	 * Model ids passed to lgEyeInit and lgEyeSetModle. LGEYE_MODLE_EYE also turns on angle
	 * interpolation during double-tap zoom.
	 */
	public static final int LGEYE_MODLE_NIL = -1;
	public static final int LGEYE_MODLE_RECT = 0x00;
	public static final int LGEYE_MODLE_EYE =  0x01;
	public static final int LGEYE_MODLE_WALL = 0x02;
	public static final int LGEYE_MODLE_CYLINDER = 0x03;
	public static final int LGEYE_MODLE_180S	= 0x04;
	public static final int LGEYE_MODLE_180D 	= 0x05;
	public static final int LGEYE_MODLE_360  	= 0x06;
	public static final int LGEYE_MODLE_WALLTILE 	= 0x07;
	public static final int LGEYE_MODLE_MAX 	= (LGEYE_MODLE_WALLTILE+1);
	
	/**
	 * Selects which stored buffer onDrawFrame uploads.
	 */
	private static final int LGEYE_DRAW_ANGLE = 0x00;
	private static final int LGEYE_DRAW_YUV = 0x01;
	private static final int LGEYE_DRAW_BITMAP = 0x02;
	
	/**
	 * Each native call takes the handle first, except the depth-limit getters.
	 */
	private native long lgEyeInit(int modle);
	private native void lgEyeFree(long handle);
	private native int lgEyeSetHVZ(long handle,float h,float v,float z);
	private native void lgEyeSetZ(long handle,float z);
	private native void lgEyeSetV(long handle,float v);
	private native void lgEyeSetH(long handle,float h);
	private native float lgEyeGetH(long handle);
	private native float lgEyeGetV(long handle);
	private native float lgEyeGetZ(long handle);
	private native float lgEyeGetMaxZ();
	private native float lgEyeGetMinZ();
	private native lgCylinder lgEyeFittingCircleYUV(long handle, byte[] RGBBuf,int width,int height,float precision);
	private native lgCylinder lgEyeFittingCircleRGB(long handle, int[] RGBBuf,int Width,int Height,float	precision,int BGRA);
	private native void lgEyeSetCircle(long handle, float x,float y,float r);
	private native void lgEyeUpTexture(long handle);
	private native void lgEyeSetAspectFit(long handle, boolean b);
	private native boolean lgEyeGetAspectFit(long handle);
	private native int lgEyeSetModle(long handle, int modle);
	private native int lgEyeGetModle(long handle);
	private native void lgEyeSetModelColor(long handle,float r,float g,float b,float a);
	private native void lgEyeSnapshot(long handle);
	private native void lgEyeSetBgColor(long handle,float r,float g,float b,float a);
	private native lgVec3f lgEyeGetMoveAxes(long handle);
	private native void lgEyeSetMoveAxes(long handle,float x,float y,float z);
	private native int lgEyeChanged(long handle,int x,int y,int width,int height);
	private native int lgEyeDrawYUV(long handle, byte[] gmImg,int width,int height); 
	private native int lgEyeDrawBGRA(long handle, int[] gmImg,int width,int height);  
    static {
    	// Loaded when the class initializes, before any native call.
    	System.loadLibrary("lgEye");
    }
    
	/**
	 * Turns a pinch into depth steps: each step is this event's factor minus the previous one,
	 * quadrupled when shrinking. Example: 0.9 after 1.0 gives −0.4.
	 */
	class MyScaleGestureDetector implements ScaleGestureDetector.OnScaleGestureListener {
		float OldScale = 1.0f;
		float NewScale = 1.0f;
		public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector){
			OldScale = 1.0f;
			return true;
		}
		public boolean onScale(ScaleGestureDetector scaleGestureDetector){
			NewScale = scaleGestureDetector.getScaleFactor();
			float s = NewScale - OldScale; 
			if(NewScale < 1.0f)s *= 4f;
			OldScale = NewScale;
	        lgEyeSetHVZ(EyeHandle,0f, 0f, s);
	        lgRequestRander();
			// Returning false keeps the detector accumulating, so getScaleFactor is the total
			// factor since the gesture began.
			return false;
		}
		public void onScaleEnd(ScaleGestureDetector scaleGestureDetector){
		}
	}
	
	
	/**
	 * Circle from fitting: centre x, y and radius r. The radius defaults to 1.
	 */
	public class lgCylinder{
		public float x ;
		public float y ;
		public float r ;
		public lgCylinder(){
			x = 0;
			y = 0;
			r = 1;
		}
	}
	
	/**
	 * Frame width and height in pixels.
	 */
	public class lgSize{
		public int w ;
		public int h ;
		public lgSize(){
			w = 0;
			h = 0;
		}

		public lgSize(int width,int height){
			w = width;
			h = height;
		}
		public void set(int width,int height) {
			w = width;
			h = height;
		}
	}
	
	/**
	 * Float pair used for touch positions, velocities and angles.
	 */
	public class lgPoint{
		public float x ;
		public float y ;
		public lgPoint(){
			x = 0;
			y = 0;
		}

		public lgPoint(float width,float height){
			x = width;
			y = height;
		}
		
		public void set(float width,float height) {
			x = width;
			y = height;
		}
	}
	
	/**
	 * Three floats returned by the native move-axes query.
	 */
	public class lgVec3f{
		public float x ;
		public float y ;
		public float z ;
		public lgVec3f(){
			x = 0;
			y = 0;
			z = 0;
		}
	}
}
