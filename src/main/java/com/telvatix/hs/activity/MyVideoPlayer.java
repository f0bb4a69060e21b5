/*
 * Full-screen video player that plays the path passed in the VIDEO_URL extra and can share that
 * file. onCreate binds views, sizes the back and share buttons and starts playVideo, whose
 * prepared callback starts playback and a 100 ms Timer. The Timer thread only posts message 1, and
 * mHandler updates the time text and seek bar on the main thread. Taps and hideRunnable both go
 * through showOrHide, which animates the bottom panel in or out. Sharing resolves the path to a
 * content URI through MediaStore, or through FileProvider on Android Q and later.
 */
package com.telvatix.hs.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telvatix.hs.R;
import com.telvatix.hs.utils.ScreenDesUtil;

import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 视频播放界面
 */
public class MyVideoPlayer extends Activity implements  View.OnClickListener {

    /**
     * Milliseconds the bottom panel stays visible before hideRunnable toggles it away.
     */
    private static final int HIDE_TIME = 3000;
    public static String VIDEO_URL="VIDEO_URL";
    private ImageView mPlay,backPre,share;
    private SeekBar mSeekBar;
    private TextView mPlayTime, mDurationTime;
    private VideoView mVideoView;
    private FrameLayout videolayout;
    private Timer timer;
    private View mBottomView;
    private String path=null;
    /**
     * Static so the static getVideoContentUri can reach it; onDestroy sets it back to null.
     */
    private static Context context;
    private int width,height;

    /**
     * Fires HIDE_TIME after the panel is shown; showOrHide cancels it whenever the panel is hidden
     * by hand.
     */
    private Runnable hideRunnable = new Runnable() {
        public void run() {
            showOrHide();
        }
    };
    /**
     * 1: 刷新播放时间和进度条; 2: 切换控制面板
     */
    private Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    Log.e("mSeekBarChangeListener", "mVideoView.getCurrentPosition() "+mVideoView.getCurrentPosition());
                    // A position of 0 or less shows 00:00 and an empty bar. Progress is a
                    // percentage: 30000 ms played of 120000 ms gives 30000*100/120000 = 25.
                    if (mVideoView.getCurrentPosition()>0){
                        mPlayTime.setText(formatTime(mVideoView.getCurrentPosition()));
                        int progress= mVideoView.getDuration()>0 ? (int) (mVideoView.getCurrentPosition()*100/mVideoView.getDuration()) : 0;
                        Log.e("mSeekBarChangeListener", "progress "+progress+" current "+mVideoView.getCurrentPosition());
                        mSeekBar.setProgress(progress);
                        // A position past the duration resets the display to the start.
                        if (mVideoView.getCurrentPosition()>mVideoView.getDuration()){
                            mPlayTime.setText("00:00");
                            mSeekBar.setProgress(0);
                        }

                    }else {
                        mPlayTime.setText("00:00");
                        mSeekBar.setProgress(0);
                    }

                    break;
                case 2:
                    showOrHide();
                    break;
            }
        }
    };

    public  void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vitamio_videoview);
        // Keeps the screen from dimming while the video plays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mPlayTime = findViewById(R.id.reviewplay_time);
        mDurationTime = findViewById(R.id.reviewtotal_time);
        mPlay = findViewById(R.id.reviewplay_btn);
        mSeekBar = findViewById(R.id.reviewseekbar);
        mBottomView = findViewById(R.id.reviewvideo_bottom_layout);
        videolayout= findViewById(R.id.reviewvideolayout);
        mVideoView = findViewById(R.id.surface_view);
        share=findViewById(R.id.videoShare);
        backPre=findViewById(R.id.backPre);

        width = ScreenDesUtil.getW(this);
        height = ScreenDesUtil.getH(this);

        path=getIntent().getStringExtra(VIDEO_URL);
        context =this;

        // The bar is only a progress display and cannot be dragged.
        mSeekBar.setEnabled(false);



        // Back button sits 2% of the width and 1% of the height in from the corner, as a square
        // 12% of the screen height.
        ScreenDesUtil.setFLayout(width*0.02,height*0.01,height*0.12,height*0.12,backPre);
        // Share button sits near the right edge, with its size derived from the same 12%-of-height
        // base.
        ScreenDesUtil.setFLayout(width*0.9,height*0.05,height*0.12*0.5945945945945946*1.5,height*0.12*0.5945945945945946*1.5*0.6040268456375839,share);

        backPre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        share.setOnClickListener(new ShareClick());
        mPlay.setOnClickListener(this);
        // Must exist before playVideo, because the prepared callback schedules its tick task on
        // this timer.
        timer=new Timer();

        // With no path nothing plays and the touch listener is never attached.
        if(path!=null){
            playVideo(path);
        }
    }

   /**
    * Does nothing when context or path is null or no content URI can be found; fileName becomes
    * the chooser title.
    */
   public static void ShareVideos(Context context, String path, String fileName) {
        if(context==null || path==null){
            return;
        }

        // Looks the file up in the external collection first and in the internal one only when
        // that gives null.
        Uri MediaUri = getVideoContentUri(context, path, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        if(MediaUri==null){
            MediaUri = getVideoContentUri(context, path, MediaStore.Video.Media.INTERNAL_CONTENT_URI);
        }

        if(MediaUri == null){
            return;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Lets the receiving app open the content URI without holding storage permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shareIntent.setType("video/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, MediaUri);
        context.startActivity(Intent.createChooser(shareIntent, fileName));

    }

    /**
     * Returns null for a null or empty path, a null collection or a file that does not exist.
     */
    private static Uri getVideoContentUri(Context context, String path, Uri MediaUri) {
        if(context==null || path==null || path.equals("") || MediaUri==null) return null;

        File video = new File(path);
        if(!video.exists()){
            return null;
        }

        String filePath = video.getAbsolutePath();

        // Matches the row whose DATA column equals the absolute path, reading only its _ID.
        Cursor cursor = context.getContentResolver().query(
                MediaUri,
                new String[] { MediaStore.Video.Media._ID },
                MediaStore.Video.Media.DATA + "=?",
                new String[] { filePath }, null);
        Log.e("cursor" , "cursor " +(cursor==null)+"   cursor.moveToFirst()  "+(cursor!=null && cursor.moveToFirst())+"  filePath  "+filePath);
        if (cursor != null && cursor.moveToFirst()) {
            int id = cursor.getInt(cursor
                    .getColumnIndex(MediaStore.MediaColumns._ID));
            cursor.close();
            Log.e("cursor***", "id " +id+"  MediaUri  "+MediaUri);
            // Builds the item URI by appending the id, so id 42 gives the collection URI followed
            // by /42.
            return Uri.withAppendedPath(MediaUri, "" + id);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // MediaStore no longer takes a file path: the app's own provider
            if (cursor != null) cursor.close();
            // The authority is the package name plus ".fileprovider".
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", video);
        } else {
            if (cursor != null) cursor.close();
            // Registers the file as a new video row and returns that row's URI. It always inserts
            // into the external collection, whatever MediaUri was passed.
            if (new File(path).exists()) {
                // 媒体库中没有该视频时插入一条记录
                ContentValues values = new ContentValues();
                values.put(MediaStore.Video.Media.DATA, path);
                return MyVideoPlayer.context.getContentResolver().insert(
                        MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private class ShareClick implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            // Uses the text after the last '/' as the name, so "/sdcard/v/clip.mp4" gives
            // "clip.mp4"; a path without '/' is used whole.
            String name=path.substring(path.lastIndexOf("/")+1);
            MyVideoPlayer.ShareVideos(MyVideoPlayer.this,path,name);
        }

    }

    /**
     * 交给vitamio播放指定路径的视频
     */
    private void playVideo(String url) {
        System.out.println("url = " + url);
        mVideoView.setVideoPath(url);
        // Sets the display mode through Vitamio's setVideoLayout.
        mVideoView.setVideoLayout(2, 0);
        mVideoView.requestFocus();
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Playback starts only once Vitamio reports the stream prepared, so duration is
                // known here.
                mVideoView.start();
                //隐藏控制面板
                mHandler.removeCallbacks(hideRunnable);
                mHandler.postDelayed(hideRunnable, HIDE_TIME);
                mDurationTime.setText(formatTime(mVideoView.getDuration()));
                // Ticks every 100 ms with no initial delay. The task only posts message 1, because
                // views may be touched only on the main thread.
                timer.schedule(new TimerTask(){

                    @Override
                    public void run() {
                        mHandler.sendEmptyMessage(1);
                    }

                }, 0, 100);
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                // The player closes itself when the video ends.
                finish();
            }
        });

        videolayout.setOnTouchListener(mTouchListener);
    }

    /**
     *  格式化时间
     */
    private String formatTime(long milliseconds) {
        // Formatting is delegated to ControlActivity.
        return ControlActivity.lgformatTime(milliseconds);
    }


    /**
     * 触摸事件
     */
    private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Toggles only on finger lift, so a single tap toggles the panel once.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                showOrHide();
            }
            // Consuming every event, including ACTION_DOWN, is what makes the view receive the
            // later ACTION_UP.
            return true;
        }
    };

    // 根据状态显示和隐藏
    private void showOrHide() {
        // When visible, the panel plays the leave animation and is set to GONE only when that
        // animation ends, so it stays on screen while it animates.
        if (mBottomView.getVisibility() == View.VISIBLE) {
            mBottomView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.option_leave_from_bottom);
            anim.setAnimationListener(new AnimationImp() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    mBottomView.setVisibility(View.GONE);
                }
            });
            mBottomView.startAnimation(anim);
            mHandler.removeCallbacks(hideRunnable);
        } else {
            // Made visible before the entry animation starts so the animation can be seen, then
            // the auto-hide timer is restarted.
            mBottomView.setVisibility(View.VISIBLE);
            mBottomView.clearAnimation();
            Animation anim = AnimationUtils.loadAnimation(this,
                    R.anim.option_entry_from_bottom);
            mBottomView.startAnimation(anim);
            mHandler.removeCallbacks(hideRunnable);
            mHandler.postDelayed(hideRunnable, HIDE_TIME);
        }

    }

    /**
     * Empty listener so callers override only the callback they need.
     */
    private class AnimationImp implements Animation.AnimationListener{

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

    }
    /**
     * 暂停或者播放按钮相应操作
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reviewplay_btn:
                // Toggles playback and swaps the button icon to match the new state.
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPlay.setImageResource(R.mipmap.video_btn_down);
                } else {
                    mVideoView.start();
                    mPlay.setImageResource(R.mipmap.video_btn_on);
                }
                break;
            case R.id.reviewseekbar:
                break;
            default:
                break;
        }
    }

    private SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        public void onStopTrackingTouch(SeekBar seekBar) {
            mHandler.postDelayed(hideRunnable, HIDE_TIME);
            Log.e("mSeekBarChangeListener", "onStopTrackingTouch  seekBar "+seekBar.getProgress()+"  time ");
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            mHandler.removeCallbacks(hideRunnable);
            Log.e("mSeekBarChangeListener", "onStartTrackingTouch ");
        }

        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                long time = mVideoView.getDuration()
                        * progress / 100;
                Log.e("mSeekBarChangeListener", "onProgressChanged "+time);
                mVideoView.seekTo(time);
            }
        }
    };

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // removeCallbacksAndMessages(null) clears any pending hideRunnable and tick messages, and
        // the timer is cancelled so no new ticks are posted after destruction.
        mHandler.removeMessages(0);
        mHandler.removeCallbacksAndMessages(null);
        if (timer!=null){
            timer.cancel();
        }
        context = null;

    }

}
