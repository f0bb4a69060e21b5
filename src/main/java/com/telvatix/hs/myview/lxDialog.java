/*
 * A single shared instance shows at most one modal prompt at a time, built from the
 * lx_dialog_prompt layout, and reports button presses to a Callback tagged with an integer "what".
 * The showPrompt variants inflate and style the layout, then pass it to show(). show() closes any
 * current prompt, creates a non-cancelable MyDialog, stores the callback and what, sets the
 * window's width, gravity and animation, and shows it. The commit and cancel buttons notify the
 * callback and then call close(). close() dismisses the dialog, fires onlxDialogDismiss once,
 * drops the callback and removes handler messages queued under that what. Timeout messages from
 * the handler go to whichever callback is current.
 */
package com.telvatix.hs.myview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatix.hs.R;
import com.telvatix.hs.utils.SPUtils;
import com.telvatix.hs.utils.lgUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class lxDialog implements DialogInterface.OnDismissListener {
	private static final String TAG = "lxDialog";

	public interface Callback { // 回调函数
		void    onlxDialotChose    (int what,Map.Entry<String, Integer> thiz); // 回调函数定义
		void    onlxDialogCommit   (int what);
		void    onlxDialogDismiss  (int what);
		void    onlxDialogCancel   (int what);
		void    onlxDialogTimeOut  (int what);
	}

	// 单例
	private static final lxDialog SingleClass = new lxDialog();
	/**
	 * Every caller shares this instance, so the callback, dialog and what belong to the most
	 * recent show; a new prompt replaces the previous one.
	 */
	public static lxDialog getInstance() {return SingleClass;}
	/**
	 * Callback of the prompt now shown; show() sets it and close() clears it, so dismiss is
	 * reported at most once per prompt.
	 */
	private Callback           Interface = null         ;  // 客户端接口
	private MyDialog mDialog = null;
	/**
	 * Tag handed back to every callback; -1 when no prompt is open.
	 */
	public  int      mWhat   = -1  ;

	public boolean isShowing() {return mDialog != null && mDialog.isShowing();} // 是否打开


	/**
	 * Centered prompt whose card is 30% of the screen in each direction. For example, a 1920x1080
	 * screen gives 1080*0.3=324 px high and 1920*0.3=576 px wide. The buttons keep the visibility
	 * and text set in the layout.
	 */
	public void showPrompt(Context mContext, Callback i_arg, int i_what, String message){
		if (mContext == null) return;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View promptView = inflater.inflate(R.layout.lx_dialog_prompt, null);
		TextView                 cancelBtn    = null;
		TextView                 commitBtn    = null;
		TextView                 promptTitle  = null;
		TextView                 promptTip    = null;
		LinearLayout             LxDialogPromptView = null;
		LxDialogPromptView = promptView.findViewById(R.id.lxDialogPromptView);
		promptTitle        = promptView.findViewById(R.id.lxDialogPromptTitle);
		promptTip          = promptView.findViewById(R.id.lxDialogPromptTip);
		cancelBtn          = promptView.findViewById(R.id.lxDialogPromptCancelBtn);
		commitBtn          = promptView.findViewById(R.id.lxDialogPromptCommitBtn);
		cancelBtn.setOnClickListener(this.onCancelBtn);
		commitBtn.setOnClickListener(this.onCommitBtn);
		promptTip.setMovementMethod(ScrollingMovementMethod.getInstance());
		promptTip.setText(message);

		lgUtil.setRadius(Color.WHITE,0,0,20f,LxDialogPromptView);
		// The layout params are changed before the view is attached, so the new size takes effect
		// when the dialog first lays it out.
		LxDialogPromptView.getLayoutParams().height = (int)(dm.heightPixels * 0.3f);
		LxDialogPromptView.getLayoutParams().width  = (int)(dm.widthPixels * 0.3f);
		show(mContext,i_arg,i_what,promptView);

	}

	/**
	 * Prompt anchored to the bottom edge (show1 uses Gravity.BOTTOM). The commit button and middle
	 * divider are forced visible and the message is centered. The card keeps its layout-defined
	 * size, and cancel keeps its layout visibility.
	 */
	public void showPrompt1(Context mContext, Callback i_arg, int i_what, String message){
		if (mContext == null) return;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View promptView = inflater.inflate(R.layout.lx_dialog_prompt, null);
		TextView                 cancelBtn    = null;
		TextView                 commitBtn    = null;
		TextView                 promptTitle  = null;
		TextView                 promptTip    = null;
		View                     promptMidLine= null;
		LinearLayout             LxDialogPromptView = null;

		LxDialogPromptView = promptView.findViewById(R.id.lxDialogPromptView);
		promptTitle        = promptView.findViewById(R.id.lxDialogPromptTitle);
		promptTip          = promptView.findViewById(R.id.lxDialogPromptTip);
		cancelBtn          = promptView.findViewById(R.id.lxDialogPromptCancelBtn);
		commitBtn          = promptView.findViewById(R.id.lxDialogPromptCommitBtn);
		promptMidLine      = promptView.findViewById(R.id.lxDialogPromptMidLine);
		cancelBtn.setOnClickListener(this.onCancelBtn);
		commitBtn.setOnClickListener(this.onCommitBtn);

		commitBtn.setVisibility(View.VISIBLE);
		promptMidLine.setVisibility(View.VISIBLE);
		promptTip.setGravity(Gravity.CENTER);
		promptTip.setMovementMethod(ScrollingMovementMethod.getInstance());
		promptTip.setText(message);

		lgUtil.setRadius(Color.WHITE,0,0,20f,LxDialogPromptView);
		show1(mContext,i_arg,i_what,promptView);

	}

	/**
	 * Centered yes/no prompt in which both buttons and the divider are forced visible. Text is
	 * sized from screen height, and the button labels follow the stored language preference.
	 */
	public void showPrompt2(Context mContext, Callback i_arg, int i_what, String message){
		if (mContext == null) return;
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View promptView = inflater.inflate(R.layout.lx_dialog_prompt, null);
		TextView                 cancelBtn    = null;
		TextView                 commitBtn    = null;
		TextView                 promptTitle  = null;
		TextView                 promptTip    = null;
		View                     promptMidLine= null;
		LinearLayout             LxDialogPromptView = null;
		LxDialogPromptView = promptView.findViewById(R.id.lxDialogPromptView);
		promptTitle        = promptView.findViewById(R.id.lxDialogPromptTitle);
		promptTip          = promptView.findViewById(R.id.lxDialogPromptTip);
		cancelBtn          = promptView.findViewById(R.id.lxDialogPromptCancelBtn);
		commitBtn          = promptView.findViewById(R.id.lxDialogPromptCommitBtn);
		promptMidLine      = promptView.findViewById(R.id.lxDialogPromptMidLine);
		cancelBtn.setOnClickListener(this.onCancelBtn);
		commitBtn.setOnClickListener(this.onCommitBtn);
		cancelBtn.setVisibility(View.VISIBLE);
		commitBtn.setVisibility(View.VISIBLE);
		promptMidLine.setVisibility(View.VISIBLE);
		// The text size is 4.5% of the screen height in pixels; for example, 1080 px high gives
		// 48.6 px. It is applied as COMPLEX_UNIT_PX, so it is not scaled again by density.
		float  textSize=dm.heightPixels*0.045f;
		promptTip.setMovementMethod(ScrollingMovementMethod.getInstance());
		promptTip.setText(message);
		promptTip.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		cancelBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		commitBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textSize);
		String yest,not;
		// Only 1 selects the English labels; any other value, including the default 0, gives the
		// Japanese ones.
		int languageSelect=(int)SPUtils.get(mContext, "languageSelect", 0);
		if (languageSelect==1){
			yest="YES";not="NO";
		}else {
			yest="はい";not="いいえ";
		}
		cancelBtn.setText(not);
		commitBtn.setText(yest);
		lgUtil.setRadius(Color.WHITE,0,0,20f,LxDialogPromptView);
		LxDialogPromptView.getLayoutParams().height = (int)(dm.heightPixels * 0.3f);
        LxDialogPromptView.getLayoutParams().width  = (int)(dm.widthPixels * 0.3f);
		show(mContext,i_arg,i_what,promptView);

	}
	/**
	 * Commit is reported with the current mWhat before close() resets it to -1. If the callback
	 * opened another prompt, mDialog no longer equals the saved one, so close() is skipped and the
	 * new prompt stays open.
	 */
	private final OnClickListener onCommitBtn = new OnClickListener() { // 确认按钮被点击
		@Override
		public void onClick(View v) {
			Log.e("点击了确定", "点击了确定 " + (Interface != null) + " mWhat " + mWhat);
			MyDialog shown = mDialog; // 回调里可能已打开新的提示框，那个不能关
			if (Interface != null) {Interface.onlxDialogCommit(mWhat);}
			if (mDialog == shown) close();
		}
	};
	/**
	 * Same order as commit: the callback sees mWhat first, and close() runs only if the callback
	 * did not replace the dialog.
	 */
	private final OnClickListener onCancelBtn = new OnClickListener() { // 取消按钮被点击
		@Override
		public void onClick(View v) {
			MyDialog shown = mDialog;
			if (Interface != null) {Interface.onlxDialogCancel(mWhat);}
			if (mDialog == shown) close();
		}
	};

	/**
	 * The order matters: onlxDialogDismiss must see the current mWhat, pending messages for that
	 * what are removed, and only then is mWhat reset. With nothing shown, it only removes messages
	 * with what -1 and leaves mWhat at -1.
	 */
	public void close() {
		if (mDialog  != null && mDialog.isShowing()) {mDialog.dismiss();}
		mDialog = null;
		if (Interface != null) {Interface.onlxDialogDismiss(mWhat); Interface = null;}
		mHandler.delMsg(mWhat);
		mWhat = -1;
	}
	/**
	 * Same as close(), but onlxDialogDismiss fires only when call is true; the callback is cleared
	 * either way.
	 */
	public void close(boolean call) {
		if (mDialog  != null && mDialog.isShowing()) {mDialog.dismiss();}
		mDialog = null;
		if (Interface != null) {
			if (call) {
				Interface.onlxDialogDismiss(mWhat);
			}
			Interface = null;
		}
		mHandler.delMsg(mWhat);
		mWhat = -1;
	}
	private int show(Context mContext, Callback i_arg, int i_what, View dialog) {
		return show(mContext,i_arg,i_what,Gravity.CENTER,dialog);
	}
	private int show1(Context mContext, Callback i_arg, int i_what, View dialog) {
		return show(mContext,i_arg,i_what,Gravity.BOTTOM,dialog);
	}

	/**
	 * Returns -1 for a null context or view and 0 after setup. It returns -2 if the dialog has no
	 * window, and by then the callback and what are already stored. A finishing Activity also
	 * returns 0 without showing anything.
	 */
	private int show(Context mContext, Callback i_arg, int i_what,final int i_gravity, View dialog) {
		if (mContext == null) {
			return -1;
		}
		if (dialog == null){
			return -1;
		}
		// The previous prompt's callback gets its onlxDialogDismiss, and its queued messages are
		// removed, before the new callback and what overwrite them.
		if (mDialog  != null) {close();}
		mDialog = new MyDialog(mContext, R.style.MyDialogStyle);
		// With both flags false, the back key and outside touches do nothing, so the prompt ends
		// only through its buttons or close().
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setContentView(dialog,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		mDialog.setOnDismissListener(this);
		Interface = i_arg;
		mWhat     = i_what;
		final Window window = mDialog.getWindow();
		if (window == null) {return -2;}
		final WindowManager.LayoutParams wlp = window.getAttributes();
		// Full width, with height wrapping the content.
		wlp.width  = ViewGroup.LayoutParams.MATCH_PARENT;
		wlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		window.setGravity(i_gravity);
		window.setAttributes(wlp);
		window.setWindowAnimations(R.style.PopWindowAnimStyle);
		// The context must be an Activity, or the cast throws ClassCastException. Showing is
		// skipped while the Activity is finishing.
		if (!((Activity)mContext).isFinishing()) {mDialog.show();}
		return 0;
	}

	/**
	 * Built during construction of the singleton, so the no-argument Handler binds to the Looper
	 * of the thread that first initialises lxDialog.
	 */
	private final MyHandler mHandler  = new MyHandler(this);
	/**
	 * Holds lxDialog only through a WeakReference and ignores messages once it has been collected.
	 */
	private static class MyHandler extends Handler {
        private WeakReference<lxDialog> mWeakActivity = null;
        private MyHandler(lxDialog i_thiz){mWeakActivity = new WeakReference<>(i_thiz);}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            lxDialog  That = mWeakActivity.get();
            if (That == null) {return;}
            // Any delivered message is reported as a timeout with its own what, whether or not it
            // matches mWhat; the dialog is not closed here.
            if (That.Interface != null) {That.Interface.onlxDialogTimeOut(msg.what);}
		}
        /**
         * Messages are keyed only by what. sendDelayMsg queues a timeout after delayMillis, and
         * delMsg removes every pending message with that what.
         */
        public void sendMsg      (int i_what) {Message msg = new Message(); msg.what = i_what;  sendMessage(msg); }
        public void delMsg       (int i_what) {removeMessages(i_what);                                              }
        public void sendDelayMsg (int i_what, long delayMillis) {sendEmptyMessageDelayed(i_what, delayMillis);      }
	}

	/**
	 * Left empty, so a dismissal not started by close() leaves the callback, what and queued
	 * messages in place.
	 */
	@Override public void onDismiss(DialogInterface dialogInterface) {}

	/**
	 * A plain Dialog subclass; show() uses the themed constructor with MyDialogStyle.
	 */
	private class MyDialog extends Dialog{


		public MyDialog(Context context) {
			super(context);
		}

		public MyDialog(Context context, int themeResId) {
			super(context, themeResId);
		}

		protected MyDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
		}
	}

}
