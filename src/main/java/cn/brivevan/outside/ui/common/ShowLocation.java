/*
 * Shows one position handed over in the launching intent's "latitude" and "longitude" extras on a
 * Baidu map. The map is centered on that position at zoom 17 and a marker is placed there. The
 * built map status is kept so the follow button can move the camera back to the point after the
 * user pans away. The activity forwards its pause, resume and destroy callbacks to the MapView.
 */
package cn.brivevan.outside.ui.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import cn.brivevan.outside.ui.R;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import net.duohuo.dhroid.activity.BaseActivity;
import net.duohuo.dhroid.dialog.IDialog;
import net.duohuo.dhroid.ioc.annotation.Inject;
import net.duohuo.dhroid.ioc.annotation.InjectView;

@SuppressWarnings("deprecation")
public class ShowLocation extends BaseActivity {
	@InjectView(id = R.id.mapview)
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	@InjectView(click = "toBack", id = R.id.map_back)
	private View backBtn;
	@InjectView(click = "toFollow", id = R.id.follow_btn)
	private ImageButton followBtn;
	private MapStatusUpdate statusUpdate;
	
	@Inject
	IDialog dialoger;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs before setContentView so the map SDK is ready when the layout's MapView is
		// inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.location_map);
		initViews();
		loadLntLat();
	}

	private void initViews() {
		// The BaiduMap controller comes from the injected MapView, so this must run after
		// setContentView and before loadLntLat uses mBaiduMap.
		mBaiduMap = mMapView.getMap();
		mMapView.showZoomControls(false);
		mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL); // 普通地图
	}

	@SuppressWarnings("static-access")
	private void loadLntLat() {
		Intent intent = getIntent();
		// Both extras are required; if either is absent the user gets a toast and the activity
		// closes without drawing anything.
		if (intent.hasExtra("latitude") && intent.hasExtra("longitude")) {
			Bundle extras = intent.getExtras();
			LatLng point = new LatLng(extras.getDouble("latitude"),
					extras.getDouble("longitude"));
			
			MapStatus mapStatus = new MapStatus.Builder().zoom(17).target(point).build();
			// Kept in a field so toFollow can replay the same zoom-17 view centered on the point.
			statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
			mBaiduMap.setMapStatus(statusUpdate);
			
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_select_point);
	        OverlayOptions option = new MarkerOptions().position(point).icon(bitmap);
	        mBaiduMap.addOverlay(option);
		} else {
			dialoger.showToastShort(this, "获取经纬度失败");
			finish();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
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
	}
	
	public void toBack() {
		finish();
	}
	
	@SuppressWarnings("static-access")
	public void toFollow() {
		// Animates back to the view set in loadLntLat, re-centering on the marker after the user
		// has moved the map.
		mBaiduMap.animateMapStatus(statusUpdate);
	}
}
