/*
 * Wraps a native Wi-Fi camera library, loaded in the static block, and exposes its functions as
 * native methods on one instance that is created when the class loads. The native side reports
 * events by calling the private lgCallback methods. These wrap each payload in a Message and post
 * it to a Handler on the main looper, whose handleMessage casts the payload by message code and
 * forwards it to the LogicWiFiInterface held in the public Interface field. Byte arrays travel in
 * the message Bundle under the key "byte[]", while other values ride in obj, arg1 and arg2. Public
 * fields hold storage paths and connection settings, and the static helpers write views, bitmaps
 * and raw bytes to files or format byte arrays for the log.
 */
package com.zenvevan.lgwifilib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

/**
 logic平台底层库调用类
 */


public class LogicWiFi {
    static {
        // The library must be loaded before the instance is built on the next lines, because the
        // constructor calls native methods. A missing library is only logged here, and class
        // initialization carries on.
        try {
            System.loadLibrary("logicWiFiLib");     // 加载库
        } catch (UnsatisfiedLinkError e){
            Log.e("lgError", "Can not load liblogicWifiLib.so");
        }
        // Assigned inside the same static block, after the load attempt, so the final field is set
        // exactly once during class initialization.
        SingleClass = new LogicWiFi();
    }
     /************************* 本地操作参数  ************************/

    /**
     * 下载
     */
    // Sd卡下载，存放图片到对应路径
    public String CapturePhotoPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LgWiFiLib/LcPIC/";        // 抓拍图片到哪个文件夹
    /**
     * Each path ends with a slash, so callers can append a bare file name. All of them are built
     * from the external storage root at the moment the instance is created.
     */
    public String LocalRecordPath =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/LgWiFiLib/LcREC/";         //录像到哪个文件夹
    public String SdPhotoDlPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LgWiFiLib/SdPIC/";           // 下载到哪个文件夹
    public String SdRecordDlPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/LgWiFiLib/SdREC/";           //录像下载到哪个文件夹

    /**
     * 连接配置
     */
    public long ConnetTimeOut = 500;                 // 连接超时时间  ms           默认500ms
    public int RecvTimeOutMs = 4000;                  // 接收数据超时时间 ms次     默认4s
    public int DecodeType = 1;                        // 解码类型 1软解码           默认1
    public int ListBufferType = 1;                    // pts缓冲方式：               默认1
    public int ListCount = 5;                         // 缓冲区数量：               默认5
    public boolean EnableSendData = false;            //发送音视频数据使能         默认false
    /**
     * A byte can hold the 0-100 volume range without going negative, because its signed range
     * reaches 127.
     */
    public byte AudioPlay = 50;                      //播放音量                     默认50（范围 0-100）
    public boolean bMuteAudio = false;               //静音使能                     默认false
    public boolean AudioCapture = false;             //连接成功后打开喊话          默认false
    public int AudioRecType = 2;                     //录像音频格式 0G711A,1G711U,2AAC                                 默认2
    public int AudioPushType = 2;                      //推流音频格式 0G711A,1G711U,2AAC                               默认2
    public boolean AutoGetPriv = true;                 //连接后自动获取权限                                             默认true
    public boolean EableFlyDbugData = false;          //连接后自动获取飞控调试                                          默认false

    //调试
    public boolean PrintfLibInFo = true;               // 打印库中间信息开关        默认true

    /**
     * This is the value that getInstance returns. The constructor is private, so code outside this
     * class reaches the object through that method.
     */
    private static final LogicWiFi SingleClass;

    /**
     * These are the Message.what codes used between the lgCallback methods and lgHandler. Each
     * code must stay distinct and must match a case in handleMessage, or the event falls into the
     * default case and is dropped.
     */
    private static final int LgWiFi_ITF_SdCarState = 0;
    private static final int LgWiFi_ITF_SdCarBasicInFo = 1;
    private static final int LgWiFi_ITF_SdCarDlState = 2;
    private static final int LgWiFi_ITF_SdCarFileInFo = 3;
    private static final int LgWiFi_ITF_BroadcastInFo = 4;
    private static final int LgWiFi_ITF_ConnectState = 5;
    private static final int LgWiFi_ITF_Parameters = 6;
    private static final int LgWiFi_ITF_Stream = 7;
    private static final int LgWiFi_ITF_CapturePhoto = 8;
    private static final int LgWiFi_ITF_H264Stream = 9;
    private static final int LgWiFi_ITF_RecYuv = 10;
    private static final int LgWiFi_ITF_Upgrade = 11;

    /**
     * These are public resolution codes. They rise from 1 to 5 in step with picture size, from
     * HVGA up to 1080P.
     */
    public static final byte LgWiFi_Resolution_HVGA = 1;
    public static final byte LgWiFi_Resolution_VGA = 2;
    public static final byte LgWiFi_Resolution_SVGA = 3;
    public static final byte LgWiFi_Resolution_720P = 4;
    public static final byte LgWiFi_Resolution_1080P = 5;

    /**
     * Initializes the native side with a receive delay of 0 and a one-entry list holding 0, then
     * sets the self id to 0. The return code of InitLogicWiFi is not checked.
     */
    private LogicWiFi(){
        InitLogicWiFi(0, new int[] {0});
        SetSelfId((byte) 0x0);
        Log.i("lgInFo", "构造函数 logicWiFiLib.Version: "+ LibVersion());
    }

    /**
     * 获取类对象，（单例）
     * @return obj
     */
    public static LogicWiFi getInstance(){
        return SingleClass;
    }

    /**
     * 接口回调类
     */
    public LogicWiFiInterface Interface = null;

    /**
     * The Handler is bound to the main looper, so every Interface callback runs on the UI thread,
     * whatever thread the native side posts from. Interface is read when each message is handled,
     * so events handled while it is null are dropped rather than queued.
     */
    private Handler lgHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // getData creates an empty Bundle when none was attached, so RecvBundle is never null.
            // getByteArray on it returns null for messages that were posted without data.
            Bundle RecvBundle = msg.getData();
            switch (msg.what){
                case LgWiFi_ITF_SdCarState:
                    if (Interface != null){
                        Interface.CallbackSdCarState((lgSdCarStatusInFo) msg.obj);
                    }
                    break;
                case LgWiFi_ITF_SdCarBasicInFo:
                    if (Interface != null){
                        Interface.CallbackSdCarBasicInFo((lgSdCarBasicInFo) msg.obj);
                    }
                    break;
                case LgWiFi_ITF_SdCarDlState:
                    if (Interface != null){
                        Interface.CallbackSdCarDlState((lgSdCarDlState) msg.obj);
                    }
                    break;
                case LgWiFi_ITF_SdCarFileInFo:
                    if (Interface != null){
                        Interface.CallbackSdCarFileInFo((lgSdCarFileInFo) msg.obj);
                    }
                    break;
                case LgWiFi_ITF_BroadcastInFo:
                    if (Interface != null){
                        Interface.CallbackBroadcastInFo((lgBroadcastInFo) msg.obj);
                    }
                    break;
                case LgWiFi_ITF_ConnectState:
                    if (Interface != null){
                        // arg1 carries the raw connect-state code from lgCallbackConnectStatus,
                        // and obj is null for this message.
                        Interface.CallbackConnectState(msg.arg1);
                    }
                    break;
                case LgWiFi_ITF_Parameters:
                    if  (Interface != null){
                        lgRecvInFo[]list = (lgRecvInFo[]) msg.obj;
                        Interface.CallbackParameters(list);
                    }
                    break;
                case LgWiFi_ITF_Stream:
                    if  (Interface != null){
                        // The data is null when the native side handed over an empty array,
                        // because lgHandlerSendMessage attaches a Bundle only for non-empty data.
                        byte[] data = RecvBundle.getByteArray("byte[]");
                        Interface.CallbackStream((lgFrameInFo) msg.obj, data);
                    }
                    break;
                case LgWiFi_ITF_CapturePhoto:
                    if  (Interface != null){
                        Interface.CallbackCapturePhoto((String) msg.obj);
                    }
                    break;
                case LgWiFi_ITF_H264Stream:
                    if  (Interface != null){
                        byte[] data = RecvBundle.getByteArray("byte[]");
                        Interface.CallbackH264Stream((lgH264StreamInFo) msg.obj, data);
                    }
                    break;
                case LgWiFi_ITF_RecYuv:
                    if  (Interface != null){
                        byte[] data = RecvBundle.getByteArray("byte[]");
                        // The frame size is packed into the int slots: the width goes in arg1 and
                        // the height in arg2.
                        Interface.CallbackRecYuv(data, msg.arg1, msg.arg2);
                    }
                    break;
                case LgWiFi_ITF_Upgrade:
                    if  (Interface != null){
                        // arg1 holds the percentage and arg2 the event, both passed through
                        // unchanged from lgCallbackUpgrade.
                        Interface.CallbackUpgrade(msg.arg1, msg.arg2);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Packs one event into a Message. For example, data of length 0 gets no Bundle, so the
     * receiver's getByteArray("byte[]") yields null, the same result as passing null.
     */
    private void lgHandlerSendMessage(int what, int arg1, int arg2, Object obj, byte[] data){
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = arg1;
        msg.arg2 = arg2;
        msg.obj = obj;
        if (data != null && data.length>0){
            Bundle SendBundle = new Bundle();
            SendBundle.putByteArray("byte[]", data);
            msg.setData(SendBundle);
        }
        // Only enqueues the message and returns. The listener runs later on the main thread, so
        // the caller must not expect the callback to have happened when this returns.
        lgHandler.sendMessage(msg);
    }

    /**************************        JNI 回调（由底层库调用）        *******************************/
    private void lgCallbackSdCarStatus(lgSdCarStatusInFo fo){
        // A null status is dropped without posting or logging. The log line is written after the
        // post, so it can appear before or after the listener runs.
        if (fo != null){
            lgHandlerSendMessage(LgWiFi_ITF_SdCarState, 0, 0, fo, null);
            Log.i("lgSdCarStatusInFo", " Recording:" + fo.Recording + "  RecTimes:" + fo.RecTimes + "   IsCover:" + fo.IsCover
                    + "   IsFull:" + fo.IsFull + " IsOnLine:" + fo.IsOnLine + " IsCtrl:" + fo.IsCtrl + " IsFree:" + fo.IsFree);
        }
    }

    private void lgCallbackSdCarBasicInFo(lgSdCarBasicInFo fo){
        if (fo != null){
            lgHandlerSendMessage(LgWiFi_ITF_SdCarBasicInFo, 0, 0, fo, null);
            Log.i("lgApp", "Sd卡基本信息回调  是否在线: " + fo.IsOnLine + "  录像:" + fo.RecCount + "个   图片:"
                    + fo.PicCount + "个   已用:" + fo.UsePerSent + "%  (" + fo.Capacity + ")");
        }
    }

    private void lgCallbackSdCarDlState(lgSdCarDlState state){
        if (state != null){
            lgHandlerSendMessage(LgWiFi_ITF_SdCarDlState, 0, 0, state, null);
            Log.i("lgApp", "文件下载信息回调  事件:" + state.Even + "  文件类型:" + state.FileType + "   文件ID:"
                    + state.FileId + "    大小: " + state.RecvSize + " / " + state.FileSize + "   名字:" + state.FileName);
        }
    }

    private void lgCallbackSdCarFileInFo(lgSdCarFileInFo fo){
        // A null event is dropped. After posting, the log shows how many nodes arrived against
        // AllCount, then one line per node with the name's character length in brackets.
        if (fo == null) return;
        lgHandlerSendMessage(LgWiFi_ITF_SdCarFileInFo, 0, 0, fo, null);
        Log.i("lgApp", "文件节点信息回调 共" + fo.NodeList.length + "/" + fo.AllCount + "个节点   使能文件大小: "
                + fo.IsNewPro + "    Even: " + fo.Even);
        for (int i = 0; i < fo.NodeList.length; ++i){
            Log.i("lgApp", "文件大小：" + fo.NodeList[i].FileSize + " \t类型: " + fo.NodeList[i].FileType
                    + " \t名字: [" + fo.NodeList[i].FileName.length() + "] " + fo.NodeList[i].FileName);
        }
    }

    /**
     * Only the info object is checked, so data may reach CallbackH264Stream as null, unlike the
     * YUV stream path, which requires both the info object and the data.
     */
    private void lgCallbackH264Stream(lgH264StreamInFo fo, byte[] data){
        if (fo != null){
            lgHandlerSendMessage(LgWiFi_ITF_H264Stream, 0, 0, fo, data);
        }
    }

    private void lgCallbackCapturePhoto(String SavePath){
        if (SavePath != null){
            lgHandlerSendMessage(LgWiFi_ITF_CapturePhoto, 0, 0, SavePath, null);
        }
    }

    private void lgCallbackBroadcastInFo(lgBroadcastInFo fo){
        if (fo != null){
            lgHandlerSendMessage(LgWiFi_ITF_BroadcastInFo, 0, 0, fo, null);
            Log.i("lgBroadcastInFo", " Bid:" + fo.BId + "  Cid:" + fo.CId + "   Ip:0x" + Integer.toHexString(fo.IpAddr)
                    + "   Name:" + fo.WiFiName);
        }
    }

    /**
     * There is no null check, since the state is a plain int that goes out in arg1 unchanged.
     */
    private void lgCallbackConnectStatus(int ConnectType){
        lgHandlerSendMessage(LgWiFi_ITF_ConnectState, ConnectType, 0, null, null);
        String[] StateText = {"0-图像连接中", "1-图像已连接", "2-图像断开", "3-操控连接中", "4-操控已连接",
                "5-操控断开", "6-操控停止", "7-连接校验失败", "8-连接校验成功", "9-开始播放"};
    }

    /**
     * The whole array is posted first. Afterwards each non-null entry is logged in decimal through
     * lgShowByteArray, capped at 100 bytes, and null entries are skipped in the log but still
     * reach the listener inside the array.
     */
    private void lgCallbackParameters(lgRecvInFo[] list){
        if (list != null){
            lgHandlerSendMessage(LgWiFi_ITF_Parameters, 0, 0, list, null);
        }
        if (list != null){
            for (int i = 0; i < list.length; ++i){
                lgRecvInFo fo = list[i];
                if (fo != null){
                    String text = lgShowByteArray(fo.Data, false, false);
                    Log.i("lgCallbackParameters", " KeyId: " + fo.KeyId + "  Type：" + fo.Type + "  " + text);
                }
            }
        }
    }

    private void lgCallbackStreamYUV(lgFrameInFo fo, byte[] data){
        // Both the frame info and the pixel data must be present, otherwise the frame is dropped.
        if (fo != null && data != null){
            lgHandlerSendMessage(LgWiFi_ITF_Stream, 0, 0, fo, data);
        }
    }

    private void lgCallbackRecYUV(byte[] data, int width, int height){
        // A frame with a zero or negative width or height is dropped, as is one with no data.
        if (width > 0 && height > 0 && data != null){
            lgHandlerSendMessage(LgWiFi_ITF_RecYuv, width, height, null, data);
        }
    }

    /**
     * Values pass through unchecked: a percentage of 150 or a negative event would be delivered as
     * is.
     */
    private void lgCallbackUpgrade(int Persentage, int Even){
        lgHandlerSendMessage(LgWiFi_ITF_Upgrade, Persentage, Even, null, null);
    }


    /**************************        JNI 接口        *******************************/
    public native int InitLogicWiFi(int SocketRecvDelayMs, int[] BrandList);
    public native void ReleaseLogicWiFi();
    public native long VRecvBgCont();                   //视频背景帧数
    public native long ARecvBgCont();                  //音频背景帧数
    public native long VMissBgCont();
    public native long AMissBgCont();
    /**
     * Takes the width and height the native side should use for playback. RestartPlay and StopPlay
     * take no arguments.
     */
    public native void StartPlay(int width, int height);
    public native void StopPlay();
    public native void RestartPlay();
    public native int GetParameters(int[] list);
    public native int SetParameters(ArrayList<lgRecvInFo> list);
    public native int getWiFiNameKId();
    public native int getWiFiPassWordKId();
    public native int getWiFiModeKId();
    public native int getWiFiPowerKId();
    public native int getWiFiChannelKId();
    public native int getWiFiAllNameKId();
    public native int getStSaturationKId();    // 饱和度
    public native int getStWiFiNameKId();        // 名称
    public native int getStWiFiPassWordKId();    // 密码
    public native int getStSharpnessKId();       // 锐度
    public native int getStBrightnessKId();      // 亮度
    public native int getStContrastsKId();       // 对比度
    public native int getStBitRateKId();         // 比特率
    public native int getStMirrorImgKId();        // 镜像
    public native int getStSwitchSensorKId();    // 切换传感器
    public native int getStResolutionKId();      // 分辨率
    public native int getBoardVersionKId();      // 主板版本
    public native int getBoardIDKId();           // 主板ID
    public native int getBoardTypeKId();         // 主板类型
    public native int IsConnect();               // 是否连接上飞机
    public native int enableACThread(boolean enable);

    public native int getRecvBroadcastStatus();
    public native int setRecvBroadcast(boolean enable);
    public native int GetSdCarBasicInfo();
    public native int GetSdCarPathInfo(int GetPathTYpe);
    public native int SdCarFileDownloadStart(String FileName);
    /**
     * The long offset allows starting a download partway through a file. SdCarFileDownloadContinue
     * takes the same file name and offset pair.
     */
    public native int SdCarFileDownloadStartOfs(String FileName, long DlStartOfs);
    public native int SdCarFileDownloadPause();
    public native int SdCarFileDownloadContinue(String FileName, long DlStartOfs);
    public native int SdCarFileDownloadStop();
    public native int DeleteSdCarFile(String FileName);
    public native int CleanSdFilePath(int Type);
    public native int SdCarGeneralPhoto(int PhotoSize);
    public native int SdCarRecordThumbnail(String FileName);
    public native int SetSdCarRecorSubsection(int Subsection);
    public native int SetSdCarFileFormat(int iFormat, String Isformat);
    public native int SetSdCarFileIsCover(boolean SetOn);
    public native int SetSdCarPanoramaAngle(int PanoramaAngle);
    public native int getSdCmdSubsectionKId();
    public native int getSdCmdFileCoverKId();
    public native int getSdCmdFileFormatKId();
    public native int getSdCmdFormatKId();
    public native int getSdCmdCleanKId();
    public native int SdCarFormat();
    public native int getSdCmdFileDeleteKId();
    public native int CapturePhoto(String SavaPath, int DecodeType, int FrameRate);  //一次 传 外部存在 》》使用相同的
    public native int StartRecord( boolean IsTs, String SavePath);
    public native int StartRecordOfsMs( int Width, int Height, boolean EnableWithAudio, String SavePath, int H265QbyRate);  //2  使用不同的
    public native int StartAppRecord( int Width, int Height, boolean EnableWithAudio, String SavePath);  //3 xama模式 双码流
    public native int StopRecord();
    /**
     * Takes the buffer and a separate length, so the length passed must not exceed data.length.
     */
    public native int SendCtrlData( byte[] data, int data_len);
    public native int StartPushUrl(String url);
    public native void StopPushUrl();
    public native int getSerialNFCDataKid();
    public native int lgSetPrivilege( boolean enable);  //设置权限
    public native boolean IsFreePrivilege();
    public native boolean IsCtrlPrivilege();
    public native int setAudioCapture( boolean enable);
    public native String LibVersion();
    public native long RecordTimes();                //录像录像时间
    public native int RecordState();                 //获取录像状态
    public native long PushTimeMs();                 //推流已用时间ms
    public native int PushState();                   //推流状态
    public native int WiFiAudioState();              //喊话状态
    public native int Protocol();                    //连接协议
    public native int Streambps( int type);             //流量     服务器码流和实时流量
    public native int PlayFps();
    public native int StreamFps();
    public native int VideoWidth();
    public native int VideoHeight();
    public native long FrameIntervalTime();                        //图像最新间隔   ms
    public native int AudioFps();
    public native int GopSize();                      //gopsize
    public native int CurPlayListCount();            //列表当前第几帧（循环缓冲区）
    public native int ForCedIframeCount();           //解码失败累计从新等待 I 帧次数
    public native int getSetToAppRecordKId();            //录像状态 ：当isSdcar true 录像格式为h264
    public native int getSetToAppPhtotKId();                //返回0表示单拍完成：1表示延时拍完成
    public native int getSetToAppDbugDataKId();


    public native int GetAVRecModel();               //获取l当前视频录像模式   0 动态 1 静态 2 手动
    public native int StartSdCarRecord();            // SD 卡录像
    public native int StopSdCarRecord();

    public native int getSetToAppFlyDbugDataKId();
    public native void SetSelfId(byte SelfId);
    public native int SendEncryptinCtrlData( byte[] data);   //sdk发送加密控制

    public native boolean SdOnLine();                     //SD 状态
    public native boolean SdRecing();                     //录像状态
    public native int SdRecTimeS();                      //录像时间S
    public native boolean SdIsFull();                       //是否满存储
    public native boolean SdCover();                         //是否开启覆盖录像

    public native boolean BoardSdCarIsOnLine();
    public native int SdCarPathNewPro();                  //使能新文件下载进度，是否提供文件剩余大小（判断大小是否为0）

    public native int SdCarVODStart(String FileName);    //sd 卡回放
    public native int SdCarVODStop();
    public native int SdCarVODPause();
    public native int SdCarVODContinue();
    public native int SdCarVODSeek(long EndTime);   //资源号不变，传入播放时间  s

    public native int RecH26(byte[] data, long pts, int frameType);
    public native int RecSpsPps(byte[] sps, byte[] pps);
    public native int SetRecordSrc(byte[] data, long len);

    public native int BoardID();
    public native int BoardVersion();
    public native int BoardIcType();
    public native int BoardMainID();
    public native int BoardMaxResolution();
    public native boolean BoardIsSupportAudioRec();
    public native boolean BoardIsSupportSdCar();
    public native int ResetDefaultsSetting();
    public native int LibMainID();
    public native boolean IsMjxBoard();

    public native int Upgrade(String FileName);
    /**
     * As a non-static inner class, its constructor implicitly takes the enclosing LogicWiFi as a
     * hidden first argument. Any code that builds it, including native code, has to supply that
     * instance.
     */
    public class lgFrameInFo{
        public int Width;
        public int Height;
        public byte StreamFormat;
        public boolean IsRtStream;              //是否是实时流
        public long RtStPtsMs;                  //实时流时间（存在空洞）
        public long VodStCurTimeMs;             //点位流当前时间
        public long VodStDurTimeMs;             //点播流总时长
        public boolean  BoardSpGyroAcc;         //当前连接飞机是否支持获取陀螺仪，加速度计
        public boolean GyroAccAvl;              //获取陀螺仪，加速度计值是否有效（需要判断）
        public int Pitch;
        public int Roll;
        public int Yaw;
        public int Accx;
        public int Accy;
        public int Accz;
        /**
         * Sets only the size and stream format. The timing and gyro or accelerometer fields keep
         * their Java defaults of 0 or false until they are filled in.
         */
        public lgFrameInFo(int mWidth, int mHeight, byte StreamType){
            Width = mWidth;
            Height = mHeight;
            StreamFormat = StreamType;
        }
    }

    /**
     * Fields stay at 0 unless filled in. The callback log prints UsePerSent as a percentage and
     * Capacity in brackets after it.
     */
    public class lgSdCarBasicInFo{
        public byte IsOnLine;                           //在线
        public int  RecCount;                            //录像数量
        public int  PicCount;                             //图片数量
        public byte UsePerSent;                          //已用比
        public int  Capacity;                             //已用/最大容量  单位M
        public int Reserv;
    }

    public class lgSdCarFileNode{
        public byte FileType;                          //文件类型
        public long FileSize;                             //文件大小
        public String FileName;
    }

    public class lgH264StreamInFo{
        public int FrameType;                   // 帧类型，1 I帧，0 B或P
        public int Width;                       // 帧宽度
        public int Height;                      // 帧高度
        public long Pts;                        // 时间戳 ms
    }

    /**
     * lgCallbackSdCarFileInFo reads NodeList.length and each node's FileName.length() while
     * logging, so both must be non-null when this object arrives.
     */
    public class lgSdCarFileInFo{
        public byte Even;
        public byte IsNewPro;                               //是否使用新进度
        public int  AllCount;                               //本次查询文件总量
        public lgSdCarFileNode[] NodeList;                  // 总量>=包含的大小
    }

    public class lgSdCarDlState{
        public int Even;                                    //  下载事件 0完成 1进行中 2失败
        public byte FileType;                               //下载文件类型
        public int FileId;                                   //下载文件序号
        public long FileSize;                               //文件大小
        public String FileName;
        public long RecvSize;                               //已下载大小
    }

    public class lgSdCarStatusInFo{
        public boolean IsOnLine;                            //Sd卡是否在线
        public boolean Recording;                           //在录像状态
        public int      RecTimes;                           //录像时间  s
        public boolean IsFull;                              //SD存满
        public boolean IsCover;                             // Sd开启覆盖录像
        public boolean IsCtrl;                              //当前可操作Sd卡
        public boolean IsFree;                              //当前可飞行
    }

    /**
     * The constructor fills KeyId and Data but leaves Type at 0. Code that needs a type must set
     * it after construction.
     */
    public class lgRecvInFo{
        public int KeyId;
        public byte Type;
        public byte[] Data;
        public lgRecvInFo(int mKeyId, byte[] mData){
            KeyId = mKeyId;
            Data = mData;
        }
    }

    /**
     * lgCallbackBroadcastInFo logs IpAddr as unsigned hex through Integer.toHexString, so a
     * negative int still prints as eight hex digits.
     */
    public class lgBroadcastInFo{
        public int BId;
        public int CId;
        public int IpAddr;
        public String WiFiName;             //utf8 编码
    }

    /**
     * Every method here is called from lgHandler on the main thread, one message at a time in the
     * order the events were posted.
     */
    public interface LogicWiFiInterface{
        /**
         * SD卡事件回调
         */
        void CallbackSdCarState(lgSdCarStatusInFo SdCarStatusInFo);

        /**
         * Sd卡基本信息回调
         */
        void CallbackSdCarBasicInFo(lgSdCarBasicInFo SdCarBasicInFo);

        /**
         * Sd卡 文件下载回调
         */
        void CallbackSdCarDlState(lgSdCarDlState SdCarDlState);
        /**
         * Sd卡文件节点回调
         */
        void CallbackSdCarFileInFo(lgSdCarFileInFo SdCarFileInFo);
        /**
         * 广播接收到消息 提醒用户连接上飞行器
         */
        void CallbackBroadcastInFo(lgBroadcastInFo BroadcastInFo);

        /**
         * 接口连接回调
         * 0-图像连接中
         * 1-图像已连接
         * 2-图像断开
         * 3-操控连接中
         * 4-操控已连接
         * 5-操控断开
         * 6-操控停止
         * 7-连接校验失败
         * 8-连接校验成功
         * 9-开始播放
         */
        void CallbackConnectState(int ConnectType);
        /**
         * 读取飞行器参数回调
         */
        void CallbackParameters(lgRecvInFo[] data);
        /**
         * 实时流 yuvframeinfo 包含不同流的信息
         */
        void CallbackStream(lgFrameInFo mlgFrameInFo, byte[] data);

        /**
         * SavePath is never null here, because lgCallbackCapturePhoto drops null paths before
         * posting.
         */
        void CallbackCapturePhoto(String SavePath);

        /**
         * data can be null, since the H264 path checks only the info object before posting.
         */
        void CallbackH264Stream(lgH264StreamInFo mlgH264StreamInFo, byte[] data);
        /**
         * 同步 函数内部不做耗时操作 否则延时回调 影响视频显示
         */
        void CallbackRecYuv(byte[] data, int width, int height);

        /**
         * ota 升级
         */
        void CallbackUpgrade(int Persentage, int Even);
    }

    // 将GLSurfaceView保存为Jpg图片
    public static void lgSaveGLSurfaceView2Jpg(View mView, String savePath){
        // The target bitmap takes the view's current size. A view that has not been laid out has
        // width 0, so createBitmap throws IllegalArgumentException here, before the try block, and
        // it reaches the caller.
        Bitmap View2Bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        //启用DrawingCache并创建位图
        mView.setDrawingCacheEnabled(true);
        // getDrawingCache can return null. Drawing a null bitmap then throws inside the try, where
        // it is logged and swallowed.
        Bitmap DecorViewBitmap = mView.getDrawingCache();
        try{
            //在View2Bitmap上画上底图
            Canvas canvas = new Canvas(View2Bitmap);
            // Copies the cached image onto the ARGB_8888 bitmap at the origin. SaveBitmap then
            // writes it as JPEG, which stores no alpha.
            canvas.drawBitmap(DecorViewBitmap, 0f, 0f, new Paint());
            SaveBitmap(View2Bitmap, savePath);
        }catch (Exception e){
            Log.i("SaveBitmap", "1111111");
            e.printStackTrace();
        }finally {
            // The finally log runs on both the success path and the failure path, so it alone does
            // not tell whether the save worked.
            Log.i("SaveBitmap", "0000000");
        }
    }

    /**
     * This method has no try block. A null drawing cache makes Bitmap.createBitmap throw, the
     * exception goes to the caller, and the cache is then left enabled.
     */
    public static void lgSaveView2Jpg(View curView, String path){
        Bitmap view2bitmap = null;
        curView.setDrawingCacheEnabled(true);
        view2bitmap = Bitmap.createBitmap(curView.getDrawingCache() );
        SaveBitmap(view2bitmap, path);
        curView.setDrawingCacheEnabled(false);
    }

    /**
     * 保存图片
     * @param toSdPath 保存到的路径
     */
    public static void SaveBitmap(Bitmap DrawImg, String toSdPath){
        // A null bitmap or a null path does nothing and reports nothing.
        if ((DrawImg != null) && (toSdPath != null)) {
            File file = new File(toSdPath);
            if (file.exists()) file.delete();
            // try-with-resources closes the stream on both paths. A failure, such as a parent
            // directory that does not exist, is printed and not rethrown, so the caller cannot
            // tell it apart from success.
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Quality 100 is the top of the JPEG range, from 0 to 100.
                DrawImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                Log.i("SaveBitmap", "已经保存");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回显示的字符串
     * @param bytes： 待显示的数组
     * @param isHex 是否以十六进制显示
     * @param print 是否显示在log
     */
    public String lgShowByteArray(byte[] bytes, boolean isHex, boolean print){
        // A null array yields an empty string and writes no log, even when print is true.
        if (bytes == null) return "";

        int max = 100;
        // Output is capped at 100 bytes. For a 250-byte array in hex, the header reads "[100/250
        // ] HEX-> { ", then 100 entries follow, then a note that 150 bytes were not shown.
        int len = Math.min(max, bytes.length);
        String text = String.format(Locale.ENGLISH,"[%3d/%-5d] %s-> { ", len, bytes.length, isHex?"HEX":"DEC");

        for (int i = 0; i < len; ++i){
            if (isHex){
                // A Byte formatted with %x is treated as unsigned, so the byte -1 prints as "ff".
                text += String.format(Locale.ENGLISH, "%02x ", bytes[i]);
            }else {
                // %3d keeps the sign, so the same byte -1 prints as " -1" in decimal mode.
                text += String.format(Locale.ENGLISH, "%3d ", bytes[i]);
            }
        }
        if (len < bytes.length){
            text += " ...(还有" + (bytes.length - len) + "个字节没显示) ";
        }
        text += "}";
        if (print)  Log.i("lgShowByteArray", text);
        return text;
    }

    /**
     * 保存二进制码为文件 新建文件覆盖
     * @param byteArray OX11 OX22 OX33
     * @param ImagePath 文件地址
     */
    public static void lgSaveByteToFileWithPath(byte[] byteArray, String ImagePath){
        // FileOutputStream opened without the append flag truncates an existing file, so each call
        // replaces the whole content.
        BufferedOutputStream Bos = null;
        File newFile = null;
        FileOutputStream Fos = null;
        try{
            newFile = new File(ImagePath);  //新建文件
            Fos = new FileOutputStream(newFile);
            Bos = new BufferedOutputStream(Fos);
            // A null byteArray throws here and is logged. Closing Bos in finally also closes the
            // wrapped Fos.
            Bos.write(byteArray);
        }catch (Exception e){
            Log.e("SaveByteToFile", "helper:get file from byte process error!");
            e.printStackTrace();
        }finally {
            if (Bos != null){
                try{
                    Bos.close();
                }catch (IOException e1){
                    Log.e("SaveByteToFile", "helper:get file from byte process error!");
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 保存二进制码为文件 追加文件
     * @param byteArray OX11 OX22 OX33
     * @param ImagePath 文件地址
     */
    public static void lgSaveToFileAdd(byte[] byteArray, String ImagePath){
        // Appends to the file, creating it first when it is missing. For example, an existing
        // 10-byte file plus 4 new bytes ends up 14 bytes long.
        FileOutputStream writer = null;
        BufferedOutputStream Bos = null;
        File newFile = null;
        try{
            newFile = new File(ImagePath);
            if (!newFile.exists()){
                // The file was just created empty, so opening it without append loses nothing.
                newFile.createNewFile();
                writer = new FileOutputStream(newFile);
            }else{
                 writer = new FileOutputStream(newFile, true);
            }
            Bos = new BufferedOutputStream(writer);
            Bos.write(byteArray);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // Closing the buffered stream flushes the pending bytes into writer and closes it too.
            // Without this, the buffered data would never reach the file.
            if (Bos != null){
                try{
                    Bos.close();
                }catch (IOException e1){
                    e1.printStackTrace();
                }
            }
        }
    }
}
