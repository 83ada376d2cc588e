/*
 * Stand-in for the Baidu map SDK's Marker (com.baidu.mapapi.map), written from the app's callers:
 * a marker on the map, with its position, icon and extra info.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {

	private final LatLng position;
	private final BitmapDescriptor icon;

	Marker(LatLng position, BitmapDescriptor icon) {
		this.position = position;
		this.icon = icon;
	}

	public LatLng getPosition() {
		return position;
	}

	/** The drawable resource id of the icon, or 0 when none was given. */
	public int getIconResource() {
		return icon == null ? 0 : icon.resourceId;
	}
}
