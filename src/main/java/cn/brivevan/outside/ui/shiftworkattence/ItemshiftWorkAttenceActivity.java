package cn.brivevan.outside.ui.shiftworkattence;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.brivevan.outside.ui.R;
import cn.brivevan.outside.util.AppUtils;
import cn.brivevan.outside.util.BaiduUtil;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

/**
 * 外勤考勤: locates the user, marks the position on the map and shows the address; "签到" opens
 * ItemShiftInWorkattenceActivity with the position (lat, log), the address and the location way,
 * where the photo and remark are uploaded.
 */
public class ItemshiftWorkAttenceActivity extends BaseActivity {

	@InjectView(id = R.id.shiftworkattence_back, click = "toBack")
	View backBtn;
	@InjectView(id = R.id.shif_workattence_title)
	TextView title;
	@InjectView(id = R.id.history_list, click = "toHistory")
	View historyBtn;
	@InjectView(id = R.id.shiftworkattence_mapview)
	MapView mMapView;
	// Shows the address found; tapping it locates again.
	@InjectView(id = R.id.shiftworkattence_btn, click = "restart")
	TextView addressView;
	@InjectView(id = R.id.shiftworkattence_inbut, click = "signIn")
	View signInBtn;

	@Inject
	IDialog dialoger;

	private BaiduMap mBaiduMap;
	LocationClient mLocationClient;

	/**
	 * Both stay 0 until the first fix, and isValid decides whether a position counts.
	 */
	double longitude; // 经度
	double latitude; // 纬度
	String address = "";
	String uploadway;// 定位方式

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialised before the layout inflates its MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.shiftworkattence_activity);
		title.setText(getIntent().getStringExtra("title"));
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
		if (!AppUtils.checkNetWorkStatus(this)) {
			dialoger.showToastLong(this, getResources().getString(R.string.app_network_bad));
		}
		loadLocation();
	}

	/**
	 * 初始化定位
	 */
	private void loadLocation() {
		mLocationClient = new LocationClient(getApplicationContext());
		mLocationClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		// Without this option getAddrStr gives no address and every fix needs the web lookup.
		option.setIsNeedAddress(true);
		option.setOpenGps(true);
		// bd09ll coordinates are the ones the Baidu map expects, so the marker lands on the fix.
		option.setCoorType("bd09ll");
		mLocationClient.setLocOption(option);
		mLocationClient.start();
	}

	/**
	 * 重新定位
	 */
	public void restart() {
		addressView.setText("正在定位...");
		// The new fix arrives through myListener, as the first one did.
		mLocationClient.requestLocation();
	}

	public BDLocationListener myListener = new BDLocationListener() {
		public void onReceiveLocation(BDLocation location) {
			// Location type codes map to the upload way sent with the check-in, as in ItemWorkAttence.
			switch (location.getLocType()) {
			case 61:
				uploadway = "GPS";
				break;
			case 66:
				uploadway = "离线网络";
				break;
			case 68:
				uploadway = "基站";
				break;
			case 161:
				uploadway = "wifi";
				break;
			}
			longitude = location.getLongitude();
			latitude = location.getLatitude();
			// An invalid fix also clears the address, and signIn refuses it because it checks the
			// same coordinates.
			if (!BaiduUtil.isValid(longitude, latitude)) {
				address = "";
				addressView.setText("定位失败，点击重新定位");
				return;
			}
			LatLng p = new LatLng(latitude, longitude);
			// The old marker is removed first, so only the latest position is marked.
			mBaiduMap.clear();
			mBaiduMap.addOverlay(new MarkerOptions().position(p)
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_select_point)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(17).target(p).build()));

			String addr = location.getAddrStr();
			// Without an SDK address the web reverse lookup fills it in.
			if (addr == null || addr.equals("null")) {
				address = "";
				addressView.setText("正在获取地址...");
				BaiduUtil.getAddress(latitude + "", longitude + "", new BaiduUtil.INetAddress() {
					@Override
					public void ok(String add) {
						// Only a successful lookup sets the address; after err it stays "" and the
						// text view shows the error text.
						address = add;
						addressView.setText(add);
					}

					@Override
					public void err(String add) {
						addressView.setText(add);
					}
				});
			} else {
				address = addr;
				addressView.setText(addr);
			}
		}
	};

	/**
	 * 签到: needs a valid position; the check-in screen requires all four extras.
	 */
	public void signIn() {
		if (!BaiduUtil.isValid(longitude, latitude)) {
			dialoger.showToastLong(this, "当前未获取有效经纬度信息，请稍后重试");
			return;
		}
		Intent intent = new Intent(this, ItemShiftInWorkattenceActivity.class);
		intent.putExtra("lat", latitude);
		intent.putExtra("log", longitude);
		intent.putExtra("address", address);
		// This can be null when no fix so far had one of the listed type codes.
		intent.putExtra("uploadway", uploadway);
		startActivity(intent);
	}

	/**
	 * 考勤记录
	 */
	public void toHistory() {
		startActivity(new Intent(this, ShiftInWorkattenceListActivity.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The MapView is paused and resumed along with the activity.
		mMapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onDestroy() {
		// Location is stopped before the map is destroyed, so no later fix draws on it.
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		mMapView.onDestroy();
		super.onDestroy();
	}

	public void toBack() {
		finish();
	}
}
