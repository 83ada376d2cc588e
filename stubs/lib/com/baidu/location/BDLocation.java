/*
 * Stand-in for the Baidu location SDK's BDLocation (com.baidu.location), written from the app's
 * callers. A fix as LocationClient builds it: 61 for a GPS fix, 161 for a network fix; a failed
 * fix has type 62, coordinates Double.MIN_VALUE, radius 0 and no address.
 */
package com.baidu.location;

public class BDLocation {

	static final int TYPE_GPS = 61;
	static final int TYPE_FAILED = 62;
	static final int TYPE_NETWORK = 161;

	private final int locType;
	private final double latitude;
	private final double longitude;
	private final float radius;
	private final String addrStr;

	BDLocation(int locType, double latitude, double longitude, float radius, String addrStr) {
		this.locType = locType;
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.addrStr = addrStr;
	}

	static BDLocation failed() {
		return new BDLocation(TYPE_FAILED, Double.MIN_VALUE, Double.MIN_VALUE, 0f, null);
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** The address, or null when the fix has none or the option did not ask for one. */
	public String getAddrStr() {
		return addrStr;
	}

	public int getLocType() {
		return locType;
	}

	/** Accuracy radius in metres. */
	public float getRadius() {
		return radius;
	}
}
