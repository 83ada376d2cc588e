/*
 * Stand-in for the Baidu map SDK's SDKInitializer (com.baidu.mapapi), written from the app's
 * callers. The stand-in map needs no engine or key, so initialising does nothing and may be done
 * any number of times.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
