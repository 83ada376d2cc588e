/*
 * Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map), written from the app's callers:
 * used only as a listener parameter type; the stand-in map has no points of interest to tap.
 */
package com.baidu.mapapi.map;

public class MapPoi {

	MapPoi() {
	}
}
