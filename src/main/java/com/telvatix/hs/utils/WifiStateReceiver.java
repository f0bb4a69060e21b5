/*
 * A broadcast receiver that mirrors Wi-Fi signal strength into an ImageView's level from 0 to 4,
 * dropping it to 0 when Wi-Fi disconnects or is switched off. Static helpers read the connection's
 * address prefix and test the network name.
 */
package com.telvatix.hs.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;
import android.widget.ImageView;

/**
 * 
 * 类名：WifiStateReceiver.java
 * 
 * 用途：wifi 信号强度 信号改变监听
 * 
 *
 */
public class WifiStateReceiver extends BroadcastReceiver {
	ImageView wifiStateImage;// 用一个图片展示网络改变情况
	/**
	 * Static, so every instance shares the application context of the last one constructed;
	 * onReceive uses it instead of the context it is given.
	 */
	static Context context;

	public WifiStateReceiver(Context context, ImageView wifiStateImage) {
		super();
		this.wifiStateImage = wifiStateImage;
		WifiStateReceiver.context = context.getApplicationContext(); // 不持有 Activity
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		System.out.println(intent.getAction());


		if (intent.getAction().equals("android.net.wifi.RSSI_CHANGED")) {// 网络信号强度变化

			int strength = getStrength(WifiStateReceiver.context);
			wifiStateImage.setImageLevel(strength);// 直接设置信号值
		} else if (intent.getAction().equals("android.net.wifi.STATE_CHANGE")) {// 网络状态变化

			NetworkInfo.State state = ((NetworkInfo) intent
					.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO))
					.getState();// 获取网络分类的一个对象,该对象中有个state属性，表示网络连接状态变化
			if (state.equals(NetworkInfo.State.DISCONNECTED)) {// 网络断开

				wifiStateImage.setImageLevel(0);

			}
		} else if (intent.getAction().equals("android.net.wifi.WIFI_STATE_CHANGED")) {// 手机的网络设置变化
			// A missing extra counts as disabled, so the icon is cleared then too.
			if (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
					WifiManager.WIFI_STATE_DISABLED) == WifiManager.WIFI_STATE_DISABLED) {// 网络未打开
				wifiStateImage.setImageLevel(0);
			}
		}

	}

	


	/* 获取网络强度 */
	public int getStrength(Context context) {
		WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifiManager.getConnectionInfo();
		// An address of 0 means no connection, so the level is 0; otherwise the RSSI is bucketed
		// into levels 0-4.
		if (info.getIpAddress() != 0) {
			return WifiManager.calculateSignalLevel(info.getRssi(), 5);// 5为最大强度
		}
		return 0;
	}

	public static int getIpAddress(Context context) {

		WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiinfo = wifi_service.getConnectionInfo();

		String ip =  intToIp(wifiinfo.getIpAddress());
		Log.e("123456","ip "+ip);
		// Returns 2 only when the first three octets equal this prefix, else 1.
		if ("172.16.10".equals(ip)){
			return 2;
		}
		return 1;
	}

	public static String intToIp(int i) {

		// Takes the low byte first and stops after three octets: 0x00030201 gives "1.2.3".
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				;
	}

	public static boolean getWifiName(Context context){
		ConnectivityManager conMan = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns false when there is no active network or it is not Wi-Fi.
		if(conMan != null){
			NetworkInfo netInfo = conMan.getActiveNetworkInfo();
			if(netInfo != null){
				if(netInfo.getType() == ConnectivityManager.TYPE_WIFI){
					String wifiName = conMan.getActiveNetworkInfo().getExtraInfo();
					if(null != wifiName) {
						//路由器名字过滤
						String filterName = "MJX";
						//路由器名字过滤
						String filterName2 = "FUNTEKCAM01_";
						//公版路由器名字过滤
						String filterName3 = "CAMTECH_";
						// Quotes around the SSID are removed before matching.
						wifiName = wifiName.replaceAll("\"","");
						String names[] = {filterName,filterName2,filterName3};
						for (int i = 0; i < names.length;i++){
							// A name matches only when it is strictly longer than a prefix and
							// starts with it, so a bare prefix returns false.
							if(wifiName.length() > names[i].length()){
								boolean isApRight = names[i].equals(wifiName.substring(0, names[i].length()));
								if(isApRight){
									return true;
								}
							}
							
						}
					}
					
					return false;
				}
			}

		}
	    return false;	

	}
}
