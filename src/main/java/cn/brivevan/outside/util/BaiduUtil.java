/*
 * Turns latitude and longitude into a street address by calling a reverse-geocoding web service on
 * a new thread. The worker posts a Message to a static Handler, with what 0 and the formatted
 * address on success or what 1 and a fixed error text on any exception. The handler passes the
 * text to the static iNet listener's ok or err. isValid treats 0 and Double.MIN_VALUE coordinates
 * as unset.
 */
package cn.brivevan.outside.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class BaiduUtil {

	public static INetAddress iNet;

	public interface INetAddress {
		public void ok(String address);

		public void err(String address);
	}

	//根据经纬度获取地址
	public static void getAddress(final String latitude, final String longitude, INetAddress net) {
		// The listener is stored statically rather than per request; the handler reads it when the
		// message arrives, so the most recently set listener gets the result.
		iNet = net;
		new Thread(new Runnable() {
			public void run() {
				try {
					URL url = new URL("http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&location=" + latitude + "," + longitude + "&output=json");
					StringBuffer document =new StringBuffer();
			        URLConnection urlCon = url.openConnection();
			        String line;
			        BufferedReader reader = new BufferedReader(new InputStreamReader(urlCon.getInputStream()));
			        while( (line = reader.readLine() )!=null) document.append(line); 
			        reader.close();
			        String content = document.toString();
					JSONObject json = new JSONObject(content);
					// The address is read from result.formatted_address; any I/O, JSON or
					// missing-key failure falls into the catch and sends what 1 instead.
					String addresStr = json.getJSONObject("result").getString("formatted_address");
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.what = 0;
					data.putString("address", addresStr);
					msg.setData(data);
					myHandler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.what = 1;
					data.putString("address", "获取地址信息失败");
					msg.setData(data);
					myHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that initialises this
	 * class, so ok and err run on that thread.
	 */
	static Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String address = msg.getData().getString("address");
			switch (msg.what) {
			case 0:
				if (BaiduUtil.iNet != null) {
					BaiduUtil.iNet.ok(address);
				}
				break;
			case 1:
				if (BaiduUtil.iNet != null) {
					BaiduUtil.iNet.err(address);
				}
				break;
			default: break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Double.MIN_VALUE is the smallest positive double, so negative coordinates count as valid;
	 * isValid(0, 39.9) is false because the longitude is 0.
	 */
	public static boolean isValid(double d) { 
	    return d != 0 && d != Double.MIN_VALUE; 
	} 
	
	public static boolean isValid(double longitude, double latitude) { 
	    return isValid(longitude) && isValid(latitude); 
	} 
	
}
