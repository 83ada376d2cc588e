/*
 * Shows the device position and a patrol point on a Baidu map. It reads the coordinates from the
 * launching intent, centres at zoom 17 on the device position, and adds a marker for each
 * position. An info window with the point name sits on the point marker. If any of the four
 * coordinate extras is missing, it toasts and finishes. The MapView gets the activity's pause,
 * resume and destroy calls, and the follow button re-applies the saved centring.
 */
package cn.brivevan.outside.ui.patroll;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import cn.brivevan.outside.ui.R;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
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

/**
 * 描述：百度地图显示当前位置和巡查点位置
 *
 */
public class ShowLocationPoint extends BaseActivity {

    @InjectView(click = "toBack", id = R.id.map_back)
    private View backBtn;

    @InjectView(click = "toFollow", id = R.id.follow_btn)
    private ImageButton followBtn;

    @Inject
    IDialog dialoger;

    @InjectView(id = R.id.mapview)
    private MapView mMapView;
    /**
     * Taken from mMapView in initViews, so it exists before loadLntLat adds overlays.
     */
    private BaiduMap mBaiduMap;

    /**
     * Built once in loadLntLat and reused by toFollow; it is never rebuilt, because the
     * coordinates arrive only once through the intent.
     */
    private MapStatusUpdate statusUpdate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
        // 注意该方法要再setContentView方法之前实现
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.location_map);
        initViews();
        loadLntLat();
    }

    /*******************************************************************************************
     * 百度地图相关
     */
    private void initViews() {
        mBaiduMap = mMapView.getMap();
        // 显示地图的缩放级别的控制
        mMapView.showZoomControls(true);
        mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
    }

    private void loadLntLat() {
        Intent intent = getIntent();
        // Only the four coordinates are required; pointName is read without a check.
        if (intent.hasExtra("latitude") && intent.hasExtra("longitude") && intent.hasExtra("pointLatitude") && intent.hasExtra("pointLongitude")) {
            Bundle b = intent.getExtras();
            LatLng p = new LatLng(b.getDouble("latitude"), b.getDouble("longitude"));
            // The camera targets the device position p, not the patrol point, so the point may lie
            // off-centre.
            MapStatus mapStatus = new MapStatus.Builder().zoom(17).target(p).build();
            statusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus);
            mBaiduMap.setMapStatus(statusUpdate);
            // 构建Marker图标
            BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_select_point);
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions option = new MarkerOptions().position(p).icon(bitmap);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(option);

            //设置巡查点位置
            // 构建Marker图标
            BitmapDescriptor pointBitmap = BitmapDescriptorFactory.fromResource(R.drawable.icon_mark);
            LatLng point = new LatLng(b.getDouble("pointLatitude"), b.getDouble("pointLongitude"));
            // 构建MarkerOption，用于在地图上添加Marker
            OverlayOptions pointOption = new MarkerOptions().position(point).icon(pointBitmap);
            // 在地图上添加Marker，并显示
            mBaiduMap.addOverlay(pointOption);

            // 创建InfoWindow展示的view
            Button button = new Button(this);
            button.setText(b.getString("pointName"));
            button.setBackgroundResource(R.drawable.popup);
            // 创建InfoWindow
            InfoWindow mInfoWindow = new InfoWindow(button, point, -37);
            // 显示InfoWindow
            mBaiduMap.showInfoWindow(mInfoWindow);

        } else {
            dialoger.showToastShort(this, "获取经纬度失败");
            // Without coordinates there is nothing to show, so the screen closes straight after
            // the toast.
            finish();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 在activity执行onPause时执行mMapView.onPause ()，实现地图生命周期管理
        mMapView.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
        mMapView.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
        mMapView.onDestroy();
    }

    /******************************************************************************************************/
    public void toBack() {
        finish();
    }

    public void toFollow() {
        // Returns the view to the device position at zoom 17 as captured at load, undoing any
        // panning or zooming.
        mBaiduMap.animateMapStatus(statusUpdate);
    }
}
