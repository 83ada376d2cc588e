/*
 * Drives a work-attendance screen where the user signs in and out at a chosen work place. onCreate
 * looks up the newest local user row and opens Login if there is none. Otherwise it starts Baidu
 * location updates, shows today's date and sends three requests: the place list, which preselects
 * the last place used; today's attendance settings, which enable buttons and set the late/early
 * flags and allowed distance; and the latest record's times. Location callbacks keep the current
 * coordinates and locate method in fields. signIn and signOut check them against the chosen
 * place's coordinates and scope, then either post at once or first open a late/early reason panel
 * whose submit button posts.
 */
package cn.brivevan.outside.ui.workattence;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.SysUsers;
import cn.brivevan.outside.ui.Login;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.ui.common.ShowLocation;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.BaiduUtil;
import cn.brivevan.outside.util.RefreshableScollView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.db.DhDB;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;
import net.duohuo.dhroid.net.DhNet;
import net.duohuo.dhroid.net.NetTask;
import net.duohuo.dhroid.net.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh listener for the scroll view, but checkNet registers it only when
 * the network is up at creation.
 */
public class ItemWorkAttence extends BaseActivity implements RefreshableScollView.RefreshListener {

	@Inject
	DhDB db;

	@InjectView(click = "toBack", id = R.id.item_wdkq_back)
	View backBtn;

	@InjectView(click = "restart", id = R.id.workattence_freshen)
	TextView workattence_freshen;
	
	@InjectView(click = "toHistory", id = R.id.item_wdkq_history)
	View historyBtn;

	@InjectView(id = R.id.workattend_title)
	TextView title;

	@InjectView(id = R.id.data_time)
	TextView timeView;

	@InjectView(click = "toShowLocation", id = R.id.data_address)
	TextView addressView;

	@InjectView(id = R.id.data_coordinate)
	TextView coordinateView;

	@InjectView(id = R.id.workattence_place)
	TextView place;
	
	@InjectView(id = R.id.tip)
	TextView tipView;
	
	@InjectView(id = R.id.tips)
	TextView tips;
	
	@InjectView(id = R.id.sign_in_time)
	TextView signintime;
	
	@InjectView(id = R.id.sign_out_time)
	TextView signoutime;
	
	@InjectView(id = R.id.start_work_time)
	TextView starTime;
	
	@InjectView(id = R.id.end_work_time)
	TextView endsTime;

	@InjectView(click = "signIn", id = R.id.sign_in_button)
	View signInBtn;

	@InjectView(click = "signOut", id = R.id.sign_out_button)
	View signOutBtn;
	
	@InjectView(id = R.id.button_layout)
	ViewGroup btnLayout;

	@InjectView(id = R.id.early_layout)
	ViewGroup earlyLayout;
	
	@InjectView(id=R.id.late_layout)
	ViewGroup lateLayout;
	
	@InjectView(click = "setEndWork", id = R.id.early_submit)
	View earlySubmit;
	
	@InjectView(id=R.id.end_button_layout)
	ViewGroup endButton;
	
	@InjectView(click = "setStartWork", id = R.id.late_submit)
	View lateSubmit;
	
	/**
	 * Place ID sent as PLACEID or EPLACEID; set by the picker result or by the last-place match in
	 * loadSpinner, and null until one of them runs.
	 */
	String id;
	
	@InjectView(id=R.id.early_reason)
	EditText earlyReason;
	
	@InjectView(id=R.id.late_reason)
	EditText lateReason;
	
	@InjectView(id=R.id.place_linearayout)
	ViewGroup placeLayout;
	
	/**
	 * ID of today's attendance record, sent as ID on sign-out; taken from checkToday when sign-in
	 * is no longer needed, or from the sign-in response, and 0 until either sets it.
	 */
	int	attendanceId;
	
	/**
	 * Compared with the DistanceUtil result in meters; it is read last in loadAttendanceSet, so if
	 * that parse fails earlier it stays 0 and any nonzero distance is refused.
	 */
	int scope;//允许的签到距离
	
	/**
	 * Kept as a string and parsed with Double.parseDouble only when the user signs in or out.
	 */
	String placeLongitude;//经度
	
	String placeLatitude;//纬度
	
	@Inject
	IDialog dialoger;
	
	private RefreshableScollView mRefreshableView;
	ScrollView mScrollView;
	LocationClient mLocationClient;

	/**
	 * Each pull-to-refresh ends the refresh state and then builds and starts a new LocationClient
	 * in place of the previous one, which loadLocation stops.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			mRefreshableView.finishRefresh();
			loadLocation();
		};
	};

	SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
	Date date = new Date();
	int falg = 0;

	/**
	 * Both coordinates stay 0 until the first location callback, and BaiduUtil.isValid gates every
	 * use of them.
	 */
	double longitude; // 经度
	double latitude; // 纬度
	String uploadway;// 定位方式
	/**
	 * Sent with both sign-in and sign-out so the server can match the record to today's settings.
	 */
	int attendanceSetId;// 考勤设置id
    /**
     * Both flags default to false and are set only when the settings say the matching sign-in or
     * sign-out is still needed.
     */
    boolean isEarly;//是否早退
    boolean isLate;//是否迟到
    /**
     * Place name from the last-place match; the picker result writes only the view, not this
     * field.
     */
    String name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_wdkq);
		
		Intent i = getIntent();
		title.setText(i.getStringExtra("title"));
		mRefreshableView = (RefreshableScollView) findViewById(R.id.refresh_root);
		
		// Picks the user row with the newest createtime; every request below reads the same query
		// again for its parameters.
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		if ( user == null) {
			Intent intent = new Intent(this, Login.class);
			startActivity(intent);
			finish();
		} else {
			// Must run before any pull can happen, since it decides whether the refresh listener
			// is registered at all.
			checkNet();// 检查网络
			loadLocation();// 初始化定位
			loadDayTime();// 加载当前时间
			loadSpinner();// 加载地点下拉
		    loadAttendanceSet();//加载考勤设置
		    getLastTime();
		    // Opens the place picker with request code 0 and the current text, so the picker can
		    // mark the current choice.
		    place.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ItemWorkAttence.this,ItemWorkattencePlace.class);
					intent.putExtra("selectName", place.getText());
					startActivityForResult(intent, 0);
				}
			});
		}

	}
	
	  protected void onActivityResult(int requestCode, int resultCode, Intent data) {    
		    super.onActivityResult(requestCode, resultCode, data); 
		    // When the picker closes without a result the Intent is null, and the current place
		    // and coordinates stay as they were.
		    if(data!=null){
		    switch(requestCode){
		    case 0:
		    	  // The picker returns the place ID, name and coordinates under the keys ids,
		    	  // name, log and ltt.
		    	  id = data.getStringExtra("ids");
		    	  String name = data.getStringExtra("name");
		    	   placeLongitude=data.getStringExtra("log");
		    	   placeLatitude=data.getStringExtra("ltt");
		          place.setText(name);
		    }
		    }
		  }
	
	@Override
	protected void onDestroy() {
		// Stops the current client so no location callbacks reach this activity after it is gone.
		if (mLocationClient != null)
			mLocationClient.stop();
		super.onDestroy();
	}

	/**
	 * 刷新位置信息
	 */
	public void restart() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, this.getResources().getString(R.string.app_network_bad));
		} else {
			if (mLocationClient != null) {
				// Asks the running client for a new fix; the result arrives later in myListener,
				// so the toast shows before the new address does.
				mLocationClient.requestLocation();
				Toast.makeText(this,"定位地址刷新成功！", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * 检查网络状态
	 */
	private void checkNet() {
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this,this.getResources().getString(R.string.app_network_bad));
		} else {
			// Without this call onRefresh is never triggered, so pull-to-refresh stays inactive
			// for the life of the screen.
			mRefreshableView.setRefreshListener(this);
		}
	}

	/**
	 * 初始化location
	 */
	private void loadLocation() {

		// This replaces the field, so the previous client is stopped first; onDestroy stops the
		// current one.
		if (mLocationClient != null)
			mLocationClient.stop();
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类

		mLocationClient.registerLocationListener(myListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();

		option.setIsNeedAddress(true); // 是否需要地址信息

		option.setOpenGps(true); // 打开Gps

		option.setCoorType("bd09ll"); // 返回的定位结果是百度经纬度

		mLocationClient.setLocOption(option);

		mLocationClient.start();
	}

	/**
	 * 获取当前时间
	 */
	private void loadDayTime() {
		Calendar c = Calendar.getInstance();
		// Uses a fixed GMT+8 zone, so the date shown follows that zone and not the device setting.
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar months start at 0, so January comes back as 0 and is shown as 1.
		int mMonth = c.get(Calendar.MONTH) + 1;// 获取当前月份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码
		int mWay = c.get(Calendar.DAY_OF_WEEK);// 获取当前星期

		String weekDay = null;
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so 1 maps to 日 and 2 to 一.
		switch (mWay) {
		case 1:
			weekDay = "日";
			break;
		case 2:
			weekDay = "一";
			break;
		case 3:
			weekDay = "二";
			break;
		case 4:
			weekDay = "三";
			break;
		case 5:
			weekDay = "四";
			break;
		case 6:
			weekDay = "五";
			break;
		case 7:
			weekDay = "六";
			break;
		}

		// Builds text of the form Y年M月D日 followed by four spaces and 星期X.
		timeView.setText(new StringBuilder().append(mYear).append("年")
				.append(mMonth).append("月").append(mDay).append("日")
				.append("    星期").append(weekDay).toString());
	}

	/**
	 * 获取地点列表
	 */
	private void loadSpinner() {
		DhNet net = new DhNet(AppUtils.getUrl("outside_work_place_client_List"));
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		net.addParam("COMPANYID",user.getCompanyId());
		net.addParam("userid", user.getUserid());
		NetTask netTask = new NetTask(ItemWorkAttence.this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject result = new JSONObject(response.plain());
					// Each place object must carry ID, NAME, LONGITUDE and LATITUDE; a missing key
					// throws and skips the rest of the list.
					JSONArray array = result.getJSONArray("places");
					String lastPlace = "";
					// A null lastPlace leaves an empty string, which no non-empty place ID equals,
					// so nothing is preselected.
					if (!result.isNull("lastPlace")) {
						lastPlace = result.getString("lastPlace");
					}
					for (int i = 0; i < array.length(); i++) {
						String ids = array.getJSONObject(i).getString("ID");
						String name = array.getJSONObject(i).getString("NAME");
					     String lng=array.getJSONObject(i).getString("LONGITUDE");
					     String lat=array.getJSONObject(i).getString("LATITUDE");
						// If several places share the last ID, the last one in the array wins.
						if (lastPlace.equals(ids)) {
							ItemWorkAttence.this.name=name;
							ItemWorkAttence.this.id=ids;
							ItemWorkAttence.this.placeLongitude=lng;
							ItemWorkAttence.this.placeLatitude=lat;
						}

					}
					// The view keeps its default text unless a match filled the field.
					if (!TextUtils.isEmpty(ItemWorkAttence.this.name)) {
						place.setText(ItemWorkAttence.this.name);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		net.doGetInDialog(netTask);

	}
	
	/**
	 * 获取最后一次打卡时间
	 */
	private void getLastTime(){
		DhNet net = new DhNet(AppUtils.getUrl("outside_work_Attend_client_List"));
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		net.addParam("CREATEUSER", user.getUserid());
		// Requests the first page with one row and reads rows[0]; an empty array throws, is
		// caught, and leaves the shown times unchanged.
		net.addParam("page",1);
		net.addParam("rows",1);
		NetTask netTask=new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject page=new JSONObject(response.plain());
				    JSONArray array=	page.getJSONArray("rows");
				    JSONObject json=array.getJSONObject(0);
				    String s_time=json.getString("STIME");
				   // Times show only for a record whose STIME falls on today, so yesterday's
				   // record leaves the fields blank.
				   if(AppUtils.isToday(s_time)){
				    // STIME and ETIME are split on a space and the second part is shown, so each
				    // must hold a date and a time. A record not yet signed out has no ETIME (or an
				    // empty or null one), so it is read last: the sign-in time shows, then the read
				    // throws and is caught below.
				    starTime.setText(s_time.split(" ")[1]);
				    endsTime.setText(json.getString("ETIME").split(" ")[1]);
				   }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		net.doPost(netTask);
		
	}

	/**
	 * 获取考勤设置
	 */
	private void loadAttendanceSet() {
		DhNet net = new DhNet(AppUtils.getUrl("outside_work_Attend_client_checkToday"));
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		net.addParam("CREATEUSER", user.getUserid());
		net.addParam("USERID", user.getUserid());
		net.addParam("DEPTID", user.getDeptId());
		net.addParam("COMPANYID", user.getCompanyId());

		NetTask netTask = new NetTask(ItemWorkAttence.this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject dataJson = new JSONObject(response.plain());

					// Read before any other field, so it is stored even if a later field fails to
					// parse.
					attendanceSetId = dataJson.getInt("attendanceSetId");

					// When no clock-in is needed only a toast shows, but the times and scope below
					// are still read.
					if (dataJson.getBoolean("isNeed")) {
						boolean needSignIn = dataJson.getBoolean("isNeedSignIn");
						boolean needSignOut = dataJson.getBoolean("isNeedSignOut");
						if(needSignIn){
							signInBtn.setEnabled(true);
							isLate = dataJson.getBoolean("isLate");
						}
						if(needSignOut){
						     isEarly = dataJson.getBoolean("isEarly");
						}
						// A false isNeedSignIn means today's sign-in is done, so sign-out is
						// enabled and the existing record ID is taken from this response.
						if (!needSignIn) {
							signOutBtn.setEnabled(true);
							attendanceId = dataJson.getInt("attendanceId");
						}

					} else {
						dialoger.showToastLong(ItemWorkAttence.this,"今日不需打卡");
					}
					
					String firstTime = dataJson.getString("startTimeStr");
					String endTime = dataJson.getString("endTimeStr");
					// Drops the seconds part, so 09:00:00 becomes 09:00; a value without a colon
					// makes substring throw and shows the load-failure toast.
					firstTime = firstTime.substring(0,
							firstTime.lastIndexOf(":"));
					endTime = endTime.substring(0, endTime.lastIndexOf(":"));
					tipView.setText("温馨提示：");
					tips.setText("您的考勤时间为 " + firstTime + " - " + endTime +"，考勤时间以服务器时间为准。");
					signintime.setText("( "+firstTime+" )");
					signoutime.setText("("+endTime+")");
					scope = dataJson.getInt("scope");
				} catch (Exception e) {
					Toast.makeText(ItemWorkAttence.this, "载入数据失败",
							Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
			}
		};
		net.doGetInDialog(netTask);

	}

	/**
	 * 查看定位信息
	 * */
	public void toShowLocation() {
		// Opens the map only after a valid fix; until then both coordinates are 0.
		if (BaiduUtil.isValid(latitude, longitude)) {
			Intent intent = new Intent(this, ShowLocation.class);
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			startActivity(intent);
		} else {
			dialoger.showToastShort(this,"未获取有效经纬度信息");
		}
	}

	/**
	 * 查看历史
	 * */
	public void toHistory() {
		Intent i = new Intent(this, ItemWorkAttenceList.class);
		startActivity(i);
	}

	/**
	 * 回退
	 * */
	public void toBack() {
		finish();
	}

	/**
	 * 签到
	 */
	public void signIn() {
		// The placeholder text means no place has been chosen yet.
		if("请选择".equals(place.getText().toString().trim())){
			dialoger.showToastLong(ItemWorkAttence.this,"请选择办公地点");
			return;
		}
		if (BaiduUtil.isValid(longitude, latitude)) {
			LatLng p1 = new LatLng(latitude,longitude);
			// placeLatitude and placeLongitude are strings set only by the place picker or the
			// last-place match in loadSpinner; if neither has run, Double.parseDouble throws here,
			// so a place must be chosen before signing in.
			LatLng p2 = new LatLng(Double.parseDouble(placeLatitude),Double.parseDouble(placeLongitude));
			double dis =DistanceUtil.getDistance(p1, p2);
			// Both values are in meters; with scope 500, a distance of 620 is refused and 480
			// passes.
			if (dis > scope) {
				dialoger.showToastLong(ItemWorkAttence.this,"您当前的位置离所选的位置较远，不能签到");
			} else {
				// A late sign-in hides the place and button panels and shows the reason panel,
				// whose submit button calls setStartWork with the typed reason.
				if(isLate){
					placeLayout.setVisibility(View.GONE);
					btnLayout.setVisibility(View.GONE);
					endButton.setVisibility(View.GONE);
					lateLayout.setVisibility(View.VISIBLE);
				}else{
					setStartWork();
				}
				
			}

		} else {
			dialoger.showToastLong(ItemWorkAttence.this,"当前未获取有效经纬度信息，请稍后重试");
		}
	}
	
	/**
	 * 上班打卡
	 **/
	public void setStartWork() {
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		DhNet net = new DhNet(
				AppUtils.getUrl("outside_work_Attend_client_Add"));
		net.addParam("PLACEID", id);
		net.addParam("PLACENAME", place.getText());
		net.addParam("USERID", user.getUserid());
		net.addParam("USERNAME", user.getUsername());
		net.addParam("CREATEUSERNAME", user.getUsername());
		net.addParam("CREATEUSER", user.getUserid());
		// Sends whatever the late-reason box holds, which is empty on an on-time sign-in unless
		// text was typed there before.
		String SREMARK = lateReason.getText().toString();
		net.addParam("SREMARK", SREMARK);
		net.addParam("attendanceSetId", attendanceSetId);
		net.addParam("LATITUDE", latitude);
		net.addParam("LONGITUDE", longitude);
		net.addParam("UPLOADWAY", uploadway);
		// Both sign-in and sign-out send TYPE 1.
		net.addParam("TYPE", "1");
		NetTask netTask = new NetTask(ItemWorkAttence.this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject dataJson = new JSONObject(
							response.plain());
					boolean isSuccess = dataJson.getBoolean("success");

					if (isSuccess) {
						falg=1;
						signInBtn.setEnabled(false);
						signOutBtn.setEnabled(true);
						placeLayout.setVisibility(View.VISIBLE);
						btnLayout.setVisibility(View.VISIBLE);
						endButton.setVisibility(View.VISIBLE);
						lateLayout.setVisibility(View.GONE);
						// optInt gives 0 if the response lacks attendanceId, and sign-out would
						// then send ID 0.
						attendanceId = dataJson.optInt("attendanceId");
						Toast.makeText(ItemWorkAttence.this, "签到成功",
								Toast.LENGTH_LONG).show();
						// Reloads the latest record so the new sign-in time appears on screen.
						getLastTime();
					} else {
						Toast.makeText(ItemWorkAttence.this, "签到失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ItemWorkAttence.this, "签到失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		net.doPostInDialog(netTask);
	}

	/**
	 * 签退
	 */
	public void signOut() {
		//判断地点
		if(place.getText().toString().trim().equals("请选择")){
			dialoger.showToastLong(ItemWorkAttence.this,"请选择办公地点");
			return;
		}
		// Repeats signIn's place, fix and distance checks before anything is sent.
		if (BaiduUtil.isValid(longitude, latitude)) {
			LatLng p1 = new LatLng(latitude,longitude);
			LatLng p2 = new LatLng(Double.parseDouble(placeLatitude),Double.parseDouble(placeLongitude));
			double dis =DistanceUtil.getDistance(p1, p2);
			//判断距离
			if (dis > scope) {
				dialoger.showToastLong(ItemWorkAttence.this,"您当前的位置离所选的位置较远，不能签退");
			} else {
				// An early sign-out shows the reason panel, whose submit button calls setEndWork
				// with the typed reason.
				if(isEarly){
					placeLayout.setVisibility(View.GONE);
					btnLayout.setVisibility(View.GONE);
					endButton.setVisibility(View.GONE);
					earlyLayout.setVisibility(View.VISIBLE);
				}else{
					setEndWork();
				}
			}
		} else {
			dialoger.showToastLong(ItemWorkAttence.this,"当前未获取有效经纬度信息，请稍后重试");
		} 
	}
	
	/**
	 * 下班打卡
	 * */
	public void setEndWork() {
		SysUsers user = db.queryFrist(SysUsers.class, " 1 = 1 order by createtime desc ");
		DhNet net = new DhNet(
				AppUtils.getUrl("outside_work_Attend_client_EndTime"));
		net.addParam("EPLACEID", id);
		net.addParam("EPLACENAME", place.getText());
		net.addParam("UPDATEUSER", user.getUserid());
		String EREMARK = earlyReason.getText().toString();
		net.addParam("EREMARK", EREMARK);
		// Links the sign-out to the record from checkToday or from this session's sign-in.
		net.addParam("ID", attendanceId);
		net.addParam("attendanceSetId", attendanceSetId);
		net.addParam("LATITUDE", latitude);
		net.addParam("LONGITUDE", longitude);
		net.addParam("UPLOADWAY", uploadway);
		net.addParam("CREATEUSERNAME", user.getUsername());
		net.addParam("TYPE", "1");
		NetTask netTask = new NetTask(ItemWorkAttence.this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					JSONObject dataJson = new JSONObject(
							response.plain());
					boolean isSuccess = dataJson.getBoolean("success");
					if (isSuccess) {
						falg=1;
						// Restores the panels hidden by signOut when it showed the early-reason
						// panel.
						earlyLayout.setVisibility(View.GONE);
						placeLayout.setVisibility(View.VISIBLE);
						btnLayout.setVisibility(View.VISIBLE);
						endButton.setVisibility(View.VISIBLE);
						Toast.makeText(ItemWorkAttence.this, "签退成功",
								Toast.LENGTH_LONG).show();
						getLastTime();
					} else {
						Toast.makeText(ItemWorkAttence.this, "签退失败",
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ItemWorkAttence.this, "签退失败",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		net.doPostInDialog(netTask);
	}

	public BDLocationListener myListener = new BDLocationListener() {
		public void onReceiveLocation(BDLocation location) {
			// Only these four location types set uploadway; any other type keeps the previous
			// value, which is null before the first match.
			switch (location.getLocType()) {
			case 61:
				uploadway = "GPS";
				System.out.println("gps");
				break;
			case 66:
				uploadway = "离线网络";
				System.out.println("离线网络");
				break;
			case 68:
				uploadway = "基站";
				System.out.println("基站");
				break;
			case 161:
				uploadway = "wifi";
				System.out.println("");
				break;
			}
			String address = location.getAddrStr(); // 获取当前的详细地址信息

			longitude = location.getLongitude(); // 经度

			latitude = location.getLatitude(); // 纬度

			// The coordinates are stored before this check, so an invalid fix still overwrites the
			// last good one.
			if (BaiduUtil.isValid(longitude, latitude)) {
				coordinateView.setText("经度:" + longitude + " 纬度:" + latitude);
			} else {
				coordinateView.setText("未获取到当前经纬度");
			}

			// The SDK may return no address or the literal text null; in either case the address
			// is looked up by coordinates through BaiduUtil, and the result or an error code is
			// shown.
			if (address == null || address.equals("null")) {
				BaiduUtil.getAddress(latitude + "", longitude + "",
						new BaiduUtil.INetAddress() {
							@Override
							public void ok(String addr) {// addr为相应的地址描述
								addressView.setText(addr);
							}

							@Override
							public void err(String code) {
								addressView.setText(code);
							}
						});
			} else {
				addressView.setText(address);
			}
		}

	};

	@Override
	public void onRefresh(RefreshableScollView view) {
		// Waits 2000 ms before the handler ends the refresh and rebuilds the location client; the
		// message code 1 is not read.
		handler.sendEmptyMessageDelayed(1, 2000);
	}
}
