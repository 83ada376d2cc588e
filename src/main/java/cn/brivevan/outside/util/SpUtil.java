/*
 * Stores and reads app values under fixed keys through PrefUtil. The values are the app version,
 * the last location and address, the last uploaded coordinates and upload time, and several cached
 * text values. Coordinates are saved as text and parsed back to double. Reading gives 0.0 when
 * nothing is stored or the text does not parse. Most setters skip empty input, so the old value is
 * kept instead of erased. The upload-coordinate, luc and after setters write whatever they are
 * given.
 */
package cn.brivevan.outside.util;

import android.content.Context;
import android.text.TextUtils;

/**
 * SP存储工具类
 *
 */
public class SpUtil {
	/**
	 * Each constant is the storage key for one entry. Renaming a key means these getters can no
	 * longer read values saved under the old name.
	 */
	private static final String APP_VERSION_KEY = "app_version_key";
	private static final String APP_LATITUDE_KEY = "app_latitude_key";
	private static final String APP_LONGITUDE_KEY = "app_longitude_key";
	private static final String APP_ADDRESS_KEY = "app_address_key";
	private static final String APP_UPLOAD_LATITUDE_KEY = "app_upload_latitude_key";
	private static final String APP_UPLOAD_LONGITUDE_KEY = "app_upload_longitude_key";
	private static final String APP_UPLOAD_TIME_KEY = "app_upload_times_key";
	private static final String APP_HOMEITEM_KEY = "app_homeitem_key";
	private static final String APP_PERSONNEL_KEY = "app_personnel_key";
	private static final String APP_DEPARTMENT_KEY = "app_department_key";
	private static final String APP_LUC_KEY = "app_luc_key";
	private static final String APP_AFTER_KEY = "app_after_key";
	//当前版本号
	public static void setAppVersion(Context ctx, String versionCode) {
		// Null or empty input is ignored, so the previously stored version stays.
		if(!TextUtils.isEmpty(versionCode)){
			PrefUtil.putString(ctx, APP_VERSION_KEY, versionCode);
		}
	}

	public static String getAppVersion(Context ctx) {
		// Returns null when no version has ever been saved.
		return PrefUtil.getString(ctx, APP_VERSION_KEY, null);
	}

	//当前纬度
	public static void setLatitude(Context ctx, double latitude){
		// The value is stored only when BaiduUtil.isValid accepts it; otherwise the earlier
		// latitude stays.
		if(BaiduUtil.isValid(latitude)){
			// Stored as text through string concatenation, so 31.2304 becomes "31.2304".
			PrefUtil.putString(ctx, APP_LATITUDE_KEY, latitude+"");
		}
	}
	
	public static double getLatitude(Context ctx){
		String latitude = PrefUtil.getString(ctx, APP_LATITUDE_KEY, null);
		double latitudes = 0.0;
		try {
			// When nothing is stored, parseDouble(null) throws NullPointerException, which is
			// caught, so 0.0 is returned. Unparseable text also gives 0.0, and a real zero cannot
			// be told apart from either case.
			latitudes = Double.parseDouble(latitude);
		}catch (Exception e){
		}
		return latitudes;
	}
	
	//当前经度
	public static void setLongitude(Context ctx, double longitude){
		if(BaiduUtil.isValid(longitude)){
			PrefUtil.putString(ctx, APP_LONGITUDE_KEY, longitude+"");
		}
	}
	
	public static double getLongitude(Context ctx){
		String longitude = PrefUtil.getString(ctx, APP_LONGITUDE_KEY, null);
		double longitudes = 0.0;
		try {
			// Same parsing as getLatitude: an unset or bad value reads as 0.0.
			longitudes = Double.parseDouble(longitude);
		}catch (Exception e){
		}
		return longitudes;
	}
	
	//当前地点
	public static void setAddress(Context ctx, String address){
		if(!TextUtils.isEmpty(address)){
			PrefUtil.putString(ctx, APP_ADDRESS_KEY, address);
		}
	}
	
	public static String getAddress(Context ctx){
		return PrefUtil.getString(ctx, APP_ADDRESS_KEY, null);
	}
	//上传服务器纬度
	public static void setUploadLatitude(Context ctx, String latitude){
		// Written without any check, so null or non-numeric text can be stored. getUploadLatitude
		// then returns 0.0.
		PrefUtil.putString(ctx, APP_UPLOAD_LATITUDE_KEY, latitude);
	}
	
	public static double getUploadLatitude(Context ctx){
		String latitude = PrefUtil.getString(ctx, APP_UPLOAD_LATITUDE_KEY, null);
		double latitudes = 0.0;
		try {
			latitudes = Double.parseDouble(latitude);
		}catch (Exception e){
		}
		return latitudes;
	}
	//上传服务器经度
	public static void setUploadLongitude(Context ctx, String longitude){
		PrefUtil.putString(ctx, APP_UPLOAD_LONGITUDE_KEY, longitude);
	}
	
	public static double getUploadLongitude(Context ctx){
		String longitude = PrefUtil.getString(ctx, APP_UPLOAD_LONGITUDE_KEY, null);
		double longitudes = 0.0;
		try {
			longitudes = Double.parseDouble(longitude);
		}catch (Exception e){
		}
		return longitudes;
	}
	//上次上传时间
	public static void setUploadTime(Context ctx, long times){
		// The time is whatever long the caller passes; this class does not interpret it.
		PrefUtil.putLong(ctx, APP_UPLOAD_TIME_KEY, times);
	}
	
	public static long getUploadTime(Context ctx){
		// Returns 0 when no upload time has been saved.
		return PrefUtil.getLong(ctx, APP_UPLOAD_TIME_KEY, 0);
	}

	public static void setHomeItemData(Context ctx, String data){
		// Empty data is skipped, so a cached value is never cleared through this setter.
		if(!TextUtils.isEmpty(data)){
			PrefUtil.putString(ctx, APP_HOMEITEM_KEY, data);
		}
	}

	public static String getHomeItemData(Context ctx){
		return PrefUtil.getString(ctx, APP_HOMEITEM_KEY, null);
	}

	public static void setPersonnelData(Context ctx, String data){
		if(!TextUtils.isEmpty(data)){
			PrefUtil.putString(ctx, APP_PERSONNEL_KEY, data);
		}
	}

	public static String getPersonnelData(Context ctx){
		return PrefUtil.getString(ctx, APP_PERSONNEL_KEY, null);
	}

	public static void setDepartmentData(Context ctx, String data){
		if(!TextUtils.isEmpty(data)){
			PrefUtil.putString(ctx, APP_DEPARTMENT_KEY, data);
		}
	}

	public static String getDepartmentData(Context ctx){
		return PrefUtil.getString(ctx, APP_DEPARTMENT_KEY, null);
	}

	public static void setLucData(Context ctx, String data){
		// Written without the empty check that the home-item, personnel and department setters
		// use.
		PrefUtil.putString(ctx, APP_LUC_KEY, data);
	}

	public static String getLucData(Context ctx){
		return PrefUtil.getString(ctx, APP_LUC_KEY, null);
	}

	public static void setAfterData(Context ctx, String data){
		// Like setLucData, this writes the value as given, with no empty check.
		PrefUtil.putString(ctx, APP_AFTER_KEY, data);
	}

	public static String getAfterData(Context ctx){
		return PrefUtil.getString(ctx, APP_AFTER_KEY, null);
	}
}
