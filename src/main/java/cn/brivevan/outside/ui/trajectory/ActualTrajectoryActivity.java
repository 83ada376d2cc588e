/*
 * Shows a Baidu map that starts centred on the position stored through SpUtil, and draws the
 * latest reported location of a chosen person. The person is picked in TrajectorySelectActivity
 * (request code 0) and the upload ways in TrajectoryWayActivity (request code 2). onActivityResult
 * stores the results in the static mCode and in away. toShis then calls load, which requests the
 * location history and puts only the newest point on the map. Because mCode is static, the chosen
 * person outlives this activity, and onResume restores it on a new instance.
 */
package cn.brivevan.outside.ui.trajectory;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.brivevan.outside.bean.Code;
import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.SpUtil;
import cn.brivevan.outside.util.StringUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;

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
 * 实时轨迹
 */
public class ActualTrajectoryActivity extends BaseActivity {
	/**
	 * Set from mMapView in init, so any map call made before init would hit null.
	 */
	private BaiduMap mBaiduMap;
	@InjectView(id = R.id.mapview)
	private MapView mMapView;
	private MapStatusUpdate statusUpdate;
	/**
	 * Set in onCreate and cleared in onDestroy; BaiduSDKReceiver uses it as the Context for its
	 * toasts.
	 */
	public static ActualTrajectoryActivity instance = null;
	private BaiduSDKReceiver mBaiduReceiver;
	@InjectView(click = "toFollow", id = R.id.follow_btn)
	private ImageButton followBtn;// 返回到跟随位置
	/**
	 * Read once in loadLntLat; toFollow recentres on these values, not on the last loaded point.
	 */
	private double latitude;
	private double longitude;
	@InjectView(click = "toShis", id = R.id.actual_trajctory_shishi)
	private LinearLayout shis;// 实时行迹
	@InjectView(click = "toWay", id = R.id.actual_trajctory_way)
	private LinearLayout way;// 选择方式
	@InjectView(click = "toTrajectory", id = R.id.actual_trajctory_guiji)
	private LinearLayout guiji;// 定时轨迹
	@InjectView(click = "toUser", id = R.id.actual_trajctory_user)
	private LinearLayout user;// 选择人员
	private Button mSelect;
	@InjectView(click = "toDetail", id = R.id.trajectory_detail)
	private TextView detail;
	private TextView bubble;
	private TextView mTitle;
	private String eTime;
	private String sTime;
	private String start;
	/**
	 * Comma-separated upload ways returned with request code 2; when it is null or empty, load
	 * sends its default list instead.
	 */
	private String away;
	private String username;
	/**
	 * String form of the selected person's id, set from a selection result or rebuilt from mCode
	 * in onResume.
	 */
	private String userid;
	Intent intent;
	private String end;
	private String array;
	private String adr;
	private String address;
	/**
	 * Static, so it is shared by every instance and keeps its value after this activity is
	 * destroyed; toTrajectory passes the whole object on.
	 */
	public static Code mCode = new Code();

	@Inject
	IDialog dialoger;

	@Inject
	DhDB db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actual_trajectory_activity);
		instance = this;
		// 注册SDK广播监听者
		IntentFilter iFilter = new IntentFilter();
		// These action strings are compared literally in BaiduSDKReceiver.onReceive, so a change
		// here must be made there too.
		iFilter.addAction("permission check error");
		iFilter.addAction("network error");
		mBaiduReceiver = new BaiduSDKReceiver();
		registerReceiver(mBaiduReceiver, iFilter);
		// 在使用SDK各组件之前初始化context信息，传入ApplicationContext
		SDKInitializer.initialize(getApplicationContext());
		// init must run first: loadLntLat uses mBaiduMap, which init takes from the injected
		// mMapView.
		init();
		initListener();
		loadLntLat();
	}

	private void init() {
		mSelect = (Button) findViewById(R.id.actual_trajectory_select);
		mTitle = (TextView) findViewById(R.id.trajectory_title_text);
		mTitle.setText(getIntent().getStringExtra("title"));
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);// 设置为普通地图模式
	}

	private void initListener() {
		findViewById(R.id.trajectory_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		mSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ActualTrajectoryActivity.this,
						TrajectorySelectActivity.class);
				// Same extras and request code as toUser, so both ways of choosing a person end up
				// in case 0 of onActivityResult.
				intent.putExtra("type", 5);
				intent.putExtra("flag", "2");
				startActivityForResult(intent, 0);
			}
		});
	}

	// 地图定位到本地位置
	private void loadLntLat() {
		latitude = SpUtil.getLatitude(this);
		longitude = SpUtil.getLongitude(this);
		LatLng p = new LatLng(latitude, longitude);
		MapStatus mMapStatus = new MapStatus.Builder().zoom(17).target(p)
				.build();
		statusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.setMapStatus(statusUpdate);
		// A tap on empty map closes any open marker popup; returning false leaves POI taps
		// unhandled here.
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
		mMapView.onPause();
		// An empty string is written through SpUtil.setLucData on every pause, and again in
		// onDestroy.
		SpUtil.setLucData(this, "");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
		// A non-empty name in the static mCode means a person was chosen earlier, so the button
		// label and userid are rebuilt from it.
		if (!TextUtils.isEmpty(mCode.getText())) {
			mSelect.setText(mCode.getText());
			userid = mCode.getId().toString();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		mSelect.setText("");
		SpUtil.setLucData(this, "");
		// The null check plus the reset to null keep the receiver from being unregistered twice;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered.
		if (mBaiduReceiver != null) {
			unregisterReceiver(mBaiduReceiver);
			mBaiduReceiver = null;
		}
		instance = null;
	}

	/**
	 * Animates back to the stored start position at the fixed zoom of 17 without reading SpUtil
	 * again.
	 */
	public void toFollow() {
		LatLng p = new LatLng(latitude, longitude);
		MapStatus mMapStatus = new MapStatus.Builder().zoom(17).target(p)
				.build();
		statusUpdate = MapStatusUpdateFactory.newMapStatus(mMapStatus);
		mBaiduMap.animateMapStatus(statusUpdate);

	}

	/**
	 * 构造广播监听类，监听 SDK key 验证以及网络异常广播
	 */
	public class BaiduSDKReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String networkError = ActualTrajectoryActivity.this.getResources().getString(
					R.string.Network_error);
			// Only the two actions registered in onCreate reach this receiver; any other action
			// does nothing.
			if (action.equals("permission check error")) {
				Toast.makeText(ActualTrajectoryActivity.instance,
						"加载失败，请刷新重试", Toast.LENGTH_SHORT).show();
			} else if (action.equals("network error")) {
				Toast.makeText(ActualTrajectoryActivity.instance, networkError,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A screen closed without a result intent leaves the selection and map unchanged.
		if (intent == null)
			return;
		switch (requestCode) {
		// A new person invalidates the old marker and popup, so both are removed before the
		// selection is stored; userid must hold a whole number for parseInt.
		case 0:
			mBaiduMap.clear();
			mBaiduMap.hideInfoWindow();
			userid = intent.getStringExtra("userid");
			username = intent.getStringExtra("username");
			mCode.setId(Integer.parseInt(userid));
			mCode.setText(username);
			mSelect.setText(mCode.getText());
			break;
		// Only the ways are stored; the map keeps its current marker until the next load.
		case 2:
			away = intent.getStringExtra("way");
			break;
		// Request codes 1 and 3, used by toTrajectory and toDetail, need nothing back here.
		default:
			break;
		}
	}

	/**
	 * Opens the track as a list for the person and upload ways this map shows.
	 */
	public void toDetail() {
		// Passes the current selection and ways; away may be null if no ways were chosen yet.
		Intent intent = new Intent(this, TrajectoryDetailActivity.class);
		intent.putExtra("userid", userid);
		intent.putExtra("username", mCode.getText());
		intent.putExtra("away", away);
		startActivityForResult(intent, 3);
	}

	public void toUser() {
		Intent intent = new Intent(this, TrajectorySelectActivity.class);
		intent.putExtra("type", 5);
		intent.putExtra("flag", "2");
		startActivityForResult(intent, 0);
	}

	public void toShis() {
		load(userid, username);
	}

	public void toWay() {
		// The button label stands in for a check that a person was chosen; without one, a toast
		// asks for a selection instead.
		if (!StringUtils.isEmpty(mSelect.getText().toString())) {
			Intent intent = new Intent(this, TrajectoryWayActivity.class);
			if (!StringUtils.isEmpty(away)) {
				intent.putExtra("away", away);
			} else {
				intent.putExtra("away", "");
			}
			intent.putExtra("type", 1);
			startActivityForResult(intent, 2);
		} else {
			dialoger.showToastLong(this, "请选择人员");
		}
	}

	public void toTrajectory() {
		Intent intent = new Intent(this, TrajectoryActivity.class);
		// putExtra accepts the Code object only as a Serializable or Parcelable extra.
		intent.putExtra("mCode", mCode);
		if (!StringUtils.isEmpty(away)) {
			intent.putExtra("away", away);
		} else {
			intent.putExtra("away", "");
		}
		intent.putExtra("trajectory", 1);
		startActivityForResult(intent, 1);
	}

	/**
	 * Each tap builds a new TextView with the point's time on the first line and its address on
	 * the second. It is shown at the marker position with the fixed -47 y offset. Returning true
	 * marks the tap as handled.
	 */
	BaiduMap.OnMarkerClickListener markerClickListener = new BaiduMap.OnMarkerClickListener() {
		@Override
		public boolean onMarkerClick(Marker marker) {
			bubble = new TextView(getApplicationContext());
			bubble.setBackgroundResource(R.drawable.map_center_address);
			LatLng p = marker.getPosition();
			String info = (String) marker.getExtraInfo().get("address");
			String time = (String) marker.getExtraInfo().get("time");
			bubble.setText(time + "\n" + info);
			bubble.setPadding(10, 10, 10, 10);
			bubble.setTextColor(getResources().getColor(R.color.black));
			InfoWindow mInfoWindow = new InfoWindow(bubble, p, -47);
			mBaiduMap.showInfoWindow(mInfoWindow);
			return true;
		}
	};

	// 时时轨迹
	public void load(final String userid, String username) {
		// The endpoint address comes from AppUtils.getUrl under the key "location_History".
		DhNet net = new DhNet(AppUtils.getUrl("location_History"));
		net.addParam("userid", userid);
		net.addParam("username", username);
		// A date range is sent only when both ends are set; one end alone is dropped.
		if (!TextUtils.isEmpty(sTime) && !TextUtils.isEmpty(eTime)) {
			net.addParam("sdate", sTime);
			net.addParam("edate", eTime);
		}
		if (!TextUtils.isEmpty(away)) {
			net.addParam("UPLOADWAY", away);
		} else {
			// With no ways chosen, all four upload ways are requested.
			net.addParam("UPLOADWAY", "wifi,GPS,基站,离线");
		}
		NetTask netTask = new NetTask(this) {
			@Override
			public void doInUI(Response response, Integer transfer) {
				try {
					// The body must be a JSON object with a "list" array. The loop walks every
					// entry but acts only on the last; with three entries, only index 2 is drawn.
					JSONArray array = new JSONObject(response.plain())
							.getJSONArray("list");
					if (array.length() > 0) {
						for (int i = 0; i < array.length(); i++) {
							if (i == array.length() - 1) {
								// Clearing first leaves only the newest point's marker on the map.
								mBaiduMap.clear();
								mBaiduMap.hideInfoWindow();
								JSONObject o = array.getJSONObject(i);
								// A missing key or a coordinate that does not parse ends in the
								// catch below and its failure toast.
								String lon = o.getString("LONGITUDE");
								String lat = o.getString("LATITUDE");
								String location = o.getString("LOCATIONNAME");
								String time =o.getString("CREATEDATE");
								// bubble may still be null here if no marker has been tapped yet;
								// the marker's own popup is built later in markerClickListener.
								AppUtils.addMarker(bubble, mBaiduMap,
										ActualTrajectoryActivity.this, Double
												.parseDouble(lat), Double
												.parseDouble(lon), time,
										location);
								LatLng p = new LatLng(Double.parseDouble(lat),
										Double.parseDouble(lon));
								MapStatus mMapStatus = new MapStatus.Builder()
										.zoom(17).target(p).build();
								statusUpdate = MapStatusUpdateFactory
										.newMapStatus(mMapStatus);
								mBaiduMap.animateMapStatus(statusUpdate);
								// Marker taps are handled only after a load has placed a marker;
								// markerClickListener reads "address" and "time" from the marker's
								// extra info.
								mBaiduMap.setOnMarkerClickListener(markerClickListener);
							}
						}
					} else {
						// An empty list shows a "no trajectory data" toast and leaves the map as
						// it was.
						dialoger.showToastLong(ActualTrajectoryActivity.this,
								"无轨迹数据");
					}
				} catch (Exception e) {
					dialoger.showToastLong(ActualTrajectoryActivity.this,
							"请求失败,请重试！");
					e.printStackTrace();
				}
			}
		};
		// The request runs through doGetInDialog, and the map is updated in the task's doInUI
		// callback.
		net.doGetInDialog(netTask);

	}
}
