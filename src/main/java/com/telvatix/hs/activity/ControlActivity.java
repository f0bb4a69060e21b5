/*
 * Runs a live-view screen for a Wi-Fi camera stream. An IjkVideoView plays the stream, and its
 * frame listener hands each decoded frame to the UI handler, which hides the player and draws the
 * frame in the lgXxhView. Photos are taken through the player's takePicture. Recording through
 * record() starts the lgXxhView hardware encoder, whose SPS/PPS and H.264 callbacks pass data to
 * the LogicWiFi singleton's StartAppRecord, RecSpsPps and RecH26 calls. onCreate wires views,
 * player listeners and LogicWiFi; onResume starts playback after a delay; onStop releases the
 * player; onDestroy ends any recording and detaches from LogicWiFi. Timer threads and player
 * callbacks reach the UI only through Handler posts and messages.
 */
package com.telvatix.hs.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvatix.hs.R;
import com.telvatix.hs.utils.FileManageSys;
import com.telvatix.hs.utils.MediaScannerNotifier;
import com.telvatix.hs.utils.ScreenDesUtil;
import com.zenvevan.lgSurfaceView.lgHwEncoder;
import com.zenvevan.lgSurfaceView.lgXxhView;
import com.zenvevan.lgwifilib.LogicWiFi;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.widget.IjkMpOptions;
import tv.danmaku.ijk.media.widget.IjkVideoView;

public class ControlActivity extends AppCompatActivity implements View.OnClickListener,
                                                                    LogicWiFi.LogicWiFiInterface,
                                                                    lgHwEncoder.lgHwEncoderInterface{

    /**
     * Used in three places: the delay before playback starts in onResume, the gap between teardown
     * and restart in stopAndRestartPlayback, and LogicWiFi's ConnetTimeOut.
     */
    private static final int RECONNECT_INTERVAL = 500;
    private static final int VIDEO_VIEW_ASPECT  = 1;
    private static final int VIDEO_VIEW_RENDER  = 2;
    /**
     * Message codes for UI_Handler's what field; they share one switch, so each must stay
     * distinct.
     */
    private static final int FRAMECALLBACK = 1;
    private static final int TIME_UPDATE = 2;
    private static final int PHOTOSUCCSS = 3;
    private static final int VIDEOSUCCSS = 4;
    private ImageView home,takephoto,record,file,rev,screen;
    private LinearLayout topLayout;
    private TextView record_time;
    /**
     * Set true by mRecordVideoListener when the player reports that recording started; onPause and
     * recordVideo read it to decide whether to stop recording.
     */
    private boolean recording=false;
    /**
     * Both directories are created in onResume if they do not exist yet.
     */
    private String videopath= FileManageSys.get_record_path(),photopath= FileManageSys.get_snapshot_path();

    private IjkVideoView mVideoView;
    private lgXxhView video_view;
    private String mVideoPath="rtsp://192.168.199.1:6060/logic_34";

    private int screenW,screenH;
    /**
     * Stored by takePhoto so mTookPictureListener can tell a user photo (toast shown) from the
     * still taken when recording starts (no toast).
     */
    private boolean isPhoto=false;
    /**
     * The single shared LogicWiFi instance; initLogicLib registers this activity as its Interface,
     * and onDestroy releases it.
     */
    private LogicWiFi mLogicWiFi=LogicWiFi.getInstance();

    /**
     * Once the player is prepared, playback switches on frame output, which is what makes
     * mReceivedFrameListener start receiving frames.
     */
    private IjkVideoView.IVideoView.OnPreparedListener mPlayerPreparedListener=new IjkVideoView.IVideoView.OnPreparedListener() {
        @Override
        public void onPrepared(IjkVideoView mp) {
            onStartPlayback();
        }
    };

    /**
     * Any player error tears playback down and restarts it. Returning true marks the error as
     * handled by this listener.
     */
    private IjkVideoView.IVideoView.OnErrorListener mPlayerErrorListener=new IjkVideoView.IVideoView.OnErrorListener() {
        @Override
        public boolean onError(IjkVideoView mp, int what, int extra) {
            stopAndRestartPlayback();
            return true;
        }
    };

    private IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener mReceivedRtcpSrDataListener = new IjkVideoView.IVideoView.OnReceivedRtcpSrDataListener() {
        public void onReceivedRtcpSrData(IjkVideoView mp, byte[] rtcpData) {

        }
    };

    private IjkVideoView.IVideoView.OnReceivedDataListener mReceivedDataListener = new IjkVideoView.IVideoView.OnReceivedDataListener() {
        public void onReceivedData(IjkVideoView mp, byte[] data) {
            String _receivedData = new String(data, Charset.forName("utf-8"));
            if (!_receivedData.equals("TAKE PHOTO")) {
                _receivedData.equals("RECORD VIDEO");
            }
        }
    };

    /**
     * resultCode 1 is treated as success. The file is registered with the media scanner as
     * photopath + photoFileName + ".jpg". The toast text is chosen by system language code, with
     * English as the fallback for any other code. The toast appears only when isPhoto is true, so
     * the still taken by record() stays silent.
     */
    private IjkVideoView.IVideoView.OnTookPictureListener mTookPictureListener = new IjkVideoView.IVideoView.OnTookPictureListener() {
        public void onTookPicture(IjkVideoView mp, int resultCode, String path) {
            String takepho="";
            if (resultCode == 1){
                if (photoFileName!=null){
                    new MediaScannerNotifier(ControlActivity.this,photopath+photoFileName+".jpg");
                }
                takepho="";
                String language = ScreenDesUtil.getSystemLanguage(ControlActivity.this);
                if(language.equals("zh")){
                    takepho=getString(R.string.takephotoChinese);
                }else if(language.equals("ja")){
                    takepho=getString(R.string.takephotoJapanese);
                }else if(language.equals("fr")){
                    takepho=getString(R.string.takephotoFrenchLan);
                }else if(language.equals("de")){
                    takepho=getString(R.string.takephotoGerman);
                }else if(language.equals("it")){
                    takepho=getString(R.string.takephotoItalian);
                }else if(language.equals("nl")){
                    takepho="Maak foto's";
                }else if(language.equals("pl")){
                    takepho=getString(R.string.takephotoPolski);
                }else if(language.equals("es")){
                    takepho=getString(R.string.takephotoSpanish);
                }else if(language.equals("pt")){
                    takepho=getString(R.string.takephotoPortuguese);
                }else{
                    takepho=getString(R.string.takephotoEnglish);
                }
                if (isPhoto){
                    Toast.makeText(ControlActivity.this, takepho, Toast.LENGTH_SHORT).show();
                }
            }
    }};
    private IjkVideoView.IVideoView.OnRecordVideoListener mRecordVideoListener = new IjkVideoView.IVideoView.OnRecordVideoListener() {
        // The callback is not assumed to arrive on the UI thread, so the view and timer changes
        // are posted to the main looper. resultCode 0 means recording started, any positive value
        // means it finished, and negative codes change nothing.
        public void onRecordVideo(final IjkVideoView mp, final int resultCode, String path) {
            Handler handler=new Handler(getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Log.e("resultCode","resultCode "+resultCode);
                    if(resultCode >= 0) {
                        if(resultCode == 0) {
                            recording = true;
                            record_time.setVisibility(View.VISIBLE);
                            // The elapsed-time display is driven by startTimerTask, which counts
                            // one second per tick from 00:00.
                            startTimerTask();
                            Log.e("recording", "开始录像 ");
                        }
                        else {
                            Log.e("recording", "录像完成 ");
                            record_time.setVisibility(View.GONE);
                            stopTimerTask();
                        }
                    }
                }
            });
        }
    };

    /**
     * Latest frame and its size, written by the frame listener and read on the main thread by
     * UI_Handler and record(). frameWidth and frameHeight stay 0 until the first frame arrives.
     */
    private byte[] frameData;
    private LogicWiFi.lgFrameInFo info;
    private int frameWidth;
    private int frameHeight;
    private IjkVideoView.IVideoView.OnReceivedFrameListener mReceivedFrameListener = new IjkVideoView.IVideoView.OnReceivedFrameListener() {
        // Each call replaces the stored frame fields. The UI message carries no data, so the
        // handler draws whichever frame is stored when it runs, and may skip frames if several
        // arrive in between. Frames that are empty or have zero size are stored but trigger no
        // redraw.
        public void onReceivedFrame(IjkVideoView mp, byte[] frameData, int frameWidth, int frameHeight, int frameFormatId) {
            Log.e("123456","OnReceivedFrameListener: len = " + frameData.length + ", w = " + frameWidth + ", h = " + frameHeight + ", pf = " + frameFormatId);
            ControlActivity.this.frameData = frameData;
            ControlActivity.this.frameHeight = frameHeight;
            ControlActivity.this.frameWidth = frameWidth;
            count++;
            // Dump the first 100 frames to external storage
            if (count<=100){
                createFileWithByte(frameData);
            }
            if (frameData.length>0&&frameWidth>0&&frameHeight>0){
                UI_Handler.sendEmptyMessage(FRAMECALLBACK);
            }
        }

    };



    /**
     * Counts frames received so far and limits the dump to external storage.
     */
    private int count=0;
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it is bound to that thread's looper. Messages from player and timer threads are therefore
     * handled there.
     */
    private Handler UI_Handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FRAMECALLBACK:
                    // The first frame message swaps the visible view: the player's own surface is
                    // hidden and the lgXxhView shows the frames from then on.
                    mVideoView.setVisibility(View.GONE);
                    video_view.setVisibility(View.VISIBLE);
                    if (frameWidth > 0 && frameHeight > 0 && frameData.length > 0) {
                        // The frame info object is only logged here; doFrame receives the raw
                        // width, height and bytes.
                        info = mLogicWiFi.new lgFrameInFo(frameWidth, frameHeight, (byte) 1);
                        Log.e("info","Info "+info.StreamFormat);
                        video_view.doFrame(frameWidth, frameHeight, frameData);
                    }
                    break;
                case TIME_UPDATE:
                    // recordTimes is filled by whichever timer task is running, startTimerTask or
                    // startRecordTimesTask.
                    record_time.setText(recordTimes);
                    break;
                case PHOTOSUCCSS:
                    if (!photoFileName.isEmpty()){
                        new MediaScannerNotifier(ControlActivity.this,photoFileName);
                    }
                    break;
                case VIDEOSUCCSS:
                    if (videoFileName!=null){
                        new MediaScannerNotifier(ControlActivity.this,videoFileName);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * When the stream ends, the player is stopped and released without a restart, unlike the error
     * path.
     */
    private IjkVideoView.IVideoView.OnCompletionListener mPlayerCompletionListener = new IjkVideoView.IVideoView.OnCompletionListener() {
        public void onCompletion(IjkVideoView mp) {
            mVideoView.stopPlayback();
            mVideoView.release(true);
            mVideoView.stopBackgroundPlay();
        }
    };
    /**
     * True while the encoder-based recording started by record() is running. record() toggles it,
     * and onDestroy uses it to stop that recording.
     */
    private boolean RecButFlag = false;
    /**
     * photoFileName is a bare base name when set by takePhoto. videoFileName is a full path when
     * set by record(), but a bare base name when set by recordVideo.
     */
    private String recordTimes,photoFileName,videoFileName;
    String recordPath="";
    private boolean isScreen=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initVideoView and initLayout because both use the views it
        // looks up. The screen size must be read before initLayout, which sizes the layout from
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control);
        initView();
        // The player's native libraries are loaded once per process before the view is used for
        // playback in onResume.
        IjkMediaPlayer.loadLibrariesOnce(null);
        IjkMediaPlayer.native_profileBegin("libijkplayer.so");
        screenW=ScreenDesUtil.getW(getApplicationContext());
        screenH=ScreenDesUtil.getH(getApplicationContext());
        initVideoView();
        initLayout();
        home.setOnClickListener(this);
        takephoto.setOnClickListener(this);
        record.setOnClickListener(this);
        file.setOnClickListener(this);
        rev.setOnClickListener(this);
        screen.setOnClickListener(this);
        initLogicLib();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Keeps the display awake while this screen is in the foreground; onPause clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mVideoView.setVisibility(View.VISIBLE);
        // Render, aspect ratio and path are reapplied on every resume because onStop may have
        // released the player. The start is delayed by RECONNECT_INTERVAL (500 ms).
        Runnable task=new Runnable() {
            @Override
            public void run() {
                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        };
        Handler handler=new Handler();
        handler.postDelayed(task,RECONNECT_INTERVAL);

        File f_photopath = new File(photopath);
        File f_videopath = new File(videopath);
        if(!f_photopath.exists()){
            f_photopath.mkdirs();
        }
        if(!f_videopath.exists()){
            f_videopath.mkdirs();
        }
    }

    /**
     * Configures the shared LogicWiFi instance and then starts it; the settings are assigned
     * before StartPlay(0, 0) is called.
     */
    private void initLogicLib() {
        // Makes this activity the receiver of LogicWiFi callbacks. onDestroy only stops playback
        // while this is still the case.
        mLogicWiFi.Interface = ControlActivity.this;
        mLogicWiFi.ConnetTimeOut = RECONNECT_INTERVAL;
        mLogicWiFi.RecvTimeOutMs = 4000;
        mLogicWiFi.DecodeType = 0;
        mLogicWiFi.ListBufferType = 1;
        mLogicWiFi.ListCount = 5;
        mLogicWiFi.EnableSendData = false;
        mLogicWiFi.AudioPlay = 50;
        mLogicWiFi.AudioCapture = false;
        mLogicWiFi.AudioRecType = 0;
        mLogicWiFi.AudioPushType = 0;
        mLogicWiFi.AutoGetPriv = true;
        mLogicWiFi.EableFlyDbugData = false;

        mLogicWiFi.StartPlay(0, 0);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If background play is off, the player is fully released and onResume rebuilds it.
        // Otherwise it is only moved to the background.
        if (!this.mVideoView.isBackgroundPlayEnabled()){
            this.mVideoView.stopPlayback();
            this.mVideoView.release(true);
            this.mVideoView.stopBackgroundPlay();
        }else {
            this.mVideoView.enterBackground();
        }
    }

    /**
     * Places the top bar and the recording clock as fractions of the screen. For a 1920x1080
     * screen, the bar is 1728 wide at x = 96, about 115.5 high at y ≈ 56.2, and the clock sits at
     * x = 902.4 just below the bar. The clock's width and height are passed as -2, the Android
     * WRAP_CONTENT value.
     */
    private void initLayout(){
        double topViewW=screenW*0.9;
        double topViewH=screenH*0.10694;
        double topViewY=screenH*0.05208;
        double topViewX=(screenW-topViewW)/2.0;
        ScreenDesUtil.setFLayout(topViewX,
                topViewY,
                topViewW,
                topViewH,
                topLayout);
        // The text size scales with screen width: 1920 × 0.007 = 13.44.
        float textSiz=screenW*0.007f;
        record_time.setTextSize(textSiz);
        ScreenDesUtil.setFLayout(screenW*0.47,topViewY+topViewH,-2,-2,record_time);
    }

    private void initView(){
        home=findViewById(R.id.flyHome);
        takephoto=findViewById(R.id.flyPhoto);
        record=findViewById(R.id.flyRecord);
        file=findViewById(R.id.flyFile);
        rev=findViewById(R.id.flyRev);
        topLayout=findViewById(R.id.topLayout);

        record_time=findViewById(R.id.recordTime);

        mVideoView=findViewById(R.id.ijkVideoView);
        video_view=findViewById(R.id.videoView);
        screen=findViewById(R.id.flyScreen);

    }

    /**
     * Stores the name and the photo flag in fields before the capture, because
     * mTookPictureListener reads them when the result arrives. Before Android Q the shared
     * snapshot or record directory is used. From Q on, the app-specific Pictures or Movies
     * directory is used, with a '/' appended.
     */
    private void takePhoto(int resultCode, boolean isPhoto,String photoFileName){
        this.photoFileName = photoFileName;
        String phoPath="";
        this.isPhoto =isPhoto;

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
            if (this.isPhoto){
                phoPath = FileManageSys.get_snapshot_path();
            } else {
                phoPath = FileManageSys.get_record_path();
            }
        }else{

            if(this.isPhoto){
                File file = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                if(file != null){
                    phoPath = file.getAbsolutePath() + "/";
                }
            }else{
                File file = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
                if(file != null){
                    phoPath = file.getAbsolutePath() + "/";
                }
            }
        }
        // Drops the final character of the directory string, the trailing separator, so the
        // directory is passed without it. The file name is passed separately.
        phoPath = phoPath.substring(0, phoPath.length() - 1);
        Log.e("pho","pho "+phoPath);
        try{
            // Capture requests a 640x480 image. Any exception is logged, and no result reaches the
            // listener.
            mVideoView.takePicture(phoPath, this.photoFileName, 640, 480, resultCode);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Wires every player listener and the player options before any path is set. If the layout has
     * no player view, it returns false and nothing is wired.
     */
    private boolean initVideoView() {
        if (this.mVideoView == null) {
            return false;
        } else{
            this.mVideoView.setRender(VIDEO_VIEW_RENDER);
            this.mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
            this.mVideoView.setOnPreparedListener(this.mPlayerPreparedListener);
            this.mVideoView.setOnErrorListener(this.mPlayerErrorListener);
            this.mVideoView.setOnReceivedRtcpSrDataListener(this.mReceivedRtcpSrDataListener);
            this.mVideoView.setOnReceivedDataListener(this.mReceivedDataListener);
            this.mVideoView.setOnTookPictureListener(this.mTookPictureListener);
            this.mVideoView.setOnRecordVideoListener(this.mRecordVideoListener);
            this.mVideoView.setOnReceivedFrameListener(this.mReceivedFrameListener);
            this.mVideoView.setOnCompletionListener(this.mPlayerCompletionListener);
            applyOptionsToVideoView(this.mVideoView);
        }
        return true;
    }

    /**
     * Each call deletes and recreates the same file in external storage and writes the given
     * bytes. After the dump ends, the file holds the last frame written. Failures are logged and
     * not thrown.
     */
    private void createFileWithByte(byte[] bytes) {
        File file = new File(Environment.getExternalStorageDirectory(),
                "bresserdata.txt");
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            outputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            bufferedOutputStream.write(bytes);
            bufferedOutputStream.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedOutputStream != null) {
                try {
                    bufferedOutputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null for an empty array. BitmapFactory also returns null when the bytes cannot be
     * decoded.
     */
    public  Bitmap Bytes2Bimap(byte[] byteArray) {
        if (byteArray.length != 0) {
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
        }
        else {
            return null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Only player-side recording started through startRecordVideo is stopped here. The encoder
        // recording started by record() continues until record() or onDestroy stops it.
        if(recording){
            mVideoView.stopRecordVideo();
        }
    }

   /**
    * Toggles encoder-based recording. On start, it builds videoFileName as a full path with a
    * timestamped name, and takes a still with the same base name. It then starts the lgXxhView
    * hardware encoder at the size of the last received frame, and the encoder callbacks below open
    * and feed the recording. On stop, it ends the encoder and resets the clock and icon.
    */
   public void record(){
        if (!RecButFlag){
            RecButFlag=true;
            String photoTimeStr = "";
            Date photoDate = new Date();
            photoTimeStr = FileManageSys.y_sformat.format(photoDate);

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                recordPath = FileManageSys.get_record_path();
            }else{
                recordPath = getExternalFilesDir(Environment.DIRECTORY_MOVIES).getAbsolutePath() + "/";
            }
            videoFileName = recordPath+"REC"+ photoTimeStr+ ".mp4";

            takePhoto(1 ,false,"REC"+photoTimeStr);
            record.setImageResource(R.mipmap.record_sel);
            record_time.setVisibility(View.VISIBLE);
           // frameWidth and frameHeight are 0 if no frame has arrived yet. In that case
           // lgHwEncoderSpsPps will not start a recording, because it requires positive
           // dimensions.
           video_view.startHwEncoder(frameWidth,frameHeight,this);
            startRecordTimesTask();
        }else {
            RecButFlag=false;
            video_view.stopHwEncoder();
            record_time.setText("00:00");
            stopTimerTask();
            record.setImageResource(R.mipmap.record_nor);
            record_time.setVisibility(View.GONE);
        }
    }

    /**
     * Polls LogicWiFi's recorded duration every 500 ms and formats it as milliseconds. It shares
     * the timer field with startTimerTask, so stopTimerTask cancels whichever one is running.
     */
    private void startRecordTimesTask(){
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    long times = mLogicWiFi.RecordTimes();
                    recordTimes = lgformatTime(times);
                    UI_Handler.sendEmptyMessage(TIME_UPDATE);
                }
            }, 0, 500);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (RecButFlag) record(); // 离开界面时停止录像：计时器和编码器
        // Only detaches when the shared instance still points at this activity, so a newer screen
        // that has since registered itself is not stopped.
        if (mLogicWiFi.Interface == this) {
            mLogicWiFi.StopPlay();
            mLogicWiFi.Interface = null;
        }
        IjkMediaPlayer.native_profileEnd();
    }

    private void onStartPlayback() {
        mVideoView.setOutputVideo(true);
    }
    /**
     * Both steps are posted to the view's queue: teardown first, then restart RECONNECT_INTERVAL
     * later. Both therefore run on the UI thread in that order, even when the error arrives on
     * another thread.
     */
    private void stopAndRestartPlayback() {
        mVideoView.post(new Runnable() {
            @Override
            public void run() {
                mVideoView.stopPlayback();
                mVideoView.release(true);
                mVideoView.stopBackgroundPlay();
            }
        });
        mVideoView.postDelayed(new Runnable() {
            @Override
            public void run() {

                mVideoView.setRender(VIDEO_VIEW_RENDER);
                mVideoView.setAspectRatio(VIDEO_VIEW_ASPECT);
                mVideoView.setVideoPath(mVideoPath);
                mVideoView.start();
            }
        }, RECONNECT_INTERVAL);
    }

    private void applyOptionsToVideoView(IjkVideoView mVideoView) {
        // Starts from the library defaults and overrides player and format options. The options
        // take effect on the view through setOptions.
        IjkMpOptions mpOptions = IjkMpOptions.defaultOptions();
        mpOptions.setPlayerOption("mediacodec", 0);
        mpOptions.setPlayerOption("rtp-jpeg-parse-packet-method", 1);
        mpOptions.setPlayerOption("readtimeout", 5*1000*1000);
        mpOptions.setPlayerOption("preferred-image-type", 0);
        mpOptions.setPlayerOption("image-quality-min", 2);
        mpOptions.setPlayerOption("image-quality-max", 20);
        mpOptions.setPlayerOption("preferred-video-type", 0);
        mpOptions.setPlayerOption("video-need-transcoding", 1);
        mpOptions.setPlayerOption("mjpeg-pix-fmt", 1);
        mpOptions.setPlayerOption("video-quality-min", 2);
        mpOptions.setPlayerOption("video-quality-max", 20);
        mpOptions.setPlayerOption("x264-option-preset", 0);
        mpOptions.setPlayerOption("x264-option-tune", 5);
        mpOptions.setPlayerOption("x264-option-profile", 1);
        mpOptions.setPlayerOption("x264-params", "crf=20");

        mpOptions.setFormatOption("mjpeg-pix-fmt", 1);
        mVideoView.setOptions(mpOptions);


    }
    /**
     * Toggles recording inside the player instead of through the hardware encoder. Stopping it
     * registers videopath + videoFileName + ".mp4" with the media scanner. Starting it names the
     * file "REC" plus a timestamp and takes a matching still. The recording flag itself is set
     * only when mRecordVideoListener reports a start.
     */
    private void recordVideo(){
        if (recording){
            recording=false;
            mVideoView.stopRecordVideo();
            record_time.setText("00:00");
            if (videoFileName!=null){
                new MediaScannerNotifier(this,videopath+videoFileName+".mp4");
            }
            record.setImageResource(R.mipmap.record_nor);
        }else {
            Date photoDate = new Date();
            videoFileName = "REC"+FileManageSys.y_sformat.format(photoDate);
            record.setImageResource(R.mipmap.record_sel);
            takePhoto(1,false,videoFileName);
            try {
                mVideoView.startRecordVideo(videopath, videoFileName, -1, -1);
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.flyFile:
                startActivity(new Intent(ControlActivity.this,FileActivity.class));
            break;
            case R.id.flyHome:
                finish();
            break;
            case R.id.flyPhoto:
                Date photoDate = new Date();
                takePhoto(1,true,"PIC"+FileManageSys.y_sformat.format(photoDate));
            break;
            case R.id.flyRecord:
                record();
            break;
            case R.id.flyRev:
                // The icon is chosen from the current rotation before the state is flipped, so it
                // shows the state after the toggle.
                if(!mVideoView.isRotation180()){
                    rev.setImageResource(R.mipmap.rotate_180);

                }else{
                    rev.setImageResource(R.mipmap.rotate_nor);
                }
                mVideoView.setRotation180(!mVideoView.isRotation180());
            break;
            case R.id.flyScreen:
                // Each tap alternates the lgXxhView scale mode between 1 (screen_sel icon) and 0
                // (screen_nor icon).
                isScreen=!isScreen;
                if (isScreen){
                    screen.setImageResource(R.mipmap.screen_sel);
                    video_view.setScalFit(1);
                }else {
                    screen.setImageResource(R.mipmap.screen_nor);
                    video_view.setScalFit(0);
                }

                break;
        }

    }

    /**
     * Resets the second counter to -1000, so the next startTimerTask shows 00:00 on its first
     * tick. It also cancels whichever timer task is running.
     */
    private void stopTimerTask() {
        time=-1000;
        if (timer != null){
            timer.cancel();
            timer=null;
        }
    }

    private Timer timer;
    long time=-1000;
    /**
     * The first tick runs immediately and raises time from -1000 to 0, then each later tick adds
     * 1000. The display reads 00:00, 00:01 and so on.
     */
    private void startTimerTask() {
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                time += 1000;
                recordTimes = lgformatTime(time);
                UI_Handler.sendEmptyMessage(TIME_UPDATE);
            }
        }, 0, 1000);
    }
    /**
     * Formats milliseconds as MM:SS. For 75000, data = 75, sed = 15 and min = 1, giving "01:15".
     * Minutes do not wrap at an hour: 3,600,000 gives "60:00".
     */
    public static String lgformatTime( long times) {
        long data = times / 1000;
        long sed = data % 60;
        long min = times / (1000 * 60);
        String strMin = min < 10 ? ( "0" + min) : ("" + min);
        String strSed = sed < 10 ? ( "0" + sed) : ("" + sed);
        return strMin + ":" + strSed;
    }

    /**
     * This and the other LogicWiFi callbacks below have empty bodies, so connection, stream,
     * upgrade, parameter and SD-card events reaching this activity change nothing.
     */
    @Override
    public void CallbackConnectState(int state) {

    }

    @Override
    public void CallbackUpgrade(int state, int progress) {

    }

    @Override
    public void CallbackStream(LogicWiFi.lgFrameInFo frameInfo, byte[] frameData) {

    }

    @Override
    public void CallbackH264Stream(LogicWiFi.lgH264StreamInFo h264Info, byte[] data) {

    }

    @Override
    public void CallbackBroadcastInFo(LogicWiFi.lgBroadcastInFo broadcastInfo) {

    }

    @Override
    public void CallbackParameters(LogicWiFi.lgRecvInFo[] lgRecvInFo) {

    }

    @Override
    public void CallbackCapturePhoto(String path) {

    }

    @Override
    public void CallbackRecYuv(byte[] yuv, int w, int h) {

    }

    @Override
    public void CallbackSdCarState(LogicWiFi.lgSdCarStatusInFo lgSdCarStatusInFo) {

    }

    @Override
    public void CallbackSdCarBasicInFo(LogicWiFi.lgSdCarBasicInFo lgSdCarBasicInFo) {

    }

    @Override
    public void CallbackSdCarFileInFo(LogicWiFi.lgSdCarFileInFo lgSdCarFileInFo) {

    }

    @Override
    public void CallbackSdCarDlState(LogicWiFi.lgSdCarDlState lgSdCarDlState) {

    }


    /**
     * Holds the result of the last StartAppRecord call made when the encoder reported its SPS/PPS.
     */
    int startRecord = -1;
    @Override
    public void lgHwEncoderSpsPps(byte[] sps, byte[] pps,int w,int h){
        if (w>0&&h>0&&sps.length>0&&pps.length>0&&videoFileName!=null){
            Log.e(" w ","w "+w+" h "+h);
            startRecord = mLogicWiFi.StartAppRecord(w,h,true,videoFileName);
            mLogicWiFi.RecSpsPps(sps,pps);
        }
    }
    @Override
    public void lgHwEncoderH264(byte[] h264, long pts,int frameType){
        if(mLogicWiFi.GetAVRecModel() != 1){
            return;
        }
        if (h264.length>0&&pts>0){
            mLogicWiFi.RecH26(h264,pts,frameType);
        }
    }

    @Override
    public void lgHwEncoderStop() {
        if(mLogicWiFi.GetAVRecModel() != 1){
            return;
        }
        mLogicWiFi.StopRecord();
        if (videoFileName!=null){
            new MediaScannerNotifier(this,videoFileName);
        }
    }

}
