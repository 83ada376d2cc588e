/*
 * Shows one person's location history on a Baidu map for a chosen day and lets the user step that
 * day back or forward, pick another person, or query positions at a chosen clock time. On creation
 * it reads the person from ActualTrajectoryActivity.mCode and centers the map on the location
 * saved in SpUtil. It also loads a first range at once when the launching intent carries
 * trajectory set to 1. loadTime fetches a date range and parses the returned list with Gson, then
 * toFollow and drawTrack draw start and end markers joined by a polyline; selectByTime instead
 * places one marker per returned point. The two date labels are kept in SpUtil (LucData for the
 * earlier label, AfterData for the later one), so toLuc and toAfter each move both labels by one
 * day, and onDestroy clears both.
 */
package cn.brivevan.outside.ui.trajectory;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.LocationHistoryBean;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.SpUtil;
import cn.brivevan.outside.util.StringUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wheel.StrericWheelAdapter;
import com.wheel.WheelView;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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
 * 轨迹
 */
public class TrajectoryActivity extends BaseActivity {
	@InjectView(id = R.id.mapview)
	private MapView mMapView;

	/**
	 * Default dates for the earlier and later labels, set by init from today's date; the SpUtil
	 * values override them once toLuc or toAfter has stored a date.
	 */
	String beforeTime = null;
	String afterTime = null;
	// 开始时间
	@InjectView(id = R.id.front_day)
	private TextView beforeTv;
	// 结束时间
	@InjectView(id = R.id.after_day)
	private TextView afterTv;

	/**
	 * oneDay, afterTv, icos, ico and guiji switch together between an enabled and a disabled look
	 * in init, changeAfter and toAfter; guiji also stops taking clicks in the disabled state.
	 */
	@InjectView(id = R.id.after_one_days)
	private TextView oneDay;

	@InjectView(id = R.id.trajectory_select)
	private Button mSelect;
	/**
	 * Not injected: init looks it up with findViewById.
	 */
	private TextView mTitle;

	@InjectView(id = R.id.trajectory_iv_icos)
	private ImageView icos;

	@InjectView(id = R.id.trajectory_iv_ico)
	private ImageView ico;

	// 刷新
	@InjectView(click = "toFollow", id = R.id.follow_btn)
	private ImageButton followBtn;

	// 轨迹详情
	@InjectView(click = "toDetail", id = R.id.trajectory_detail)
	private TextView detail;

	@InjectView(click = "toAfter", id = R.id.actualtrajctory_guiji)
	private LinearLayout guiji;

	// 实时
	@InjectView(click = "toLuc", id = R.id.actualtrajctory_shishi)
	private LinearLayout shis;

	// 人员
	@InjectView(click = "toUser", id = R.id.actualtrajctory_user)
	private LinearLayout user;

	// 时间
	@InjectView(click = "toTime", id = R.id.actualtrajctory_time)
	private LinearLayout time;

	private BaiduMap mBaiduMap;
	Intent intent;
	private double longitude;
	private double latitude;
	private String address;
	private String adr;
	private Dialog dialog;
	private String username;
	private String userid;
	private String away;

	/**
	 * Start and end of the range last passed to loadTime; onActivityResult reloads it for a newly
	 * chosen person and toDetail forwards it, while onActivityResult case 1 can also overwrite
	 * sTime.
	 */
	private String eTime;
	private String sTime;

	@Inject
	DhDB db;
	@Inject
	IDialog dialoger;

	private MapStatusUpdate statusUpdate;
	/**
	 * Day last loaded by toLuc and by toAfter respectively, in yyyy-MM-dd form; both start empty,
	 * which makes toTime query today's date.
	 */
	String parameterStime = "";
	String parameterEtime = "";

	/**
	 * Zero-padded wheel labels filled by initContent; index i holds the two-digit form of i, so
	 * toTime can select the current hour and minute by using them directly as indexes.
	 */
	public static String hourContent[] = null;
	public static String minuteContent[] = null;


	private WheelView hourWheel;
	private WheelView minuteWheel;
	private String array;

	private BaiduSDKReceiver mBaiduReceiver;
	/**
	 * Set in onCreate and cleared in onDestroy; BaiduSDKReceiver uses it as the Context for its
	 * toasts.
	 */
	public static TrajectoryActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trajectory_activity);
		TrajectoryActivity.instance = this;
		// 注册 SDK 广播监听者
		IntentFilter iFilter = new IntentFilter();
		// These action strings are the ones BaiduSDKReceiver compares against; the receiver is
		// unregistered in onDestroy.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mBaiduReceiver = new BaiduSDKReceiver();
		registerReceiver(mBaiduReceiver, iFilter);
		// 初始化百度地图SDK
		SDKInitializer.initialize(getApplicationContext());

		// init must run before loadLntLat because it assigns mBaiduMap, and initContent fills the
		// wheel arrays that toTime later reads.
		init();
		initListener();
		loadLntLat();
		initContent();

	}

	@SuppressLint("NewApi")
	private void init() {
		// 获得当前时间
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Date date = new Date();
		String time = sdf.format(date);
		// beforeTime and afterTime come from AppUtils applied to today's yyyy-MM-dd string; the
		// labels below show them without the year.
		beforeTime = AppUtils.getSpecifiedDayBefore(time);
		afterTime = AppUtils.getSpecifiedDayAfter(time);
		// When isTodayOrLater holds for today, the later label, its caption and the step-forward
		// area start out in the disabled look.
		boolean compareTime = AppUtils.isTodayOrLater(time);
		if (compareTime) {
			oneDay.setTextColor(getResources()
					.getColor(R.color.enablecolor));
			afterTv.setTextColor(getResources()
					.getColor(R.color.enablecolor));
			icos.setVisibility(View.VISIBLE);
			ico.setVisibility(View.GONE);
			guiji.setClickable(false);
		} else {
			oneDay.setTextColor(getResources().getColor(
					R.color.black));
			afterTv.setTextColor(getResources().getColor(
					R.color.black));
			ico.setVisibility(View.VISIBLE);
			icos.setVisibility(View.GONE);
			guiji.setClickable(true);
		}
		// substring(5) drops the four-digit year and its dash, so a yyyy-MM-dd string shows as
		// MM-dd.
		beforeTv.setText(beforeTime.substring(5));
		afterTv.setText(afterTime.substring(5));
		mTitle = (TextView) findViewById(R.id.trajectory_title_text);

		intent = getIntent();
		Bundle extras = intent.getExtras();
		away = intent.getStringExtra("away");
		// The person comes from the static ActualTrajectoryActivity.mCode, which must be set
		// before this screen opens; onActivityResult writes a new choice back into it.
		username = ActualTrajectoryActivity.mCode.getText();
		userid = "" + ActualTrajectoryActivity.mCode.getId();
		mSelect.setText(username);
		// getExtras is read without a null check, so the launching intent must carry extras; with
		// trajectory equal to 1 a first load runs with both times still empty.
		if (extras.getInt("trajectory") == 1) {
			loadTime(parameterStime, parameterEtime);
		}
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
	}

	/**
	 * Requires a non-empty list; loadTime only reaches here through toFollow with more than one
	 * point. The first entry gets the start marker, every entry becomes a polyline vertex in list
	 * order, and the last entry gets the end marker together with its info window.
	 */
	public void drawTrack(List<LocationHistoryBean> list) {
		addOverlay(list.get(0).getLATITUDE(), list.get(0).getLONGITUDE(), list
				.get(0).getLOCATIONNAME(), list.get(0).getCREATEUSERNAME(),
				list.get(0).getRECORDDATE());
		// address and adr keep the first and last location names of the drawn track.
		address = list.get(0).getLOCATIONNAME();
		List<LatLng> points = new ArrayList<LatLng>();
		for (int x = 0; x < list.size(); x++) {
			LatLng p1 = new LatLng(list.get(x).getLATITUDE(), list.get(x)
					.getLONGITUDE());
			points.add(p1);
		}

		OverlayOptions ooPolyline = new PolylineOptions().width(5)
				.color(0xFF6495ED).points(points);
		mBaiduMap.addOverlay(ooPolyline);

		adr = list.get(list.size() - 1).getLOCATIONNAME();
		addOverlayEnd(list.get(list.size() - 1).getLATITUDE(),
				list.get(list.size() - 1).getLONGITUDE(),
				list.get(list.size() - 1).getLOCATIONNAME(), list
						.get(list.size() - 1).getCREATEUSERNAME(), list.get(
						list.size() - 1).getRECORDDATE());
	}

	/**
	 * Holds the marker most recently added by addOverlay or addOverlayEnd; each call replaces it.
	 */
	Marker marker = null;


	/**
	 * The keys "address", "name" and "time" stored in the marker's extra info are the ones
	 * markerClickListener reads back.
	 */
	private void addOverlay(double la, double lo, String adr, String username,
			String time) {

		LatLng point = new LatLng(la, lo);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.guiji_start_ico);
		// zIndex 0 here and 1 for the end marker keep the end marker drawn above the start marker
		// when the two points coincide.
		OverlayOptions markerOptions = new MarkerOptions().position(point)
				.icon(bitmap).zIndex(0);
		marker = (Marker) (mBaiduMap.addOverlay(markerOptions));
		// 将信息保存到marker中
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", adr);
		bundle.putSerializable("name", username);
		bundle.putSerializable("time", time);
		marker.setExtraInfo(bundle);

		// markerClickListener reads the tapped marker's own Bundle, so each marker shows its own
		// address and time.
		mBaiduMap.setOnMarkerClickListener(markerClickListener);
	}

	private void addOverlayEnd(double la, double lo, String adr,
			String username, String time) {
		LatLng point = new LatLng(la, lo);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.guiji_end_ico);
		OverlayOptions markerOptions = new MarkerOptions().position(point)
				.icon(bitmap).zIndex(1);
		marker = (Marker) (mBaiduMap.addOverlay(markerOptions));
		// Only the end marker opens its info window on its own, so a freshly drawn track shows
		// where and when it ended.
		this.loadFrame(la, lo, time, adr);
		// 将信息保存到marker中
		Bundle bundle = new Bundle();
		bundle.putSerializable("address", adr);
		bundle.putSerializable("name", username);
		bundle.putSerializable("time", time);
		marker.setExtraInfo(bundle);

		mBaiduMap.setOnMarkerClickListener(markerClickListener);
	}

	/**
	 * Builds a fresh TextView with the time above the location and shows it at a y offset of -47,
	 * the same layout markerClickListener uses; it also replaces the shared bubble field that
	 * selectByTime hands to AppUtils.addMarker.
	 */
	public void loadFrame(double la, double lo, String time, String location) {
		bubble = new TextView(getApplicationContext());
		bubble.setBackgroundResource(R.drawable.map_center_address);
		LatLng p = new LatLng(la, lo);
		bubble.setText(time+"\n"+location);
		bubble.setTextColor(getResources().getColor(R.color.black));
		bubble.setPadding(10, 10, 10, 10);
		InfoWindow window = new InfoWindow(bubble, p, -47);
		// 显示InfoWindow
		mBaiduMap.showInfoWindow(window);
	}

	// 覆盖物监听
	private TextView bubble; // 地图气泡框

	/**
	 * Shows the tapped marker's stored time and address in an info window; returning true marks
	 * the click as handled.
	 */
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			// 生成一个TextView用户在地图中显示InfoWindow
			bubble = new TextView(getApplicationContext());
			bubble.setBackgroundResource(R.drawable.map_center_address);
			// Unlike loadFrame, the width is fixed at 400 pixels, so long addresses wrap onto more
			// lines.
			bubble.setWidth(400);
			// 获得marker中的经纬度
			LatLng p = marker.getPosition();
			// 获取地址
			String info = (String) marker.getExtraInfo().get("address");
			String time = (String) marker.getExtraInfo().get("time");
			bubble.setText(time+"\n"+info);
			bubble.setPadding(10, 10, 10, 10);
			bubble.setTextColor(getResources().getColor(R.color.black));
			// 更新 InfoWindow
			InfoWindow window = new InfoWindow(bubble, p, -47);
			// 显示InfoWindow
			mBaiduMap.showInfoWindow(window);
			return true;
		}
	};

	private void initListener() {
		findViewById(R.id.trajectory_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TrajectoryActivity.this.finish();
					}
				});
		// Opens the person picker with request code 0; onActivityResult case 0 takes the chosen
		// userid and username. toUser starts the same picker.
		mSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(TrajectoryActivity.this,
						TrajectorySelectActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra("flag", "2");
				startActivityForResult(intent, 0);
			}
		});

	}

	// 初始化地图经纬度
	private void loadLntLat() {
		// The saved position from SpUtil is both the starting map center and the target toFollow()
		// returns to.
		latitude = SpUtil.getLatitude(this);
		longitude = SpUtil.getLongitude(this);
		LatLng p = new LatLng(latitude, longitude);
		// 初始化地图状态
		MapStatus mapStatus = new MapStatus.Builder().zoom(17).target(p)
				.build();
		// 创建一个MapStatusUpdate
		statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		// 将构造的mapStatus更新到地图中
		mBaiduMap.setMapStatus(statusUpdate);
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.check_location_ico);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions option = new MarkerOptions().position(p).icon(bitmap);
		// 在地图上添加Marker，并显示
		mBaiduMap.addOverlay(option);

		// Tapping empty map closes any open info window; POI taps are not handled.
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			@Override
			public boolean onMapPoiClick(MapPoi poi) {
				return false;
			}

			@Override
			public void onMapClick(LatLng point) {
				mBaiduMap.hideInfoWindow();
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The map view follows the activity lifecycle through the forwarded pause, resume and
		// destroy callbacks.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
		if (mBaiduReceiver != null) {
			unregisterReceiver(mBaiduReceiver);
			mBaiduReceiver = null;
		}
		// Clearing the stored label dates makes the next opening of this screen start again from
		// beforeTime and afterTime.
		instance = null;
		SpUtil.setLucData(this, "");
		SpUtil.setAfterData(this, "");
	}

	// 将地图移回保存的定位点
	public void toFollow() {
		// Animates back to the saved position at zoom 17 without redrawing anything.
		LatLng p = new LatLng(latitude, longitude);
		MapStatus mapStatus = new MapStatus.Builder().zoom(17).target(p)
				.build();
		// 创建一个MapStatusUpdate
		statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		// 以动画方式更新地图
		mBaiduMap.animateMapStatus(statusUpdate);
	}

	public void toFollow(List<LocationHistoryBean> track) {
		// clear removes every overlay, including the saved-position marker from loadLntLat, before
		// the new track is drawn; callers must pass a non-empty list.
		mBaiduMap.clear();
		LatLng p = new LatLng(track.get(0).getLATITUDE(), track.get(0)
				.getLONGITUDE());
		MapStatus mapStatus = new MapStatus.Builder().zoom(17).target(p)
				.build();
		// 创建一个MapStatusUpdate
		statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
		// 以动画方式更新地图
		mBaiduMap.animateMapStatus(statusUpdate);
		drawTrack(track);
	}

	@SuppressLint("NewApi")
	public void toTime() {
		// A time query needs a chosen person, judged by the picker button's text.
		if (!StringUtils.isEmpty(mSelect.getText().toString())) {
			final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.time_picker, null);

			Calendar calendar = Calendar.getInstance();
			int curHour = calendar.get(Calendar.HOUR_OF_DAY);
			int curMinute = calendar.get(Calendar.MINUTE);

			hourWheel = (WheelView) view.findViewById(R.id.hourwheel);
			minuteWheel = (WheelView) view.findViewById(R.id.minutewheel);

			AlertDialog.Builder builder = new AlertDialog.Builder(this,
					AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
			builder.setView(view);

			hourWheel.setAdapter(new StrericWheelAdapter(hourContent));
			// Wheel indexes match hour and minute values because initContent stores the padded
			// form of i at index i; at 9:05 the wheels select index 9 ("09") and index 5 ("05").
			hourWheel.setCurrentItem(curHour);
			hourWheel.setCyclic(true);
			hourWheel.setInterpolator(new AnticipateOvershootInterpolator());
			minuteWheel.setAdapter(new StrericWheelAdapter(minuteContent));
			minuteWheel.setCurrentItem(curMinute);
			minuteWheel.setCyclic(true);
			minuteWheel.setInterpolator(new AnticipateOvershootInterpolator());

			builder.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							StringBuffer sb = new StringBuffer();
							sb.append(hourWheel.getCurrentItemValue()).append(
									":");
							sb.append(minuteWheel.getCurrentItemValue());
							String parmeterTime = "";
							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd");

							// The date half of the query comes from today when no day has been
							// stepped to, otherwise from parameterEtime in preference to
							// parameterStime; with parameterEtime set to D and wheels at 08 and 30
							// the query becomes "D 08:30:00".
							if (StringUtils.isEmpty(parameterStime)
									&& StringUtils.isEmpty(parameterEtime)) {
								parmeterTime = sdf.format(new Date()) + " "
										+ sb.toString() + ":00";
							} else {
								if (!StringUtils.isEmpty(parameterEtime))
									parmeterTime = parameterEtime + " "
											+ sb.toString() + ":00";
								else if (!StringUtils.isEmpty(parameterStime)) {
									parmeterTime = parameterStime + " "
											+ sb.toString() + ":00";
								}
							}
							selectByTime(parmeterTime);
							// Here dialog is the DialogInterface argument, which hides the Dialog
							// field of the same name.
							dialog.cancel();
						}
					});
			builder.show();

		} else {
			dialoger.showToastLong(this, "请先选择人员");
		}
	}

	/**
	 * Builds 24 hour labels "00" to "23" and 60 minute labels "00" to "59", padding single digits
	 * with one leading zero.
	 */
	public void initContent() {

		hourContent = new String[24];
		for (int i = 0; i < 24; i++) {
			hourContent[i] = String.valueOf(i);
			if (hourContent[i].length() < 2) {
				hourContent[i] = "0" + hourContent[i];
			}
		}
		minuteContent = new String[60];
		for (int i = 0; i < 60; i++) {
			minuteContent[i] = String.valueOf(i);
			if (minuteContent[i].length() < 2) {
				minuteContent[i] = "0" + minuteContent[i];
			}
		}

	}

	/**
	 * Steps one day back. The earlier label's date, from SpUtil or else beforeTime, moves back 24
	 * hours; the day loaded is AppUtils.getSpecifiedDayAfter of that new date, and changeAfter
	 * then moves the later label back one day too, so both labels shift together around the loaded
	 * day.
	 */
	public void toLuc() {
		if (!StringUtils.isEmpty(mSelect.getText().toString())) {
			String stime = "";
			if (SpUtil.getLucData(this) != null
					&& !SpUtil.getLucData(this).equals("")) {
				stime = SpUtil.getLucData(this) + " 00:00:00";
			} else {
				stime = beforeTime + " 00:00:00";
			}

			// Timestamp.valueOf needs the yyyy-mm-dd hh:mm:ss form, so stored dates must stay
			// yyyy-MM-dd or this throws IllegalArgumentException.
			Timestamp time = Timestamp.valueOf(stime);

			// 1000 * 60 * 60 * 24 is 86,400,000 ms, within int range, so the int product does not
			// overflow before it is subtracted from the long.
			long l = time.getTime() - 1000 * 60 * 60 * 24;
			time.setTime(l);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Splitting the formatted value at the space keeps only the yyyy-MM-dd part in t[0].
			String[] t = sdf.format(time).split(" ");
			beforeTv.setText(t[0].substring(5));
			parameterStime = AppUtils.getSpecifiedDayAfter(t[0]);
			// The loaded day runs from 00:00:00 to 23:59:59.
			loadTime(parameterStime + " 00:00:00", parameterStime + " 23:59:59");
			SpUtil.setLucData(this, t[0]);
			changeAfter();
		} else {
			dialoger.showToastLong(this, "请选择人员");
		}

	}

	/**
	 * Moves the later label back one day from its stored date, or from afterTime when none is
	 * stored, and stores the result; it loads nothing, so toLuc's load stays the one shown.
	 */
	public void changeAfter() {
		String stime = "";
		if (SpUtil.getAfterData(this) != null
				&& !SpUtil.getAfterData(this).equals("")) {
			stime = SpUtil.getAfterData(this) + " 00:00:00";
		} else {
			stime = afterTime + " 00:00:00";
		}
		Timestamp time = Timestamp.valueOf(stime);

		long l = time.getTime() - 1000 * 60 * 60 * 24;
		time.setTime(l);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] t = sdf.format(time).split(" ");
		afterTv.setText(t[0].substring(5));
		SpUtil.setAfterData(this, t[0]);
		// isAfterToday decides from the new end date whether stepping forward is allowed; true
		// disables the arrow.
		boolean compareTime = AppUtils.isAfterToday(t[0]);
		if (compareTime) {
			oneDay.setTextColor(getResources().getColor(
					R.color.enablecolor));
			afterTv.setTextColor(getResources().getColor(
					R.color.enablecolor));
			icos.setVisibility(View.VISIBLE);
			ico.setVisibility(View.GONE);
			guiji.setClickable(false);
		} else {
			oneDay.setTextColor(getResources().getColor(
					R.color.black));
			afterTv.setTextColor(getResources().getColor(
					R.color.black));
			icos.setVisibility(View.GONE);
			ico.setVisibility(View.VISIBLE);
			guiji.setClickable(true);
		}
	}

	/**
	 * Mirror of toLuc: the later label moves forward 24 hours, the day loaded is
	 * getSpecifiedDayBefore of the new date, and changeLuc then moves the earlier label forward so
	 * the pair stays in step.
	 */
	public void toAfter() {
		if (!StringUtils.isEmpty(mSelect.getText().toString())) {
			String stime = "";
			if (SpUtil.getAfterData(this) != null
					&& !SpUtil.getAfterData(this).equals("")) {
				stime = SpUtil.getAfterData(this) + " 00:00:00";
			} else {
				stime = afterTime + " 00:00:00";
			}
			Timestamp time = Timestamp.valueOf(stime);

			long l = time.getTime() + 1000 * 60 * 60 * 24;
			time.setTime(l);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String[] t = sdf.format(time).split(" ");
			afterTv.setText(t[0].substring(5));
			SpUtil.setAfterData(this, t[0]);
			parameterEtime = AppUtils.getSpecifiedDayBefore(t[0]);
			loadTime(parameterEtime + " 00:00:00", parameterEtime + " 23:59:59");
			// The same enable-or-disable choice as changeAfter, made from the new later date.
			boolean compareTime = AppUtils.isAfterToday(t[0]);
			if (compareTime) {
				oneDay.setTextColor(getResources().getColor(
						R.color.enablecolor));
				afterTv.setTextColor(getResources().getColor(
						R.color.enablecolor));
				icos.setVisibility(View.VISIBLE);
				ico.setVisibility(View.GONE);
				guiji.setClickable(false);
			} else {
				oneDay.setTextColor(getResources().getColor(
						R.color.black));
				afterTv.setTextColor(getResources().getColor(
						R.color.black));
				icos.setVisibility(View.GONE);
				ico.setVisibility(View.VISIBLE);
				guiji.setClickable(true);
			}
			changeLuc();
		} else {
			dialoger.showToastLong(this, "请选择人员");
		}

	}

	/**
	 * Moves the earlier label forward one day from its stored date, or from beforeTime, and stores
	 * it without loading anything.
	 */
	public void changeLuc() {
		String stime = "";
		if (SpUtil.getLucData(this) != null
				&& !SpUtil.getLucData(this).equals("")) {
			stime = SpUtil.getLucData(this) + " 00:00:00";
		} else {
			stime = beforeTime + " 00:00:00";
		}
		Timestamp time = Timestamp.valueOf(stime);

		long l = time.getTime() + 1000 * 60 * 60 * 24;
		time.setTime(l);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String[] t = sdf.format(time).split(" ");
		beforeTv.setText(t[0].substring(5));
		SpUtil.setLucData(this, t[0]);
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A result that carries no intent is ignored.
		if (intent == null) {
			return;
		}
		// 根据上面发送过去的请求吗来区别
		switch (requestCode) {
		case 0:
			userid = intent.getStringExtra("userid");
			username = intent.getStringExtra("username");
			// Integer.parseInt throws NumberFormatException unless the picker returns a numeric
			// userid; mCode is updated so init reads this person on a later opening.
			ActualTrajectoryActivity.mCode
					.setId(Integer.parseInt(userid));
			ActualTrajectoryActivity.mCode.setText(username);
			mSelect.setText(username);
			// The range last loaded is loaded again for the new person.
			loadTime(sTime, eTime);

			break;
		case 1:
			// Request code 1 only records a start time; nothing here reloads the map with it.
			// Request code 2 from toDetail falls to the default branch.
			sTime = intent.getStringExtra("time");
			System.out.println(sTime);
			break;
		default:
			break;
		}

	}

	/**
	 * The range is recorded first, so toDetail and a later person change reuse it even if the
	 * request fails.
	 */
	public void loadTime(String start, String end) {
		sTime = start;
		eTime = end;
		final DhNet net = new DhNet(AppUtils.getUrl("location_History"));
		net.addParam("userid", userid);
		net.addParam("username", username);
		net.addParam("sdate", start);
		net.addParam("edate", end);
		// With no upload way from the launching intent every way in the default list is requested;
		// selectByTime sends the same list under a lower-case key.
		if (!TextUtils.isEmpty(away)) {
			net.addParam("UPLOADWAY", away);
		} else {
			net.addParam("UPLOADWAY", "wifi,GPS,基站,离线");
		}
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer totalPage) {
				try {
					// The body must be a JSON object with a list array; a missing key or malformed
					// JSON lands in the catch and shows the failure toast.
					JSONArray data = new JSONObject(response.plain())
							.getJSONArray("list");
					array = data.toString();
					Gson gson = new Gson();
					List<LocationHistoryBean> track = gson.fromJson(array,
							new TypeToken<List<LocationHistoryBean>>() {
							}.getType());
					// At least two points are needed to draw; zero or one point, or a null parse,
					// clears the map and shows the no-track toast.
					if (track != null && track.size() > 1) {
						toFollow(track);
					} else {
						dialoger.showToastLong(TrajectoryActivity.this, "暂无该用户轨迹！");
						mBaiduMap.clear();					}

				} catch (Exception e) {
					dialoger.showToastLong(TrajectoryActivity.this, "请求失败,请重试！");
					e.printStackTrace();
				}
			}
		};

		net.doGetInDialog(netTask);
	}

	/**
	 * Queries positions at one moment rather than over a range; start is the yyyy-MM-dd HH:mm:00
	 * value built in toTime.
	 */
	public void selectByTime(String start) {
		final DhNet net = new DhNet(AppUtils.getUrl("location_RealTimeTrack"));
		net.addParam("userid", userid);
		if (!TextUtils.isEmpty(away)) {
			net.addParam("uploadway", away);
		} else {
			net.addParam("uploadway", "wifi,GPS,基站,离线");
		}
		net.addParam("queryDate", start);
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer totalPage) {
				try {
					JSONObject json = new JSONObject(response.plain());
					JSONArray jsonArray = null;
					// A missing list key is caught here on its own and leaves jsonArray null,
					// which leads to the no-data toast instead of the failure toast.
					try {
						jsonArray = json.getJSONArray("list");
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (jsonArray != null) {
						mBaiduMap.clear();
						// Each entry gets a marker and an info window and re-centers the map, so
						// the view ends on the last entry; an entry without one of the four keys
						// throws, stopping the loop with the failure toast and keeping the markers
						// already added.
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject o = (JSONObject) jsonArray.get(i);
							Double lat = o.getDouble("LATITUDE");
							Double lon = o.getDouble("LONGITUDE");
							String time = o.getString("CREATEDATE");
							String location = o.getString("LOCATIONNAME");
							AppUtils.addMarker(bubble, mBaiduMap,
									TrajectoryActivity.this, lat, lon, time,
									location);
							// 显示信息窗
							loadFrame(lat, lon, time, location);
							LatLng p = new LatLng(lat, lon);
							MapStatus mapStatus = new MapStatus.Builder()
									.zoom(17).target(p).build();
							// 创建一个MapStatusUpdate
							statusUpdate = MapStatusUpdateFactory
									.newMapStatus(mapStatus);
							mBaiduMap.animateMapStatus(statusUpdate);
							mBaiduMap.setOnMarkerClickListener(markerClickListener);
							mBaiduMap.setOnMarkerClickListener(markerClickListener);

						}
					} else {
						dialoger.showToastLong(TrajectoryActivity.this, "暂无数据！");
					}

				} catch (Exception e) {
					dialoger.showToastLong(TrajectoryActivity.this, "请求失败,请重试！");
					e.printStackTrace();
				}
			}
		};

		net.doGetInDialog(netTask);
	}

	/**
	 * Opens the track as a list for the person, range and upload ways this map shows.
	 */
	public void toDetail() {
		Intent intent = new Intent(this, TrajectoryDetailActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("username", username);
		intent.putExtra("sTime", sTime);
		intent.putExtra("eTime", eTime);
		intent.putExtra("away", away);
		// Request code 2 has no case in onActivityResult, so any result falls to the default
		// branch.
		startActivityForResult(intent, 2);
	}

	/**
	 * Same picker launch as the button set up in initListener, reached from the injected person
	 * area.
	 */
	public void toUser() {
		Intent intent = new Intent(TrajectoryActivity.this,
				TrajectorySelectActivity.class);
		intent.putExtra("type", 1);
		intent.putExtra("flag", "2");
		startActivityForResult(intent, 0);
	}

	/**
	 * Turns the two Baidu SDK broadcasts registered in onCreate into short toasts; other actions
	 * show nothing.
	 */
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String networkError = TrajectoryActivity.this.getResources().getString(
					R.string.Network_error);
			if (action.equals("permission check error")) {
				Toast.makeText(TrajectoryActivity.instance, "加载失败，请刷新重试",
						Toast.LENGTH_SHORT).show();
			} else if (action.equals("network error")) {
				Toast.makeText(TrajectoryActivity.instance, networkError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
