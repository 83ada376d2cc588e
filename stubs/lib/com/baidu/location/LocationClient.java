/*
 * Stand-in for the Baidu location SDK's LocationClient (com.baidu.location), written from the
 * app's callers. No positioning engine: each fix is read from Android's LocationManager last known
 * location (the GPS provider when the option opens GPS, reported as type 61, else the network
 * provider, type 161); the address is the location extras' "address" when the option asks for one.
 * With neither provider holding a location the fix is a failed one (see BDLocation). Listeners are
 * called on the main thread: start() gives one fix, requestLocation() another, and a scan span of
 * 1000 ms or more repeats fixes until stop().
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;

	private final Runnable deliver = new Runnable() {
		public void run() {
			if (!started) {
				return;
			}
			BDLocation location = readFix();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
			if (option.scanSpan >= 1000 && started) {
				handler.postDelayed(this, option.scanSpan);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		if (started) {
			return;
		}
		started = true;
		handler.post(deliver);
	}

	/** Asks for one more fix; returns 0, or 1 when the client is not started (nothing is sent). */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		handler.removeCallbacks(deliver);
		handler.post(deliver);
		return 0;
	}

	public void stop() {
		started = false;
		handler.removeCallbacks(deliver);
	}

	private BDLocation readFix() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return BDLocation.failed();
		}
		Location last = null;
		int type = BDLocation.TYPE_FAILED;
		try {
			if (option.openGps) {
				last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
				type = BDLocation.TYPE_GPS;
			}
			if (last == null) {
				last = manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				type = BDLocation.TYPE_NETWORK;
			}
		} catch (SecurityException e) {
			last = null;
		} catch (IllegalArgumentException e) {
			last = null;
		}
		if (last == null) {
			return BDLocation.failed();
		}
		String address = null;
		Bundle extras = last.getExtras();
		if (option.needAddress && extras != null) {
			address = extras.getString("address");
		}
		float radius = last.hasAccuracy() ? last.getAccuracy() : 0f;
		// Coordinates are passed on as Android gives them (WGS-84) and option.coorType is ignored,
		// unlike the Baidu SDK, which converts to the type set.
		return new BDLocation(type, last.getLatitude(), last.getLongitude(), radius, address);
	}
}
