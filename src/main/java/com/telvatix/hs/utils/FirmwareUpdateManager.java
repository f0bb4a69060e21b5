/*
 * Talks to a device over a TCP socket. A background SocketThread connects, reads length-prefixed
 * frames and forwards firmware-version replies to a Handler, which decodes them and reports board
 * fields through GetBordId. Request frames start with "Cmd", carry a 16-bit length at bytes 6-7
 * equal to total size minus 9, and end in a low-byte checksum. SocketConnect hears Connected via
 * the Handler and DisConnect from whichever thread ran the failed connect or read.
 */
package com.telvatix.hs.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 固件升级管理
 * 
 */
public class FirmwareUpdateManager {
	private Context context;
	private int cPackge;// 发送文件的次序
	private int totalPackge;// 计算所需要传送的数据包
	private byte fileBuff[];
	private int updataUserId;// 升级的用户
	private String updatePath;
	/**
	 * The int constants serve as Handler message codes and listener states. UserID and
	 * FirmwareVersions are also written as the command byte at offset 8 of request frames, and
	 * FirmwareType is written as the type field of the query payload.
	 */
	public static final int UserID = 3;
	public static final int FirmwareVersions = 5;
	public static final int StartFirmwareUpdate = 6;
	public static final int Connected = 1;
	public static final int DisConnect = -1;
	public static final int FirmwareType = -5;
	private static final int ERROR = -2;
	private static final int NULL_FILE = -1;

	private int firmwareVersion;
	private int cpuId;
	private int wifiType;
	private int seneorType;
	private int GJId;

	private ProgressDialog progressDialog1;// 加载数据框
	private ProgressDialog progressDialog2;// 升级提示框

	private String ip = "192.168.199.1";
	private int dataLen = 1024 * 4;// 每包数据大小
	/**
	 * Read offset into fileBuff. It starts at 20 to pass a 20-byte header, grows by dataLen per
	 * full chunk and drops back to 0 after the final, shorter chunk.
	 */
	private int index = 20;

	private SocketThread socketThread;
	private ExecutorService mThreadPool;
	private static final String TAG = "FirmwareUpdateManager";
	private String bkid = "";
	private String bdid = "";

	/**
	 * The socket thread starts here, so connecting proceeds in the background as soon as the
	 * object exists; a listener set afterwards only sees events raised after it is set.
	 */
	public FirmwareUpdateManager(Context context, String ip) {
		this.context = context;
		this.ip = ip;

		mThreadPool = Executors.newCachedThreadPool();
		// 硬件升级

		startSocket();
	}

	private void startSocket() {
		if (socketThread == null) {
			socketThread = new SocketThread(mhandler);
			socketThread.start();
		}
	}

	/**
	 * Created during construction, so it runs on the constructing thread's Looper; SocketThread
	 * posts replies here, so parseFirmwareDatas and the Connected callback run on that thread, not
	 * the socket thread.
	 */
	private Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			byte[] data = (byte[]) msg.obj;
			switch (msg.what) {
			case Connected:
				if (null != socketConnectlistener)
					socketConnectlistener.onConnectSstae(Connected);
				break;
			case FirmwareVersions:
				Log.e("FirmwareVersions",
						"FirmwareVersions " + data.length);
				parseFirmwareDatas(data);
				break;
			}
		};
	};

	/**
	 * Only queues the query; the reply comes back later as a FirmwareVersions message and ends in
	 * the GetBordId callback.
	 */
	public void startUpDate() {
		request(FirmwareVersions);
	}

	/**
	 * Clearing isRun and closing the socket ends the read loop; a read blocked on the socket then
	 * fails, and the loop's catch path reports DisConnect.
	 */
	public void closeUpDate() {
		// 关闭循环线程
		if (null != socketThread)
			socketThread.close();
	}

	private void request(final int datatype) {

		// A separate thread keeps the socket write off the caller's thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] data = requestFirmwareType();
				if (socketThread != null) {
					socketThread.Send(data);
				}

			}
		}).start();

	}

	// 第二次解析 判断升级用户
	private void parseFirmwareDatas(byte[] buff) {

		if (buff == null || buff.length < 20) {
			return;
		}

		int sType = buff[16] & 0xff;// 0表示成功

		if (sType == 0) {
			int uid = buff[17] & 0xff;
			int b18 = (buff[18] & 255);
			// For byte 18 = 0x52 this gives wifiType 5 (high nibble) and pix 2 (low two bits);
			// cpuId is the low nibble of byte 19.
			int wifiType = (b18 >> 4) & 0x0f;
			int pix = b18 & 0x03;
			int b19 = buff[19] & 0xff;
			int cpuId = b19 & 0x0f;
			// The locals shadow the fields of the same names, so the fields keep their values;
			// only uid and pix leave this method.
			if (mGetBordId != null) {
				mGetBordId.boradId(uid, pix);
			}
			Log.e(TAG,
					"parseFirmwareDatas: " + uid + " " + wifiType + " " + cpuId
							+ " 本地:" + this.cpuId + " " + this.wifiType + " "
							+ this.seneorType + " pix " + pix);
		}

	}

	// 解析固件版本
	private String parsefirmwareVersion(int v) {

		// Builds a dotted string from bits 9-14, 5-8 and 0-4, highest field first: v = 2595 gives
		// 5, 1 and 3, so "5.1.3".
		String v1 = "";
		int z = v & 0x1f;
		v1 = v1 + z;

		z = (v >> 5) & 0x0f;
		v1 = z + "." + v1;

		z = (v >> 9) & 0x3f;
		v1 = z + "." + v1;

		return v1;
	}

	private int parseDatas(byte[] bytes) {
		int temp = bytes[16] & 0xff;

		temp += (bytes[17] & 0xff) << 8;
		temp += (bytes[18] & 0xff) << 16;
		temp += (bytes[19] & 0xff) << 24;

		return temp;
	}

	public String lgShowByteArray(byte[] b, boolean showHex, boolean printLog) {
		if (b == null)
			return "";
		// Shows at most 100 bytes and notes how many were left out; hex prints each byte as two
		// unsigned digits (-1 as ff) while decimal keeps the sign.
		int sLen = Math.min(100, b.length);
		String logStr = String.format(Locale.ENGLISH, "[%3d/%-5d] %s-> { ",
				sLen, b.length, showHex ? "HEX" : "DEC");
		for (int i = 0; i < sLen; i++) {
			if (showHex)
				logStr += String.format(Locale.ENGLISH, "%02x ", b[i]);
			else
				logStr += String.format(Locale.ENGLISH, "%3d ", b[i]);
		}
		if (sLen < b.length) {
			logStr += " ...(还有" + (b.length - sLen) + "个字节没显示) ";
		}
		logStr += "}";
		if (printLog)
			Log.e("lgShowByteArray", logStr);
		return logStr;
	}

	private byte[] requestData() {
		byte[] ba = new byte[13];

		ba[0] = 67;
		ba[1] = 109;
		ba[2] = 100;
		ba[3] = 0;
		ba[4] = 1;
		ba[5] = 0;

		ba[6] = 0x18;
		ba[7] = 0;
		ba[8] = FirmwareVersions;
		ba[9] = 1;
		ba[10] = 9;
		ba[11] = 0;

		ba[12] = 16;
		return ba;
	}

	// 视频识别版本
	private byte[] requestFirmwareVersions() {
		// Frame layout is "Cmd" at 0-2, byte 3 left zero, a 16-bit little-endian length at 6-7
		// (total minus 9, as SocketThread expects), the command at 8, zeros at 12-15 and a
		// checksum at 16.
		byte[] buff = new byte[17];
		byte[] bff = "Cmd".getBytes();
		for (int i = 0; i < bff.length; i++) {
			buff[i] = bff[i];
		}
		buff[4] = 1;
		buff[5] = 0;
		buff[6] = 17 - 9;
		buff[7] = 0;
		buff[8] = FirmwareVersions;
		buff[9] = 1;
		buff[10] = 9;
		buff[11] = 0;
		buff[12] = 0;
		buff[13] = 0;
		buff[14] = 0;
		buff[15] = 0;

		//校验
		int check = buff[0] + buff[1] + buff[2] + buff[3] + buff[4] + buff[5]
				+ buff[6] + buff[7] + buff[8] + buff[9] + buff[10] + buff[11]
				+ buff[12] + buff[13] + buff[14] + buff[15];
		// Low byte of the signed sum of bytes 0-15: 67+109+100+1+8+5+1+9 = 300, stored as 44.
		buff[16] = (byte) (check & 0xff);

		Log.e("requestFirmwareVersions","byte ".concat(buff[0]+" ")
				.concat(buff[1]+" ")
				.concat(buff[2]+" ")
				.concat(buff[3]+" ")
				.concat(buff[4]+" ")
				.concat(buff[5]+" ")
				.concat(buff[6]+" ")
				.concat(buff[7]+" ")
				.concat(buff[8]+" ")
				.concat(buff[9]+" ")
				.concat(buff[10]+" ")
				.concat(buff[11]+" ")
				.concat(buff[12]+" ")
				.concat(buff[13]+" ")
				.concat(buff[14]+" ")
				.concat(buff[15]+" ")
		);
		return buff;
	}

	private byte[] reuuestUserID() {
		byte[] buff = new byte[17];
		byte[] bff = "Cmd".getBytes();
		for (int i = 0; i < bff.length; i++) {
			buff[i] = bff[i];
		}
		buff[4] = 1;
		buff[5] = 0;
		buff[6] = 17 - 9;
		buff[7] = 0;
		buff[8] = UserID;
		buff[9] = 1;
		buff[10] = 9;
		buff[11] = 0;
		buff[12] = 0;
		buff[13] = 0;
		buff[14] = 0;
		buff[15] = 0;
		//校验
		int check = buff[0] + buff[1] + buff[2] + buff[3] + buff[4] + buff[5]
				+ buff[6] + buff[7] + buff[8] + buff[9] + buff[10] + buff[11]
				+ buff[12] + buff[13] + buff[14] + buff[15];
		buff[16] = (byte) (check & 0xff);

		return buff;
	}


	//固件类型FF FF FF FB
	private byte[] requestFirmwareType() {
		// With FirmwareType = -5, getUpData returns a 16-byte header with no payload, so the frame
		// is 33 bytes: the 16-byte prefix, that header at 16-31 and the checksum at 32, with
		// length 33 - 9 = 24 at bytes 6-7.
		byte[] data = getUpData(FirmwareType);
		byte[] upData = new byte[17 + data.length];
		int upData_len = upData.length;

		byte[] cmd = "Cmd".getBytes();
		for (int i = 0; i < cmd.length; i++) {
			upData[i] = cmd[i];
		}

		upData[4] = 1;
		upData[5] = 0;
		upData[6] = (byte) ((upData_len - 9) & 0xff);
		upData[7] = (byte) ((((upData_len - 9) >> 8) & 0xff));
		upData[8] = (byte) FirmwareVersions;
		upData[9] = 1;
		upData[10] = 9;
		upData[11] = 0;

		upData[12] = 0;
		upData[13] = 0;
		upData[14] = 0;
		upData[15] = 0;

		//填充数据
		for (int i = 0; i < data.length; i++) {
			upData[16 + i] = data[i];
		}
		int check = 0;
		// The checksum is the low byte of the signed sum of every byte before the last.
		for (int i = 0; i < upData.length - 1; i++) {
			check += upData[i];
		}

		upData[upData.length - 1] = (byte) (check & 0xff);

		return upData;
	}

	// 获取升级信息
	private byte[] getUpData(int dataType) {
		byte[] data = null;

		int len = 0;

		// Only positive types read a file chunk; zero and negative types produce a bare 16-byte
		// header with length 0.
		if (dataType > 0) {

			data = getFileDatas(dataType);
			len = data.length;

		}

		// The header holds the command at 0, zeros at 1-2, the XOR of the payload at 3, total
		// packets at 4-7 (left zero for negative types), the type at 8-11 (-5 becomes FB FF FF FF)
		// and the payload length at 12-15, all little-endian, followed by the payload.
		byte[] send = new byte[16 + len];

		// cmd 0x00:检查升级头 ;0x01:数据头 ; 0x02:数据包
		if (dataType < 0)
			send[0] = 0x00;
		else if (dataType == 0)
			send[0] = 0x01;
		else
			send[0] = 0x02;

		// 备用
		send[1] = 0x00;
		send[2] = 0x00;
		// 校验
		if (data != null) {
			send[3] = getXor(data);

		} else
			send[3] = 0x00;

		// 总包数
		if (dataType > -1) {
			send[4] = (byte) (totalPackge & 0xff);
			send[5] = (byte) ((totalPackge >> 8) & 0xff);
			send[6] = (byte) ((totalPackge >> 16) & 0xff);
			send[7] = (byte) ((totalPackge >> 24) & 0xff);
		}

		// 发送升级文件类型
		send[8] = (byte) (dataType & 0xff);
		send[9] = (byte) ((dataType >> 8) & 0xff);
		send[10] = (byte) ((dataType >> 16) & 0xff);
		send[11] = (byte) ((dataType >> 24) & 0xff);
		// 数据长度
		send[12] = (byte) (len & 0xff);
		send[13] = (byte) ((len >> 8) & 0xff);
		send[14] = (byte) ((len >> 16) & 0xff);
		send[15] = (byte) ((len >> 24) & 0xff);

		if (data != null) {
			for (int i = 0; i < data.length; i++) {
				send[16 + i] = data[i];
			}
		}

		return send;
	}

	/**
	 * XOR of every byte, e.g. 0x0F and 0x03 give 0x0C; an empty array throws because datas[0] is
	 * read first.
	 */
	private byte getXor(byte[] datas) {
		byte temp = datas[0];
		for (int i = 1; i < datas.length; i++) {
			temp ^= datas[i];
		}
		return temp;
	}

	private byte[] getFileDatas(int num) {
		byte[] data = null;

		if (num == 0) {
			return null;
		}

		try {
			// Take a 10020-byte file, which is 10000 bytes after the header. Chunks 1 and 2 leave
			// 5904 and 1808 and take the full-chunk branch. Chunk 3 gives -2288, so it copies the
			// last 1808 bytes and resets index.
			if (((fileBuff.length - 20) - (dataLen * num)) <= 0
					&& (((fileBuff.length - 20) - (dataLen * num)) != 0)) {

				int len = (fileBuff.length - 20) - (dataLen * (num - 1));

				data = new byte[len];

				System.arraycopy(fileBuff, index, data, 0, len);

				index = 0;

			} else if (((fileBuff.length - 20) - (dataLen * num)) == 0) {

				data = new byte[dataLen];

				System.arraycopy(fileBuff, index, data, 0, dataLen);

				index += dataLen;

			}

			else {
				data = new byte[dataLen];

				System.arraycopy(fileBuff, index, data, 0, dataLen);

				index += dataLen;
			}

		} catch (Exception e) {
			Log.e(TAG,
					"getFileDatas: 读取分包文件异常 " + index + " "
							+ e.getMessage());
			mhandler.obtainMessage(ERROR).sendToTarget();

		}

		return data;
	}

	// 发送网络数据线程
	private class SocketThread extends Thread {
		public Socket client = null;
		private int port = 9999;
		InputStream in;
		OutputStream out;
		public boolean isRun;
		private String TAG = "SocketThread";

		private Handler inHandler;

		public SocketThread(Handler handler) {
			this.inHandler = handler;
		}

		private void conn() {
			try {
				Log.e(TAG, "conn: 连接中...");
				client = new Socket();
				InetSocketAddress socketAddress = new InetSocketAddress(
						ip, port);
				client.connect(socketAddress, 2000);
				if (client.isConnected()) {
					in = client.getInputStream();
					out = client.getOutputStream();
					Log.e(TAG, "conn: 输入输出流获取成功");
					isRun = true;
				}
			} catch (IOException e) { // 含主机无法解析：由 run() 的次数循环重连

				// The listener is called on whichever thread ran conn, either the socket thread or
				// a sender, not through mhandler.
				Log.e(TAG, "conn: 连接服务器io错误");
				mhandler.obtainMessage(ERROR).sendToTarget();
				if (socketConnectlistener != null) {
					socketConnectlistener.onConnectSstae(DisConnect);
				}

			} catch (Exception e) {

				Log.e(TAG, "conn: 连接服务器错误" + "Exception " + e.getMessage());
				mhandler.obtainMessage(ERROR).sendToTarget();
				if (socketConnectlistener != null) {
					socketConnectlistener.onConnectSstae(DisConnect);
				}
			}
		}

		@Override
		public void run() {

			// Makes up to count attempts, each waiting at most 2 seconds to connect; if all fail,
			// isRun stays false and the thread ends without reading.
			while (count > 0 && !isRun) {
				conn();
				count--;
			}
			byte[] b = new byte[1024];
			int i = 0;
			while (isRun) {
				try {
					if (client != null) {
						if (!client.isConnected()) {
							// 当连接断开直接关闭线程
							break;
						}
						Log.e(TAG, "run: ---------" + i++);
						int n = in.read(b);
						if (n < 0) throw new EOFException("对端关闭连接");

						// i is 1 on the first pass, so the first chunk received only posts
						// Connected and its bytes are not parsed.
						if (i == 1) {
							inHandler.obtainMessage(Connected).sendToTarget();
							continue;
						}

						if (n < 8) { // 包头未收全
							new DataInputStream(in).readFully(b, n, 8 - n);
							n = 8;
						}
						int check = 9;
						// The length field plus 9: bytes 6-7 = 08 00 give 17, the size of the
						// request frames.
						int packetLen = check + (b[6] & 0xff) + ((b[7] & 0xff) << 8);
						if (packetLen > b.length || packetLen < 10) {
							continue;
						}
						// Blocks until the rest of the frame arrives; for example, after 10 of 17
						// bytes it waits for 7 more.
						if (n < packetLen) { // 一包分几次到达
							new DataInputStream(in).readFully(b, n, packetLen - n);
						}
						byte[] packet = new byte[packetLen];
						Log.e("resut----","FirmwareVersions   " .concat("(b[6] & 0xff) "+(b[6] & 0xff)).concat("  ((b[7] << 8) "+(b[7] << 8)));
						int k = 0;

						while (k < packet.length) {
							packet[k] = b[k];
								Log.e("resut----","FirmwareVersions data  "+Integer.toHexString(packet[k]));
							k++;
						}

						// Only frames whose byte 9 has low bits 01 and whose command byte 8 is
						// FirmwareVersions reach the Handler; others are dropped.
						int d2 = packet[9] & 0x03;
						if (0x01 == d2) {// 发送
							Log.e("resut----","FirmwareVersions  5");


							if ((packet[8] & 0xff) == FirmwareVersions) {
								Log.e("resut333----","FirmwareVersions  "+packet.length);
								inHandler.obtainMessage(FirmwareVersions, packet)
										.sendToTarget();

							}
						}

					} else {
						conn();
					}

				} catch (Exception e) {

					Log.e(TAG, "run: " + e.getMessage());
					// Any read failure, including end of stream, ends the loop, closes the socket
					// and reports DisConnect.
					isRun = false;
					close();
					if (socketConnectlistener != null) {
						socketConnectlistener.onConnectSstae(DisConnect);
					}

				}
			}
		}

		// 发送网络数据
		public void Send(byte[] data) {
			try {

				// Without open streams, this call only tries conn on the caller's thread and its
				// data is not written; write errors are printed and swallowed.
				if (client != null && out != null) {
					out.write(data);
					out.flush();

				} else {
					Log.e(TAG, "连接不存在重新连接");
					conn();

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				Log.e(TAG, "发送完毕");

			}

		}

		public void close() {
			isRun = false;
			try {
				if (client != null && in!=null && out!=null) {
					in.close();
					out.close();
					client.close();

				}
			} catch (Exception e) {
				Log.e(TAG, "close: " + e);
			}
		}

	}

	private int count = 5;

	public interface GetBordId {
		void boradId(int id, int type);
	}

	public GetBordId mGetBordId;

	public interface SocketConnect {
		void onConnectSstae(int state);
	}

	private SocketConnect socketConnectlistener;

	public void setOnSocketConnectListener(SocketConnect connectlistener) {
		this.socketConnectlistener = connectlistener;
	}

}
