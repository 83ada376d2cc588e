/*
 * Stand-in for the Baidu map SDK's InfoWindow (com.baidu.mapapi.map), written from the app's
 * callers: a view shown above a point of the map.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	private final View view;
	private final LatLng position;

	/**
	 * yOffset is dropped in this stub; the Baidu SDK shifts the window up or down by it.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.position = position;
	}

	public View getView() {
		return view;
	}

	public LatLng getPosition() {
		return position;
	}
}
