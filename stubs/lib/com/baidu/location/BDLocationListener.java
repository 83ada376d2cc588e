/*
 * Stand-in for the Baidu location SDK's BDLocationListener (com.baidu.location), written from the
 * app's callers: one method, called on the main thread with each fix.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
