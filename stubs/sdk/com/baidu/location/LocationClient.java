// Stand-in for the Baidu location SDK's LocationClient: reports one position taken from a setting.
// The setting is the system property "hrss.location" = "latitude,longitude,city,address"; without
// it the fix is Kunming (昆明市), 25.046593,102.714335. Each start() posts one fix to the registered
// listeners on the main Looper; stop() drops a fix not yet delivered.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String LOCATION_PROPERTY = "hrss.location";
	public static final String DEFAULT_LOCATION = "25.046593,102.714335,昆明市,云南省昆明市五华区";

	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;

	private final Runnable deliver = new Runnable() {
		@Override
		public void run() {
			BDLocation location = readLocation();
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
				listener.onReceiveLocation(location);
			}
		}
	};

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		listeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void start() {
		handler.removeCallbacks(deliver);
		handler.post(deliver);
	}

	public void stop() {
		handler.removeCallbacks(deliver);
	}

	private static BDLocation readLocation() {
		String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",", 4);
		double latitude = Double.parseDouble(parts[0].trim());
		double longitude = Double.parseDouble(parts[1].trim());
		String city = parts.length > 2 ? parts[2].trim() : "";
		String addrStr = parts.length > 3 ? parts[3].trim() : "";
		return new BDLocation(latitude, longitude, city, addrStr);
	}
}
