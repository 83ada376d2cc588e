package cn.brivevan.outside.service;

import android.annotation.TargetApi;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import cn.brivevan.outside.bean.Location;
import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.BaiduUtil;
import cn.brivevan.outside.util.Logger;
import cn.brivevan.outside.util.SpUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.ioc.IocContainer;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background service that records and uploads location fixes. The alarm from setAlarm restarts it
 * every few minutes, and each start is throttled to at most once per minute, on weekdays between
 * 7:00 and 17:59.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class LocationService extends Service {

	private static final String TAG ="LocationService";

	private SharedPreferences sp;
	SysUsers user ;
	//网络服务
	private ConnectionChangeReceiver netStatusReceiver;

	DhDB db = IocContainer.getShare().get(DhDB.class);
	public LocationClient mLocationClient = null;

	private String uploadway;
	double latitude;// 纬度
	double longitude;// 经度
	private AlarmManager alarmMgr;
	
	DhNet dhNet = new DhNet(AppUtils.getUrl("location_save"));

	/**
	 * Only fixes with valid coordinates and an accuracy radius under 600 m are stored. An upload
	 * is still attempted on every callback, so earlier stored rows are sent even when this fix is
	 * dropped.
	 */
	public BDLocationListener myListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			switch (bdLocation.getLocType()) {
			
			case 61:// GPS定位
				uploadway = "GPS";
				System.out.println("gps");
				break;
			
			case 66:
				// 离线定位
				uploadway = "离线网络";
				System.out.println("离线网络");
				break;
			case 68:// 基站
				uploadway = "基站";
				System.out.println("基站");
				break;
				
			case 161:// wifi
				uploadway = "wifi";
				System.out.println("");
				break;
			default:
				break;
			}
			
			latitude = bdLocation.getLatitude();
			longitude = bdLocation.getLongitude();
			if(BaiduUtil.isValid(latitude)&&BaiduUtil.isValid(longitude)){
				if(bdLocation.getRadius()<600f){
					recordLocation();
				}
			}
			try {
				uploadLocation();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	//创建监听网络变化监听器
	@Override
	public void onCreate() {
		super.onCreate();
		//过滤器
		IntentFilter netStatusFilter = new IntentFilter();
		// Highest priority, so this receiver gets connectivity broadcasts before lower-priority
		// receivers.
		netStatusFilter.setPriority(Integer.MAX_VALUE);
		netStatusFilter
				.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
		//创建并注册网络变化接收器
		netStatusReceiver = new ConnectionChangeReceiver();
		registerReceiver(netStatusReceiver, netStatusFilter);
		sp = getSharedPreferences("saveUserInfo", MODE_MULTI_PROCESS);
		// Interval in minutes. It defaults to 3 until the server has sent its own value through
		// resetAlarm.
		int uploadFrequency = sp.getInt("uploadFrequency", 3);
		setAlarm(uploadFrequency);

	}

	private void recordLocation() {
		
		
		Location location = new Location(latitude, longitude, new Date(),
				uploadway);
		try {
			db.save(location);
			Logger.i(TAG, "-------------定位信息："+location.toJsonObject().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 仅工作日 7 点到 17 点之间定位
	private boolean checkToday() {
		boolean flag = true;

		Calendar cal = Calendar.getInstance();
		int week = cal.get(Calendar.DAY_OF_WEEK);
		int hour = cal.get(Calendar.HOUR_OF_DAY);
		if (week == Calendar.SATURDAY || week == Calendar.SUNDAY) {
			flag = false;
		} else if (hour < 7 || hour > 17) {
			flag = false;
		}
		return flag;
	}

	/**
	 * The first call creates, configures and starts the client, which delivers a fix. Later calls
	 * reuse that client and only ask for a new fix.
	 */
	private void loadLocation() {
		if (mLocationClient == null) {
			mLocationClient = new LocationClient(this);
			mLocationClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setCoorType("bd09ll");
			option.setOpenGps(true);
			option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
			mLocationClient.setLocOption(option);// 设置参数
			mLocationClient.start();
		} else {
			mLocationClient.requestLocation();
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		user = db.queryFrist(SysUsers.class," 1 = 1 order by createtime desc ");
		Date d = new Date();
		long currentTime = d.getTime();
		// 60000 ms is one minute. The time is stored when the request is made, not when the fix
		// arrives, so a failed fix still blocks requests for a minute.
		if (currentTime - SpUtil.getUploadTime(this) >= 60000&&checkToday()) {
			loadLocation();
			SpUtil.setUploadTime(this, currentTime);
		}
		return super.onStartCommand(intent, Service.START_STICKY,
				startId);
	}

	private void uploadLocation() throws JSONException {
		boolean netStatus = AppUtils.checkNetWorkStatus(this);
		if(!netStatus){
			return;
		}
		// Takes the newest 20 rows, skipping zero and 4.9E-324 (the smallest positive double) in
		// either coordinate. Any rows beyond 20 wait for a later upload.
		final List<Location> locationList = db.queryList(Location.class,
				":latitude != 0 and :latitude != 4.9E-324 and :longitude != 0 and :longitude != 4.9E-324 order by recordDate desc limit 0,20");
		Logger.i(TAG,locationList.size()+"");

		if (locationList.size() == 0) {
			return;
		}
		JSONArray locations = new JSONArray();
		// Without a logged-in user nothing is sent, and rows stay in the database.
		if (user == null) {
			return;
		}
		JSONObject jsonObject;
		for (Location location : locationList) {
			jsonObject = location.toJsonObject();
			jsonObject.put("CREATEUSER", user.getUserid());
			jsonObject.put("CREATEUSERNAME", user.getUsername());
			jsonObject.put("TYPE", 0); // 0是个人记录
			locations.put(jsonObject);
			System.out.println("个人记录"+jsonObject);
		}
		// dhNet is one shared instance, so each upload sets the "locations" parameter on that same
		// object.
		dhNet.addParam("locations", locations.toString());
		NetTask netTask = new NetTask(this) {

			@Override
			public void doInUI(Response response, Integer transfer) {
				
				try {
					JSONObject json = new JSONObject(response.plain());
					
					String result = json.getString("success");
					// Rows are deleted only when the server reports success. On any other result
					// they stay and are sent again next time.
					if (result.equals("true")) {
						for (Location location : locationList) {
							db.delete(location);
						}
					}
					
					// The server returns the upload interval in minutes. It is applied even when
					// the upload itself failed.
					int frequency = json.getInt("frequency");
					resetAlarm(frequency);
					Logger.i(TAG, "--------------服务  上传结果："+result);
					Logger.i(TAG, "--------------服务  上传结果,时间："+frequency);
					
				} catch (JSONException e) {
				
					e.printStackTrace();
					
				}
			}
		};
		dhNet.doPost(netTask);
	}

	/**
	 * Reschedules only when the interval changes. The value is saved first so that onCreate uses
	 * it after a restart.
	 */
	private void resetAlarm(int frequency) {
		int uploadFrequency = sp.getInt("uploadFrequency", 3);
		if (frequency != uploadFrequency) {
			SharedPreferences.Editor edit = sp.edit();
			edit.putInt("uploadFrequency", frequency);
			edit.commit();
			setAlarm(frequency);
		}
	}

	/**
	 * The interval is in minutes, for example 3 becomes 180000 ms. FLAG_CANCEL_CURRENT replaces
	 * the previous alarm, and ELAPSED_REALTIME_WAKEUP fires even while the device sleeps.
	 */
	private void setAlarm(int frequency) {
		alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent alarmIntent = new Intent(this, LocationService.class);
		PendingIntent alarmPendingIntent = PendingIntent.getService(this, 0,
				alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + frequency * 60 * 1000,
				frequency * 60 * 1000, alarmPendingIntent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		unregisterReceiver(netStatusReceiver);

	}
	
	/**
	 * 监听网络变化广播
	 */
	public class ConnectionChangeReceiver extends BroadcastReceiver {
		public static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
		/**
		 * The last connected network type, or -1 when there is no network. The service is
		 * restarted only when the connected type changes.
		 */
		private int lastNetType = -1;
		
		@Override
		public void onReceive(Context context, Intent intent) {
		
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetInfo != null) {
				NetworkInfo.State state = activeNetInfo.getState();
				int nowType = activeNetInfo.getType();
				if (state == NetworkInfo.State.CONNECTED) {
					 if (nowType != lastNetType) {
						lastNetType = nowType;
							Logger.i(TAG, "-----------网络发生变化");
							Intent service = new Intent(context,
									LocationService.class);
							startService(service);

					}

				}
			} else {
				// Resetting to -1 on disconnect means reconnecting to the same type still counts
				// as a change.
				lastNetType = -1;
			}

		}
	}

}
