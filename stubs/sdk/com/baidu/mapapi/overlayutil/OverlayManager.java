// Stand-in for the Baidu map demo's overlayutil OverlayManager: puts a subclass's overlay options on a
// BaiduMap and centres the map on the markers it put there.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener,
		BaiduMap.OnPolylineClickListener {

	protected BaiduMap mBaiduMap;
	private final List<Marker> markers = new ArrayList<Marker>();

	public OverlayManager(BaiduMap baiduMap) {
		this.mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public void addToMap() {
		List<OverlayOptions> options = getOverlayOptions();
		if (options == null) {
			return;
		}
		int before = mBaiduMap.getMarkers().size();
		for (OverlayOptions option : options) {
			mBaiduMap.addOverlay(option);
		}
		List<Marker> onMap = mBaiduMap.getMarkers();
		markers.addAll(onMap.subList(before, onMap.size()));
	}

	/** Centres the map on the middle of this manager's markers; the zoom level stays as it is. */
	public void zoomToSpan() {
		if (markers.isEmpty()) {
			return;
		}
		double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
		double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
		for (Marker marker : markers) {
			LatLng p = marker.getPosition();
			minLat = Math.min(minLat, p.latitude);
			maxLat = Math.max(maxLat, p.latitude);
			minLng = Math.min(minLng, p.longitude);
			maxLng = Math.max(maxLng, p.longitude);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(
				new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2)));
	}
}
