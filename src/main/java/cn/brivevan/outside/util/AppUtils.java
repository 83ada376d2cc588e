package cn.brivevan.outside.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 应用通用工具类
 *
 */
public class AppUtils {

	/**
	 * 接口地址：GlobalVar.HOST_NAME + 接口名 + ".go"
	 */
	public static String getUrl(String name) {
		// No separator is added. For example, "outside_work_place_client_List" becomes HOST_NAME +
		// "outside_work_place_client_List.go", so HOST_NAME must end with its own separator.
		return GlobalVar.HOST_NAME + name + ".go";
	}

	/**
	 * 图片地址：服务器返回的相对路径加上GlobalVar.HOST_IMAGE
	 */
	public static String getImage(String path) {
		return GlobalVar.HOST_IMAGE + path;
	}

	/**
	 * 检查网络是否可用
	 */
	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null; that counts as no network.
		if (cm == null) {
			return false;
		}
		NetworkInfo info = cm.getActiveNetworkInfo();
		// If there is no active network, info is null and the result is false.
		return info != null && info.isConnected();
	}

	/**
	 * 当前应用的版本名称，取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 是否有SD卡
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 指定日期（yyyy-MM-dd）的前一天
	 */
	public static String getSpecifiedDayBefore(String specifiedDay) {
		return addDays(specifiedDay, -1);
	}

	/**
	 * 指定日期（yyyy-MM-dd）的后一天
	 */
	public static String getSpecifiedDayAfter(String specifiedDay) {
		return addDays(specifiedDay, 1);
	}

	private static String addDays(String day, int amount) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar c = Calendar.getInstance();
		try {
			// If parsing fails, c keeps the current time, so the result is counted from today
			// instead of from day.
			c.setTime(sdf.parse(day));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// Calendar.DATE rolls over month and year ends, so the last day of a month plus one gives
		// the first of the next month.
		c.add(Calendar.DATE, amount);
		return sdf.format(c.getTime());
	}

	/**
	 * 日期（yyyy-MM-dd）是否为今天或今天以后；为true时不能再往后翻一天
	 */
	public static boolean isTodayOrLater(String day) {
		return compareToToday(day) >= 0;
	}

	/**
	 * 日期（yyyy-MM-dd）是否在今天以后；轨迹页的后一天标签晚于今天时不能再往后翻
	 */
	public static boolean isAfterToday(String day) {
		return compareToToday(day) > 0;
	}

	/**
	 * 时间（yyyy-MM-dd HH:mm:ss）是否为今天
	 */
	public static boolean isToday(String time) {
		if (time == null || time.length() < 10) {
			return false;
		}
		// Only the leading yyyy-MM-dd part is compared; the time part is ignored.
		return compareToToday(time.substring(0, 10)) == 0;
	}

	/**
	 * 与今天比较：早于今天为负数，今天为0，晚于今天为正数；格式不对按早于今天处理
	 */
	private static int compareToToday(String day) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(day);
			// Formatting and re-parsing today drops the time of day, so the comparison is by whole
			// days.
			Date today = sdf.parse(sdf.format(new Date()));
			return date.compareTo(today);
		} catch (ParseException e) {
			e.printStackTrace();
			// An unparseable day counts as before today, so isTodayOrLater, isAfterToday and
			// isToday all return false.
			return -1;
		}
	}

	/**
	 * 在地图上添加位置标注，标注的extraInfo中保存"time"和"address"，供点击标注时弹出气泡使用。
	 * 气泡由调用方在点击标注时创建（bubble此时可能还为null），这里不显示。
	 */
	public static void addMarker(TextView bubble, BaiduMap baiduMap,
			Context context, double latitude, double longitude, String time,
			String address) {
		LatLng point = new LatLng(latitude, longitude);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.guiji_site_ico);
		OverlayOptions options = new MarkerOptions().position(point)
				.icon(bitmap).zIndex(9);
		Marker marker = (Marker) baiduMap.addOverlay(options);
		Bundle bundle = new Bundle();
		bundle.putSerializable("time", time);
		bundle.putSerializable("address", address);
		// A marker click handler reads "time" and "address" back from this Bundle, so the keys
		// must match there.
		marker.setExtraInfo(bundle);
	}
}
