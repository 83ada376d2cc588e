/*
 * Stand-in for the Baidu map SDK's Overlay (com.baidu.mapapi.map), written from the app's callers:
 * something added to the map, with the extra info the app attaches to it.
 */
package com.baidu.mapapi.map;

import android.os.Bundle;

public abstract class Overlay {

	private Bundle extraInfo;

	public void setExtraInfo(Bundle extraInfo) {
		this.extraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return extraInfo;
	}
}
