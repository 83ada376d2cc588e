/*
 * Stand-in for the Baidu map SDK's MapView (com.baidu.mapapi.map), written from the app's
 * callers. It renders no map: a plain View that owns the BaiduMap keeping what the app puts on it.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

	private final BaiduMap map = new BaiduMap();

	public MapView(Context context) {
		super(context);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The stand-in has no zoom controls to show or hide. */
	public void showZoomControls(boolean show) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	/**
	 * Empty in this stub; the Baidu SDK's MapView frees its map engine here.
	 */
	public void onDestroy() {
	}
}
